package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Envelope {status, result} of the who-added-me, who-praised-me and nearby lists. status is a
 * String, "0" on success.
 */
public class WhoAddModel {

	public String status;

	public ArrayList<WhoAddItem> result;
}
