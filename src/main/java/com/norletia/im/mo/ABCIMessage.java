package com.norletia.im.mo;

import java.util.HashMap;

/**
 * A message as the chat list shows it.
 */
public interface ABCIMessage {

    Long getMsgId();

    ABCIUser getFromUser();

    String getTimeString();

    /**
     * Width divided by height of an image message; 1 for other messages.
     */
    float getImageScale();

    MessageType getType();

    MessageStatus getMessageStatus();

    String getText();

    String getMediaFilePath();

    long getDuration();

    int getProgress();

    HashMap<String, String> getExtras();

    enum MessageStatus {
        SEND_GOING,
        SEND_SUCCEED,
        SEND_FAILED,
        RECEIVE_SUCCEED,
        RECEIVE_FAILED
    }

    enum MessageType {
        SEND_TEXT,
        RECEIVE_TEXT,
        SEND_IMAGE,
        RECEIVE_IMAGE,
        SEND_VOICE,
        RECEIVE_VOICE
    }
}
