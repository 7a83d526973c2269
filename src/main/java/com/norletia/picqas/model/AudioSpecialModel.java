/*
 * Audio specials reply: a total and a list of collection items.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

public class AudioSpecialModel {
    public String msg;
    public AudioSpecialContent result;
    public int status;

    public class AudioSpecialContent {
        public int total;
        public ArrayList<MyCollectionModel.MyCollectionModelItem> specials;
    }
}
