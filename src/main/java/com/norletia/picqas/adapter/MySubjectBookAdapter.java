/*
 * Lists subject books: each row shows the name, the question count, the student's comment text or
 * 未评价, and an icon picked by type. Type 2 rows open SpotQuestionDetailActivity and other types
 * open ExerciseBookDetailActivity. Both the row content's click listener and onItemClick do this,
 * reading the id and type stored on the ViewHolder. updateHasEvaluateData edits studentComment in
 * place on matching items and refreshes. The context must be an Activity, since both open calls
 * cast it.
 */
package com.norletia.picqas.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.ExerciseBookDetailActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.SpotQuestionDetailActivity;
import com.norletia.picqas.model.MySubjectBookModel;

import java.util.ArrayList;

public class MySubjectBookAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private LayoutInflater inflater = null;
    private ArrayList<MySubjectBookModel.MySubjectBookItemModel> mDataList;
    private Context mContext;

    public MySubjectBookAdapter(Context mContext) {
        this.inflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
    }

    public void setData(ArrayList<MySubjectBookModel.MySubjectBookItemModel> data) {
        // Holds the caller's list itself, with no refresh, so the caller calls
        // notifyDataSetChanged.
        mDataList = data;
    }

    public ArrayList<MySubjectBookModel.MySubjectBookItemModel> getData() {
        return mDataList;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Needs a non-null list and subjectBookId. A matching item without a studentComment first gets
     * an empty one. Levels 1 to 3 set type and a prefixed comment. Any other level sets nothing
     * more but still refreshes. Every item with a matching id is updated.
     */
    public void updateHasEvaluateData(String subjectBookId, int level, String description) {
        for (int i = 0; i < mDataList.size(); i++) {
            if (subjectBookId.equals(mDataList.get(i).id)) {
                if (mDataList.get(i).studentComment == null) {
                    // MySubjectBookComment is an inner class, so it needs a MySubjectBookModel.
                    mDataList.get(i).studentComment = new MySubjectBookModel().new MySubjectBookComment();
                }
                switch (level) {
                    case 1:
                        mDataList.get(i).studentComment.type = 1;
                        mDataList.get(i).studentComment.comment = "已好评:" + description;
                        break;

                    case 2:
                        mDataList.get(i).studentComment.type = 2;
                        mDataList.get(i).studentComment.comment = "已中评:" + description;
                        break;
                    case 3:
                        mDataList.get(i).studentComment.type = 3;
                        mDataList.get(i).studentComment.comment = "已差评:" + description;
                        break;
                }
                // This runs inside the match, so it runs once per matching item, and not at all
                // when no id matches.
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public Object getItem(int position) {
        // Gives null only when no list is set. An index outside the list throws.
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder vh = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.my_subject_book_item, null);
            vh = new ViewHolder();
            vh.tv_title = (TextView) convertView.findViewById(R.id.tv_lable);
            vh.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            vh.tv_evaluate = (TextView) convertView.findViewById(R.id.tv_evaluate);
            vh.iconIv = (ImageView) convertView.findViewById(R.id.iv_icon);
            vh.rlItemContent = (RelativeLayout) convertView.findViewById(R.id.rl_item_content);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        MySubjectBookModel.MySubjectBookItemModel itemModel = mDataList.get(position);

        vh.tv_title.setText(itemModel.name);
        // For example, countAudio 12 shows "12道题".
        vh.tv_count.setText(itemModel.countAudio + "道题");
        vh.count = itemModel.countAudio;
        vh.subjectBookId = itemModel.id;
        vh.teacherId = itemModel.teacherId;
        vh.description = itemModel.description;
        // The label in evaluate is kept on the holder, but the text shown is the comment string
        // itself. For example, level 1 with "很好" stores "已好评:很好". A type outside 0 to 3 leaves
        // evaluate as the recycled holder last set it.
        if (itemModel.studentComment != null) {
            switch (itemModel.studentComment.type) {
                case 0:
                    vh.evaluate = "未评价";
                    break;
                case 1:
                    vh.evaluate = "已好评";
                    break;
                case 2:
                    vh.evaluate = "已中评";
                    break;
                case 3:
                    vh.evaluate = "已差评";
            }
            vh.tv_evaluate.setText(itemModel.studentComment.comment);
        } else {
            vh.evaluate = "未评价";
            vh.tv_evaluate.setText("未评价");
        }
        // Both branches set the icon, so a recycled row never keeps the icon of an earlier type.
        if (itemModel.type == 2) {
            vh.iconIv.setBackgroundResource(R.drawable.icon_smallya);
        } else {
            vh.iconIv.setBackgroundResource(R.drawable.ic_subject_label);
        }

        vh.type = itemModel.type;
        // The listener reads the holder when clicked, and the holder's fields are rewritten on
        // each bind, so a click opens whichever item the view shows at that moment.
        final ViewHolder clickHolder = vh;
        vh.rlItemContent.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (clickHolder.type == 2) {
                    SpotQuestionDetailActivity.openSpotQuestionDetailActivity((Activity) mContext, clickHolder.subjectBookId, false);
                } else {
                    ExerciseBookDetailActivity.openExerciseBookDetailActivity((Activity) mContext, clickHolder.subjectBookId, false);
                }
            }
        });

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Needs the row view to carry the ViewHolder set in getView.
        ViewHolder vh = (ViewHolder) view.getTag();
        if (vh.type == 2)
            SpotQuestionDetailActivity.openSpotQuestionDetailActivity((Activity) mContext, vh.subjectBookId, false);
        else
            ExerciseBookDetailActivity.openExerciseBookDetailActivity((Activity) mContext, vh.subjectBookId, false);
    }

    class ViewHolder {
        TextView tv_title;
        TextView tv_count;
        TextView tv_evaluate;
        String subjectBookId;
        String teacherId;
        String description;
        int count;
        String evaluate;
        int type;
        ImageView iconIv;
        RelativeLayout rlItemContent;
    }
}
