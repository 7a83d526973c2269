/*
 * Carries an int count, which is 0 until a sender sets it.
 */
package com.norletia.picqas.event;

/**
 * 评论标记的count
 *
 */
public class SpecialCommentCountEvent {
   public int count=0;
}
