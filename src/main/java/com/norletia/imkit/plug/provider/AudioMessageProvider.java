/*
 * Renders one voice-message row in a chat list and plays its audio through the inherited
 * MediaPlayer. newView inflates a send or receive layout, keeps its child views in fields and
 * registers the provider with the controller from ABCViewHolderController.getInstance(), so it
 * must run before applyStyle or bindView, which both use those fields and that controller.
 * applyStyle sets the icons, bubble background and avatar size. bindView sizes the bubble, shows
 * delivery status and wires click listeners. A bubble tap pauses, resumes or starts playback
 * through playVoice, while the controller records the last played position and message so that
 * replayVoice can start them again.
 */
package com.norletia.imkit.plug.provider;

import android.annotation.TargetApi;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norletia.im.core.message.content.ABCMessageContent;
import com.norletia.im.core.message.plug.ABCAudioMessage;
import com.norletia.im.mo.ABCIUser;
import com.norletia.imkit.R;
import com.norletia.imkit.commons.ABCProvider;
import com.norletia.imkit.messages.ABCMessageListStyle;
import com.norletia.imkit.messages.ABCViewHolderController;
import com.norletia.imkit.model.ABCUIMessage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileInputStream;
import java.io.IOException;

import org.norletia.common.util.util.ALog;

@ABCProvider(messageContent = ABCAudioMessage.class)
public class AudioMessageProvider extends IMessageProvider implements ABCViewHolderController.ReplayVoiceListener {
    private TextView bubbleView;
    private TextView durationView;
    private CircleImageView avatarView;
    private ImageView voiceAnimView;
    private ProgressBar sendingProgress;
    private ImageButton resendButton;
    private ImageView readStatusView;
    private TextView displayNameView;
    /**
     * True when the last newView inflated the outgoing layout; every choice between send and
     * receive views and icons reads it.
     */
    private boolean sending;
    /**
     * Taken from voiceAnimView's drawable right after an animated resource is set on it, then
     * started and stopped alongside playback.
     */
    private AnimationDrawable voiceAnimation;
    private ABCViewHolderController controller;
    /**
     * Opened for a local file in playVoice and closed in its finally block once the descriptor has
     * been handed to the player.
     */
    private FileInputStream mediaInput;
    /**
     * Set by pauseVoice and cleared on completion; a tap on the same bubble resumes with start()
     * only while it is true.
     */
    private boolean paused = false;
    /**
     * Resource ids copied from the style in applyStyle: the two Drawable ids are the still icons
     * shown when idle, and the two Anim ids are the animated ones shown while playing.
     */
    private int sendVoiceDrawable;
    private int receiveVoiceDrawable;
    private int playSendVoiceAnim;
    private int playReceiveVoiceAnim;


    @Override
    public void bindView(int position, ABCMessageContent data, ABCUIMessage uiMessage) {
        // The cast throws ClassCastException if data is not an ABCAudioMessage.
        bindAudioMessage(position, (ABCAudioMessage) data, uiMessage);
    }

    /**
     * Records the position and direction with the controller first, then resets the player so it
     * accepts a new data source, sets that source and prepares synchronously. An IOException from
     * opening or preparing is printed, and playback does not start.
     */
    public void playVoice(final int position, final ABCUIMessage uiMessage) {
        controller.setLastPlayPosition(position, sending);
        try {
            mediaPlayer.reset();
            String mediaPath = uiMessage.getMediaFilePath();
            if (!TextUtils.isEmpty(mediaPath)) {
                // "http:" and "https:" paths are streamed by URL; any other path is opened as a local
                // file and passed as a file descriptor.
                if (mediaPath.startsWith("http:") || mediaPath.startsWith("https:")) {
                    mediaPlayer.setDataSource(mediaPath);
                } else {
                    mediaInput = new FileInputStream(uiMessage.getMediaFilePath());
                    mediaPlayer.setDataSource(mediaInput.getFD());
                }
                // Set before prepare(), replacing the ring stream that bindAudioMessage chose.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepare();

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        voiceAnimation.start();
                        mp.start();
                    }
                });
                // On completion the player is reset and the paused flag is cleared, so the next
                // tap starts over through playVoice, and the still icon for this direction is
                // restored.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        voiceAnimation.stop();
                        mp.reset();
                        paused = false;
                        if (sending) {
                            voiceAnimView.setImageResource(sendVoiceDrawable);
                        } else {
                            voiceAnimView.setImageResource(receiveVoiceDrawable);
                        }
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Android lets the caller close the descriptor once setDataSource returns, so the
            // stream is closed here whether or not preparing succeeded.
            try {
                if (mediaInput != null) {
                    mediaInput.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Pauses without resetting, so the player keeps its position and start() can resume from it.
     */
    private void pauseVoice() {
        mediaPlayer.pause();
        paused = true;
    }

    /**
     * JELLY_BEAN is the API level that added View.setBackground, which is used for the bubble.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void applyStyle(ABCMessageListStyle style) {
        sendVoiceDrawable = style.getSendVoiceDrawable();
        receiveVoiceDrawable = style.getReceiveVoiceDrawable();
        controller.setDrawable(sendVoiceDrawable, receiveVoiceDrawable);
        playSendVoiceAnim = style.getPlaySendVoiceAnim();
        playReceiveVoiceAnim = style.getPlayReceiveVoiceAnim();
        if (sending) {
            voiceAnimView.setImageResource(sendVoiceDrawable);
            bubbleView.setBackground(style.getSendBubbleDrawable());

            // A progress drawable is replaced only when the style supplies one; a null keeps the
            // layout's own.
            if (style.getSendingProgressDrawable() != null) {
                sendingProgress.setProgressDrawable(style.getSendingProgressDrawable());
            }

            if (style.getSendingIndeterminateDrawable() != null) {
                sendingProgress.setIndeterminateDrawable(style.getSendingIndeterminateDrawable());
            }

            // Only the value 1 shows the name and any other value hides it; bindAudioMessage fills
            // in the text only while the view is visible.
            if (style.getShowSenderDisplayName() == 1) {
                displayNameView.setVisibility(View.VISIBLE);
            } else {
                displayNameView.setVisibility(View.GONE);
            }
        } else {
            voiceAnimView.setImageResource(receiveVoiceDrawable);
            bubbleView.setBackground(style.getReceiveBubbleDrawable());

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
     * Called through ReplayVoiceListener. It pauses current playback, asks the controller to stop
     * animations, switches this row's icon to its animated drawable and plays again using the
     * controller's last position and message. The cast requires the animated resources to be
     * AnimationDrawables.
     */
    @Override
    public void replayVoice() {
        pauseVoice();
        controller.notifyAnimStop();
        if (sending) {
            voiceAnimView.setImageResource(playSendVoiceAnim);
        } else {
            voiceAnimView.setImageResource(playReceiveVoiceAnim);
        }
        voiceAnimation = (AnimationDrawable) voiceAnimView.getDrawable();
        playVoice(controller.getLastPlayPosition(), (ABCUIMessage) controller.getMessage());
    }

    /**
     * Fills the row for one message: resolves the sender, loads the avatar, sizes the bubble,
     * shows the send or receive status and attaches listeners that capture position and uiMessage.
     */
    public void bindAudioMessage(final int position, final ABCAudioMessage audioMessage,
                                 final ABCUIMessage uiMessage) {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        // Returning false from onError makes MediaPlayer call its completion listener, so the one
        // installed by playVoice runs after an error.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });


        // The loader, when present, may replace the message's user. It is keyed by the user's uid,
        // or by the message sender as text when the message has no user.
        ABCIUser user = uiMessage.getFromUser();
        if (null != userDataLoader) {
            user = userDataLoader.getUserInfoData(user != null ? user.getUid() : String.valueOf(uiMessage.getMessage().getSender()), user);
        }

        // The avatar is requested only for a non-empty URL and only when an image loader exists.
        boolean show = user != null && user.getAvatarUrl() != null && !user.getAvatarUrl().isEmpty();
        if (show && null != imageLoader) {
            imageLoader.loadAvatarImage(avatarView, user);
        }

        long duration = uiMessage.getDuration();
        String text = duration + context.getString(R.string.abc_symbol_second);
        // Bubble width grows with the voice duration along a fixed quadratic curve
        int width = (int) (-0.04 * duration * duration + 4.526 * duration + 75.214);
        // Example: a 10-second clip gives -4 + 45.26 + 75.214 = 116.474, truncated to 116, then
        // multiplied by density to get pixels. The curve peaks near 57 seconds at about 203 and
        // narrows for longer clips.
        int bubbleWidth = (int) (width * density);
        bubbleView.setWidth(bubbleWidth);
        durationView.setText(text);
        if (displayNameView.getVisibility() == View.VISIBLE && user != null) {
            displayNameView.setText(user.getDisplayName());
        }
        // Statuses not listed in a switch leave the progress bar and resend button as an earlier
        // bind of the same views set them.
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
        } else {

            switch (uiMessage.getMessageStatus()) {
                case RECEIVE_SUCCEED:
                    resendButton.setVisibility(View.GONE);
                    break;
                case RECEIVE_FAILED:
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
            }

        }

        // The controller's last played position decides the action. On the same row, a playing
        // player pauses and the still icon returns. A paused player resumes without being prepared
        // again. Otherwise, or on a different row, the audio is loaded and played from the start.
        bubbleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgListener != null) {
                    msgListener.onMessageClick(uiMessage);
                }
                // Other rows' animations are stopped and this message becomes the controller's
                // current one before this row's icon is swapped to its animation.
                controller.notifyAnimStop();
                controller.setMessage(uiMessage);
                if (sending) {
                    voiceAnimView.setImageResource(playSendVoiceAnim);
                } else {
                    voiceAnimView.setImageResource(playReceiveVoiceAnim);
                }
                voiceAnimation = (AnimationDrawable) voiceAnimView.getDrawable();
                controller.addView(position, voiceAnimView);
                ALog.e("ABCVoiceProvider", "MediaPlayer playing " + mediaPlayer.isPlaying() + "now position " + position);
                if (controller.getLastPlayPosition() == position) {
                    if (mediaPlayer.isPlaying()) {
                        pauseVoice();
                        voiceAnimation.stop();
                        if (sending) {
                            voiceAnimView.setImageResource(sendVoiceDrawable);
                        } else {
                            voiceAnimView.setImageResource(receiveVoiceDrawable);
                        }

                    } else {
                        if (paused) {
                            mediaPlayer.start();
                            voiceAnimation.start();
                        } else {
                            playVoice(position, uiMessage);
                        }

                    }
                } else {
                    playVoice(position, uiMessage);
                }
            }
        });

        bubbleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msgListener != null) {

                    msgListener.onMessageLongClick(uiMessage);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });


        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avatarClickListener != null) {
                    avatarClickListener.onAvatarClick(uiMessage);
                }
            }
        });

    }

    /**
     * Each call overwrites every view field and the sending flag, so the provider afterwards
     * refers only to the latest row, and each call registers this provider again as the
     * controller's replay listener. Only the send layout supplies a progress bar, and only the
     * receive layout a read-status icon.
     */
    @Override
    public View newView(ViewGroup viewGroup, boolean isSending) {
        View itemView;
        if (isSending) {
            itemView = LayoutInflater.from(context).inflate(R.layout.abc_item_send_voice, viewGroup, false);
            sendingProgress = (ProgressBar) itemView.findViewById(R.id.abc_pb_msgitem_sending);
            displayNameView = (TextView) itemView.findViewById(R.id.abc_tv_msgitem_sender_display_name);
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.abc_item_receive_voice, viewGroup, false);
            readStatusView = (ImageView) itemView.findViewById(R.id.abc_iv_msgitem_read_status);
            displayNameView = (TextView) itemView.findViewById(R.id.abc_tv_msgitem_receiver_display_name);
        }
        sending = isSending;
        bubbleView = (TextView) itemView.findViewById(R.id.abc_tv_msgitem_message);
        avatarView = (CircleImageView) itemView.findViewById(R.id.abc_iv_msgitem_avatar);
        voiceAnimView = (ImageView) itemView.findViewById(R.id.abc_iv_msgitem_voice_anim);
        durationView = (TextView) itemView.findViewById(R.id.abc_tv_voice_length);
        resendButton = (ImageButton) itemView.findViewById(R.id.abc_ib_msgitem_resend);
        controller = ABCViewHolderController.getInstance();
        controller.setReplayVoiceListener(this);
        return itemView;
    }
}
