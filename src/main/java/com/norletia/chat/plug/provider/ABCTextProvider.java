/*
 * Renders one text chat message as a bubble row for either the sending or the receiving side.
 * newView inflates that side's layout and caches its child views in fields. applyStyle then sizes
 * and colors those views from the list style, and bindView fills them for one message and wires
 * the click handlers. Every field is overwritten by newView, so an instance holds the views of the
 * last row it inflated, and the three calls must run in that order. The message text, the context
 * and the measured font height go to d.a, and the Spannable it returns is what the view shows.
 */
package com.norletia.chat.plug.provider;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norletia.im.core.message.plug.ABCTextMessage;
import com.norletia.im.kit.processor.ABCRegister;
import com.norletia.im.mo.ABCIUser;
import com.norletia.imkit.commons.ABCProvider;
import com.norletia.imkit.messages.ABCMessageListStyle;
import com.norletia.imkit.model.ABCUIMessage;
import com.norletia.imkit.plug.provider.IMessageProvider;
import com.norletia.picqas.R;
import com.sj.emoji.d;

import de.hdodenhof.circleimageview.CircleImageView;

import org.norletia.common.util.util.ALog;

@ABCProvider(messageContent = ABCTextMessage.class)
@ABCRegister(type = 1)
public class ABCTextProvider extends IMessageProvider<ABCTextMessage> {

    //当前消息为发送消息还是接受消息
    private boolean mIsSender;

    //消息View
    private TextView mMsgTv;

    //用户名
    private TextView mDisplayNameTv;

    //头像 View
    private CircleImageView mAvatarIv;

    //重新发送的消息View
    private ImageButton mResendIb;

    //是否正在发送
    private ProgressBar mSendingPb;


    //优化
    private SpannableStringBuilder spannableStringBuilder;

    /**
     * One builder is created per provider and reused by every bindView call, which clears it
     * before appending.
     */
    public ABCTextProvider() {
        spannableStringBuilder = new SpannableStringBuilder();
    }

    //每个控件的位置
    @Override
    public void applyStyle(ABCMessageListStyle messageListStyle) {
        //设置最大值
        mMsgTv.setMaxWidth((int) (messageListStyle.getWindowWidth() * messageListStyle.getBubbleMaxWidth()));
        //设置间距和会发间距
        mMsgTv.setLineSpacing(messageListStyle.getLineSpacingExtra(), messageListStyle.getLineSpacingMultiplier());
        //判断是发送的消息还是接受的消息
        if (mIsSender) {
            mMsgTv.setBackground(messageListStyle.getSendBubbleDrawable());
            mMsgTv.setTextColor(messageListStyle.getSendBubbleTextColor());
            //设置文本大小
            mMsgTv.setTextSize(messageListStyle.getSendBubbleTextSize());
            //getSendBubblePadding
            mMsgTv.setPadding(messageListStyle.getSendBubblePaddingLeft(),
                    messageListStyle.getSendBubblePaddingTop(),
                    messageListStyle.getSendBubblePaddingRight(),
                    messageListStyle.getSendBubblePaddingBottom()
            );
            // Each progress drawable is replaced only when the style supplies one, so a null keeps
            // the layout's own drawable.
            if (messageListStyle.getSendingProgressDrawable() != null) {
                mSendingPb.setProgressDrawable(messageListStyle.getSendingProgressDrawable());
            }

            if (messageListStyle.getSendingIndeterminateDrawable() != null) {
                mSendingPb.setIndeterminateDrawable(messageListStyle.getSendingIndeterminateDrawable());
            }

            // The name shows only when the flag equals exactly 1; any other value hides it, and
            // bindView fills the name only if it is still visible.
            if (messageListStyle.getShowSenderDisplayName() == 1) {
                mDisplayNameTv.setVisibility(View.VISIBLE);
            } else {
                mDisplayNameTv.setVisibility(View.GONE);
            }
        } else {
            mMsgTv.setBackground(messageListStyle.getReceiveBubbleDrawable());
            mMsgTv.setTextColor(messageListStyle.getReceiveBubbleTextColor());
            mMsgTv.setTextSize(messageListStyle.getReceiveBubbleTextSize());
            mMsgTv.setPadding(messageListStyle.getReceiveBubblePaddingLeft(),
                    messageListStyle.getReceiveBubblePaddingTop(),
                    messageListStyle.getReceiveBubblePaddingRight(),
                    messageListStyle.getReceiveBubblePaddingBottom()
            );
            if (messageListStyle.getShowReceiverDisplayName() == 1) {
                mDisplayNameTv.setVisibility(View.VISIBLE);
            } else {
                mDisplayNameTv.setVisibility(View.GONE);
            }
        }

        // The avatar size is written into the existing layout params, and these are set back on
        // the view so the new size is requested on the next layout pass.
        ViewGroup.LayoutParams layoutParams = mAvatarIv.getLayoutParams();
        layoutParams.width = messageListStyle.getAvatarWidth();
        layoutParams.height = messageListStyle.getAvatarHeight();
        mAvatarIv.setLayoutParams(layoutParams);
    }

    public TextView getMsgTextView() {
        return mMsgTv;
    }

    public ImageView getAvatar() {
        return mAvatarIv;
    }

    @Override
    public void bindView(final int position, final ABCTextMessage messageContent, final ABCUIMessage message) {
        // Clearing first keeps text from an earlier bind out of the reused builder.
        spannableStringBuilder.clear();
        spannableStringBuilder.append(message.getText());
        Spannable span = d.a(mMsgTv.getContext(), spannableStringBuilder, message.getText(), getFontHeight(mMsgTv));
        mMsgTv.setText(span);

        ABCIUser user = message.getFromUser();
        if (userDataLoader != null) {
            // When a user data loader is set, its result replaces the user. The lookup key is the
            // user's uid, or the underlying message's sender when the message has no from-user.
            user = userDataLoader.getUserInfoData(user != null ? user.getUid() : message.getMessage().getSender(), user);
        }
        // A URL counts only if it is non-null and non-empty. With an image loader but no URL
        // nothing is done here, so the avatar keeps the image and visibility it had. It is hidden
        // only when no image loader is set.
        boolean avatarIsUrl = user != null && user.getAvatarUrl() != null && !user.getAvatarUrl().isEmpty();
        if (avatarIsUrl && imageLoader != null) {
            imageLoader.loadAvatarImage(mAvatarIv, user);
        } else if (imageLoader == null) {
            mAvatarIv.setVisibility(View.GONE);
        }

        // Depends on the visibility applyStyle set; a null user gives an empty name.
        if (mDisplayNameTv.getVisibility() == View.VISIBLE) {
            mDisplayNameTv.setText(user != null ? user.getDisplayName() : "");
        }

        // Status views are driven only for outgoing rows, and a status outside the three cases
        // leaves the progress bar and resend button as they were.
        if (mIsSender) {
            switch (message.getMessageStatus()) {
                case SEND_GOING:
                    mSendingPb.setVisibility(View.VISIBLE);
                    mResendIb.setVisibility(View.GONE);
                    ALog.i("ABCTextProvider", "sending message");
                    break;
                case SEND_FAILED:
                    mSendingPb.setVisibility(View.GONE);
                    ALog.i("ABCTextProvider", "send message failed");
                    mResendIb.setVisibility(View.VISIBLE);
                    // A new listener is attached on each failed bind, so a resend click reports
                    // the message bound now, not an earlier one.
                    mResendIb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (msgStatusViewClickListener != null) {
                                msgStatusViewClickListener.onStatusViewClick(message);
                            }
                        }
                    });
                    break;
                case SEND_SUCCEED:
                    mSendingPb.setVisibility(View.GONE);
                    mResendIb.setVisibility(View.GONE);
                    ALog.i("ABCTextProvider", "send message succeed");
                    break;
                default:
                    break;
            }
        }

        mMsgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgListener != null) {
                    msgListener.onMessageClick(message);
                }
            }
        });

        mMsgTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msgListener != null) {
                    msgListener.onMessageLongClick(message);
                }
                // Returning true consumes the long press, so the plain click handler does not also
                // fire when the finger lifts.
                return true;
            }
        });


        mAvatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avatarClickListener != null) {
                    avatarClickListener.onAvatarClick(message);
                }
            }
        });
    }


    /**
     * Picks the send or receive layout, each with its own display-name view id, and records the
     * side in mIsSender for applyStyle and bindView. The other ids are looked up in whichever
     * layout was inflated.
     */
    @Override
    public View newView(ViewGroup viewGroup, boolean isSender) {
        View result = null;
        if (isSender) {
            result = LayoutInflater.from(context).inflate(R.layout.abc_item_send_text, viewGroup, false);
            mDisplayNameTv = (TextView) result.findViewById(R.id.abc_tv_msgitem_sender_display_name);
        } else {
            result = LayoutInflater.from(context).inflate(R.layout.abc_item_receive_txt, viewGroup, false);
            mDisplayNameTv = (TextView) result.findViewById(R.id.abc_tv_msgitem_receiver_display_name);
        }
        mIsSender = isSender;
        mMsgTv = (TextView) result.findViewById(R.id.abc_tv_msgitem_message);
        mAvatarIv = (CircleImageView) result.findViewById(R.id.abc_iv_msgitem_avatar);
        mResendIb = (ImageButton) result.findViewById(R.id.abc_ib_msgitem_resend);
        mSendingPb = (ProgressBar) result.findViewById(R.id.abc_pb_msgitem_sending);
        return result;
    }


    /****
     * 获取当前textView字体的高度
     *
     * @param textView
     */
    private int getFontHeight(TextView textView) {
        // The Paint is created once, on first use, and reused; only its text size changes per
        // call.
        if (paint == null) {
            paint = new Paint();
        }
        paint.setTextSize(textView.getTextSize());
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height is descent minus the negative top, rounded up, plus 2; for example descent 10.2
        // and top -40.5 give ceil(50.7) + 2 = 53.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    private Paint paint;
}
