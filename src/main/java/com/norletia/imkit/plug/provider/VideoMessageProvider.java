/*
 * Renders one video-message row: a cover thumbnail with its duration, the sender's avatar and
 * name, and, for outgoing rows, send progress and a resend button. newView inflates the send or
 * receive layout and stores its child views and direction in fields, which applyStyle and bindView
 * then use, so it must be called first. bindVideoMessage caches a thumbnail made from the media
 * file, loads the cover through the inherited image loader, formats the duration and forwards taps
 * to the message listener.
 */
package com.norletia.imkit.plug.provider;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norletia.im.core.message.content.ABCMessageContent;
import com.norletia.im.core.message.plug.ABCVideoMessage;
import com.norletia.im.mo.ABCIUser;
import com.norletia.imkit.R;
import com.norletia.imkit.commons.ABCProvider;
import com.norletia.imkit.messages.ABCMessageListStyle;
import com.norletia.imkit.model.ABCUIMessage;
import com.norletia.imkit.util.ABCBitmapCache;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.norletia.common.util.util.ALog;

@ABCProvider(messageContent = ABCVideoMessage.class)
public class VideoMessageProvider extends IMessageProvider {
    private CircleImageView avatarView;
    private TextView displayNameView;
    private ImageView coverView;
    private ImageView playIconView;
    private TextView durationView;
    private ProgressBar sendingProgress;
    private ImageButton resendButton;
    /**
     * Direction of the row inflated by the last newView; only outgoing rows look up a progress bar
     * and resend button.
     */
    private boolean sending;

    @Override
    public void bindView(int position, ABCMessageContent data, ABCUIMessage uiMessage) {
        // The cast throws ClassCastException if data is not an ABCVideoMessage.
        bindVideoMessage(position, (ABCVideoMessage) data, uiMessage);
    }

    @Override
    public void applyStyle(ABCMessageListStyle style) {
        // Progress drawables are applied only to outgoing rows, and only when the style supplies
        // them.
        if (sending) {
            if (style.getSendingProgressDrawable() != null) {
                sendingProgress.setProgressDrawable(style.getSendingProgressDrawable());
            }

            if (style.getSendingIndeterminateDrawable() != null) {
                sendingProgress.setIndeterminateDrawable(style.getSendingIndeterminateDrawable());
            }

            // Only the value 1 shows the name; bindVideoMessage sets its text only while the view
            // is visible.
            if (style.getShowSenderDisplayName() == 1) {
                displayNameView.setVisibility(View.VISIBLE);
            } else {
                displayNameView.setVisibility(View.GONE);
            }
        } else {
            if (style.getShowReceiverDisplayName() == 1) {
                displayNameView.setVisibility(View.VISIBLE);
            } else {
                displayNameView.setVisibility(View.GONE);
            }
        }

        // Avatar width and height come straight from the style and replace the layout's values.
        ViewGroup.LayoutParams avatarParams = avatarView.getLayoutParams();
        avatarParams.width = style.getAvatarWidth();
        avatarParams.height = style.getAvatarHeight();
        avatarView.setLayoutParams(avatarParams);
    }

    /**
     * Fills one row for a message; the listeners capture uiMessage, so taps report that message.
     */
    public void bindVideoMessage(int position, final ABCVideoMessage videoMessage,
                                 final ABCUIMessage uiMessage) {

        // The loader, when present, may replace the user. It is keyed by the user's uid, or by the
        // message sender when the message has no user.
        ABCIUser user = uiMessage.getFromUser();
        if (null != userDataLoader) {
            user = userDataLoader.getUserInfoData(user != null ? user.getUid() : uiMessage.getMessage().getSender(), user);
        }

        // A thumbnail is decoded from the local media file only when the bitmap cache holds
        // nothing under that path; later binds of the same path reuse the cached entry.
        if (ABCBitmapCache.getInstance().getBitmapFromMemCache(uiMessage.getMediaFilePath()) == null) {
            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(uiMessage.getMediaFilePath(), MediaStore.Video.Thumbnails.MINI_KIND);
            ABCBitmapCache.getInstance().setBitmapCache(uiMessage.getMediaFilePath(), thumbnail);
        }
        // A ratio of 1 is kept when either dimension is zero.
        float ratio = 1;
        if (videoMessage.width!=0 && videoMessage.height!=0){
            ratio = videoMessage.width/videoMessage.height;
        }

        // Outgoing rows use the local thumbnail file when its path is non-empty and the file
        // exists. Every other case loads the thumbnail URL, and the ratio is passed to the loader
        // with either source.
        if (sending && !TextUtils.isEmpty(videoMessage.getThumbPath())) {
            if (new File(videoMessage.getThumbPath()).exists()) {
                imageLoader.loadImage(coverView, videoMessage.getThumbPath(),ratio);
            }else {
                imageLoader.loadImage(coverView, videoMessage.getThumbUrl(),ratio);
            }
        } else {
            imageLoader.loadImage(coverView, videoMessage.getThumbUrl(),ratio);
        }
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgListener.onMessageClick(uiMessage);
            }
        });

        coverView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                msgListener.onMessageLongClick(uiMessage);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        // Example: 125 seconds gives 2 minutes and 5 seconds, shown as 02:05. Minute counts above
        // 99 print with more than two digits.
        long minutes = uiMessage.getDuration() / 60;
        long seconds = uiMessage.getDuration() % 60;

        durationView.setText(String.format("%02d:%02d", minutes, seconds));

        if (displayNameView.getVisibility() == View.VISIBLE) {
            if (user != null) {
                displayNameView.setText(user.getDisplayName());
            }

        }
        ALog.d("zc",uiMessage.getMessageStatus());
        // Only outgoing rows have a progress bar and resend button, so status changes views only
        // when sending; statuses not listed keep the views as an earlier bind set them.
        if (sending) {
            switch (uiMessage.getMessageStatus()) {
                case SEND_SUCCEED:
                    sendingProgress.setVisibility(View.GONE);
                    resendButton.setVisibility(View.GONE);
                    break;
                case SEND_FAILED:
                    sendingProgress.setVisibility(View.GONE);
                    resendButton.setVisibility(View.VISIBLE);
                    resendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (msgStatusViewClickListener != null) {
                                msgStatusViewClickListener.onStatusViewClick(uiMessage);
                            }
                        }
                    });
                    break;
                case SEND_GOING:
                    sendingProgress.setVisibility(View.VISIBLE);
                    resendButton.setVisibility(View.GONE);
                    break;
            }
        }
    }


    @Override
    public CircleImageView getAvatarView() {
        return avatarView;
    }

    @Override
    public View newView(ViewGroup viewGroup, boolean isSending) {
        sending = isSending;

        View itemView;
        // The progress bar and resend button are looked up only in the send layout; for incoming
        // rows these fields keep whatever an earlier call stored.
        if (isSending) {
            itemView = LayoutInflater.from(context).inflate(R.layout.abc_item_send_video, viewGroup, false);
            sendingProgress = (ProgressBar) itemView.findViewById(R.id.abc_pb_msgitem_sending);
            resendButton = (ImageButton) itemView.findViewById(R.id.abc_ib_msgitem_resend);
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.abc_item_receive_video, viewGroup, false);

        }
        sending = isSending;
        // The same receiver display-name id is looked up in both layouts.
        displayNameView = (TextView) itemView.findViewById(R.id.abc_tv_msgitem_receiver_display_name);
        avatarView = (CircleImageView) itemView.findViewById(R.id.abc_iv_msgitem_avatar);
        coverView = (ImageView) itemView.findViewById(R.id.abc_iv_msgitem_cover);
        playIconView = (ImageView) itemView.findViewById(R.id.abc_iv_msgitem_play);
        durationView = (TextView) itemView.findViewById(R.id.abc_tv_duration);

        return itemView;
    }


}
