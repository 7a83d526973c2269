/*
 * Binds the user's subject books to rows showing name, question count and evaluation text, and
 * opens the matching detail screen when a row is clicked. The row count comes from
 * friendExerciseList, while row content comes from mDataList, so both lists must be set with at
 * least matching sizes before the list is shown. Each bind copies the item's id and type into the
 * row's ViewHolder, and onItemClick later reads them from the clicked view's tag instead of
 * looking up the data list.
 */
package com.norletia.picqas.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletia.picqas.ExerciseBookDetailActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.SpotQuestionDetailActivity;
import com.norletia.picqas.model.ExerciseItem;
import com.norletia.picqas.model.MySubjectBookModel;

import java.util.ArrayList;

/**
 * Acts as its own item-click listener; it must be passed to the ListView's setOnItemClickListener
 * for clicks to reach onItemClick.
 */
public class FriendExerciseListNewAdapter extends BaseAdapter   implements  AdapterView.OnItemClickListener {
	
	
	private LayoutInflater inflater=null;
	private Context mContext;
	private ArrayList<ExerciseItem> friendExerciseList;
	private ArrayList<MySubjectBookModel.MySubjectBookItemModel> mDataList;

	
	public FriendExerciseListNewAdapter(Context context){
		super();
		inflater = LayoutInflater.from(context);
		this.mContext = context;	
		
	}
	

	public void setFriendExerciseList(
			ArrayList<ExerciseItem> friendExerciseList) {
		this.friendExerciseList = friendExerciseList;		
	}


	public void setData(ArrayList<MySubjectBookModel.MySubjectBookItemModel> dataList) {
		this.mDataList = dataList;
	}
	
	public ArrayList<MySubjectBookModel.MySubjectBookItemModel> getData() {
		return mDataList;
	}


	@Override
	public int getCount() {
		
	    int count = 0;
		if(friendExerciseList != null){
			count = friendExerciseList.size();
		}

		return count;
	}

	
	
	   /**
	    * Rewrites the evaluation of every entry whose id matches. Types 1, 2 and 3 set the rating
	    * and a prefixed comment; for example, type 1 with "nice" gives "已好评:nice". Any other type
	    * leaves the entry unchanged but still refreshes. mDataList must be set, and matched
	    * entries must have a non-null studentComment.
	    */
	   public void updateHasEvaluateData(String subjectBookId,int type ,String content){
		   for(int i=0;i<mDataList.size();i++){
			   
			   if(subjectBookId.equals(mDataList.get(i).id)){
				   
				   switch(type){
				   	case 1:
				   		mDataList.get(i).studentComment.type = 1;
				   		mDataList.get(i).studentComment.comment = "已好评:"+content;
				   		break;
				   	case 2:
				   		mDataList.get(i).studentComment.type = 2;
				   		mDataList.get(i).studentComment.comment = "已中评:"+content;
				   		break;
				   	case 3:
				   		mDataList.get(i).studentComment.type = 3;
				   		mDataList.get(i).studentComment.comment = "已差评:"+content;
				   		break;
				   }
					notifyDataSetChanged();

			   }
		   }
	   }

	@Override
	public Object getItem(int position) {
		// Returns the ExerciseItem from friendExerciseList, not the mDataList entry that the row
		// displays.
		return friendExerciseList == null? null:friendExerciseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if(convertView==null){
			convertView = inflater.inflate(R.layout.my_subject_book_item, null);
			holder=new ViewHolder();
			
			//习题集布局初始化
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_lable);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.tv_evaluate = (TextView) convertView.findViewById(R.id.tv_evaluate);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		MySubjectBookModel.MySubjectBookItemModel item = mDataList.get(position);
		holder.tv_title.setText(item.name);
		holder.tv_count.setText(item.countAudio+"道题");
		
		holder.count = item.countAudio;
		holder.subjectBookId = item.id;
		holder.type = item.type;
		holder.teacherId = item.teacherId;
		holder.description = item.description;
		// The switch only sets holder.evaluate; the visible text is the comment string itself. A
		// type outside 0–3 leaves evaluate as it was from the row this view showed last.
		if(item.studentComment!=null){
			
			switch(item.studentComment.type){
			case 0:
				holder.evaluate = "未评价";
				break;
			case 1:
				holder.evaluate = "已好评";
				break;
			case 2:
				holder.evaluate = "已中评";
				break;
			case 3:
				holder.evaluate = "已差评";
				break;
			}
			
			holder.tv_evaluate.setText(item.studentComment.comment);
		}else{
		
			holder.evaluate = "未评价";
			holder.tv_evaluate.setText("未评价");
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Depends on the tag set in getView. Type 2 opens the spot-question screen, and any other
		// type opens the exercise-book screen.
		ViewHolder holder = (ViewHolder) view.getTag();
		if(holder.type ==2)
		  SpotQuestionDetailActivity
		  .openSpotQuestionDetailActivity((Activity)mContext, holder.subjectBookId, false);		
		else 
			ExerciseBookDetailActivity
		    .openExerciseBookDetailActivity((Activity) mContext, holder.subjectBookId, false); 	
			
		
	}
	
	class ViewHolder {
		
		TextView tv_title;
		TextView tv_count;
		TextView tv_evaluate;
		
		/**
		 * These fields are copied from the item on each bind, so onItemClick can act on the
		 * clicked row without an index lookup.
		 */
		int    count;
		String subjectBookId;
		int type;
		String teacherId;
		String evaluate;
		String description;
	}

}
