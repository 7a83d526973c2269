package com.norletia.picqas.model;

/**
 * A count, as a decimal string; "0" hides the header that shows it.
 */
public class WhoAddAmount {

	public String count;
}
