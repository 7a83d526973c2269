/*
 * Builds the list rows for the evaluations of one exercise. Each row shows the reviewer's name, a
 * formatted time, a rating label joined to the comment, an avatar and a gender icon. Data comes in
 * through setData and is read back through getEvaluateItems. Neither method calls
 * notifyDataSetChanged, so the list only refreshes when the caller notifies it. A row gets an edit
 * button only when the user id stored in preferences matches the row's user id. That button opens
 * ExerciseEvaluateModifyActivity with the exercise id given at construction, plus the row's type
 * and comment.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.ExerciseEvaluateModifyActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.model.ExerciseEvaluateItemModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.DateFormat;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ExerciseEvaluateAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context mContext;
	/**
	 * Fixed for the adapter's lifetime and sent unchanged in every edit intent, whichever row is
	 * tapped.
	 */
	private String exercises_id;
	private ArrayList<ExerciseEvaluateItemModel> mDataList;

	public ExerciseEvaluateAdapter(Context context, String exercises_id) {
		inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.exercises_id = exercises_id;
	}

	public ArrayList<ExerciseEvaluateItemModel> getEvaluateItems() {
		return mDataList;
	}

	/**
	 * Swaps the list reference without notifying. A null list makes getCount return 0, so getView
	 * is then never asked for rows.
	 */
	public void setData(ArrayList<ExerciseEvaluateItemModel> dataList) {
		mDataList = dataList;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Null only when no list is set; an out-of-range position still throws from ArrayList.get.
		return mDataList == null ? null : mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.exercise_evaluate_list_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.ic_label);
			mViewHolder.iv_gender = (ImageView) convertView.findViewById(R.id.user_gender);
			mViewHolder.tv_username = (TextView) convertView.findViewById(R.id.user_name);
			mViewHolder.tv_evaluate = (TextView) convertView.findViewById(R.id.evaluate_content);
			mViewHolder.tv_time = (TextView) convertView.findViewById(R.id.time);
			mViewHolder.btn_edit_evaluate = (TextView) convertView.findViewById(R.id.btn_edit_evaluate);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// No null check is needed here, because getView is only called for positions below
		// getCount, and a null list gives a count of 0.
		final ExerciseEvaluateItemModel model = mDataList.get(position);
		mViewHolder.tv_username.setText(model.name);
		mViewHolder.tv_time.setText(DateFormat.formatDateString(model.createTime, mContext));
		// Types 1, 2 and 3 map to the good, so-so and bad labels. Any other type leaves the label
		// empty, so only the comment shows. For example, type 2 with comment "fine" displays the
		// so-so label directly followed by "fine".
		String evaluate_label = "";
		switch (model.type){
		case 1:
			evaluate_label = mContext.getString(R.string.evaluate_good_label);
			break;
		case 2:
			evaluate_label = mContext.getString(R.string.evaluate_soso_label);
			break;
		case 3:
			evaluate_label = mContext.getString(R.string.evaluate_bad_label);
			break;
		}
		mViewHolder.tv_evaluate.setText(evaluate_label + model.comment);
		// With no image URL, the avatar falls back to a drawable chosen by gender: 1 gives boy, 2
		// gives girl, anything else gives gray. Otherwise the shared ImageLoader fetches the URL
		// with the application-wide head display options.
		if (TextUtils.isEmpty(model.profile_image_url)) {
			if (model.gender == 1) {
				mViewHolder.iv_avatar.setImageResource(R.drawable.ic_boy);
			} else if (model.gender == 2) {
				mViewHolder.iv_avatar.setImageResource(R.drawable.ic_girl);
			} else {
				mViewHolder.iv_avatar.setImageResource(R.drawable.ic_gray);
			}
		} else {
			ImageLoader.getInstance().displayImage(model.profile_image_url, mViewHolder.iv_avatar, EDUApplication.options_GGHead, null);
		}
		// Every branch sets visibility explicitly because a recycled row may still carry the
		// previous row's visible or hidden state.
		if (model.gender == 1) {
			mViewHolder.iv_gender.setVisibility(View.VISIBLE);
			mViewHolder.iv_gender.setImageResource(R.drawable.boy);
		} else if (model.gender == 2) {
			mViewHolder.iv_gender.setVisibility(View.VISIBLE);
			mViewHolder.iv_gender.setImageResource(R.drawable.girl);
		} else {
			mViewHolder.iv_gender.setVisibility(View.GONE);
		}

		String user_id = PrefAppStore.getUserId(mContext);
		// The button stays hidden unless both ids are non-empty and equal, so a logged-out user
		// never sees it.
		if(TextUtils.isEmpty(user_id) || TextUtils.isEmpty(model.user_id) || !user_id.equals(model.user_id)) {
			mViewHolder.btn_edit_evaluate.setVisibility(View.GONE);
		} else {
			mViewHolder.btn_edit_evaluate.setVisibility(View.VISIBLE);
			// A fresh listener is set on each bind, so the captured final model is always the row
			// currently displayed rather than the one the recycled view first showed.
			mViewHolder.btn_edit_evaluate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()){
                        case R.id.btn_edit_evaluate:
                            Intent intent = new Intent(mContext, ExerciseEvaluateModifyActivity.class);
                            intent.putExtra("exercises_id",exercises_id);
                            intent.putExtra("type",model.type);
                            intent.putExtra("comment",model.comment);
                            mContext.startActivity(intent);
                            break;
                    }


                }
            });
		}
		return convertView;
	}

	/**
	 * Holds the child views found once at inflation and stored as the row's tag, so recycled rows
	 * skip findViewById.
	 */
	class ViewHolder {
		TextView tv_username, tv_evaluate, tv_time, btn_edit_evaluate;
		ImageView iv_avatar, iv_gender;
	}
}
