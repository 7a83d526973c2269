/*
 * Serves user data for one chat screen. Loader lookups and saveUserCache both read and write one
 * shared uid-to-UserInfo map. Long-pressing an avatar in a group conversation records that user's
 * id and passes their display name to the view helper for insertion.
 */
package com.norletia.chat.helper;

import android.text.TextUtils;

import com.norletia.chat.ABCChatActivity;
import com.norletia.im.core.message.conversation.ABCConversation;
import com.norletia.im.core.message.system.ABCMessage;
import com.norletia.im.core.message.system.ConversationType;
import com.norletia.im.mo.ABCIUser;
import com.norletia.imkit.commons.ABCUserDataLoader;
import com.norletia.imkit.listener.ABCOnUserAvatarListener;
import com.norletia.imkit.model.ABCUIMessage;
import com.norletia.picqas.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc: 用户信息处理辅助
 */

public class ChatUserHelper implements IChatUserHelper {
    private IChatUserViewHelper mIChatHelper;
    private ABCConversation mConversation;
    private ABCChatActivity mActivity;
    //用户数据缓存
    private Map<String, UserInfo> mUserData = new HashMap<>();
    //群成员moid缓存
    private ArrayList<Long> mGroupMemberMoIds = new ArrayList<>();
    //助教用户ID
    private List<String> assistantId = null;

    public ChatUserHelper(ABCChatActivity activity, ABCConversation conversation, IChatUserViewHelper helper) {
        this.mIChatHelper = helper;
        this.mConversation = conversation;
        this.mActivity = activity;
    }

    @Override
    public Map<String, UserInfo> getUserData() {
        return mUserData;
    }

    @Override
    public ArrayList<Long> getGroupMemberIds() {
        return mGroupMemberMoIds;
    }

    /**
     * The first UserInfo seen for a uid is cached and returned on later lookups, even if a newer
     * object is passed. Only saveUserCache replaces a cached entry.
     */
    ABCUserDataLoader userDataLoader = new ABCUserDataLoader() {
        @Override
        public ABCIUser getUserInfoData(String uid, ABCIUser userInfo) {
            UserInfo user = mUserData.get(uid);
            if (user == null) {
                // The cast throws ClassCastException if the supplied user is not a UserInfo.
                user = (UserInfo) userInfo;
                mUserData.put(uid, user);
            }
            return user;
        }
    };

    @Override
    public ABCUserDataLoader getOnUserDataLoadListener() {
        return userDataLoader;
    }


    ABCOnUserAvatarListener onUserListener = new ABCOnUserAvatarListener<ABCUIMessage>() {
        @Override
        public void onAvatarClick(final ABCUIMessage message) {
            if (TextUtils.isEmpty(message.getFromUser().getUid())) {
                return;
            }
        }

        @Override
        public boolean onAvatarLongClick(final ABCUIMessage data) {
            if (mConversation != null) {

                // Group chats consume the long press by returning true, even when the name is
                // empty and nothing is inserted. All other chats return false.
                if (mConversation.conversationType == ConversationType.GROUP) {//群才能长按@
                    ABCIUser user = data.getFromUser();


                    String name = user.getDisplayName();
                    if (!TextUtils.isEmpty(name)) {
                        // The uid must be numeric, or Long.valueOf throws NumberFormatException.
                        // Repeated long presses on the same user add the id again.
                        mGroupMemberMoIds.add(Long.valueOf(user.getUid()));
                        mIChatHelper.insetRemindText(name);
                    }
                    return true;
                }
            }
            return false;
        }
    };

    @Override
    public ABCOnUserAvatarListener getOnUserEventListener() {
        return onUserListener;
    }

    /**
     * Returns true when the cache changed. For example, if the cache holds name A and the message
     * carries name B for that uid, the entry is replaced and true is returned. Identical avatar
     * and name keep the old object and return false.
     */
    @Override
    public boolean saveUserCache(ABCMessage message) {
        boolean neddUpdate = false;
        if (message != null && message.getMessageContent() != null && message.getMessageContent().getUserInfo() != null) {
            UserInfo user = (UserInfo) message.getMessageContent().getUserInfo();
            ABCIUser old = mUserData.get(user.getUid());
            if (old == null) {
                mUserData.put(user.getUid(), user);
                neddUpdate = true;
            } else {
                String avatar = old.getAvatarUrl();
                String name = old.getDisplayName();
                if (!TextUtils.equals(avatar, user.getAvatarUrl()) ||
                        !TextUtils.equals(name, user.getDisplayName())) {
                    mUserData.put(user.getUid(), user);
                    neddUpdate = true;
                }
            }
        }
        return neddUpdate;
    }
}
