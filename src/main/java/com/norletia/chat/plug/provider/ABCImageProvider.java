/*
 * Renders an image message as a sent or received list row. newView inflates the matching layout
 * and records the side, and applyStyle colours and sizes the views for that side. bindView loads
 * the avatar and picture, wires clicks to the inherited listeners, and for sent rows shows sending
 * progress or a resend button. The progress bar and resend button exist only in the sender layout,
 * which is why each use of them is guarded by mIsSender. Image and user loading go through the
 * inherited imageLoader and userDataLoader, either of which may be null.
 */
package com.norletia.chat.plug.provider;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norletia.im.core.message.plug.ABCImageMessage;
import com.norletia.im.mo.ABCIUser;
import com.norletia.imkit.commons.ABCProvider;
import com.norletia.imkit.messages.ABCMessageListStyle;
import com.norletia.imkit.model.ABCUIMessage;
import com.norletia.imkit.plug.provider.IMessageProvider;
import com.norletia.picqas.R;

import de.hdodenhof.circleimageview.CircleImageView;

@ABCProvider(messageContent = ABCImageMessage.class)
public class ABCImageProvider extends IMessageProvider<ABCImageMessage> {
    private final static String TAG = "ABCImageProvider";

    private ProgressBar mSendingPb;
    private ImageButton mResendIb;
    private ImageView mPhotoIv;
    private CircleImageView mAvatarIv;

    /**
     * Recorded by newView and read by applyStyle and bindView to choose the sender or receiver
     * path.
     */
    private boolean mIsSender;

    @Override
    public void applyStyle(ABCMessageListStyle style) {
        if (mIsSender) {
            // Sent and received pictures take different backgrounds; the progress drawables are
            // replaced only when the style supplies them.
            mPhotoIv.setBackground(style.getSendPhotoMsgBg());
            if (style.getSendingProgressDrawable() != null) {
                mSendingPb.setProgressDrawable(style.getSendingProgressDrawable());
            }
            if (style.getSendingIndeterminateDrawable() != null) {
                mSendingPb.setIndeterminateDrawable(style.getSendingIndeterminateDrawable());
            }
        } else {
            mPhotoIv.setBackground(style.getReceivePhotoMsgBg());
        }

        // The avatar size applies to both sides.
        ViewGroup.LayoutParams params = mAvatarIv.getLayoutParams();
        params.width = style.getAvatarWidth();
        params.height = style.getAvatarHeight();
        mAvatarIv.setLayoutParams(params);
    }

    @Override
    public void bindView(int position, final ABCImageMessage item, final ABCUIMessage message) {
        /**处理头像*/
        boolean isAvatar = false;

        // A null sender, or a null or empty avatar URL, skips avatar
        // loading.
        if (message.getFromUser() != null && message.getFromUser().getAvatarUrl() != null && !message.getFromUser().getAvatarUrl().isEmpty()) {
            isAvatar = true;
        }else{
            isAvatar = false;
        }

        ABCIUser fromUser = message.getFromUser();
        ABCIUser userInfo = fromUser;
        if (userDataLoader != null) {
            // The loader may replace the sender with fuller data; it is keyed by the sender's uid,
            // or by the message's sender field when no user object is attached.
            userInfo = userDataLoader.getUserInfoData(fromUser != null ? fromUser.getUid() : message.getMessage().getSender(), fromUser);
        }


        // Even with loaded user data, the avatar is fetched only when the original sender had a
        // non-empty avatar URL.
        if (isAvatar && imageLoader != null) {
            imageLoader.loadAvatarImage(mAvatarIv, userInfo);
        }

        /***加载图片*/
        if (scroll) {
            // When scroll is set, a fixed placeholder is shown instead of loading the file.
            mPhotoIv.setImageResource(R.drawable.abc_picture_not_found);
        } else if (imageLoader != null) {
            imageLoader.loadImage(mPhotoIv, message.getMediaFilePath(), message.getImageScale());
        }


        // Listeners are attached on every bind, so each click reports the message from the current
        // bind.
        mAvatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avatarClickListener != null) {
                    avatarClickListener.onAvatarClick(message);
                }
            }
        });

        mPhotoIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (msgListener != null) {
                    msgListener.onMessageClick(message);
                }
            }
        });

        mPhotoIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msgListener != null) {
                    msgListener.onMessageLongClick(message);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

        if (mIsSender) {//发送状态显示
            // Statuses other than the three cases leave both views as the last bind left them.
            switch (message.getMessageStatus()) {
                case SEND_GOING://发送中
                    Log.i(TAG, "sending image, progress: " + message.getProgress());
                    mSendingPb.setVisibility(View.VISIBLE);
                    mResendIb.setVisibility(View.GONE);
                    break;
                case SEND_FAILED://发送失败
                    mResendIb.setVisibility(View.VISIBLE);
                    mSendingPb.setVisibility(View.GONE);
                    // The resend listener is attached only in the failed state.
                    mResendIb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (msgStatusViewClickListener != null) {
                                msgStatusViewClickListener.onStatusViewClick(message);
                            }
                        }
                    });
                    Log.i(TAG, "send image failed");
                    break;
                case SEND_SUCCEED://发送成功
                    mSendingPb.setVisibility(View.GONE);
                    mResendIb.setVisibility(View.GONE);
                    Log.i(TAG, "send image succeed");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public View newView(ViewGroup parent, boolean isSender) {
        View convertView;
        if (isSender) {
            // Only the sender layout has the progress bar and resend button.
            convertView = LayoutInflater.from(context).inflate(R.layout.abc_item_send_photo, parent, false);
            mSendingPb = (ProgressBar) convertView.findViewById(R.id.abc_pb_msgitem_sending);
            mResendIb = (ImageButton) convertView.findViewById(R.id.abc_ib_msgitem_resend);
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.abc_item_receive_photo, parent, false);
        }
        mIsSender = isSender;
        mPhotoIv = (ImageView) convertView.findViewById(R.id.abc_iv_msgitem_photo);
        mAvatarIv = (CircleImageView) convertView.findViewById(R.id.abc_iv_msgitem_avatar);
        return convertView;
    }
}
