package com.norletia.im.core.listener;

import com.norletia.im.core.message.system.ABCMessage;
import com.norletia.im.util.ABCErrorCode;

/**
 * Follows one message through sending: onAttached once it is stored locally, then onSuccess or
 * onError.
 */
public interface ABCISendMessageCallback {

    void onAttached(ABCMessage message);

    void onSuccess(ABCMessage message);

    void onError(ABCMessage message, ABCErrorCode errorCode);
}
