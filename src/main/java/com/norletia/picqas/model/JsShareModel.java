package com.norletia.picqas.model;

/**
 * Holds a share title, a description, a banner and an id.
 */
public class JsShareModel {
    public String title;
    public String description;
    public String banner;
    public String id;
}
