package com.norletia.picqas.model;

/**
 * Pairs a display name with an int id.
 */
public class Item {
    public String name;
    public int id;
}
