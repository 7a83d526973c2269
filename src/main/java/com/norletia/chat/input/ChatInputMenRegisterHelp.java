/*
 * Holds the activity, conversation and user info of one chat screen with a list of input-menu
 * plugs, and hands that plug list to an InputMenuView so the view can build its menu pages.
 */
package com.norletia.chat.input;

import android.app.Activity;

import com.norletia.chat.plug.page.IABCPlug;
import com.norletia.im.core.message.conversation.ABCConversation;
import com.norletia.im.mo.ABCUserInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatInputMenRegisterHelp {

    private Activity context;
    private ABCConversation conversation;
    private ABCUserInfo userInfo;


    private List<IABCPlug> plugs = new ArrayList<>();

    public ChatInputMenRegisterHelp(Activity context, ABCConversation conversation, ABCUserInfo userInfo) {
        this.context = context;
        this.conversation = conversation;
        this.userInfo = userInfo;
    }

    /**
     * 注册私聊菜单
     *
     * @param view
     */
    public void registerPrivateChatInputMenu(InputMenuView view) {
        // Passing true makes the menu view refresh its pager at once, so the pages show the plugs
        // straight after this call.
        view.registerItemMenu(plugs, true);
    }


}
