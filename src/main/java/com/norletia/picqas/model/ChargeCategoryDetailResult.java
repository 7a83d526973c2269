/*
 * Charge category detail: start time, end time and price.
 */
package com.norletia.picqas.model;

public class ChargeCategoryDetailResult {
    public int status;
    public String msg;
    public ChargeCategoryDetailModel result;

    public class ChargeCategoryDetailModel{
        public long startTime;
        public long endTime;
        public int price;
    }
}
