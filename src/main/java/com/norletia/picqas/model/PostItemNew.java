/*
 * Both fields start as new objects, so neither is null unless reassigned.
 */
package com.norletia.picqas.model;

public class PostItemNew {
	public TopicNew topic = new TopicNew();
	public AuthorNew author = new AuthorNew();
}
