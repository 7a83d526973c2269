package com.norletia.picqas.event;

/**
 * 添加好友替换friend界面
 */

public class AddFriendSuccessEvent {

}
