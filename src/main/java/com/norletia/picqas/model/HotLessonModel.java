/*
 * Holds a status code, a message text and a list of Curriculum entries.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

public class HotLessonModel {
    public String msg;
    public int status;
    public ArrayList<Curriculum> result;
}
