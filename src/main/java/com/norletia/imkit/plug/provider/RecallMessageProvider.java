/*
 * Shows a one-line notice that a message was recalled, with the wording chosen from the
 * conversation type and the sender. In both private and group chats, a recall by the current user
 * gets the "me" string. In a private chat any other sender gets the generic "other" string, and in
 * a group chat the sender is resolved to a display name when possible. Like the other providers,
 * it keeps the TextView from newView in a field, so newView has to run before binding or styling.
 */
package com.norletia.imkit.plug.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norletia.im.core.im.ABCIMClient;
import com.norletia.im.core.message.plug.ABCRecallMessage;
import com.norletia.im.core.message.system.ConversationType;
import com.norletia.im.mo.ABCIUser;
import com.norletia.imkit.R;
import com.norletia.imkit.commons.ABCProvider;
import com.norletia.imkit.messages.ABCMessageListStyle;
import com.norletia.imkit.model.ABCUIMessage;

@ABCProvider(messageContent = ABCRecallMessage.class)
public class RecallMessageProvider extends IMessageProvider<ABCRecallMessage> {

    private TextView recallTextView;

    @Override
    public void bindView(int position, ABCRecallMessage content, ABCUIMessage message) {
        bindRecallMessage(position, content, message);
    }

    public void bindRecallMessage(int position, ABCRecallMessage message, ABCUIMessage uiMessage) {
        if (uiMessage.getMessage().getConversationType() == ConversationType.PRIVATE) {
            // A null sender never matches the current uid, so it falls through to the "other"
            // notice.
            if (uiMessage.message.getSender() != null && uiMessage.message.getSender().equals(ABCIMClient.getInstance().getCurUid())) {
                recallTextView.setText(recallTextView.getContext().getString(R.string.abc_recall_msg_me));
            } else {
                recallTextView.setText(recallTextView.getContext().getString(R.string.abc_recall_msg_other));
            }
        } else if (uiMessage.getMessage().getConversationType() == ConversationType.GROUP) {
            if (uiMessage.message.getSender() != null && uiMessage.message.getSender().equals(ABCIMClient.getInstance().getCurUid())) {
                recallTextView.setText(recallTextView.getContext().getString(R.string.abc_recall_msg_me));
            } else {
                // The sender is resolved through the user loader as in the other rows; when no user
                // is found, the generic "other" notice is shown.
                ABCIUser fromUser = uiMessage.getFromUser();
                if (userDataLoader != null) {
                    fromUser = userDataLoader.getUserInfoData(fromUser != null ? fromUser.getUid() : uiMessage.getMessage().getSender(), fromUser);
                }
                if (fromUser != null) {
                    // The display name fills the format argument of the "other_name" string
                    // resource.
                    recallTextView.setText(recallTextView.getContext().getString(R.string.abc_recall_msg_other_name, fromUser.getDisplayName()));
                } else {
                    recallTextView.setText(recallTextView.getContext().getString(R.string.abc_recall_msg_other));
                }
            }
        }
    }

    @Override
    public View newView(ViewGroup parent, boolean isMine) {
        // Inflates with the parent's context instead of the inherited context field, so this
        // provider works even when that field is unset.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.abc_item_recall_message, parent, false);
        recallTextView = (TextView) view.findViewById(R.id.abc_tv_msgitem_recall);
        return view;
    }

    @Override
    public void applyStyle(ABCMessageListStyle style) {
        recallTextView.setTextColor(style.getEventTextColor());
        recallTextView.setTextSize(style.getEventTextSize());
        recallTextView.setPadding(style.getEventPadding(), style.getEventPadding(), style.getEventPadding(), style.getEventPadding());
    }
}
