package com.norletia.picqas.model;

/**
 * Pairs a banner string with an id string.
 */
public class JsCacheBanner {
    public String banner;
    public String id;
}
