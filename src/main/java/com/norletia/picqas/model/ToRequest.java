/*
 * Holds a single string field, has_quest, and no behaviour.
 */
package com.norletia.picqas.model;

public class ToRequest {
	public String has_quest;
}
