package com.norletia.im.core.listener;

import com.norletia.im.core.message.system.ABCMessage;

/**
 * Send callback for media messages (audio, image, video), which also report the upload progress
 * (0 to 100) of their file.
 */
public interface ABCISendMediaMessageCallback extends ABCISendMessageCallback {

    void onProgress(ABCMessage message, int progress);
}
