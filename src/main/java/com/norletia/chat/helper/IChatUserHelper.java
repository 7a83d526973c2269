/*
 * Contract that a chat screen uses for its cached user data, its collected group member ids, and
 * its avatar and data-loading listeners.
 */
package com.norletia.chat.helper;

import com.norletia.im.core.message.system.ABCMessage;
import com.norletia.imkit.commons.ABCUserDataLoader;
import com.norletia.imkit.listener.ABCOnUserAvatarListener;
import com.norletia.picqas.model.UserInfo;

import java.util.ArrayList;
import java.util.Map;

public interface IChatUserHelper {

    Map<String, UserInfo> getUserData();

    ArrayList<Long> getGroupMemberIds();

    ABCUserDataLoader getOnUserDataLoadListener();

    ABCOnUserAvatarListener getOnUserEventListener();

    /**
     * True means the message's user info was new or differed from the cached copy.
     */
    boolean saveUserCache(ABCMessage message);

}
