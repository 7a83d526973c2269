package com.norletia.picqas.event;

/**
 * 去掉friends-> friend界面t很重要
 */

public class RemoveFriendEvent {
}
