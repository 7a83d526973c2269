/*
 * Pairs a topic Post and a reply Post with a support flag and an Author.
 */
package com.norletia.picqas.model;

public class PostItem {
	public Post topic;
	public boolean support;
	public Post reply;
	public Author author;
}
