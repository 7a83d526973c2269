package com.norletia.picqas.event;

/**
 * 登出成功事件
 *
 */
public class LoginOutSuccessEvent {

    //skip main fragment
}
