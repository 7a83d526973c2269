/*
 * Renders a group notification as one line of event text in the message list. newView inflates the
 * row and keeps its TextView, which applyStyle and bindView then use, so newView has to run first.
 * bindView picks a string resource by event type, fills in the member or group name, and hides the
 * row when no text results.
 */
package com.norletia.chat.plug.provider;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norletia.chat.plug.message.group.GroupNotifyMessage;
import com.norletia.im.kit.processor.ABCRegister;
import com.norletia.imkit.commons.ABCProvider;
import com.norletia.imkit.messages.ABCMessageListStyle;
import com.norletia.imkit.model.ABCUIMessage;
import com.norletia.imkit.plug.provider.IMessageProvider;
import com.norletia.picqas.R;

@ABCRegister(type = 1)
@ABCProvider(messageContent = GroupNotifyMessage.class )
public class ABCGroupNotifyProvider extends IMessageProvider<GroupNotifyMessage> {

    private TextView mEvent;

    @Override
    public void applyStyle(ABCMessageListStyle style) {
        mEvent.setTextColor(style.getEventTextColor());
        mEvent.setTextSize(style.getEventTextSize());
        // One padding value is used on all four sides.
        mEvent.setPadding(style.getEventPadding(), style.getEventPadding(),
                style.getEventPadding(), style.getEventPadding());
    }

    @Override
    public void bindView(int position, GroupNotifyMessage item, ABCUIMessage message) {
        // Stays empty for a null item, for type 7 or 4, or for any unknown type, which hides the
        // row below.
        String event = "";

        if (item != null) {
            switch (item.type) {
                case 1:
                    // The creator's name fills the resource's placeholder; a null name is
                    // formatted as the text null.
                    event = getContext().getString(R.string.abc_group_create, item.masterName);   // 群创建
                    break;
                case 2:
                    event = getContext().getString(R.string.abc_disable_group);                   // 群解散
                    break;
                case 3:
                    event = getContext().getString(R.string.abc_group_add_user, item.memberName); // 有人加入群
                    break;
                case 5:
                    event = getContext().getString(R.string.abc_group_user_leave, item.memberName);// 有人退出群
                    break;
                case 6:
                    event = getContext().getString(R.string.abc_group_name_change, item.imGroupName); // 群名称改变
                    break;
                case 7:// 群公告
                    // No text is shown for a notice, so the row is hidden below.
                    break;
                case 8:
                    event = getContext().getString(R.string.abc_group_avatar_change);             // 群头像改变
                    break;
            }
        }

        // Empty text sets the view to GONE, so the row takes no space in the list.
        if (!TextUtils.isEmpty(event)) {
            mEvent.setVisibility(View.VISIBLE);
        } else {
            mEvent.setVisibility(View.GONE);
        }

        mEvent.setText(event);
    }

    @Override
    public View newView(ViewGroup parent, boolean is_sender) {
        View view = LayoutInflater.from(context).inflate(R.layout.abc_item_notify_group_message, parent, false);
        mEvent = (TextView) view.findViewById(R.id.abc_tv_msgitem_event);
        return view;
    }
}
