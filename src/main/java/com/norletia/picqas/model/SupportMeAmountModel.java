package com.norletia.picqas.model;

/**
 * How many users praised the current user. result.count is a decimal string.
 */
public class SupportMeAmountModel {

	public WhoAddAmount result;
}
