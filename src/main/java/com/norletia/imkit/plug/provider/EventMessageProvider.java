/*
 * Renders ABCEventMessage content as one centred notice row. newView inflates the layout and keeps
 * its TextView in a field, and applyStyle and bindView then write to that same field. They
 * therefore depend on newView having run first on this instance, and on the inherited context
 * being set before inflation.
 */
package com.norletia.imkit.plug.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norletia.imkit.R;
import com.norletia.imkit.commons.ABCProvider;
import com.norletia.imkit.messages.ABCMessageListStyle;
import com.norletia.imkit.model.ABCUIMessage;
import com.norletia.imkit.plug.ABCEventMessage;

@ABCProvider(messageContent = ABCEventMessage.class)
public class EventMessageProvider extends IMessageProvider<ABCEventMessage> {


    /**
     * Assigned only in newView; it holds the TextView from the most recent inflation, so binding
     * before any inflation would fail.
     */
    private TextView eventTextView;

    public EventMessageProvider() {
    }

    @Override
    public void bindView(int position, ABCEventMessage messageContent, ABCUIMessage message) {
        bindEventMessage(position, messageContent, message);
    }

    @Override
    public void applyStyle(ABCMessageListStyle style) {
        // Colour, size and equal padding on all four sides all come from the event settings of the
        // list style.
        eventTextView.setTextColor(style.getEventTextColor());
        eventTextView.setTextSize(style.getEventTextSize());
        eventTextView.setPadding(style.getEventPadding(), style.getEventPadding(), style.getEventPadding(), style.getEventPadding());
    }

    public void bindEventMessage(int position, ABCEventMessage messageContent, ABCUIMessage message) {
        eventTextView.setText(messageContent.getContent());
    }

    @Override
    public View newView(ViewGroup parent, boolean isMine) {
        // Inflates with the inherited context field, not parent.getContext(), so the adapter must
        // set that field before asking for a view.
        View view = LayoutInflater.from(this.context).inflate(R.layout.abc_item_event_message, parent, false);
        eventTextView = (TextView) view.findViewById(R.id.abc_tv_msgitem_event);
        return view;
    }


}
