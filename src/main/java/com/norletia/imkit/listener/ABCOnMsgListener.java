package com.norletia.imkit.listener;

/**
 * Hears clicks on the message rows of the chat list.
 */
public interface ABCOnMsgListener<MESSAGE> {

    void onMessageClick(MESSAGE message);

    void onMessageLongClick(MESSAGE message);
}
