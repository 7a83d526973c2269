package com.norletia.picqas.event;

/**
 * login success event,then it should close register Activity
 */

public class LoginSuccessEvent {

    //close register
}
