package com.norletia.picqas.model;

/**
 * Holds a success value and a data value, both kept as strings.
 */
public class ImageUploadWhole {
    public String success;
    public String data;
}
