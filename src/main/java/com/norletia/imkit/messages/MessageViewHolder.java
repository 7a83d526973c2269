/*
 * Adapts an IMessageProvider to a RecyclerView holder: the constructor asks the provider to create
 * the row view, and each onBind casts the data to MESSAGE without a check and forwards it, with
 * the position, to the provider's bindView.
 */
package com.norletia.imkit.messages;

import android.view.ViewGroup;

import com.norletia.imkit.commons.ABCViewHolder;
import com.norletia.imkit.model.ABCUIMessage;
import com.norletia.imkit.plug.provider.IMessageProvider;

public class MessageViewHolder<MESSAGE extends ABCUIMessage> extends ABCViewHolder {

    IMessageProvider provider;

    @Override
    public void onBind(Object data,int pos) {
        bindMessage((MESSAGE) data,pos);
    }

    public MessageViewHolder(IMessageProvider provider, ViewGroup parent, boolean isIncoming) {
        super(provider.newView(parent, isIncoming));
        this.provider = provider;
    }

    public IMessageProvider getProvider() {
        return provider;
    }

    public void bindMessage(MESSAGE message, int pos) {
        provider.bindView(pos,message);
    }
}
