/*
 * Binds cursor rows for the user's own questions into my_ask_post_item views. getView checks that
 * the cursor is valid, moves it to the position, inflates through newView only when nothing is
 * recycled, and calls bindView. bindView always takes the common branch because its type selector
 * is fixed at 0. A row shows time, a subject icon chosen through Utils.getClassModelById, grade
 * and subject names from the application maps, question text, score, an optional picture, and an
 * answer status whose text and colour depend on is_accept and reply_user_count.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.MyAskListActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.model.ClassModel;
import com.norletia.picqas.util.DateFormat;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class MyAskListAdapter extends SimpleCursorAdapter {

    private String TAG = MyAskListAdapter.class.getName();

    private LayoutInflater mInflater;

    private Context mContext;

    /**
     * Set only by the constructor that takes a boolean, as a cast of the context, so that
     * constructor needs a MyAskListActivity as its context.
     */
    private MyAskListActivity myAskListActivity;

    private class ViewHolder {

        private RelativeLayout my_ask_common_post;
        private ImageView subject_picture;
        private TextView my_ask_post_time;
        private TextView my_ask_grade_subject;
        private TextView my_ask_post_description;
        private TextView my_ask_post_score;
        private ImageView my_ask_post_content_picture;
        private TextView my_ask_answer_count;
    }

    public MyAskListAdapter(Context context, int layout, Cursor c,
                            String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
		/* 加载布局管理器 */
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    /**
     * The autoRequery argument is not forwarded; the superclass constructor that takes no flags is
     * used.
     */
    public MyAskListAdapter(Context context, int layout, Cursor c,
                            String[] from, int[] to, boolean autoRequery) {
        super(context, layout, c, from, to);
        /* 加载布局管理器 */
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;

        this.myAskListActivity = (MyAskListActivity) context;
    }

    @Override
    public int getCount() {
        super.getCount();
        return super.getCount();
    }

    @Override
    public Cursor getCursor() {
        return mCursor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // mDataValid is false when there is no usable cursor, so the code stops before any column
        // is read.
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // Positioning the shared cursor here is what makes bindView read the columns of this row.
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        if (convertView == null) {
            convertView = newView(mContext, mCursor, parent);
        }

        bindView(convertView, mContext, mCursor);

        return convertView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        final ViewHolder holder = (ViewHolder) view.getTag();

        // top_type is a local constant 0, so the switch always runs case 0 and its default is
        // never reached.
        int top_type = 0;
        switch (top_type) {
            case 0:
                holder.my_ask_common_post.setVisibility(View.VISIBLE);
                String create_time = cursor.getString(cursor.getColumnIndex("lastmodify"));
                String mGradeKey = cursor.getString(cursor.getColumnIndex("grade"));
                String mSubjectKey = cursor.getString(cursor.getColumnIndex("subject"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String score = cursor.getString(cursor.getColumnIndex("score"));
                String post_content_picture = cursor.getString(cursor.getColumnIndex("image_url"));
                String reply_user_count = cursor.getString(cursor.getColumnIndex("reply_user_count"));
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                String is_accept = cursor.getString(cursor.getColumnIndex("is_accept"));

                //发布时间
                if (!create_time.isEmpty()) {
                    // The lastmodify value is parsed as a long, so a non-numeric value throws
                    // NumberFormatException. An empty value is shown as it is.
                    long time = Long.parseLong(create_time);
                    holder.my_ask_post_time.setText(DateFormat.formatDateString(time, mContext));
                } else {
                    holder.my_ask_post_time.setText(create_time);
                }
                String mGrade = "";
                if (EDUApplication.getInstance().gradeMap != null) {
                    mGrade = EDUApplication.getInstance().gradeMap.get(mGradeKey);
                }
                String mSubject = "";
                if (EDUApplication.getInstance().subjectMap != null) {
                    mSubject = EDUApplication.getInstance().subjectMap.get(mSubjectKey);
                }
                // An empty lookup result is set to "" before grade and subject are joined with a
                // space.
                if (StringUtils.isEmpty(mGrade)) {
                    mGrade = "";
                }
                if (StringUtils.isEmpty(mSubject)) {
                    mSubject = "";
                }
                //年级科目
                if (!StringUtils.isEmpty(mSubjectKey)) {
                    // The subject key counts from one while getClassModelById takes the key minus
                    // one, so key "3" looks up id 2. A non-numeric key throws
                    // NumberFormatException. A missing model or an icon of 0 falls back to the
                    // no-subject image.
                    ClassModel classModel = Utils.getClassModelById(Integer.parseInt(mSubjectKey) - 1);
                    if (classModel == null) {
                        holder.subject_picture.setImageResource(R.drawable.wuxueke);
                    } else {
                        int icon = classModel.getClassDrawable();
                        // An icon of 0 falls back to the no-subject image, so a recycled row
                        // never keeps the previous row's icon.
                        if (icon != 0) {
                            holder.subject_picture.setImageResource(icon);
                        } else {
                            holder.subject_picture.setImageResource(R.drawable.wuxueke);
                        }
                    }
                } else {
                    holder.subject_picture.setImageResource(R.drawable.wuxueke);
                }
                holder.my_ask_grade_subject.setText(mGrade + " " + mSubject);

                //问题内容
                if (!StringUtils.isEmpty(content)) {
                    holder.my_ask_post_description.setVisibility(View.VISIBLE);
                    holder.my_ask_post_description.setText(content);
                } else {
                    holder.my_ask_post_description.setVisibility(View.GONE);
                }

                holder.my_ask_post_score.setText(mContext.getString(R.string.score, score));

                // "v3" is appended to the picture address before loading with
                // options_roundImageNew, so "img" becomes "imgv3". An empty address hides the
                // picture view instead.
                if(!StringUtils.isEmpty(post_content_picture)){
                    holder.my_ask_post_content_picture.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(post_content_picture + "v3", holder.my_ask_post_content_picture,
                            EDUApplication.options_roundImageNew, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
                } else {
                    holder.my_ask_post_content_picture.setVisibility(View.GONE);
                }

                //根据是否解答显示答案
                String answerText;
                // An is_accept value of exactly "true" wins whatever the count. Otherwise a count
                // of exactly "0" gives the no-answer text in colour R1, and any other count is
                // formatted with my_ask_answer_count in g1. Each colour is read as a string from
                // its colour resource and passed to Color.parseColor, which throws
                // IllegalArgumentException on text it cannot parse.
                if(is_accept.equals("true")){
                    answerText = "已解答";
                    holder.my_ask_answer_count.setText(answerText);
                    holder.my_ask_answer_count.setTextColor(Color.parseColor(mContext.getString(R.color.b1)));
                } else {
                    if(reply_user_count.equals("0")){
                        answerText = "无人回答";
                        holder.my_ask_answer_count.setText(answerText);
                        holder.my_ask_answer_count.setTextColor(Color.parseColor(mContext.getString(R.color.R1)));
                    } else {
                        answerText = mContext.getString(R.string.my_ask_answer_count, reply_user_count);
                        holder.my_ask_answer_count.setText(answerText);
                        holder.my_ask_answer_count.setTextColor(Color.parseColor(mContext.getString(R.color.g1)));
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates with a null parent and stores the holder as the tag, which getView's recycled
        // rows carry back into bindView.
        View view = mInflater.inflate(R.layout.my_ask_post_item, null);
        ViewHolder holder = new ViewHolder();
        view.setTag(holder);
        holder.my_ask_common_post = (RelativeLayout) view.findViewById(R.id.my_ask_common_post);
        holder.subject_picture = (ImageView) view.findViewById(R.id.subject_picture);
        holder.my_ask_post_time = (TextView) view.findViewById(R.id.my_ask_post_time);
        holder.my_ask_grade_subject = (TextView) view.findViewById(R.id.my_ask_grade_subject);
        holder.my_ask_post_description = (TextView) view.findViewById(R.id.my_ask_post_description);
        holder.my_ask_post_score = (TextView) view.findViewById(R.id.my_ask_post_score);
        holder.my_ask_post_content_picture = (ImageView) view.findViewById(R.id.my_ask_post_content_picture);
        holder.my_ask_answer_count = (TextView) view.findViewById(R.id.my_ask_answer_count);

        return view;
    }
}
