/*
 * Binds a list of exercise-book items to rows that show the teacher's avatar, name, course, star,
 * gender, follow mark, rating counts and a price label. The constructor reads member status once
 * through Utils.isXxbMember, and getExercises reads it again; getView uses that flag to pick the
 * price text. Rows are recycled through a ViewHolder stored as the view's tag, so getView sets the
 * visibility of each view on every bind. reFresh marks one item as bought and redraws the list.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.activity.TeacherDetailNewActivity;
import com.norletia.picqas.model.BdExerciseBookModel.ExerciseBookItem;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Utils;
import com.norletia.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ExerciseBookAdapter extends BaseAdapter {
	
	private LayoutInflater inflater = null;
	
	Context mContext;
	
	/**
	 * Cached member flag. It changes only in the constructor and in getExercises, so a change in
	 * membership shows only after one of those runs and the list is redrawn.
	 */
	private boolean mIsXxbMember = false;

	private ArrayList<ExerciseBookItem> exercises;

	/**
	 * Besides returning the list, reads member status again so the next getView pass uses the
	 * current value.
	 */
	public ArrayList<ExerciseBookItem> getExercises() {
		mIsXxbMember = Utils.isXxbMember(this.mContext);
		return exercises;
	}

	public void setExercises(ArrayList<ExerciseBookItem> exercises) {
		this.exercises = exercises;
	}

    public ExerciseBookAdapter(Context context, ArrayList<ExerciseBookItem> list) {
        inflater = LayoutInflater.from(context);
        this.mContext = context;
        
        mIsXxbMember = Utils.isXxbMember(this.mContext);
        this.exercises = list;
    }
    
    /**
     * Replaces the list reference without notifying, as setExercises does. The caller must call
     * notifyDataSetChanged for the rows to update.
     */
    public void setSubjectBookData(ArrayList<ExerciseBookItem> list) {
    	exercises = list;
    }

    public ArrayList<ExerciseBookItem> getSubjectBookData () {
        return exercises;
    }

	@Override
	public int getCount() {
		// There is no null check, so a null list passed in throws here.
		return exercises.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers get the Integer position rather than the ExerciseBookItem, so use getExercises
		// to reach the data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		
		// A null convertView means there is no row to recycle. The layout is inflated and every
		// child lookup is cached in a ViewHolder tag, so later reuse skips findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.exercise_book_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_avater = (ImageView)convertView.findViewById(R.id.ic_avater);
			viewHolder.tv_teachername = (TextView)convertView.findViewById(R.id.tv_teachername);
			viewHolder.tv_coursename = (TextView)convertView.findViewById(R.id.tv_course);
			viewHolder.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
			viewHolder.tv_bad_judge = (TextView)convertView.findViewById(R.id.tv_bad_judge);
            viewHolder.tv_soso_judge = (TextView)convertView.findViewById(R.id.tv_soso_judge);
			viewHolder.tv_good_judge = (TextView)convertView.findViewById(R.id.tv_good_judge);
			viewHolder.goodLayout = (LinearLayout)convertView.findViewById(R.id.layout_good_judge);
			viewHolder.sosoLayout = (LinearLayout)convertView.findViewById(R.id.layout_soso_judge);
			viewHolder.badLayout = (LinearLayout)convertView.findViewById(R.id.layout_bad_judge);
			viewHolder.commentTv = (TextView)convertView.findViewById(R.id.tv_no_comment);
			viewHolder.imGender = (ImageView) convertView
					.findViewById(R.id.gender);
			viewHolder.iv_star = (ImageView) convertView.findViewById(R.id.teacher_star);
			viewHolder.tv_is_Concer = (TextView) convertView.findViewById(R.id.is_Concern_me);
            viewHolder.evaluate_mydivider = convertView.findViewById(R.id.evaluate_mydivider);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final ExerciseBookItem item = exercises.get(position);
		
		ImageLoader.getInstance().displayImage(item.avatarUrl,
				viewHolder.iv_avater, EDUApplication.options_Teacher, null);

		
		// The listener is set again on each bind so it captures this row's item. A user who is not
		// logged in goes to the login screen instead of the teacher page.
		viewHolder.iv_avater.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean loginflag = PrefAppStore.getUserLogin(mContext);

				if (!loginflag) {
					AppUtils.startLoginActivity(mContext);
				}else{
					Intent intent = new Intent(mContext, TeacherDetailNewActivity.class);
					intent.putExtra("teacher_id", item.teacherId);
					mContext.startActivity(intent);
				}

			}
		});
		
		viewHolder.tv_teachername.setText(item.nickname);
		viewHolder.tv_coursename.setText(item.name);
		
		// Star 0 hides the badge; any other value is mapped to a drawable by
		// Utils.getResourceFromStar.
		if(item.star==0) {
			viewHolder.iv_star.setVisibility(View.GONE);
		}else {
			int starResId = Utils.getResourceFromStar(item.star,true);
			viewHolder.iv_star.setVisibility(View.VISIBLE);
			viewHolder.iv_star.setImageResource(starResId);
		}
		int gender = item.gender;
		// Gender 1 and 2 set a matching icon and avatar background. Any other value hides the icon
		// and clears the background with resource 0, so a recycled row does not keep the previous
		// teacher's look.
		if (1 == gender) {
			viewHolder.imGender.setImageResource(R.drawable.boy);
			viewHolder.iv_avater.setBackgroundResource(R.drawable.ic_boy);
			viewHolder.imGender.setVisibility(View.VISIBLE);
		} else if (2 == gender) {
			viewHolder.imGender.setVisibility(View.VISIBLE);
			viewHolder.imGender.setImageResource(R.drawable.girl);
			viewHolder.iv_avater.setBackgroundResource(R.drawable.ic_girl);
		} else {
			viewHolder.imGender.setVisibility(View.GONE);
			viewHolder.imGender.setImageResource(R.drawable.ic_nogender);
			viewHolder.iv_avater.setBackgroundResource(0);
		}
		
		if (item.followed) {
			viewHolder.tv_is_Concer.setVisibility(View.VISIBLE);
		} else
			viewHolder.tv_is_Concer.setVisibility(View.GONE);
		
		// With no ratings at all, the placeholder text replaces the three count layouts. For
		// example, counts 0, 0, 0 show the placeholder, while 3, 0, 1 show the numbers.
		if(item.goodCounts + item.badCounts + item.midCounts == 0) {
			viewHolder.commentTv.setVisibility(View.VISIBLE);
			viewHolder.commentTv.setText(R.string.exercise_no_comment_for_now);
			viewHolder.goodLayout.setVisibility(View.GONE);
			viewHolder.sosoLayout.setVisibility(View.GONE);
			viewHolder.badLayout.setVisibility(View.GONE);
		}else {
            viewHolder.goodLayout.setVisibility(View.VISIBLE);
            viewHolder.tv_good_judge.setText(""+item.goodCounts);
            
            viewHolder.sosoLayout.setVisibility(View.VISIBLE);
            viewHolder.tv_soso_judge.setText(""+item.midCounts);
            
            viewHolder.badLayout.setVisibility(View.VISIBLE);
            viewHolder.tv_bad_judge.setText(""+item.badCounts);
            
			viewHolder.commentTv.setVisibility(View.GONE);
		}
		
		// These run after the branch above, so the middle and bad layouts end up hidden in both
		// cases. Only the good count and the divider can stay visible.
		viewHolder.sosoLayout.setVisibility(View.GONE);
		viewHolder.badLayout.setVisibility(View.GONE);
        viewHolder.evaluate_mydivider.setVisibility(View.VISIBLE);
		// Price text is chosen in this order: bought, then member, then free (isFree 1 or price
		// 0), then the paid price. For example, price 2500 is divided by 100 and formatted with
		// two decimals as 25.00.
		if(item.buyStatus) {
			viewHolder.tv_price.setText("已购买");
		}else if(mIsXxbMember){
			viewHolder.tv_price.setText("会员免费");
		}else if(item.isFree == 1 || item.price == 0) { 
			viewHolder.tv_price.setText(R.string.exercise_book_limited_free);
		}else { 
            DecimalFormat df = new DecimalFormat("#####.00");
			viewHolder.tv_price.setText("¥ "+df.format(item.price / 100));
		}
		return convertView;
	}
	
	/**
	 * Holds the child views found once per inflated row.
	 */
	class ViewHolder {
		ImageView iv_avater;
		TextView tv_teachername;
		TextView tv_coursename;
		TextView tv_price;
		TextView tv_good_judge;
		TextView tv_bad_judge;
		TextView tv_soso_judge;
		LinearLayout goodLayout;
		LinearLayout sosoLayout;
		LinearLayout badLayout;
		TextView commentTv;
		ImageView imGender;
		ImageView iv_star;
		TextView tv_is_Concer;
        View evaluate_mydivider;
	}

	/**
	 * Marks every item whose id equals exerciseSetId as bought and redraws the list once per
	 * match. A null exerciseSetId throws, because equals is called on it.
	 */
	public void reFresh(String exerciseSetId) {
		for(int i=0;i<exercises.size();i++) {
			if(exerciseSetId.equals(exercises.get(i).id)) {
				exercises.get(i).buyStatus = true;
				notifyDataSetChanged();
			}
		}
	}

}
