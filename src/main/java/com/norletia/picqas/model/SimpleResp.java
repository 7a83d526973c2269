package com.norletia.picqas.model;

/**
 * Answer that only reports success. status 0 is success.
 */
public class SimpleResp {

	public int status;
}
