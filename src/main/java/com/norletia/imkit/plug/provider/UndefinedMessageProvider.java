/*
 * Fallback row for content that no dedicated provider handles: it always shows the same fixed
 * "undefined message" string and ignores the content and the message. It reuses the event row's
 * layout and text view id, and styles that view with the event settings of the list style. It
 * carries no ABCProvider annotation, unlike the providers bound to a content class.
 */
package com.norletia.imkit.plug.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norletia.im.core.message.content.ABCMessageContent;
import com.norletia.imkit.R;
import com.norletia.imkit.messages.ABCMessageListStyle;
import com.norletia.imkit.model.ABCUIMessage;

public class UndefinedMessageProvider extends IMessageProvider<ABCMessageContent> {

    private TextView undefinedTextView;

    public UndefinedMessageProvider() {
        super();
    }

    @Override
    public void bindView(int position, ABCMessageContent content, ABCUIMessage message) {
        // Loads the string through the inherited context field, so that field must be set before
        // binding.
        undefinedTextView.setText(context.getString(R.string.abc_un_define_msg));
    }

    @Override
    public View newView(ViewGroup parent, boolean isMine) {

        // Same layout and view id as EventMessageProvider, so an unknown message looks like an
        // event notice; the inherited context must already be set here.
        View view = LayoutInflater.from(context).inflate(R.layout.abc_item_event_message, parent, false);
        undefinedTextView = (TextView) view.findViewById(R.id.abc_tv_msgitem_event);
        return view;
    }

    @Override
    public void applyStyle(ABCMessageListStyle style) {
        undefinedTextView.setTextColor(style.getEventTextColor());
        undefinedTextView.setTextSize(style.getEventTextSize());
        undefinedTextView.setPadding(style.getEventPadding(), style.getEventPadding(), style.getEventPadding(), style.getEventPadding());

    }
}
