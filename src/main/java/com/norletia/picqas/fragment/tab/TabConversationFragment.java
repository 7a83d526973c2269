/*
 * Shows the IM conversation list in a RecyclerView and keeps it in step with the IM client. Full
 * reloads come through getAllConversion, which runs on resume while connected, when the client
 * reports a connection, and when a sync ends. Single changes arrive as EventBus events that insert
 * or replace, re-sort or remove entries. mConversations is the same list the adapter reads, so
 * each change to it is followed by an adapter notify call. Listeners are registered in
 * doAfterCreate and removed in onDestroy.
 */
package com.norletia.picqas.fragment.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norletia.chat.ChatActivityEx;
import com.norletia.chat.CommonDialog;
import com.norletia.chat.Event;
import com.norletia.chat.IMUtil;
import com.norletia.chat.converstion.ConversationsAdapter;
import com.norletia.chat.plug.message.group.GroupNotifyMessage;
import com.norletia.chat.plug.message.system.SystemMessage;
import com.norletia.im.core.im.ABCIMClient;
import com.norletia.im.core.listener.ABCConnectionStatusListener;
import com.norletia.im.core.listener.ABCResultCallback;
import com.norletia.im.core.message.content.ABCMessageContent;
import com.norletia.im.core.message.conversation.ABCConversation;
import com.norletia.im.core.message.system.ConversationType;
import com.norletia.im.mo.ABCConnectState;
import com.norletia.im.util.ABCErrorCode;
import com.norletia.picqas.R;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the adapter's click, long-click and drag callback and as the client's connection
 * listener.
 */
public class TabConversationFragment extends FrameFragment implements ConversationsAdapter.OnConversationClickListener, ABCConnectionStatusListener {
    RecyclerView recyclerView;
    ConversationsAdapter mConversationsAdapter;
    /**
     * The adapter is built over this exact instance, so the list is only changed in place (set,
     * add, remove, clear, addAll) and never reassigned.
     */
    List<ABCConversation> mConversations = new ArrayList<ABCConversation>();
    private ImageView ivEmpty;
    /**
     * Created on first use and keyed by getConversionKey, so one entry is held per id and type
     * pair; a later save for the same pair replaces the earlier one.
     */
    private Map<String, ABCConversation> mCanUpdateConversation;
    /**
     * Set true when a sync finishes. The next getAllConversion reads it to stash incomplete
     * entries and then resets it, so only the first reload after a sync does that.
     */
    private boolean isSyncEnd = false;

    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup viewgroup, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fm_conversation, viewgroup, false);
    }

    public static Fragment getInstance() {
        return new TabConversationFragment();
    }

    @Override
    protected void doAfterCreate() {
        recyclerView = (RecyclerView) findViewById(R.id.conversation_recycler_view);
        ivEmpty = (ImageView) findViewById(R.id.iv_empty);
        // Must run before any event or resume handling, because every handler below calls the
        // adapter built here.
        mConversationsAdapter = new ConversationsAdapter(getActivity(), mConversations, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mConversationsAdapter);
        // Both registrations are undone in onDestroy; leaving one in place would deliver callbacks
        // to a destroyed fragment.
        ABCIMClient.getInstance().registerOnConnectListener(this);
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(Event.SyncStatus event) {
        // The flag is set before the reload starts, so getAllConversion sees that the sync has
        // just ended.
        isSyncEnd = !event.isSyncing;
        if (!event.isSyncing) {
            getAllConversion();
        }
    }

    public void onEventMainThread(Event.MakeAllReadEvent event) {
        // Only the local counts are cleared here; no read request is sent to the client.
        synchronized (mConversations) {
            for (ABCConversation m : mConversations) {
                m.setUnreadMessageCount(0);
            }
        }
        mConversationsAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(Event.ConversationEvent conversationEvent) {
        final ABCConversation abcConversation = conversationEvent.abcConversation;
        // Conversations still missing a portrait or title are kept aside instead of being shown
        if (abcConversation.getConversationType() == ConversationType.PRIVATE) {
            if (TextUtils.isEmpty(abcConversation.getPortraitUrl()) || TextUtils.isEmpty
                    (abcConversation.getConversationTitle())) {
                saveCanUpdateConversation(abcConversation);
            } else {
                changeConversation(abcConversation);
            }
        } else if (abcConversation.getConversationType() == ConversationType.GROUP) {
            if (TextUtils.isEmpty(abcConversation.getPortraitUrl()) || TextUtils.isEmpty
                    (abcConversation.getConversationTitle())) {
                saveCanUpdateConversation(abcConversation);
            } else {
                changeConversation(abcConversation);
            }
        } else {
            // Conversations of any other type are shown even when the portrait or title is
            // missing.
            changeConversation(abcConversation);
        }
    }

    private void changeConversation(ABCConversation abcConversation) {
        // The list is about to hold at least this entry, so the empty placeholder is hidden first.
        hideEmpty();
        final int pos = getConversationPos(abcConversation.getConversationType(), abcConversation.getConversationId());
        if (pos != -1) {
            mConversations.set(pos, abcConversation);
        } else {
            mConversations.add(abcConversation);
        }
        // The sort uses ABCConversation's natural order, so the entry's index is found again
        // afterwards.
        Collections.sort(mConversations);
        int p = getConversationPos(abcConversation.getConversationType(), abcConversation.getConversationId());
        // Moving an entry from index 3 to index 0 refreshes rows 0 to 3 through
        // notifyItemRangeChanged(0, 4). A new entry is announced at its sorted index.
        if (pos == -1) {
            mConversationsAdapter.notifyItemInserted(p);
        } else if (p != pos) {
            mConversationsAdapter.notifyItemRangeChanged(Math.min(p, pos), Math.abs(p - pos) + 1);
        } else {
            mConversationsAdapter.notifyItemChanged(p);
        }
    }


    public void onEventMainThread(Event.ConversationRemove removeMessageEvent) {
        ABCMessageContent content = removeMessageEvent.messageContent;
        if (content instanceof SystemMessage) {
            SystemMessage message = (SystemMessage) content;
            // Only these two system types and group notify type 2 remove a row; any other message
            // leaves the list unchanged.
            if (message.getSystemType().equals("1:3")) {
                String channelId = message.imGroupId;
                int pos = getConversationPos(ConversationType.GROUP, channelId);
                // An id with no match gives -1, which removeConversationItem ignores.
                removeConversationItem(pos);
            } else if (message.getSystemType().equals("2:2")) {
                String targetId = message.imUserId;
                int pos = getConversationPos(ConversationType.PRIVATE, targetId);
                removeConversationItem(pos);
            }
        } else if (content instanceof GroupNotifyMessage) {
            GroupNotifyMessage message = (GroupNotifyMessage) content;
            if (message.type == 2) {
                String groupId = String.valueOf(message.getGroupId());
                int pos = getConversationPos(ConversationType.GROUP, groupId);
                removeConversationItem(pos);
            }
        }
    }

    /**
     * A linear search that needs both the id and the type to match, so the same id under a
     * different type counts as another conversation. A null id returns -1.
     */
    public int getConversationPos(ConversationType type, String ConversationId) {
        int i = 0;
        int size = mConversations.size();
        if (ConversationId != null) {
            for (; i < size; i++) {
                if (ConversationId.equals(mConversations.get(i).getConversationId()) && type == mConversations.get(i)
                        .getConversationType()) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void removeConversationItem(int pos) {
        if (pos != -1) {
            // The size is checked before removing, so a size of 1 means the list becomes empty and
            // the placeholder is shown.
            if (mConversations.size() == 1) {
                mConversations.remove(pos);
                mConversationsAdapter.notifyItemRemoved(pos);
                showEmpty();
            } else {
                mConversations.remove(pos);
                mConversationsAdapter.notifyItemRemoved(pos);
            }
        }
    }

    private void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        ivEmpty.setVisibility(View.VISIBLE);
    }

    private void saveCanUpdateConversation(ABCConversation abcConversation) {
        if (mCanUpdateConversation == null) {
            mCanUpdateConversation = new HashMap<>();
        }
        mCanUpdateConversation.put(getConversionKey(abcConversation.getConversationId(),
                abcConversation.getConversationType()), abcConversation);
    }

    /**
     * Reloads the list and asks IMUtil for a fresh unread count.
     */
    private void refreshData() {
        getAllConversion();
        IMUtil.getInstance().requestUnRead();
    }

    public void getAllConversion() {
        ABCIMClient.getInstance().getAllConversion(new ABCResultCallback<List<ABCConversation>>() {
            @Override
            public void onSuccess(List<ABCConversation> abcConversations) {
                // The scan only stashes entries and does not filter them: every returned
                // conversation is still added to the list below.
                for (int i = abcConversations.size() - 1; i >= 0; i--) {
                    if (isSyncEnd) {
                        if (TextUtils.isEmpty(abcConversations.get(i).getConversationTitle()) || TextUtils.isEmpty(abcConversations.get(i).getPortraitUrl())) {
                            if (abcConversations.get(i).getConversationType() == ConversationType.PRIVATE) {
                                saveCanUpdateConversation(abcConversations.get(i));
                            } else if (abcConversations.get(i).getConversationType() == ConversationType.GROUP) {
                                saveCanUpdateConversation(abcConversations.get(i));
                            }
                        }
                    }
                }
                // Reset before the list is replaced, so later reloads do not stash entries until
                // another sync ends.
                isSyncEnd = false;
                // The whole list is replaced and redrawn with notifyDataSetChanged. On error the
                // callback does nothing and the current list stays.
                mConversations.clear();
                if (abcConversations.size() > 0) {
                    mConversations.addAll(abcConversations);
                    hideEmpty();
                } else {
                    showEmpty();
                }
                mConversationsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ABCErrorCode e) {
            }
        });
    }

    private void hideEmpty() {
        recyclerView.setVisibility(View.VISIBLE);
        ivEmpty.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ABCIMClient.getInstance().unRegisterOnConnectListener(this);
    }

    @Override
    public void onResumeView() {
        String token = PrefAppStore.getIMToken(getActivity());
        // Without a stored token nothing happens. When not connected, this only starts the
        // connection; the reload then comes from onConnectStatusChange once the state becomes
        // connected.
        if (!TextUtils.isEmpty(token)) {
            if (ABCIMClient.getInstance().getConnectState() != ABCConnectState.STATE_CONNECTED) {
                UserInfo currentUserInfo = PrefAppStore.getCurrentUserInfo(getActivity());
                if (currentUserInfo != null) {
                    // The device UUID passes through StringUtil.encode before it is handed to
                    // connectWithToken.
                    String uid = StringUtil.encode(PrefAppStore.getDeviceUUID(getActivity()));
                    ABCIMClient.getInstance().connectWithToken(getActivity(), currentUserInfo.getUid(), token, uid);
                }
            } else {
                refreshData();
            }
        }
    }

    @Override
    public void onItemClick(int pos) {
        // The position comes from the adapter and indexes the same list, so the row and the
        // conversation match.
        ABCConversation conversation = mConversations.get(pos);
        ChatActivityEx.startMessageActivity(getActivity(), conversation);
    }

    @Override
    public void onItemLongClick(int pos) {
        final ABCConversation conversation = mConversations.get(pos);
        // The conversation is captured when the dialog opens; the delete only runs on confirm.
        CommonDialog dialog = new CommonDialog(getActivity(), CommonDialog.TYPE_YES_NO, getString(R.string
                .delete_conversation), "", getString(R.string.cancel), getString(R.string.confirm_str), new
                CommonDialog.DialogListner() {
            @Override
            public void onConfirm() {
                delConversations(conversation);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * Unlike the overload above, this one matches on getId rather than on the conversation id and
     * type.
     */
    public int getConversationPos(String ConversationId) {
        int i = 0;
        int size = mConversations.size();
        if (ConversationId != null) {
            for (; i < size; i++) {
                if (ConversationId.equals(mConversations.get(i).getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void delConversations(final ABCConversation conversation) {
        ABCIMClient.getInstance().removeConversation(conversation.getConversationType(), conversation
                .getConversationId(), conversation.getTarget(), new ABCResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // Marks the removed conversation read so the unread total is requested again.
                readConversation(conversation);
                // The index is looked up again because the list may have been reloaded or
                // re-sorted while the removal was pending.
                final int pos = getConversationPos(conversation.getId());
                if (pos != -1) {
                    mConversations.remove(pos);
                    mConversationsAdapter.notifyItemRemoved(pos);
                }
                // The placeholder is shown whenever the list ends up empty, even if the entry had
                // already gone.
                if (mConversations.size() <= 0) {
                    showEmpty();
                }
            }

            @Override
            public void onError(ABCErrorCode e) {
            }
        });
    }

    @Override
    public void onDragStateChanged(int pos) {
        final ABCConversation conversation = mConversations.get(pos);
        // The row is cleared locally at once, and the read state is also sent through IMUtil.
        conversation.setUnreadMessageCount(0);
        IMUtil.getInstance().makeReadConversation(conversation);
        mConversationsAdapter.notifyItemChanged(pos);
    }

    public String getConversionKey(String conversationId, ConversationType conversationType) {
        // %1s and %2s are minimum widths, not argument indexes, so the arguments fill in order and
        // a one-character value is padded to two with a leading space: id 42 with value 1 gives
        // "42: 1".
        return String.format("%1s" + ":" + "%2s", conversationId, conversationType.getValue());
    }

    @Override
    public void onConnectStatusChange(ABCConnectState state) {
        // Other states are ignored; the list keeps whatever it last loaded.
        if (state == ABCConnectState.STATE_CONNECTED) {
            refreshData();
        }
    }

    @Override
    public void onFail(int code) {

    }

    private void readConversation(ABCConversation conversation) {
        // After the client stores the read state, the unread total is requested again. On error
        // nothing is refreshed.
        ABCIMClient.getInstance().updateConversationMsgRead(conversation, new ABCResultCallback<ABCConversation>() {
            @Override
            public void onSuccess(ABCConversation abcConversation) {
                IMUtil.getInstance().requestUnRead();
            }

            @Override
            public void onError(ABCErrorCode e) {
            }
        });
    }
}
