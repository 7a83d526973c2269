/*
 * Plain holder for an audio product's name, price and counts of good, middling and bad reviews,
 * all kept as strings with no parsing or checks.
 */
package com.norletia.picqas.data;

/**
 * 音频商品
 */
public class AudioSet {

    private String name;
    private String price;
    private String goodCounts;//好评
    private String midCounts;// 中评
    private String badCounts;//差评

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    /**
     * Named getPrices, it returns the single price set by setPrice.
     */
    public String getPrices() {
        return price;
    }
    public void setPrice(String price) {
        this.price = price;
    }
    public String getGoodCounts() {
        return goodCounts;
    }
    public void setGoodCounts(String goodCounts) {
        this.goodCounts = goodCounts;
    }
    public String getMidCounts() {
        return midCounts;
    }
    public void setMidCounts(String midCounts) {
        this.midCounts = midCounts;
    }
    public String getBadCounts() {
        return badCounts;
    }
    public void setBadCounts(String badCounts) {
        this.badCounts = badCounts;
    }
}
