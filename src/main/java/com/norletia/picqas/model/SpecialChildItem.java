package com.norletia.picqas.model;

/**
 * An item related to a special: its id and its picture url.
 */
public class SpecialChildItem {

	public String id;

	public String url;
}
