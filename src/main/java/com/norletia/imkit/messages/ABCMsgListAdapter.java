/*
 * Keeps a RecyclerView's chat rows as a list of wrappers, each holding a message and a selected
 * flag, and inserts synthetic time-header messages wherever neighbouring messages are more than
 * TIME_GAP apart. Rows are created and bound through message providers that the ABCUiKit view
 * config looks up by view type. On each bind the adapter pushes its listeners, loaders, context,
 * scroll flag and one shared MediaPlayer onto the holder's provider. New messages go in at index 0
 * through addToStart, batches are appended through addToEnd, and lookups by message id drive every
 * update and delete.
 */
package com.norletia.imkit.messages;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.norletia.im.core.message.system.ABCMessage;
import com.norletia.imkit.ABCUiKit;
import com.norletia.imkit.commons.ABCImageLoader;
import com.norletia.imkit.commons.ABCUserDataLoader;
import com.norletia.imkit.commons.ABCViewHolder;
import com.norletia.imkit.listener.ABCOnMsgListener;
import com.norletia.imkit.listener.ABCOnUserAvatarListener;
import com.norletia.imkit.model.ABCUIMessage;
import com.norletia.imkit.plug.ABCEventMessage;
import com.norletia.imkit.plug.provider.IMessageProvider;

import java.util.ArrayList;
import java.util.List;

import org.norletia.common.util.util.ALog;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ABCMsgListAdapter<MESSAGE extends ABCUIMessage>
        extends RecyclerView.Adapter<ABCViewHolder> {
    // Compared with the absolute difference of two getTimestamp values; only a gap strictly above
    // 60000 gets a header, so a gap of exactly 60000 does not.
    private static final int TIME_GAP = 60 * 1000;
    private ABCImageLoader imageLoader;
    private ABCOnMsgListener<MESSAGE> messageListener;
    private ABCOnUserAvatarListener<MESSAGE> avatarListener;
    private OnMsgStatusViewClickListener<MESSAGE> statusViewListener;
    // Turned on by a long click when a SelectionListener is set, and turned off once selectedCount
    // drops to zero or by deselectAllItems; while it is on, clicks toggle selection instead of
    // being dispatched.
    private boolean selectionMode;
    private int selectedCount;
    private SelectionListener selectionListener;
    private String userId;
    private LinearLayoutManager layoutManager;
    // addToStart puts new entries at index 0. Time headers are ordinary ABCUIMessage entries whose
    // content is an ABCEventMessage, so they take up positions and are visited by every id scan.
    private List<Wrapper> wrappers;
    private ABCUserDataLoader userDataLoader;
    private ABCMessageListStyle style;
    // Set only by setStyle and null until then, so onBindViewHolder and setAudioPlayByEarPhone
    // need setStyle to have run first.
    private Context context;
    // One player is handed to every provider on bind, so all rows share playback; release frees
    // it.
    private MediaPlayer mediaPlayer = new MediaPlayer();
    // Copied onto each provider as its scroll flag at bind time, so a change reaches only rows
    // bound after it.
    private boolean scrolling;
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }
    public boolean getScrolling() {
        return scrolling;
    }
    /**
     * Switches the audio output.
     *
     * @param audioType 0: normal mode with the speakerphone on.
     *                  1: speakerphone off.
     *                  other: speakerphone off, in-communication mode on the voice call stream.
     */
    public void setAudioPlayByEarPhone(int audioType) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioType == 0) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        } else if (audioType == 1) {
            audioManager.setSpeakerphoneOn(false);
        } else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            // Sets the voice-call stream to its own current level with no flags, which leaves the
            // volume unchanged and shows no volume UI.
            audioManager.setStreamVolume(
                    AudioManager.STREAM_VOICE_CALL,
                    audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL),
                    0);
        }
    }

    public void pauseVoice() {
        // MediaPlayer.pause throws IllegalStateException when the player is not in a pausable
        // state, such as freshly created and never prepared; that case is ignored, so the call
        // does nothing.
        try {
            mediaPlayer.pause();
        } catch (IllegalStateException e) {
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    // Starts with an empty list; style, context and layout manager are supplied later through
    // setStyle and setLayoutManager.
    public ABCMsgListAdapter(String userId, ABCImageLoader imageLoader, ABCUserDataLoader userDataLoader) {
        this.userId = userId;
        this.imageLoader = imageLoader;
        this.userDataLoader = userDataLoader;
        this.wrappers = new ArrayList<>();
    }

    @Override
    public ABCViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The provider for this view type builds the row's view. A type config of 1 makes
        // fullWidth true, and MessageViewHolder passes that flag to newView. applyStyle runs only
        // after the view exists.
        IMessageProvider provider = ABCUiKit.getInstance().getViewConfig().getMessageProvider(viewType);
        provider.context = parent.getContext();
        boolean fullWidth = ABCUiKit.getInstance().getViewConfig().getTypeConfig(viewType) == 1;
        MessageViewHolder holder = new MessageViewHolder(provider, parent, fullWidth);
        provider.applyStyle(style);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        Wrapper wrapper = wrappers.get(position);
        // Entries whose data is not an ABCUIMessage get -1; every entry this adapter adds is one,
        // time headers included.
        int type = -1;
        if (wrapper.data instanceof ABCUIMessage) {
            ABCUIMessage message = (ABCUIMessage) wrapper.data;
            type = ABCUiKit.getInstance().getViewConfig().getItemViewType(message);
        }
        return type;
    }

    @Override
    public void onBindViewHolder(final ABCViewHolder holder, final int position) {
        Wrapper wrapper = wrappers.get(position);
        // Each bind overwrites the provider's position, selection flag, loaders, listeners, player
        // and scroll flag with the current values, so nothing set on an earlier bind lingers. The
        // listener casts only widen the generic type and check nothing at runtime.
        if (wrapper.data instanceof ABCUIMessage) {
            //设置provider的页面
            ((MessageViewHolder) holder).getProvider().position = position;
            ((MessageViewHolder) holder).getProvider().context = context;
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            ((MessageViewHolder) holder).getProvider().density = displayMetrics.density;
            ((MessageViewHolder) holder).getProvider().userDataLoader = userDataLoader;
            ((MessageViewHolder) holder).getProvider().isSelected = wrapper.selected;
            ((MessageViewHolder) holder).getProvider().imageLoader = imageLoader;
            ((MessageViewHolder) holder).getProvider().msgListener = (ABCOnMsgListener<ABCUIMessage>) (ABCOnMsgListener) messageListener;
            ((MessageViewHolder) holder).getProvider().avatarClickListener = (ABCOnUserAvatarListener<ABCUIMessage>) (ABCOnUserAvatarListener) avatarListener;
            ((MessageViewHolder) holder).getProvider().msgStatusViewClickListener = (OnMsgStatusViewClickListener<ABCUIMessage>) (OnMsgStatusViewClickListener) statusViewListener;
            ((MessageViewHolder) holder).getProvider().mediaPlayer = mediaPlayer;
            //给滚动状态赋值
            ((MessageViewHolder) holder).getProvider().scroll = scrolling;
        }
        // Runs for every entry, whether or not its data is a message.
        holder.onBind(wrapper.data, position);
    }

    @Override
    public int getItemCount() {
        return wrappers.size();
    }

    // When a header is needed it is put at index 0 and announced first, and then the message is
    // put at index 0, pushing the header to index 1. With an empty list the header always goes in,
    // so the first message yields [message, header]. scroll has an effect only once a layout
    // manager has been set.
    public void addToStart(MESSAGE message, boolean scroll) {
        Wrapper<MESSAGE> wrapper = new Wrapper<>(message);
        if (insertTimeHeaderIfNeeded(message)) {
            notifyItemRangeInserted(0, 1);
        }
        wrappers.add(0, wrapper);
        notifyItemRangeInserted(0, 1);
        if (layoutManager != null && scroll) {
            layoutManager.scrollToPosition(0);
        }
    }

    // Position 0 is where addToStart places each new entry.
    public void scrollToBottom() {
        if (layoutManager != null) layoutManager.scrollToPosition(0);
    }

    public void addToEnd(List<MESSAGE> messages) {
        // An empty batch leaves the list and the notifications untouched.
        if (messages.size() == 0)
            return;
        // The current last entry is dropped first. addToEnd ends a batch with a time header after
        // its final message, so this step removes that header before the next batch is linked on.
        // The entry that becomes last then acts as prevMessage for the gap check of the first new
        // message.
        int lastCount = this.wrappers.size();
        ABCUIMessage prevMessage = null;
        if (lastCount > 0) {
            notifyItemRemoved(lastCount - 1);
            this.wrappers.remove(lastCount - 1);//删除最后一个item

            if (this.wrappers.size() > 0) {
                prevMessage = (ABCUIMessage) this.wrappers.get(this.wrappers.size() - 1).data;
            }
        }
        ArrayList<Wrapper> tempList = new ArrayList<Wrapper>();

        // Example: a prev at 0 and a current at 90000 differ by 90000, which is more than 60000,
        // so the list gets a header stamped 0 with prev's time string and then current. If current
        // were at 30000, no header would go between them.
        for (int i = 0; i < messages.size(); i++) {
            ABCUIMessage currentMsg = messages.get(i);
            if (prevMessage != null
                    && Math.abs(currentMsg.getMessage().getTimestamp() - prevMessage.getMessage().getTimestamp()) > TIME_GAP) {
                //添加时间的item
                ABCUIMessage timeDataItem = createTimeHeaderMessage(currentMsg, prevMessage.getMessage().getTimestamp(), prevMessage.getTimeString());
                tempList.add(new Wrapper(timeDataItem));
                tempList.add(new Wrapper(currentMsg));
            } else if (i == messages.size() - 1) {
                tempList.add(new Wrapper(currentMsg));
                //在最后一条消息后添加时间的item
                ABCUIMessage firstTimeDataItem = createTimeHeaderMessage(currentMsg, currentMsg.getMessage().getTimestamp(), currentMsg.getTimeString());
                tempList.add(new Wrapper(firstTimeDataItem));
            } else {
                tempList.add(new Wrapper(currentMsg));
            }
            prevMessage = currentMsg;
        }
        // The start index is read after the removal above, so the inserted range follows the
        // shortened list.
        int insertStart = this.wrappers.size();
        this.wrappers.addAll(tempList);
        notifyItemRangeInserted(insertStart, tempList.size());
    }

    // Compares against the entry at index 0. If that entry is already a time header
    // (ABCEventMessage content), no gap check is made and false is returned. A header added here
    // carries the new message's timestamp and time string, and the true result tells addToStart to
    // announce one extra insertion.
    private boolean insertTimeHeaderIfNeeded(ABCUIMessage newMessage) {
        boolean insert = false;
        if (wrappers.size() > 0) {
            Wrapper lastWrapper = wrappers.get(0);
            ABCUIMessage lastMessage = (ABCUIMessage) lastWrapper.data;
            if (!(lastMessage.getMessage().getMessageContent() instanceof ABCEventMessage)) {
                long timeGap = Math.abs(newMessage.getMessage().getTimestamp() - lastMessage.getMessage().getTimestamp());
                insert = timeGap > TIME_GAP;
                if (insert) {
                    insertTimeHeader(
                            0,
                            newMessage.getMessage().getTimestamp(),
                            newMessage.getTimeString(),
                            newMessage);
                }
            }
        } else {
            insert = true;
            insertTimeHeader(
                    0,
                    newMessage.getMessage().getTimestamp(),
                    newMessage.getTimeString(),
                    newMessage);
        }
        return insert;
    }

    private void insertTimeHeader(int position, long timestamp, String timeString, ABCUIMessage message) {
        ABCUIMessage dataItem = createTimeHeaderMessage(message, timestamp, timeString);
        wrappers.add(position, new Wrapper(dataItem));
    }

    @NonNull
    private ABCUIMessage createTimeHeaderMessage(ABCUIMessage ABCUIMessage, long timestamp, String timeString) {
        ABCEventMessage timeEventMessage = new ABCEventMessage();
        timeEventMessage.setContent(timeString);
        ABCMessage message = new ABCMessage();
        message.setTimestamp(timestamp);
        message.setConversationId(ABCUIMessage.getMessage().getConversationId());
        message.setConversationType(ABCUIMessage.getMessage().getConversationType());
        message.setMessageContent(timeEventMessage);
        ABCUIMessage timeMessage = new ABCUIMessage(message);
        return timeMessage;
    }

    // After the removal, the entry now at position - 1, which is the one just before the removed
    // message, is also removed if its content is an ABCEventMessage. The check runs only when
    // position - 1 is at least 1, so index 0 is never examined.
    public void removeItem(long messageId) {
        int position = findPositionById(messageId);
        if (position != -1) {
            wrappers.remove(position); //删除数据源,移除集合中当前下标的数据
            notifyItemRemoved(position);//刷新被删除的地方
            //如果下一条是时间那么也需要删除
            if ((position - 1) > 0) {
                Wrapper nextWrapper = wrappers.get(position - 1);
                if (nextWrapper.data instanceof ABCUIMessage) {
                    ABCUIMessage nextMessage = (ABCUIMessage) nextWrapper.data;
                    if (nextMessage.getMessage() != null) {
                        if (nextMessage.getMessage().getMessageContent() instanceof ABCEventMessage) {
                            wrappers.remove(position - 1);
                            notifyItemRemoved(position - 1);
                        }
                    }
                }
            }
        }

    }

    // Unlike the id overload, this removes only the matching entry and leaves any neighbouring
    // time header in place.
    public void removeItem(MESSAGE message) {
        int position = findPositionById(message.getMsgId());
        if (position != -1) {
            wrappers.remove(position); //删除数据源,移除集合中当前下标的数据
            notifyItemRemoved(position);//刷新被删除的地方
        }
    }

    // A linear scan that returns the first entry whose id equals selectedItemId, or -1. Entries
    // with a null id never match, and neither does a null argument, so each update or delete costs
    // one pass over the list per id.
    private int findPositionById(Long selectedItemId) {
        for (int i = 0; i < wrappers.size(); i++) {
            Wrapper Wrapper = wrappers.get(i);
            if (Wrapper.data instanceof ABCUIMessage) {
                ABCUIMessage message = (ABCUIMessage) Wrapper.data;
                if (message.getMsgId() != null && selectedItemId != null) {
                    if (message.getMsgId().longValue() == selectedItemId.longValue()) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 获取聊天消息
     */
    public List<MESSAGE> getMessageList() {
        // Time headers are ABCUIMessage instances too, so they appear in the result next to real
        // messages.
        List<MESSAGE> result = new ArrayList<>();
        for (Wrapper wrapper : wrappers) {
            if (wrapper.data instanceof ABCUIMessage) {
                result.add((MESSAGE) wrapper.data);
            }
        }
        return result;
    }

    public void updateMessage(MESSAGE message) {
        ALog.d("updateMessage", message.getMessage().getMessageId(), message.getMessage().getMessageContent());
        updateMessage(message.getMsgId(), message);
    }

    // A new Wrapper replaces the old one, so the entry's selected flag resets to false; an unknown
    // id changes nothing.
    public void updateMessage(long messageId, MESSAGE message) {
        int position = findPositionById(messageId);
        if (position >= 0) {
            Wrapper<MESSAGE> wrapper = new Wrapper<>(message);
            wrappers.set(position, wrapper);
            notifyItemChanged(position);
        }
    }

    // When the id is not present this falls back to addToStart, which may also add a time header.
    public void updateOrAddMessage(long messageId, MESSAGE message, boolean needscroll) {
        int position = findPositionById(messageId);
        if (position >= 0) {
            Wrapper<MESSAGE> wrapper = new Wrapper<>(message);
            wrappers.set(position, wrapper);
            notifyItemChanged(position);
        } else {
            addToStart(message, needscroll);
        }
    }

    public void delete(MESSAGE message) {
        deleteById(message.getMsgId());
    }

    // Removes only the first entry with this id and leaves any neighbouring header.
    public void deleteById(long messageId) {
        int position = findPositionById(messageId);
        if (position >= 0) {
            wrappers.remove(position);
            notifyItemRemoved(position);
        }
    }

    // Each position is looked up after the earlier removals, so shifted indices do no harm;
    // messages that are not found are skipped.
    public void delete(List<MESSAGE> messages) {
        for (MESSAGE ABCUIMessage : messages) {
            int position = findPositionById(ABCUIMessage.getMsgId());
            if (position >= 0) {
                wrappers.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    // id.longValue() throws NullPointerException for a null element.
    public void deleteByIds(Long[] msgIds) {
        for (Long id : msgIds) {
            int position = findPositionById(id.longValue());
            if (position >= 0) {
                wrappers.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    public void clear() {
        wrappers.clear();
        notifyDataSetChanged();
    }

    // Only stores the listener; selection mode itself starts with the next long click.
    public void enableSelectionMode(SelectionListener listener) {
        if (listener == null) throw new IllegalArgumentException("SelectionListener must not be null.");
        this.selectionListener = listener;
    }

    public void disableSelectionMode() {
        // The listener is cleared before deselectAllItems runs, so that call's
        // notifySelectionChanged reaches nobody.
        this.selectionListener = null;
        deselectAllItems();
    }

    public ArrayList<MESSAGE> getSelectedMessages() {
        ArrayList<MESSAGE> result = new ArrayList<>();
        for (Wrapper wrapper : wrappers) {
            if (wrapper.data instanceof ABCUIMessage && wrapper.selected) {
                result.add((MESSAGE) wrapper.data);
            }
        }
        return result;
    }

    public void deleteSelectedMessages() {
        delete(getSelectedMessages());
        deselectAllItems();
    }

    // Notifies only the rows whose flag changed, then resets the mode and the count and reports 0
    // to any listener.
    public void deselectAllItems() {
        for (int i = 0; i < wrappers.size(); i++) {
            final Wrapper wrapper = wrappers.get(i);
            if (wrapper.selected) {
                wrapper.selected = false;
                notifyItemChanged(i);
            }
        }
        selectionMode = false;
        selectedCount = 0;
        notifySelectionChanged();
    }

    private void notifySelectionChanged() {
        if (selectionListener != null) selectionListener.onSelectionChanged(selectedCount);
    }

    public void setOnMsgClickListener(ABCOnMsgListener<MESSAGE> listener) {
        this.messageListener = listener;
    }

    // In selection mode a click flips this wrapper's flag, adjusts the count and refreshes the row
    // found by its message id; otherwise the click goes to the message listener. The wrapper is
    // captured when the listener is made, so a later replacement of that entry by updateMessage is
    // not seen here.
    private View.OnClickListener createClickListener(final Wrapper<MESSAGE> wrapper) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionListener != null && selectionMode) {
                    wrapper.selected = !wrapper.selected;
                    if (wrapper.selected) incrementSelectedCount();
                    else decrementSelectedCount();
                    ABCUIMessage ABCUIMessage = wrapper.data;
                    int pos = findPositionById(ABCUIMessage.getMsgId());
                    notifyItemChanged(pos);
                } else {
                    dispatchMessageClick(wrapper.data);
                }
            }
        };
    }

    private void incrementSelectedCount() {
        selectedCount++;
        notifySelectionChanged();
    }

    private void decrementSelectedCount() {
        selectedCount--;
        // Leaving selection mode when the count reaches 0 means the next plain click is dispatched
        // again instead of toggling.
        selectionMode = selectedCount > 0;
        notifySelectionChanged();
    }

    private void dispatchMessageClick(MESSAGE message) {
        if (messageListener != null) messageListener.onMessageClick(message);
    }

    // With a SelectionListener set, a long click turns selection mode on and simulates a click,
    // which then selects the row through any attached click listener. Returning true consumes the
    // event in both branches.
    private View.OnLongClickListener createLongClickListener(final Wrapper<MESSAGE> wrapper) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (selectionListener == null) {
                    dispatchMessageLongClick(wrapper.data);
                } else {
                    selectionMode = true;
                    v.performClick();
                }
                return true;
            }
        };
    }

    private void dispatchMessageLongClick(MESSAGE ABCUIMessage) {
        if (messageListener != null) messageListener.onMessageLongClick(ABCUIMessage);
    }

    public void setOnAvatarClickListener(ABCOnUserAvatarListener<MESSAGE> listener) {
        this.avatarListener = listener;
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setStyle(Context context, ABCMessageListStyle style) {
        this.context = context;
        this.style = style;
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    public interface OnMsgStatusViewClickListener<MESSAGE extends ABCUIMessage> {
        void onStatusViewClick(MESSAGE message);
    }

    @Deprecated
    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public void setMsgStatusViewClickListener(OnMsgStatusViewClickListener<MESSAGE> listener) {
        statusViewListener = listener;
    }

    // data is the row's message, and selected is its selection flag, which survives rebinds but
    // not replacement of the wrapper.
    private class Wrapper<DATA> {
        private DATA data;
        boolean selected;

        Wrapper(DATA data) {
            this.data = data;
        }
    }

    @Override
    public void onViewDetachedFromWindow(ABCViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Drops the shared controller's entry for the detached holder's position.
        ABCViewHolderController.getInstance().remove(holder.getPosition());
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        ABCViewHolderController.getInstance().release();
    }

    // Frees the shared MediaPlayer, after which the providers' reference to it can no longer play,
    // and then releases the controller as a detach does.
    public void release() {
        if (getMediaPlayer() != null)
            getMediaPlayer().release();
        ABCViewHolderController.getInstance().release();
    }
}
