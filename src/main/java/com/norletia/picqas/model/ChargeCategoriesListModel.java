/*
 * Charge category list; each category has an id, a name, gold, VIP days and a money amount.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

public class ChargeCategoriesListModel {

    public String msg;
    public int status;
    public ArrayList<ChargeCategoryItem> result;

    public class ChargeCategoryItem{
        public String id;
        public String name;
        public int gold;
        public int vipDay;
        public int money;
    }

}
