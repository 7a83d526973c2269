/*
 * Base class for every row renderer in the message list. The adapter fills the public fields
 * (context, loaders, listeners, selection state, media player) and then calls newView, applyStyle
 * and the final two-argument bindView. That bindView resolves the sender, loads the avatar and
 * wires its click handlers, then casts the content to CONTENT and passes it to the subclass's
 * typed bindView. The avatar step happens only when a subclass overrides getAvatarView to return a
 * view.
 */
package com.norletia.imkit.plug.provider;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.norletia.im.core.message.content.ABCMessageContent;
import com.norletia.im.mo.ABCIUser;
import com.norletia.imkit.commons.ABCImageLoader;
import com.norletia.imkit.commons.ABCUserDataLoader;
import com.norletia.imkit.listener.ABCOnMsgListener;
import com.norletia.imkit.listener.ABCOnUserAvatarListener;
import com.norletia.imkit.messages.ABCMessageListStyle;
import com.norletia.imkit.messages.ABCMsgListAdapter;
import com.norletia.imkit.model.ABCUIMessage;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class IMessageProvider<CONTENT extends ABCMessageContent> {

    /**
     * Filled in from outside; subclasses that inflate with it or load strings from it need it set
     * before newView or bindView.
     */
    public Context context;
    public ABCMsgListAdapter.OnMsgStatusViewClickListener<ABCUIMessage> msgStatusViewClickListener;
    public float density;
    public ABCImageLoader imageLoader;
    public ABCUserDataLoader userDataLoader;
    public ABCOnUserAvatarListener<ABCUIMessage> avatarClickListener;
    public ABCOnMsgListener<ABCUIMessage> msgListener;
    public int position;
    public boolean isSelected;
    public boolean scroll;
    public MediaPlayer mediaPlayer;

    public Context getContext() {
        return context;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public ABCImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Called by the final bindView below with the message content already cast to this provider's
     * content type.
     */
    public abstract void bindView(int position, CONTENT content, ABCUIMessage message);

    public abstract View newView(ViewGroup parent, boolean isMine);

    public abstract void applyStyle(ABCMessageListStyle style);

    public final void bindView(int position, final ABCUIMessage message) {
        ABCIUser fromUser = message.getFromUser();
        if (userDataLoader != null) {
            // The loader is asked by the user's uid when the message carries user info, and by the
            // raw sender id when it does not; its result replaces the user, and that result may be
            // null.
            fromUser = userDataLoader.getUserInfoData(fromUser != null ? fromUser.getUid() : message.getMessage().getSender(), fromUser);
        }

        // An avatar is loaded only for a user with a non-empty avatar URL; without one, the view
        // keeps whatever it showed before and gets no new listeners.
        boolean show = fromUser != null && fromUser.getAvatarUrl() != null && !fromUser.getAvatarUrl().isEmpty();
        if (show && imageLoader != null && getAvatarView() != null) {
            imageLoader.loadAvatarImage(getAvatarView(), fromUser);
            getAvatarView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (avatarClickListener != null) {
                        avatarClickListener.onAvatarClick(message);
                    }
                }
            });
            // Returns the listener's result so it can mark the long press as handled; with no
            // listener set, false lets the press fall through.
            getAvatarView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (avatarClickListener != null) {
                        return avatarClickListener.onAvatarLongClick(message);
                    } else {
                        return false;
                    }
                }
            });
        }
        // Unchecked cast: the provider must only be given messages whose content matches CONTENT,
        // or a ClassCastException surfaces in the typed bindView.
        bindView(position, (CONTENT) message.getMessage().getMessageContent(), message);
    }

    /**
     * Default null turns off the avatar step; a subclass that renders an avatar returns its
     * CircleImageView here.
     */
    public CircleImageView getAvatarView() {
        return null;
    }
}
