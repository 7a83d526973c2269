package com.norletia.chat.converstion;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeLinearLayout;
import cn.bingoogolapple.badgeview.BGABadgeable;
import cn.bingoogolapple.badgeview.BGADragDismissDelegate;

import com.norletia.chat.IMUtil;
import com.norletia.chat.plug.message.QuestionMessage;
import com.norletia.im.core.message.content.ABCMessageContent;
import com.norletia.im.core.message.conversation.ABCConversation;
import com.norletia.im.core.message.plug.ABCAudioMessage;
import com.norletia.im.core.message.plug.ABCImageMessage;
import com.norletia.im.core.message.plug.ABCRecallMessage;
import com.norletia.im.core.message.plug.ABCTextMessage;
import com.norletia.im.util.DateUtil;
import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.util.CommonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * One conversation row. The click callbacks report the holder's position when the event fires, not
 * the position it was bound at.
 */
public class ConversationsViewHolder extends RecyclerView.ViewHolder {

    private CircleImageView cirPortrait;
    private BGABadgeLinearLayout bgaBadgeLinearLayout;
    //@ tv
    private final TextView mTvRemind;
    private TextView tvConversationName;
    private TextView tvConversationContent;
    private TextView tvConversationTime;
    private ImageView ivDisturb;
    private View llContent;
    private boolean isShareConversation = false;


    public ConversationsViewHolder(View itemView, final ConversationsAdapter.OnConversationClickListener conversationClickListener) {
        super(itemView);
        llContent = itemView.findViewById(R.id.ll_content);
        cirPortrait = (CircleImageView) itemView.findViewById(R.id.cir_conversation_portrait);
        bgaBadgeLinearLayout = (BGABadgeLinearLayout) itemView.findViewById(R.id.rl_portrait);
        mTvRemind = (TextView) itemView.findViewById(R.id.tv_remind);
        tvConversationName = (TextView) itemView.findViewById(R.id.tv_conversation_name);
        tvConversationContent = (TextView) itemView.findViewById(R.id.tv_conversation_content);
        tvConversationTime = (TextView) itemView.findViewById(R.id.tv_conversation_time);
        ivDisturb = (ImageView) itemView.findViewById(R.id.iv_conversation_disturb);
        // Dragging the badge away reports the row's position to the listener.
        bgaBadgeLinearLayout.setDragDismissDelegage(new BGADragDismissDelegate() {
            @Override
            public void onDismiss(BGABadgeable bgaBadgeable) {
                conversationClickListener.onDragStateChanged(getPosition());
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != conversationClickListener) {
                    conversationClickListener.onItemClick(getPosition());
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (null != conversationClickListener) {
                    conversationClickListener.onItemLongClick(getPosition());
                }
                // Returning false leaves the long press unconsumed, so a normal click can still
                // fire afterwards.
                return false;
            }
        });
    }


    /**
     * Each visibility and badge is set in both branches, since recycled holders keep the previous
     * row's values.
     */
    public void bindData(ABCConversation conversation) {
        ImageLoader.getInstance().displayImage(conversation.getPortraitUrl(), cirPortrait, EDUApplication.options2);
        String title = conversation.getConversationTitle();
        if (!TextUtils.isEmpty(title)) {
            // Long titles are shortened through cutMaxString with a limit of 24.
            tvConversationName.setText(CommonUtil.cutMaxString(24, title));
        } else {
            tvConversationName.setText("");
        }
        //@ 回话列表 item
        if (conversation.isMentioned()) {
            mTvRemind.setVisibility(View.VISIBLE);
        } else {
            mTvRemind.setVisibility(View.GONE);
        }
        //回话列表是否为免打扰
        if(IMUtil.getInstance().isDisturb(conversation.getConversationId(), conversation.getConversationType())){
            ivDisturb.setVisibility(View.VISIBLE);
        }else{
            ivDisturb.setVisibility(View.GONE);
        }
        tvConversationTime.setText(DateUtil.getTimeData(conversation.getTime()));
        // In share mode no unread count is shown, whatever its value.
        if (!isShareConversation && conversation.getUnreadMessageCount() != 0) {
            // Counts of 100 or more show dots instead of digits. For example, 99 shows "99" and
            // 150 shows dots.
            String messageCount = conversation.getUnreadMessageCount() >= 100 ? "•••" : String.valueOf(conversation.getUnreadMessageCount());
            bgaBadgeLinearLayout.showTextBadge(messageCount);
        } else {
            bgaBadgeLinearLayout.hiddenBadge();
        }
        // The background is reset on every bind so recycled rows do not keep an earlier colour.
        llContent.setBackgroundResource(R.color.b7);
        if (null != conversation.getMessage() && null != conversation.getMessage().getMessageContent()) {

            ABCMessageContent messageContent = conversation.getMessage().getMessageContent();
            if (messageContent instanceof ABCTextMessage) {
                String text = ((ABCTextMessage) messageContent).text;
                // The builder is shared across binds and must be cleared first, or the previous
                // row's text would remain in front.
                spannableStringBuilder.clear();
                spannableStringBuilder.append(text);
                Spannable span = com.sj.emoji.d.a(tvConversationContent.getContext(), spannableStringBuilder, text, getFontHeight(tvConversationContent));
                tvConversationContent.setText(span);
            } else if (messageContent instanceof ABCImageMessage) {
                tvConversationContent.setText(R.string.message_pic);
            } else if (messageContent instanceof ABCAudioMessage) {
                tvConversationContent.setText(R.string.message_audio);
            } else if (messageContent instanceof ABCRecallMessage) {
                tvConversationContent.setText(R.string.message_recall);
            }else if(messageContent instanceof QuestionMessage){
                tvConversationContent.setText(R.string.question);
            }
        } else {
            tvConversationContent.setText("");
        }
    }

    private SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

    public void setShareConversationType(boolean isShareConversation) {
        this.isShareConversation = isShareConversation;
    }

    private Paint paint;

    /**
     * 获取textview字体的高度
     */
    private int getFontHeight(TextView textView) {
        // A single Paint is created on first use and reused for every measurement.
        if (paint == null) {
            paint = new Paint();
        }
        paint.setTextSize(textView.getTextSize());

        Paint.FontMetrics fm = paint.getFontMetrics();

        // The height runs from the font top to its descent, rounded up, plus 2. For example, top
        // -18.3 and descent 4.2 give ceil(22.5) + 2 = 25.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }


}
