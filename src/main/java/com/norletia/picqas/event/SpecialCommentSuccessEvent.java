package com.norletia.picqas.event;

/**
 * 评论标记的成功事件
 *
 */
public class SpecialCommentSuccessEvent {

  //specialmarked +1

}
