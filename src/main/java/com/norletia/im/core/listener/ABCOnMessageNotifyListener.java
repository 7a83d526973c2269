package com.norletia.im.core.listener;

import com.norletia.im.core.message.system.ABCMessage;

/**
 * Hears deletions and updates of stored messages.
 */
public interface ABCOnMessageNotifyListener {

    void onMessageDel(Long[] messageIds);

    void onMessageUpdate(ABCMessage message);
}
