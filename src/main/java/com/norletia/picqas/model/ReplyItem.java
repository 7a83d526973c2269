package com.norletia.picqas.model;

/**
 * One reply of a circle post: the reply post and its author.
 */
public class ReplyItem {

	public Post reply;

	public Author author;
}
