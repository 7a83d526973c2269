package com.norletia.imkit.messages;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.norletia.imkit.model.ABCUIMessage;

/**
 * The chat list. It reads its ABCMessageListStyle from the layout attributes, and setAdapter
 * gives the adapter that style and a reversed vertical layout, so the adapter's position 0 (the
 * newest message) is at the bottom.
 */
public class ABCMessageListView extends RecyclerView {

    private ABCMessageListStyle messageListStyle;

    public ABCMessageListView(Context context) {
        this(context, null);
    }

    public ABCMessageListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ABCMessageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        messageListStyle = ABCMessageListStyle.parse(context, attrs);
    }

    public <MESSAGE extends ABCUIMessage> void setAdapter(ABCMsgListAdapter<MESSAGE> adapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        adapter.setLayoutManager(layoutManager);
        adapter.setStyle(getContext(), messageListStyle);
        setLayoutManager(layoutManager);
        super.setAdapter(adapter);
    }
}
