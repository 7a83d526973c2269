/*
 * Shows a list of conversations in a RecyclerView. Each row is inflated from one layout and given
 * the single click listener passed to the constructor. On every bind, the share-page flag is
 * pushed into the row before the conversation data is bound. The adapter keeps the caller's list
 * by reference, and getData returns that same list.
 */
package com.norletia.chat.converstion;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norletia.im.core.message.conversation.ABCConversation;
import com.norletia.picqas.R;

import java.util.List;

public class ConversationsAdapter extends RecyclerView.Adapter<ConversationsViewHolder> {

    private List<ABCConversation> conversationList;
    private Context context;
    private OnConversationClickListener mConversationClickListener;
    /**
     * Changing this flag only affects rows bound afterwards, so visible rows keep their old mode
     * until they are rebound.
     */
    private boolean isSharePage = false;

    public ConversationsAdapter(Context context, List<ABCConversation> conversationList,
                                OnConversationClickListener listener) {
        this.conversationList = conversationList;
        this.context = context;
        this.mConversationClickListener = listener;
    }

    @Override
    public ConversationsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false uses the parent's layout params without adding the
        // view, because RecyclerView attaches rows itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_conversations, parent, false);
        return new ConversationsViewHolder(itemView, mConversationClickListener);

    }

    @Override
    public void onBindViewHolder(ConversationsViewHolder holder, int position) {
        // The flag must be set before bindData so the row's share mode is known when the
        // conversation data is drawn.
        holder.setShareConversationType(isSharePage);
        holder.bindData(conversationList.get(position));
    }

    public List<ABCConversation> getData() {
        return conversationList;
    }

    public void setIsSharePage(boolean isSharePage) {
        this.isSharePage = isSharePage;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never asked to read from it.
        return null == conversationList ? 0 : conversationList.size();
    }

    /**
     * Positions reported here are adapter positions into the list returned by getData.
     */
    public interface OnConversationClickListener {

        /**
         * 点击事件
         *
         * @param position 点击对话的位置
         */
        void onItemClick(int position);

        /**
         * 长按事件
         *
         * @param position 点击对话的位置
         */
        void onItemLongClick(int position);

        /**
         * 拖动撤销
         */
        void onDragStateChanged(int position);
    }
}
