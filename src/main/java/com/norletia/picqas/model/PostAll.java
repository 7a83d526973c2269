/*
 * Holds the total as a String and a list of PostItemNew topics.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

public class PostAll {
	public String total;
	public ArrayList<PostItemNew> topics;
}
