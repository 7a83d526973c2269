/*
 * Wraps one core ABCMessage as the row model that the message list reads through the ABCIMessage
 * interface, reducing the message content to plain display values: sender, timestamp text, row
 * type, send status, text, media path, duration and an image ratio. Each getter inspects the
 * content's runtime class on every call, and a non-matching class gives a neutral value (null, 0
 * or 1). The only state of its own is the upload or download progress, which is stored through
 * setProgress and read back by getProgress.
 */
package com.norletia.imkit.model;

import android.text.TextUtils;

import com.norletia.im.core.im.ABCIMClient;
import com.norletia.im.core.message.content.ABCMediaContent;
import com.norletia.im.core.message.content.ABCMessageContent;
import com.norletia.im.core.message.plug.ABCAudioMessage;
import com.norletia.im.core.message.plug.ABCImageMessage;
import com.norletia.im.core.message.plug.ABCTextMessage;
import com.norletia.im.core.message.plug.ABCVideoMessage;
import com.norletia.im.core.message.system.ABCMessage;
import com.norletia.im.core.message.type.ABCSendStatus;
import com.norletia.im.mo.ABCIMessage;
import com.norletia.im.mo.ABCIUser;
import com.norletia.im.util.DateUtil;

import java.io.File;
import java.util.HashMap;

import org.norletia.common.util.util.ALog;

/**
 * 根据 UI需求，产生的UI 实体对象
 */

public class ABCUIMessage implements ABCIMessage {

    /**
     * Public and also returned by getMessage; providers read it both ways to get the sender and
     * the conversation type.
     */
    public ABCMessage message;
    
    /**
     * Starts at 0 and changes only through setProgress; nothing in this class computes it.
     */
    private int progress;

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public ABCUIMessage(ABCMessage message) {
        this.message = message;
    }

    public ABCMessage getMessage() {
        return message;
    }

    @Override
    public Long getMsgId() {
        return message.getMessageId();
    }

    @Override
    public ABCIUser getFromUser() {
        // Returns the user info carried inside the content, or null when there is no content or no
        // user info; IMessageProvider then falls back to the raw sender id.
        if (message.getMessageContent() != null && message.getMessageContent().getUserInfo() != null) {
            return message.getMessageContent().getUserInfo();
        }
        return null;
    }

    @Override
    public String getTimeString() {
        return DateUtil.getTimeData(message.getTimestamp());
    }

    @Override
    public float getImageScale() {
        // Stays 1 for any content that is not an image, so non-image rows get a neutral
        // width-to-height ratio.
        float scale = 1;
        if (message.getMessageContent() instanceof ABCImageMessage) {
            ABCImageMessage imageMessage = (ABCImageMessage) message.getMessageContent();
            scale = imageMessage.width / imageMessage.height;
        }
        return scale;
    }

    @Override
    public MessageType getType() {
        // A message without content has no row type at all; the check runs before the log call and
        // the sender comparison.
        if (message.getMessageContent() == null) return null; 
        ALog.d("npe", "uid", message.getMessageId(), "messageContent" + message.getMessageContent());

        // A row counts as "sent" only when the sender id equals the uid of the client's current
        // user; every other sender gives the RECEIVE_ variant.
        boolean isSend = message.getSender().equals(ABCIMClient.getInstance().getCurUid());
        MessageType messageType;
        ABCMessageContent messageContent = message.getMessageContent();

        if (messageContent instanceof ABCTextMessage) {
            messageType = isSend ? MessageType.SEND_TEXT : MessageType.RECEIVE_TEXT;
        } else if (messageContent instanceof ABCAudioMessage) {
            messageType = isSend ? MessageType.SEND_VOICE : MessageType.RECEIVE_VOICE;
        } else if (messageContent instanceof ABCImageMessage) {
            messageType = isSend ? MessageType.SEND_IMAGE : MessageType.RECEIVE_IMAGE;
        }else {
            messageType = null;
        }

        return messageType;
    }

    @Override
    public MessageStatus getMessageStatus() {

        // Mapping: FAILED gives SEND_FAILED, SENT gives SEND_SUCCEED, and every other status gives
        // SEND_GOING.
        MessageStatus messageStatus = MessageStatus.SEND_GOING;
        ABCSendStatus sendState = message.getSendStatus();
        if (sendState != null) {
            switch (sendState) {
                default:
                    messageStatus = MessageStatus.SEND_GOING;
                    break;
                case FAILED:
                    messageStatus = MessageStatus.SEND_FAILED;
                    break;
                case SENT:
                    messageStatus = MessageStatus.SEND_SUCCEED;
                    break;
            }
        }else{
            // A message with no send status at all, for example one that was received, is shown as
            // already sent.
            messageStatus = MessageStatus.SEND_SUCCEED;
        }

        return messageStatus;
    }

    @Override
    public String getText() {
        String text = null;

        if (message.getMessageContent() instanceof ABCTextMessage) {
            text = ((ABCTextMessage) message.getMessageContent()).text;
        }
        return text;
    }

    @Override
    public String getMediaFilePath() {
        String messageFilePath = null;
        // Local file first, then remote: a non-empty path that exists on disk is returned,
        // otherwise getUrl() is returned. For example, "/sdcard/a.jpg" after that file was deleted
        // yields the content's URL.
        if (message.getMessageContent() instanceof ABCMediaContent) {
            messageFilePath = ((ABCMediaContent) message.getMessageContent()).getFilePath();
            if (!TextUtils.isEmpty(messageFilePath)) {
                boolean exists = new File(messageFilePath).exists();
                if (!exists) {
                    messageFilePath = ((ABCMediaContent) message.getMessageContent()).getUrl();
                }
            } else {
                messageFilePath = ((ABCMediaContent) message.getMessageContent()).getUrl();
            }
        }

        return messageFilePath;
    }

    @Override
    public long getDuration() {
        // Audio and video carry their own duration field; every other content reports 0.
        if (message.getMessageContent() instanceof ABCAudioMessage) {
            return ((ABCAudioMessage) message.getMessageContent()).duration;
        }
        if (message.getMessageContent() instanceof ABCVideoMessage) {
            return ((ABCVideoMessage) message.getMessageContent()).duration;
        }

        return 0;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public HashMap<String, String> getExtras() {
        return null;
    }
}
