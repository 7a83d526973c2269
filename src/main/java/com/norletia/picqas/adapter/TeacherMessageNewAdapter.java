/*
 * Renders teacher message entries as chat-style bubbles, using a left or right bubble layout fixed
 * at construction by isLeft. getView fills a recycled row from dataList, choosing photo, name
 * colour and bubble background by whether the item is a teacher entry (type 2), and routes
 * author-photo taps to this adapter's onClick, which opens a teacher or student detail screen. In
 * left layouts, mode 1 with isTop can show a delete icon; confirming sends
 * TeacherApi.removeTeacherMessage, and onSuccess removes the item, posts a MessageAddRemoveEvent
 * and finishes the hosting Activity. dataList is shared by getView, onClick, setMsgData, clearData
 * and onSuccess.
 */
package com.norletia.picqas.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.TeacherMessageActivity;
import com.norletia.picqas.activity.FriendDetailNewActivity;
import com.norletia.picqas.activity.TeacherDetailNewActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.TeacherApi;
import com.norletia.picqas.model.MessageAddRemoveEvent;
import com.norletia.picqas.model.MessageRemoveFailedModel;
import com.norletia.picqas.model.MessageRemoveModel;
import com.norletia.picqas.model.TeacherMessageListItem;
import com.norletia.picqas.widget.YesNoDialog;
import com.norletia.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;

public class TeacherMessageNewAdapter extends BaseAdapter implements View.OnClickListener, BaseApi.APIListener {

    private LayoutInflater inflater = null;
    /**
     * Picks the bubble layout; the reply-count and delete views are looked up only for the left
     * layout, so those ViewHolder fields stay null for right-side rows.
     */
    private boolean isLeft = true;
    /**
     * Read only when a row is first inflated, to set the reply-count view's starting visibility.
     */
    private boolean isDisplayReplyCount = true;
    Context mContext;
    LinkedList<TeacherMessageListItem> dataList;

    /**
     * 0 shows reply counts and opens the reply screen on a row tap; 1 only refreshes the
     * reply-count text in left layouts and permits deletion when isTop is set.
     */
    int type = 0;
    boolean isTop = false;
    /**
     * isTeacherDetail and teacherId are only carried into the MessageAddRemoveEvent after a
     * delete.
     */
    boolean isTeacherDetail = false;
    String teacherId = "";

    public TeacherMessageNewAdapter(Context context, int type, boolean isLeft) {
        inflater = LayoutInflater.from(context);
        this.mContext = context;
        dataList = new LinkedList<TeacherMessageListItem>();
        this.type = type;
        this.isLeft = isLeft;
    }

    public TeacherMessageNewAdapter(Context context, int type, boolean isTop, boolean isTeacherDetail, String teacherId, boolean isLeft, boolean isDisplayReplyCount) {
        this(context, type, isLeft);
        this.isTop = isTop;
        this.isTeacherDetail = isTeacherDetail;
        this.teacherId = teacherId;
        this.isDisplayReplyCount = isDisplayReplyCount;
    }


    public LinkedList<TeacherMessageListItem> getMsgData() {
        return dataList;
    }

    /**
     * Refills the existing list without notifying, so the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setMsgData(ArrayList<TeacherMessageListItem> list) {
        dataList.clear();
        dataList.addAll(list);
    }

    public void clearData() {
        dataList.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    /**
     * getItem always returns null and getItemId always 0; onClick finds items through the position
     * tag instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // A recycled row keeps the side it was inflated with, along with its ViewHolder.
            if (isLeft) {
                convertView = inflater.inflate(R.layout.teacher_message_list_item_bubble_left, null);
            } else {
                convertView = inflater.inflate(R.layout.teacher_message_list_item_bubble_right, null);
            }
            viewHolder = new ViewHolder();
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.author_name);
            viewHolder.messageTv = (TextView) convertView.findViewById(R.id.message_content);
            viewHolder.photoIv = (ImageView) convertView.findViewById(R.id.author_poster);
            if (isLeft) {
                viewHolder.replyCount = (TextView) convertView.findViewById(R.id.reply_count);
                if (isDisplayReplyCount) {
                    viewHolder.replyCount.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.replyCount.setVisibility(View.GONE);
                }
                viewHolder.deleteIv = (ImageView) convertView.findViewById(R.id.iv_message_delete);
            }

            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.message_time);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        final TeacherMessageListItem item = dataList.get(position);

        // Teacher entries get the teacher photo, name colour and background pair; all other
        // entries get the student set, with the background still chosen by side.
        if (item.type == 2) {
            ImageLoader.getInstance().displayImage(item.teacherImageUrl, viewHolder.photoIv, EDUApplication.options_Teacher, null);
            viewHolder.nameTv.setText(item.teacherName);
            viewHolder.nameTv.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
            if (isLeft) {
                viewHolder.messageTv.setBackgroundResource(R.drawable.teacher_message_background_yellow_left);
            }else{
                viewHolder.messageTv.setBackgroundResource(R.drawable.teacher_message_background_yellow_right);
            }
        } else {
            ImageLoader.getInstance().displayImage(item.studentImageUrl, viewHolder.photoIv, EDUApplication.options_GGHead, null);
            viewHolder.nameTv.setText(item.studentName);
            viewHolder.nameTv.setTextColor(mContext.getResources().getColor(R.color.recharge_seperator_bar));
            if (isLeft) {
                viewHolder.messageTv.setBackgroundResource(R.drawable.interaction_study_teacher);
            }else{
                viewHolder.messageTv.setBackgroundResource(R.drawable.student_message_background_white_right);
            }
        }

        viewHolder.messageTv.setText(item.emojiContent);
        viewHolder.timeTv.setText(item.createTimeListStr);
        // The current position is stored on the photo at each bind so the single onClick shared by
        // all rows finds the item shown now, not the one first bound to a recycled view.
        viewHolder.photoIv.setTag(position);
        viewHolder.photoIv.setOnClickListener(this);

        // Reset to hidden on every bind so a recycled row does not keep a delete icon from an
        // earlier item.
        if (isLeft) {
            viewHolder.deleteIv.setVisibility(View.GONE);
        }
        // Delete is offered only when all four hold: left layout, mode 1, isTop set and the item
        // deletable; e.g. a deletable item in mode 0 shows no icon.
        if (isLeft && 1 == type && isTop && item.canDelete) {
            viewHolder.deleteIv.setVisibility(View.VISIBLE);

            viewHolder.deleteIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Without a connection a "no network, try again later" toast is shown and no
                    // dialog opens.
                    if (!CheckHttpUtil.checkHttpState(mContext)) {
                        AppUtils.showTextToast(mContext, "当前无网络，请稍候再试");
                        return;
                    }

                    YesNoDialog.DialogListener dialogCancelListener = new YesNoDialog.DialogListener() {

                        @Override
                        public void onConfirm() {
                            // Confirming sends the request with this adapter as listener, so the
                            // result comes back through onSuccess or onFailed.
                            TeacherApi teacherApi = new TeacherApi(mContext);
                            teacherApi.setAPIListener(TeacherMessageNewAdapter.this);
                            teacherApi.removeTeacherMessage(item.id);
                        }

                        @Override
                        public void onCancel() {

                        }
                    };

                    YesNoDialog dialog = new YesNoDialog(mContext, YesNoDialog.TYPE_YES_NO, "确认删除这条留言", "取消", "删除", dialogCancelListener);

                    // The dialog is shown only from an Activity that is not finishing; otherwise
                    // the tap does nothing.
                    if (mContext instanceof Activity) {
                        if (!((Activity) mContext).isFinishing()) {
                            dialog.show();
                        }
                    }

                }
            });

        }

        if (type == 0) {
            // Zero replies hide the count; otherwise it reads "回复 " (reply) plus the number, e.g.
            // "回复 4".
            if (item.replyCount == 0 ) {
                viewHolder.replyCount.setVisibility(View.GONE);
            } else {
                viewHolder.replyCount.setVisibility(View.VISIBLE);
                viewHolder.replyCount.setText("回复 " + item.replyCount);
            }

            // Tapping the row opens the reply screen with this item's teacherId, id and floor when
            // the context is an Activity.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext instanceof Activity) {
                        TeacherMessageActivity.startTeacherMessageReplyActivity((Activity) mContext, item.teacherId, item.id, item.floor);
                    }
                }
            });
        } else if (1 == type) {

            // Mode 1 only updates the text; visibility stays as set at inflation from
            // isDisplayReplyCount.
            if(isLeft){
                viewHolder.replyCount.setText("回复 " + item.replyCount);
            }
        }

        return convertView;
    }


    @Override
    public void onSuccess(Object object) {

        if (object instanceof MessageRemoveModel) {
            MessageRemoveModel messageRemoveModel = (MessageRemoveModel) object;
            if (dataList != null && dataList.size() > 0) {

                // Removes the first item with the returned messageId; breaking right after removal
                // avoids a ConcurrentModificationException from continuing a for-each over the
                // changed LinkedList.
                for (TeacherMessageListItem teacherMessageListItem : dataList) {
                    if (teacherMessageListItem.id.equals(messageRemoveModel.messageId)) {
                        dataList.remove(teacherMessageListItem);
                        this.notifyDataSetChanged();
                        break;
                    }
                }
            }

            // The event is posted even when no item matched, and the hosting screen is then
            // finished, which requires mContext to be an Activity.
            MessageAddRemoveEvent addRemoveEvent = new MessageAddRemoveEvent(isTeacherDetail, false, teacherId);
            EventBus.getDefault().post(addRemoveEvent);
            ((Activity) mContext).finish();
        }

    }

    @Override
    public void onFailed(Object object) {
        // A failed removal leaves the list and UI unchanged.
        if (object instanceof MessageRemoveFailedModel) {
        }

    }

    @Override
    public void onClick(View view) {
        // Only the author photo is registered with this listener; its tag holds the row position
        // set in getView.
        switch (view.getId()) {
            case R.id.author_poster:
                int posi = (Integer) view.getTag();
                if (dataList != null && dataList.get(posi) != null) {
                    TeacherMessageListItem item = dataList.get(posi);
                    // Teacher entries open the teacher detail screen by teacherId; others open the
                    // friend detail screen for studentId with null and 0 as the remaining
                    // arguments.
                    if (2 == item.type) {
                        TeacherDetailNewActivity.jumpToTeacherDetailNewActivity((Activity) mContext, item.teacherId);
                    } else {
                        FriendDetailNewActivity.jumpToFriendDetailNewActivity((Activity) mContext, item.studentId, null,0);
                    }
                }
                break;
        }
    }

    /**
     * Views kept per inflated row; replyCount and deleteIv are filled only for left-side layouts.
     */
    class ViewHolder {
        TextView nameTv;
        TextView messageTv;
        ImageView photoIv;
        ImageView deleteIv;
        TextView timeTv;
        TextView replyCount;
    }
}
