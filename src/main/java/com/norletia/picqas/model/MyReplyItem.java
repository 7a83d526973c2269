/*
 * Groups two Post objects, a topic and a reply, with their Author.
 */
package com.norletia.picqas.model;

public class MyReplyItem {
    public Post topic;
    public Post reply;
    public Author author;
}
