/*
 * Decides how arrived and clicked pushes are handled for each conversation type and reports the
 * outcome as a boolean. System messages raise a notification through ABCNotificationInterface when
 * they have a title. Clicks on private or group messages build an ABCConversation from the push
 * and open ChatActivityEx. The current user comes from the app's stored preferences.
 */
package com.norletia.receiver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.norletia.chat.ChatActivityEx;
import com.norletia.im.core.message.conversation.ABCConversation;
import com.norletia.im.core.message.system.ConversationType;
import com.norletia.im.mo.ABCPushMessage;
import com.norletia.im.mo.ABCUserInfo;
import com.norletia.im.push.notification.ABCNotificationInterface;
import com.norletia.im.push.receiver.ABCPushMessageReceiver;
import com.norletia.im.push.receiver.PushType;
import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.prefs.PrefAppStore;

public class PushMessageReceiver extends ABCPushMessageReceiver {

    /**
     * @param context
     * @param pushMessage App的会话信息， 构建本地会话使用
     * @param pushContent 本条推送的内容，本地存储使用的会话的lastContent
     * @param pushType    厂商类型
     */
    @Override
    public boolean onNotificationMessageArrived(Context context, ABCPushMessage pushMessage, String pushContent, @PushType String pushType) {
        // Returns false for null and true for system messages, titled or not. It also returns true
        // for objectName "ABC:GROUP_NOTIFICATION". Every other message is logged, then gets false.
        if (pushMessage == null) {
            return false;
        }

        if (pushMessage.getConversationType() == ConversationType.SYSTEM) {
            // 系统消息通知

            // 使用该方法处理当前消息的弹出

            if (!TextUtils.isEmpty(pushMessage.getPushTitle())) {
                ABCNotificationInterface.sendNotification(context, pushMessage);

            }

            return true;
        } else if (TextUtils.equals(pushMessage.getObjectName(), "ABC:GROUP_NOTIFICATION")) {
            // 群消息更新消息通知，不使用系统默认的方法处理

            return true;
        } else {
            // 消息通知处理
            Log.e("conversationId", pushMessage.getConversationId() + "   content" + pushContent);

        }


        return false;
    }

    /**
     * @param context
     * @param pushMessage App的会话信息， 构建本地会话使用
     * @param pushContent 本条推送的内容，本地存储使用的会话的lastContent
     * @param pushType    厂商类型
     */
    @Override
    public boolean onNotificationMessageClicked(Context context, ABCPushMessage pushMessage, String pushContent, @PushType String pushType) {


        // Null gives false, and system messages give true without opening a screen. Private and
        // group messages open the chat and give true, and any other type gives false.
        if (pushMessage == null) {
            return false;
        }
        if (pushMessage.getConversationType() == ConversationType.SYSTEM) {
            return true;
        }

        if (pushMessage.getConversationType() == ConversationType.PRIVATE) {

        } else if (pushMessage.getConversationType() == ConversationType.GROUP) {

        } else {

            return false;
        }

        startConversation(context, pushMessage);
        return true;
    }

    private void startConversation(Context context, ABCPushMessage pushMessage) {


        // The conversation is built from the push's ID, type, sender portrait and title. Its
        // target is set separately before the chat screen starts.
        ABCConversation abcConversation = ABCConversation.obtain(pushMessage.getConversationId()
                , pushMessage.getConversationType(),
                pushMessage.getSenderPortrait(),
                pushMessage.getPushTitle());

        abcConversation.setTarget(pushMessage.getTarget());

        ChatActivityEx.startMessageActivity(context, abcConversation);

    }

    @Override
    public ABCUserInfo getUserInfo() {

        return PrefAppStore.getCurrentUserInfo(EDUApplication.getInstance());
    }
}
