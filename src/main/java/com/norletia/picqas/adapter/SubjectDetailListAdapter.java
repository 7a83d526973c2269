/*
 * Renders a post and its replies from one database Cursor: row 0 is the post and every later row
 * is a reply. getView takes a row from newView or from recycling, then reads the accept status and
 * best_reply_userid from the first cursor row. bindView then moves the cursor to the requested row
 * and fills either the post part or the reply part of the shared layout. Each call therefore
 * leaves the cursor at the last row drawn. Tapping the post picture or an avatar opens
 * ShowImageActivity, and this requires mcontext to be a SubjectDetailActivity.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.ShowImageActivity;
import com.norletia.picqas.activity.SubjectDetailActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SubjectDetailListAdapter extends BaseAdapter {
	private Context mcontext;
	private Cursor cursor;
	private LayoutInflater inflater;
	private final String TAG = SubjectDetailListAdapter.class.getName();

	public SubjectDetailListAdapter(Context mcontext, Cursor cursor) {
		super();
		this.cursor = cursor;
		this.mcontext = mcontext;
		this.inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Each cursor row is one list row, so the count is the post plus its replies.
		return cursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		// No row object is returned; row data is reached only through the cursor.
		return null;
	}

	public Cursor getCursor() {
		return this.cursor;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			// newView attaches the ViewHolder that bindView reads from the tag, so every row view
			// must come from newView.
			view = newView(mcontext, cursor, parent);
		} else {
			view = convertView;
		}
		// 获取最佳回复者的ID
		this.cursor.moveToFirst();
		// Acceptance data sits on the post row, which is why the cursor is moved to the first row
		// before this read. Example: is_accept "true" with best_reply_userid "u1" makes replies by
		// author u1 read as accepted and all other replies blank; any other is_accept value leaves
		// the id empty, and every reply then offers the accept label.
		String is_repliers_accept = cursor.getString(cursor.getColumnIndex("is_accept"));

		String best_reply_userid = "";
		if (is_repliers_accept.equals("true")) {// 采纳
			best_reply_userid = cursor.getString(cursor.getColumnIndex("best_reply_userid"));
		}
		bindView(best_reply_userid, position, view, mcontext, cursor);
		return view;
	}

	/**
	 * Fills one row view from the cursor row at position. best_reply_userid comes from getView and
	 * is empty when no reply has been accepted. The column reads below are shared by the post
	 * branch and the reply branch.
	 */
	public void bindView(String best_reply_userid, final int position, View view, final Context context, final Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();

		// This move must come after getView's read of the first row, or every row would show the
		// post's data.
		cursor.moveToPosition(position);
		String avatar = cursor.getString(cursor.getColumnIndex("author_profile_image_url"));// 头像
		String loginname = cursor.getString(cursor.getColumnIndex("author_login_name"));// 登陆名
		String post_time = cursor.getString(cursor.getColumnIndex("createtime"));// 发贴时间
		String post_content = cursor.getString(cursor.getColumnIndex("content"));// 贴子内容
		String grade = cursor.getString(cursor.getColumnIndex("grade"));// 年级
		String subject = cursor.getString(cursor.getColumnIndex("subject"));// 科目
		// The value is final so the click listeners below can capture the picture URL of the row
		// being bound.
		final String post_content_picture = cursor.getString(cursor.getColumnIndex("image_url"));// 贴子内容的图片
		// Only one of the two parts of the layout is visible at a time, and both visibilities are
		// set so a recycled row switches cleanly.
		if (position == 0) { // 贴子
			holder.subject_detail_com_post_item.setVisibility(View.VISIBLE);
			holder.subject_detail_post_reply_item.setVisibility(View.GONE);
			// 发贴人的头像
			holder.subject_detail_author_poster.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SubjectDetailActivity s = (SubjectDetailActivity) mcontext;
					Intent intent = new Intent(s, ShowImageActivity.class);
					intent.putExtra("bitmap_url", post_content_picture);
					intent.putExtra("zhaopian", "0");
					s.startActivity(intent);
				}
			});
			// The post avatar and the reply avatar are loaded with different display options from
			// EDUApplication.
			ImageLoader.getInstance().displayImage(avatar , holder.subject_detail_author_poster, EDUApplication.options_GGHead , null);
			// 发贴人登陆名
			holder.subject_detail_author_name.setText(loginname);
			// 发贴时间
			holder.subject_detail_post_time.setText(post_time);
			// 年级 科目
			holder.subject_detail_grade_subject.setText(grade + " " + subject);
			// 贴子内容
			holder.subject_detail_post_description.setText(post_content);
			// 贴子内容图片
			holder.subject_detail_post_content_picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SubjectDetailActivity s = (SubjectDetailActivity) mcontext;
					Intent intent = new Intent(s, ShowImageActivity.class);
					intent.putExtra("bitmap_url", post_content_picture);
					intent.putExtra("zhaopian", "0");
					s.startActivity(intent);
				}
			});

			ImageLoader.getInstance().displayImage(post_content_picture, holder.subject_detail_post_content_picture, EDUApplication.options_roundImageNew, null);
		} else { // 贴子回复
			holder.subject_detail_com_post_item.setVisibility(View.GONE);
			holder.subject_detail_post_reply_item.setVisibility(View.VISIBLE);
			// 回复者的头像
			holder.subject_detail_reply_author_poster.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SubjectDetailActivity s = (SubjectDetailActivity) mcontext;
					Intent intent = new Intent(s, ShowImageActivity.class);
					intent.putExtra("bitmap_url", post_content_picture);
					intent.putExtra("zhaopian", "0");
					s.startActivity(intent);
				}
			});
			ImageLoader.getInstance().displayImage(avatar , holder.subject_detail_reply_author_poster, EDUApplication.optionsnew , null);

			// 回复者登陆名
			holder.subject_detail_reply_author_name.setText(loginname);
			// 回复时间
			holder.subject_detail_reply_post_time.setText(post_time);
			// 贴子回复 是否采纳
			if (best_reply_userid.equals("")) {
				holder.subject_detail_post_reply_is_accept.setText("采纳");
			} else {
				if (best_reply_userid.equals(cursor.getString(cursor.getColumnIndex("author_id")))) {
					holder.subject_detail_post_reply_is_accept.setText("已采纳");
				} else {
					holder.subject_detail_post_reply_is_accept.setText("");
				}
			}

			// 贴子回复内容
			holder.subject_detail_post_reply_description.setText(post_content);
		}

	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The row is inflated without a parent, so the list sizes it when it is added.
		View twoItemView = inflater.inflate(R.layout.subject_detail_item, null);
		ViewHolder holder = new ViewHolder();
		// The tag is set before the fields are filled; it refers to the same holder, so bindView
		// later sees every field.
		twoItemView.setTag(holder);
		holder.subject_detail_com_post_item = (RelativeLayout) twoItemView.findViewById(R.id.subject_detail_com_post_item);
		holder.subject_detail_author_poster = (ImageView) twoItemView.findViewById(R.id.subject_detail_author_poster);
		holder.subject_detail_author_name = (TextView) twoItemView.findViewById(R.id.subject_detail_author_name);
		holder.subject_detail_post_time = (TextView) twoItemView.findViewById(R.id.subject_detail_post_time);
		holder.subject_detail_grade_subject = (TextView) twoItemView.findViewById(R.id.subject_detail_grade_subject);
		holder.subject_detail_post_description = (TextView) twoItemView.findViewById(R.id.subject_detail_post_description);
		holder.subject_detail_post_content_picture = (ImageView) twoItemView.findViewById(R.id.subject_detail_post_content_picture);
		holder.subject_detail_post_reply_item = (RelativeLayout) twoItemView.findViewById(R.id.subject_detail_post_reply_item);
		holder.subject_detail_reply_author_poster = (ImageView) twoItemView.findViewById(R.id.subject_detail_reply_author_poster);
		holder.subject_detail_reply_author_name = (TextView) twoItemView.findViewById(R.id.subject_detail_reply_author_name);
		holder.subject_detail_reply_post_time = (TextView) twoItemView.findViewById(R.id.subject_detail_reply_post_time);
		holder.subject_detail_post_reply_description = (TextView) twoItemView.findViewById(R.id.subject_detail_post_reply_description);
		holder.subject_detail_post_reply_is_accept = (TextView) twoItemView.findViewById(R.id.subject_detail_post_reply_is_accept);
		return twoItemView;
	}

	// use a viewHolder
	private class ViewHolder {
		/**
		 * The views up to the picture belong to the post part, and the views from the reply item
		 * on belong to the reply part.
		 */
		private RelativeLayout subject_detail_com_post_item;
		private ImageView subject_detail_author_poster; // 发贴人的头像
		private TextView subject_detail_author_name; // 发贴人的登陆名
		private TextView subject_detail_post_time; // 发贴时间
		private TextView subject_detail_grade_subject; // 贴子所属的年级和科目
		private TextView subject_detail_post_description; // 贴子内容
		private ImageView subject_detail_post_content_picture; // 贴子内容里的图片

		private RelativeLayout subject_detail_post_reply_item;
		private ImageView subject_detail_reply_author_poster; // 回复者的头像
		private TextView subject_detail_reply_author_name; // 回复者的登陆名
		private TextView subject_detail_reply_post_time; // 回复时间
		private TextView subject_detail_post_reply_description; // 贴子回复内容
		private TextView subject_detail_post_reply_is_accept; // 是否采纳
	}
}
