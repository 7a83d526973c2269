/*
 * Binds message rows from a Cursor into list items and opens the matching detail screen on tap.
 * The section value chooses the item layout in newView, adds circle-only content in bindView, and
 * decides both where a tap leads and which user ids doReadDetail passes as author and topic
 * author. While binding, type 3030 rows are remembered as accepted; on click that list is checked
 * first and the cursor is scanned only if the id is not in it. Circle taps first request the
 * post's comments through CircleApi and open the detail screen only when that answer reports
 * status 0.
 */
package com.norletia.picqas.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.picqas.CircleDetailActivity;
import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.activity.AnswerDetailActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.CircleApi;
import com.norletia.picqas.model.CircleModel;
import com.norletia.picqas.model.TopicListModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.DateFormat;
import com.norletia.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 消息列表
 */
public class MessageListAdapter extends SimpleCursorAdapter implements
		AdapterView.OnItemClickListener {

	private Context mContext;
	/**
	 * Read on every bind and click: 3 means circle messages, while 1 and 2 swap the current user
	 * between author and topic author. Because newView picks the layout by section and recycled
	 * views keep theirs, it should be set before rows are created.
	 */
	private int section;

	/**
	 * Holds content ids of type 3030 rows seen while binding. Only rows bound so far are included,
	 * so a click also scans the cursor for the accepted flag. Reset clears it.
	 */
	private ArrayList<String> arrAcceptedTopicId = new ArrayList<String>();

	public MessageListAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		mContext = context;
	}

	public void Reset() {
		arrAcceptedTopicId.clear();
	}

	public void setSection(int nSection) {
		section = nSection;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		// bindView reads mCursor rather than its cursor argument, so the cursor must be moved to
		// the row first; a position outside the cursor throws.
		if (!mCursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move mCursor to position "
					+ position);
		}

		View v;
		if (convertView == null) {
			v = newView(mContext, mCursor, parent);
		} else {
			v = convertView;
		}
		bindView(v, mContext, mCursor);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();

		String img_url = mCursor.getString(mCursor
				.getColumnIndex("image_url"));
		String login_name = mCursor.getString(mCursor
				.getColumnIndex("loginname"));
		String text_content = mCursor.getString(mCursor
				.getColumnIndex("text"));
		String reply_text = mCursor.getString(mCursor
				.getColumnIndex("reply_text"));
		String time = mCursor.getString(mCursor
				.getColumnIndex("createtime"));

		// An empty or null createtime leaves the time at 0; any other text must be a number, or
		// parseLong throws.
		long lCreatetime = 0;
		if (!TextUtils.isEmpty(time)) {
			lCreatetime = Long.parseLong(time);
		}

		String avatar_url = mCursor.getString(mCursor
				.getColumnIndex("profile_image_url"));
		String tag_id = mCursor.getString(mCursor
				.getColumnIndex("tag_id"));
		String contentid = mCursor.getString(mCursor
				.getColumnIndex("contentid"));
		String strType = mCursor.getString(mCursor
				.getColumnIndex("type"));

		// type must hold an integer; a null or non-numeric value makes parseInt throw.
		int nType = Integer.parseInt(strType);

		if (nType == 3030) {
			if (!arrAcceptedTopicId.contains(contentid))
				arrAcceptedTopicId.add(contentid);
		}

		// Image and tag label are filled only in section 3, where the entermsgitem layout is
		// inflated.
		if (section == 3) {
			// 圈子
			if (img_url != null) {
				viewHolder.img_content.setVisibility(View.VISIBLE);
			} else {
				viewHolder.img_content.setVisibility(View.GONE);
			}

			// Only tag_id "1" and "2" set a label. Any other value clears the label.
			if (tag_id != null && tag_id.equals("1")) {
				viewHolder.tag_id.setText("萌图秀");
			} else if (tag_id != null && tag_id.equals("2")) {
				viewHolder.tag_id.setText("明星粉");
			} else {
				viewHolder.tag_id.setText("");
			}
			if (img_url != null) {
				ImageLoader.getInstance().displayImage(img_url, viewHolder.img_content,
						EDUApplication.options3, null);
			}
		}

		if (nType == 1030 || nType == 3020 || nType == 3030) {
			viewHolder.tvLoginName.setVisibility(View.VISIBLE);
			viewHolder.tvReplyText.setTextColor(mContext.getResources()
					.getColor(R.color.black_text));
		} else {
			viewHolder.tvLoginName.setVisibility(View.VISIBLE);
			viewHolder.tvReplyText.setTextColor(mContext.getResources()
					.getColor(R.color.black_text));
		}
		viewHolder.tvLoginName.setText(login_name + "  ");
		viewHolder.tvReplyText.setText(reply_text);

		if (section == 3) {
			// In section 3 a message without text is shown as a posted picture.
			if (TextUtils.isEmpty(text_content)) {
				viewHolder.tvText.setText("发布了一张图片");
			} else {
				viewHolder.tvText.setText(text_content);
			}
		} else {
			viewHolder.tvText.setText(text_content);
		}
		viewHolder.tvCreateTime.setText(DateFormat.formatDateString(lCreatetime,
				mContext));

		ImageLoader.getInstance().displayImage(avatar_url, viewHolder.imgProfile,
				EDUApplication.options_GGHead, null);

		viewHolder.tvReplyText.setText(reply_text);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v;

		// The layout is fixed when the view is created; rebinding a recycled view never switches
		// it.
		if (section == 3) {
			v = LayoutInflater.from(mContext).inflate(R.layout.entermsgitem,
					null);
		} else {
			v = LayoutInflater.from(mContext).inflate(
					R.layout.message_list_item, null);
		}
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.imgProfile = (ImageView) v.findViewById(R.id.img_photo);

		viewHolder.tvLoginName = (TextView) v.findViewById(R.id.tv_nickname);
		viewHolder.img_content = (ImageView) v
				.findViewById(R.id.photo_content);
		viewHolder.tvReplyText = (TextView) v.findViewById(R.id.tv_msg);
		viewHolder.tvText = (TextView) v.findViewById(R.id.tv_content);
		viewHolder.tag_id = (TextView) v.findViewById(R.id.tag_id);
		viewHolder.tvCreateTime = (TextView) v.findViewById(R.id.tv_time);

		viewHolder.imgProfile = (ImageView) v.findViewById(R.id.img_photo);

		v.setTag(viewHolder);

		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked row is read one cursor row back: list position 1 maps to cursor row 0.
		mCursor.moveToPosition(position - 1);

		// status must be numeric; -1 marks a deleted post, and then no further field is read.
		int nStatus = Integer.parseInt(mCursor.getString(mCursor
				.getColumnIndex("status")));
		if (-1 == nStatus) {
			AppUtils.showTextToast(mContext, "此帖已被删除");
			return;
		}

		String strType = mCursor.getString(mCursor
				.getColumnIndex("type"));
		int nType = Integer.parseInt(strType);
		String from_user_id = mCursor.getString(mCursor
				.getColumnIndex("from_user_id"));
		String contentId = mCursor.getString(mCursor
				.getColumnIndex("contentid"));
		String score = mCursor.getString(mCursor
				.getColumnIndex("score"));

		int nScore = 0;
		if (!TextUtils.isEmpty(score)) {
			nScore = Integer.parseInt(score);
		}

		// 检测是否已经被采纳
		boolean bIsAccept = arrAcceptedTopicId.contains(contentId)
				|| isAcceptedTopic(contentId);

		// Section 3 opens the circle post whatever its type; elsewhere a type 3020 row only shows
		// the deleted-post toast.
		if (section == 3) {
			doReadCircleDetail(contentId);
		} else if (nType == 3020) {
			AppUtils.showTextToast(mContext, "此帖已被删除");
		} else {
			doReadDetail(contentId, from_user_id, bIsAccept, nScore);
		}
	}

	private boolean isAcceptedTopic(String contentId) {
		// Scans rows from the first until a type 3030 row with the same contentid turns up, then
		// moves the cursor back to the clicked row so later reads are unaffected. Each click whose
		// id is not in the remembered list costs one pass over the cursor.
		int nPos = mCursor.getPosition();
		boolean bFound = false;
		for (int i = 0; !bFound && mCursor.moveToPosition(i); i++) {
			bFound = "3030".equals(mCursor.getString(mCursor.getColumnIndex("type")))
					&& TextUtils.equals(contentId,
							mCursor.getString(mCursor.getColumnIndex("contentid")));
		}
		mCursor.moveToPosition(nPos);
		return bFound;
	}

	private void doReadDetail(String contentId, String from_user_id,
			boolean bIsAccept, int nScore) {
		Intent intent = new Intent(mContext, AnswerDetailActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("_id", contentId);

		String userId = PrefAppStore.getUserId(mContext);
		String author_id = "";
		String topic_user_id = "";

		// Section 1 treats the sender as the answer's author and the current user as the topic
		// owner; section 2 swaps them; any other section sends empty ids.
		if (section == 1) {
			author_id = from_user_id;
			topic_user_id = userId;
		} else if (section == 2) {
			author_id = userId;
			topic_user_id = from_user_id;
		} else {
			author_id = "";
			topic_user_id = "";
		}

		bundle.putString("author_id", author_id);
		bundle.putString("topic_author_id", topic_user_id);
		// The flag and score travel as strings, for example "true" and "20".
		bundle.putString("is_accept", String.valueOf(bIsAccept));
		bundle.putString("post_score", String.valueOf(nScore));

		intent.putExtras(bundle);

		mContext.startActivity(intent);
	}

	// 查看圈子评论
	private void doReadCircleDetail(final String postid) {
		CircleApi circleApi = new CircleApi(mContext);
		circleApi.setAPIListener(new BaseApi.APIListener() {

			@Override
			public void onSuccess(Object model) {
				TopicListModel topicListModel = (TopicListModel) model;
				if (model instanceof TopicListModel) {
					// Only status 0 opens the detail screen; any other status does nothing.
					if (topicListModel.status == 0) {
						Bundle bundle = new Bundle();
						CircleModel circleModel = new CircleModel();
						circleModel.postId = postid;

						Intent intent = new Intent(mContext,
								CircleDetailActivity.class);
						// The CircleModel handed to the detail screen carries only the post id.
						bundle.putParcelable("object", circleModel);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				}
			}

			@Override
			public void onFailed(Object model) {
				// A failure shows the message from the returned model when it is a TopicListModel.
				if (model instanceof TopicListModel) {
					TopicListModel summaryModel = (TopicListModel) model;
					AppUtils.showTextToast(mContext, summaryModel.msg);
				}
			}
		});
		circleApi.getDetailCommentList(postid, false, true, 0, true);
	}

	/**
	 * Holds the views found once in newView so bindView avoids repeated lookups; img_content and
	 * tag_id are filled only in section 3.
	 */
	public class ViewHolder {
		public ImageView imgProfile;
		public ImageView img_content;
		public TextView tvText;
		public TextView tvCreateTime;
		public TextView tvLoginName;
		public TextView tvReplyText;
		public TextView tag_id;
	}
}
