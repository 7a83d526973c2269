/*
 * Shows a numbered list of exercises. Each row has a 1-based index, the item's latex text, and a
 * "good" icon whenever its goodTag is set. setSubjectBookData installs the list without
 * refreshing. updateGoodTag flags the first entry whose audioId matches, ignoring case, and
 * refreshes only when a match is found.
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

import com.norletia.picqas.R;
import com.norletia.picqas.model.ExercisesListMsg;

import java.util.ArrayList;

public class ExercisesListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
    Context mContext;
	/**
	 * Must be set before the adapter is attached, because getCount and getItem dereference it
	 * without a null check.
	 */
	private ArrayList<ExercisesListMsg> arrayList;

	public ExercisesListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.mContext = context;
	}


    /**
     * Keeps the caller's list reference and does not call notifyDataSetChanged, so the caller must
     * refresh after replacing the data.
     */
    public void setSubjectBookData(ArrayList<ExercisesListMsg> arrayList){
        this.arrayList = arrayList;
    }

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    /**
     * A null list or an empty id does nothing. The loop stops at the first match, so duplicate
     * audioIds leave later entries unflagged. For example, "AB12" matches an entry holding "ab12".
     * With no match there is no refresh.
     */
    public void updateGoodTag(String audioId) {
        if (arrayList != null && !TextUtils.isEmpty(audioId)) {
            for (ExercisesListMsg msg : arrayList) {
                if (audioId.equalsIgnoreCase(msg.audioId)) {
                    msg.goodTag = true;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.exercises_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			mViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            mViewHolder.Iv_evaluate_good = (ImageView) convertView.findViewById(R.id.evaluate_good);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		ExercisesListMsg  detail =arrayList.get(position);
			// The number comes from the row position, not the data, so position 0 shows "1".
			mViewHolder.tvNum.setText(""+(position+1));
			mViewHolder.tvTitle.setText(detail.latex);
        // Both branches set visibility because a recycled row may still show the previous item's
        // icon; INVISIBLE keeps the icon's space in the layout.
        if (detail.goodTag) {
            mViewHolder.Iv_evaluate_good.setVisibility(View.VISIBLE);
        }else{
            mViewHolder.Iv_evaluate_good.setVisibility(View.INVISIBLE);
        }

		return convertView;
	}

	class ViewHolder {
		TextView tvNum,tvTitle;
        ImageView Iv_evaluate_good;
	}
}
