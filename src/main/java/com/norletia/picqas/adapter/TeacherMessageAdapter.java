/*
 * Shows teacher message-board entries in a list and lets the viewer delete entries marked
 * deletable. getView fills a recycled row from the TeacherMessageListItem at that position. The
 * item's type picks teacher or student author fields, and the adapter's type picks one of two row
 * behaviours. A delete goes from the delete icon through a network check and a confirm dialog to
 * TeacherApi.removeTeacherMessage, whose success comes back to onSuccess, which drops the matching
 * item and posts a MessageAddRemoveEvent on the EventBus. dataList is the state shared by getView,
 * setMsgData, clearData and onSuccess.
 */
package com.norletia.picqas.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.TeacherMessageActivity;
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

public class TeacherMessageAdapter extends BaseAdapter implements BaseApi.APIListener {

	private LayoutInflater inflater = null;
	Context mContext;
	LinkedList<TeacherMessageListItem> dataList;

	/**
	 * Row mode: 0 shows reply counts and opens the reply screen on a row tap; 1 sets a white row
	 * background and lets isTop choose between the delete icon and the reply count; any other
	 * value runs neither branch in getView.
	 */
	int type = 0;
	/**
	 * When true, tapping the delete icon does nothing, and in mode 1 the icon is hidden and the
	 * reply count shown instead.
	 */
	boolean isTop = false;
	/**
	 * isTeacherDetail and teacherId are only passed on in the MessageAddRemoveEvent posted after a
	 * successful delete.
	 */
	boolean isTeacherDetail = false;
	String teacherId = "";

	public TeacherMessageAdapter(Context context, int type) {
		inflater = LayoutInflater.from(context);
		this.mContext = context;
		dataList = new LinkedList<TeacherMessageListItem>();
		this.type = type;

	}

	public TeacherMessageAdapter(Context context, int type,
			boolean isTop, boolean isTeacherDetail, String teacherId) {
		this(context, type);
		this.isTop = isTop;
		this.isTeacherDetail = isTeacherDetail;
		this.teacherId = teacherId;

	}

	public LinkedList<TeacherMessageListItem> getMsgData() {
		return dataList;
	}

	/**
	 * Refills the adapter's own LinkedList without calling notifyDataSetChanged, so the caller
	 * must notify afterwards; a list obtained from getMsgData remains the live list.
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
	 * getItem always returns null and getItemId always 0; rows read dataList directly by position.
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
		// Child views are looked up only when a new row is inflated; a recycled row reuses the
		// ViewHolder kept in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.teacher_message_list_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.nameTv = (TextView) convertView
					.findViewById(R.id.user_name);
			viewHolder.genderIv = (ImageView) convertView
					.findViewById(R.id.user_gender);
			viewHolder.messageTv = (TextView) convertView
					.findViewById(R.id.message);
			viewHolder.photoIv = (ImageView) convertView
					.findViewById(R.id.ic_label);
			viewHolder.teacherLabelTv = (TextView) convertView
					.findViewById(R.id.tv_message_teacher_label);
			viewHolder.replyFloorTv = (TextView) convertView
					.findViewById(R.id.tv_remark_floor);
			viewHolder.deleteIv = (ImageView) convertView
					.findViewById(R.id.iv_message_delete);
			
			viewHolder.replyCountTv = (TextView)convertView.findViewById(R.id.tv_reply_count);
			viewHolder.replyCountLayout = (LinearLayout)convertView.findViewById(R.id.layout_reply_count);
			
			
			viewHolder.parentMessageTv = (TextView)convertView.findViewById(R.id.tv_parent_message);
			viewHolder.parentMessageFloorTv = (TextView)convertView.findViewById(R.id.tv_reply_floor_num);
			
			
			viewHolder.timeTv = (TextView) convertView
					.findViewById(R.id.time);

			viewHolder.lineDeleteReply = convertView.findViewById(R.id.view_line_delete_reply);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}


		final TeacherMessageListItem item = dataList.get(position);

		// Item type 2 is a teacher entry showing the teacher photo, name and label; any other
		// value shows the student fields and hides the label.
		if (item.type == 2) {
			viewHolder.teacherLabelTv.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.teacherImageUrl, viewHolder.photoIv, EDUApplication.options_Teacher, null);

			viewHolder.nameTv.setText(item.teacherName);
			// Gender 1 shows the boy icon, 2 the girl icon, anything else hides it; every branch
			// sets visibility because a recycled row keeps the previous row's state.
			if (item.teacherGender == 1) {
				viewHolder.genderIv.setVisibility(View.VISIBLE);
				viewHolder.genderIv.setBackgroundResource(R.drawable.boy);
			} else if (item.teacherGender == 2) {
				viewHolder.genderIv.setVisibility(View.VISIBLE);
				viewHolder.genderIv.setBackgroundResource(R.drawable.girl);
			} else {
				viewHolder.genderIv.setVisibility(View.GONE);
			}
		} else {
			viewHolder.teacherLabelTv.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(item.studentImageUrl, viewHolder.photoIv, EDUApplication.options_GGHead, null);

			viewHolder.nameTv.setText(item.studentName);
			if (item.studentGender == 1) {
				viewHolder.genderIv.setVisibility(View.VISIBLE);
				viewHolder.genderIv.setBackgroundResource(R.drawable.boy);
			} else if (item.studentGender == 2) {
				viewHolder.genderIv.setVisibility(View.VISIBLE);
				viewHolder.genderIv.setBackgroundResource(R.drawable.girl);
			} else {
				viewHolder.genderIv.setVisibility(View.GONE);
			}

		}

		viewHolder.messageTv.setText(item.emojiContent);
		// The floor number gets a trailing '#', e.g. floor 3 displays as "3#".
		viewHolder.replyFloorTv.setText(item.floor + "#");
		viewHolder.timeTv.setText(item.createTimeListStr);

		if (item.canDelete) {
			viewHolder.deleteIv.setVisibility(View.VISIBLE);

			// The listener is set on every bind so it captures this row's item; a recycled row
			// would otherwise act on the message bound before.
			viewHolder.deleteIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!isTop) {

						// Without a connection a "no network, try again later" toast is shown and
						// no dialog opens.
						if (!CheckHttpUtil.checkHttpState(mContext)) {
							AppUtils.showTextToast(mContext,
									"当前无网络，请稍候再试");
							return;
						}

						YesNoDialog.DialogListener dialogCancelListener = new YesNoDialog.DialogListener() {

							@Override
							public void onConfirm() {
								// Confirming sends the delete request with this adapter as
								// listener, so the result arrives in onSuccess or onFailed.
								TeacherApi teacherApi = new TeacherApi(mContext);
								teacherApi.setAPIListener(TeacherMessageAdapter.this);
								teacherApi.removeTeacherMessage(item.id);
							}

							@Override
							public void onCancel() {

							}
						};

						YesNoDialog dialog = new YesNoDialog(mContext,
								YesNoDialog.TYPE_YES_NO, "确认删除这条留言", "取消",
								"删除", dialogCancelListener);

						// The dialog is shown only from an Activity that is not finishing, so no
						// window is attached to a closing screen; otherwise the tap does nothing.
						if (mContext instanceof Activity) {
							if (!((Activity) mContext).isFinishing()) {
								dialog.show();
							}
						}
					}

				}
			});

		} else {
			viewHolder.deleteIv.setVisibility(View.GONE);
		}
		
		//回复信息
		if(item.parentMessage == null){
			viewHolder.parentMessageTv.setVisibility(View.GONE);
			viewHolder.parentMessageFloorTv.setVisibility(View.GONE);
		}else{
			viewHolder.parentMessageTv.setVisibility(View.VISIBLE);
			viewHolder.parentMessageFloorTv.setVisibility(View.VISIBLE);
			// A reply shows the quoted content after a fixed run of leading spaces, and the floor
			// label "回复" (reply) plus the replied floor, e.g. "回复5# " for floor 5.
			viewHolder.parentMessageTv.setText("                    " +item.parentMessage.emojiContent);
			viewHolder.parentMessageFloorTv.setText("回复" + item.replyFloor + "# ");
		}

		// Rows with zero replies hide the count and the divider; otherwise the count shows, and
		// the divider appears only when the delete icon is also visible.
		if (type == 0) {
			if (item.replyCount == 0) {
				viewHolder.replyCountLayout.setVisibility(View.GONE);
				viewHolder.lineDeleteReply.setVisibility(View.GONE);
			} else {
				if (item.canDelete) {
					viewHolder.lineDeleteReply.setVisibility(View.VISIBLE);
				} else {
					viewHolder.lineDeleteReply.setVisibility(View.GONE);
				}
				viewHolder.replyCountLayout.setVisibility(View.VISIBLE);
				viewHolder.replyCountTv.setText("" + item.replyCount);
			}
			
			
			// Tapping the row opens the reply screen with this item's teacherId, id and floor;
			// nothing happens if the context is not an Activity.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mContext instanceof Activity){
						TeacherMessageActivity.startTeacherMessageReplyActivity((Activity)mContext, item.teacherId, item.id, item.floor);
					}
				}
			});
		} else if (1 == type) {
			convertView.setBackgroundResource(R.color.W1);

			// With isTop the reply count replaces the delete icon; without it the count is hidden
			// and the icon follows canDelete.
			if (!isTop) {
				viewHolder.replyCountLayout.setVisibility(View.GONE);

				if (item.canDelete) {
					viewHolder.deleteIv.setVisibility(View.VISIBLE);
				} else {
					viewHolder.deleteIv.setVisibility(View.GONE);
				}
				viewHolder.lineDeleteReply.setVisibility(View.GONE);
			} else {
				viewHolder.deleteIv.setVisibility(View.GONE);
				viewHolder.replyCountLayout.setVisibility(View.VISIBLE);
				viewHolder.replyCountTv.setText("" + item.replyCount);
				viewHolder.lineDeleteReply.setVisibility(View.GONE);
			}

		}

		return convertView;
	}


	@Override
	public void onSuccess(Object object) {

		// Result objects of any other type are ignored.
		if (object instanceof MessageRemoveModel) {

			MessageRemoveModel messageRemoveModel = (MessageRemoveModel) object;

			if (dataList != null && dataList.size() > 0) {

				// Removes the first item whose id equals the returned messageId; the break right
				// after removal matters because continuing a for-each over the modified LinkedList
				// would throw ConcurrentModificationException.
				for (TeacherMessageListItem teacherMessageListItem : dataList) {
					if (teacherMessageListItem.id
							.equals(messageRemoveModel.messageId)) {
						dataList.remove(teacherMessageListItem);
						this.notifyDataSetChanged();
						break;
					}

				}

			}

			// The event is posted even when no item matched, with false as its second argument.
			MessageAddRemoveEvent addRemoveEvent = new MessageAddRemoveEvent(isTeacherDetail, false, teacherId);

			EventBus.getDefault().post(addRemoveEvent);

		}

	}

	@Override
	public void onFailed(Object object) {

		// A failed removal leaves the list and UI unchanged.
		if (object instanceof MessageRemoveFailedModel) {
		}

	}

	/**
	 * Child views looked up once per inflated row and stored in its tag.
	 */
	class ViewHolder {
		TextView nameTv;
		TextView messageTv;
		ImageView genderIv;
		ImageView photoIv;
		TextView teacherLabelTv;
		ImageView deleteIv;
		TextView replyFloorTv;

		TextView replyCountTv;
		LinearLayout replyCountLayout;
		
		TextView parentMessageTv;
		TextView parentMessageFloorTv;

		TextView timeTv;

		View lineDeleteReply;
	}

}
