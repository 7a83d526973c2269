/*
 * Area list reply; each AreaItem carries an id, a name, a sort letter, a type and a level.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

public class AreaMode {
    /*result 
    {"msg":"",
     "status":0,
     "_id":390000,
     "name":"海南省",
     "sortLetters":"#",
     "type":1,
     "level":0
     }*/
    public int status;
    public String msg;
    public ArrayList<AreaItem> result;

    /**
     * This is an inner class, not a static one, so each instance is tied to an AreaMode.
     */
    public class AreaItem {
        public int _id;
        public String name;
        public String sortLetters;
        public int type;
        public int level;
    }
}
