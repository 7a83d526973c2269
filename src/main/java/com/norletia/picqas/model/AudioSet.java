/*
 * Audio set with private, accessor-guarded counts and flags and public price and author fields.
 * The accessor names do not always match the fields they touch.
 */
package com.norletia.picqas.model;

public class AudioSet {

    private String id;
    private String name;
    private int price;
    private String goodCounts;
    private String midCounts;
    private String badCounts;
    private int countAudio;
    private boolean isFree;
    private boolean buyStatus;

    public int type;
    public String description;
    public String author;
    public String authorDesc;
    public int orginPrice;
    public int expectPrice;
    public int showPrice;


    public
    String getId() {
        return id;
    }

    public
    void setId(String id) {
        this.id = id;
    }

    public
    String getName() {
        return name;
    }

    public
    void setName(String name) {
        this.name = name;
    }

    public
    int getPrice() {
        return price;
    }

    public
    void setPrice(int price) {
        this.price = price;
    }

    public
    String getGoodCounts() {
        return goodCounts;
    }

    public
    void setGoodCounts(String goodCounts) {
        this.goodCounts = goodCounts;
    }

    public
    String getMidCounts() {
        return midCounts;
    }

    public
    void setMidCounts(String midCounts) {
        this.midCounts = midCounts;
    }

    public
    String getBadCounts() {
        return badCounts;
    }

    public
    void setBadCounts(String badCounts) {
        this.badCounts = badCounts;
    }

    /**
     * Reads countAudio; the accessor name differs from the field name.
     */
    public
    int getAudioCounts() {
        return countAudio;
    }

    /**
     * Writes countAudio.
     */
    public
    void setAudioCounts(int audioCounts) {
        this.countAudio = audioCounts;
    }

    /**
     * Uses a get prefix instead of is, so bean tools see the property as isFree.
     */
    public
    boolean getIsFree() {
        return isFree;
    }

    public
    void setIsFree(boolean isFree) {
        this.isFree = isFree;
    }

    public
    boolean getBuyStatus() {
        return buyStatus;
    }

    public
    void setBuyStatus(boolean buyStatus) {
        this.buyStatus = buyStatus;
    }
}
