/*
 * Base for an input-panel plugin: subclasses supply an icon, a label and a click action, and may
 * override the no-op lifecycle and activity-result hooks, which the host has to forward to reach
 * them. The context, conversation and user given at construction are kept and exposed read-only
 * through getters.
 */
package com.norletia.chat.plug.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norletia.im.core.message.conversation.ABCConversation;
import com.norletia.im.mo.ABCUserInfo;

public abstract class IABCPlug {

    private ABCConversation conversation;

    private ABCUserInfo userInfo;

    private Context mContext;

    public IABCPlug(Context context, ABCConversation conversation, ABCUserInfo userInfo) {
        this.mContext = context;
        this.conversation = conversation;
        this.userInfo = userInfo;
    }


    public abstract int getImageRes();

    public abstract String getContent();

    public abstract void onClick(View view);

    public void onResume(){}

    public void onPasue(){}

    public void onActivityResult(int requestCode, int resultCode, Intent data){}

    public ABCConversation getConversation() {
        return conversation;
    }

    public ABCUserInfo getUserInfo() {
        return userInfo;
    }

    protected Context getContext() {
        return mContext;
    }
}
