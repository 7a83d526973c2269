package com.norletia.imkit.messages;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.widget.ImageView;

import com.norletia.im.mo.ABCIMessage;

/**
 * Keeps the state of voice playback in the chat list, shared by all voice rows: the message and
 * position played last, the voice icons of the rows that were played, and the provider that can
 * replay the voice (e.g. through the earpiece when the phone is held to the ear). The voice
 * itself plays in the list adapter's MediaPlayer.
 */
public class ABCViewHolderController {

    /**
     * The voice row that replays the current message, e.g. after the audio output changed.
     */
    public interface ReplayVoiceListener {
        void replayVoice();
    }

    private final SparseArray<ImageView> voiceViews = new SparseArray<ImageView>();
    private final SparseBooleanArray sendFlags = new SparseBooleanArray();
    private int lastPlayPosition = -1;
    private int sendDrawable;
    private int receiveDrawable;
    private ABCIMessage message;
    private ReplayVoiceListener replayVoiceListener;

    private ABCViewHolderController() {
    }

    static class InstanceHolder {
        static final ABCViewHolderController INSTANCE = new ABCViewHolderController();
    }

    public static ABCViewHolderController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Registers the voice icon of the row at {@code position}.
     */
    public void addView(int position, ImageView voiceView) {
        voiceViews.put(position, voiceView);
    }

    /**
     * Forgets the row at {@code position}, e.g. when it leaves the screen.
     */
    public void remove(int position) {
        voiceViews.remove(position);
    }

    /**
     * @param isSend whether the played message was sent by the current user, which picks its idle
     *               icon
     */
    public void setLastPlayPosition(int position, boolean isSend) {
        lastPlayPosition = position;
        sendFlags.put(position, isSend);
    }

    public int getLastPlayPosition() {
        return lastPlayPosition;
    }

    /**
     * The idle voice icons (drawable resources) of sent and received messages.
     */
    public void setDrawable(int sendDrawable, int receiveDrawable) {
        this.sendDrawable = sendDrawable;
        this.receiveDrawable = receiveDrawable;
    }

    /**
     * Stops every playing voice animation and puts the idle icon back on those rows.
     */
    public void notifyAnimStop() {
        for (int i = 0; i < voiceViews.size(); i++) {
            int position = voiceViews.keyAt(i);
            ImageView view = voiceViews.valueAt(i);
            Drawable drawable = view.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
                view.setImageResource(sendFlags.get(position) ? sendDrawable : receiveDrawable);
            }
        }
    }

    public void setMessage(ABCIMessage message) {
        this.message = message;
    }

    public ABCIMessage getMessage() {
        return message;
    }

    public void setReplayVoiceListener(ReplayVoiceListener listener) {
        this.replayVoiceListener = listener;
    }

    /**
     * Replays the current message through the registered voice row, if any.
     */
    public void replayVoice() {
        if (replayVoiceListener != null) {
            replayVoiceListener.replayVoice();
        }
    }

    /**
     * Forgets all rows, the current message and the replay listener, e.g. when the list goes.
     */
    public void release() {
        voiceViews.clear();
        sendFlags.clear();
        lastPlayPosition = -1;
        message = null;
        replayVoiceListener = null;
    }
}
