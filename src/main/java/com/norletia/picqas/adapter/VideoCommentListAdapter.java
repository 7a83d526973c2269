/*
 * Shows a list of comments with a name, avatar, content, gender icon and time. The caller sets or
 * appends the list. getView builds a row with newView and fills it with bindView. When there is no
 * avatar URL, a placeholder is picked from the gender code. The same code also decides whether a
 * small gender icon is shown.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.model.SpecialCommentItem;
import com.norletia.picqas.util.DateFormat;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VideoCommentListAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater mInflater = null;// 获得一个mInflater
	/**
	 * Null until set or appended, and getCount then reports 0 and getItem returns null.
	 */
	private ArrayList<SpecialCommentItem> specialCommentList;

	public VideoCommentListAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the reference without copying or calling notifyDataSetChanged, so the caller must
	 * refresh the list.
	 */
	public void setSpecialCommentList(
			ArrayList<SpecialCommentItem> specialCommentList) {
		this.specialCommentList = specialCommentList;
	}

	/**
	 * The first call adopts the passed list. Later calls add into the list object already held,
	 * which is the caller's own list if it came from setSpecialCommentList.
	 */
	public void addSpecialCommentList(
			ArrayList<SpecialCommentItem> specialCommentList) {
		if (this.specialCommentList != null) {
			this.specialCommentList.addAll(specialCommentList);
		} else {
			this.specialCommentList = specialCommentList;
		}
	}

	@Override
	public int getCount() {
		if (null != specialCommentList)
			return specialCommentList.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		if (null != specialCommentList)
			return specialCommentList.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row view is inflated each time; convertView is not reused.
		View view = null;
		if (view == null) {
			view = newView();
		}
		bindView(view, position);
		return view;
	}

	public void bindView(View view, final int position) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		// Defaults used when the list or the item is null: blank texts, gender -1, a gray avatar
		// and a hidden gender icon.
		String loginname = "";
		String profileImageUrl = "";
		String content = "";
		int gender = -1;

		String replyTime = "";

		if (null != specialCommentList) {
			SpecialCommentItem item = specialCommentList.get(position);

			if (null != item) {
				loginname = item.loginname;
				profileImageUrl = item.profileImageUrl;
				content = item.content;
				gender = item.gender;
				replyTime = item.replyTime;
			}
		}

		viewHolder.nameTv.setText(loginname);

		// A URL wins over the gender placeholder. Gender code 2 maps to the girl image, 1 to the
		// boy image, and anything else, including the default -1, to gray.
		if (!TextUtils.isEmpty(profileImageUrl)) {
			ImageLoader.getInstance().displayImage(profileImageUrl,
					viewHolder.avatarIv, EDUApplication.options_GGHead, null);
		} else {
			if (2 == gender) {
				viewHolder.avatarIv.setImageResource(R.drawable.ic_girl);
			} else if (1 == gender) {
				viewHolder.avatarIv.setImageResource(R.drawable.ic_boy);
			} else {
				viewHolder.avatarIv.setImageResource(R.drawable.ic_gray);
			}
		}

		viewHolder.contentTv.setText(content);
		// Uses the same gender codes as the avatar, and unknown codes hide the icon so its space
		// collapses.
		if (2 == gender) {
			viewHolder.genderIv.setVisibility(View.VISIBLE);
			viewHolder.genderIv.setImageResource(R.drawable.girl);
		} else if (1 == gender) {
			viewHolder.genderIv.setVisibility(View.VISIBLE);
			viewHolder.genderIv.setImageResource(R.drawable.boy);
		} else {
			viewHolder.genderIv.setVisibility(View.GONE);
		}
		// replyTime must be a numeric string. An empty or null value leaves the time blank.
		if (TextUtils.isEmpty(replyTime)) {
			viewHolder.timeTv.setText("");
		} else {
			viewHolder.timeTv.setText(DateFormat.formatDateString(Long.parseLong(replyTime),mContext));
		}
	}

	public View newView() {
		// The tag set below is what bindView reads, so every view passed to bindView must come
		// from here.
		View view = mInflater.inflate(R.layout.video_comment_item, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.avatarIv = (ImageView) view
				.findViewById(R.id.iv_comment_video_avatar);
		viewHolder.nameTv = (TextView) view
				.findViewById(R.id.tv_comment_video_name);
		viewHolder.contentTv = (TextView) view
				.findViewById(R.id.tv_comment_video_content);
		viewHolder.genderIv = (ImageView) view
				.findViewById(R.id.tv_comment_video_gender);
		viewHolder.timeTv = (TextView) view
				.findViewById(R.id.tv_comment_video_time);
		view.setTag(viewHolder);
		return view;
	}

	public class ViewHolder {
		public ImageView avatarIv;
		public TextView nameTv;
		public TextView contentTv;
		public ImageView genderIv;
		public TextView timeTv;
	}

}
