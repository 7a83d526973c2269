/*
 * Binds cursor rows of hot lessons into hot_lesson_item views, showing the photo, name, teacher,
 * suitable people, date range and reservation counts. The photo opens a full-screen image view,
 * and the reserve button asks to call the reservation number. Tapping the row copies every read
 * column into a HotLessonDbModel and opens LessonDetailActivity with it. getView uses the parent's
 * mDataValid, mCursor and mContext fields directly.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.LessonDetailActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.ShowImageActivity;
import com.norletia.picqas.model.HotLessonDbModel;
import com.norletia.picqas.util.DateFormat;
import com.norletia.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 热门课程列表适配器
 * */
public class HotLessonListAdapter extends SimpleCursorAdapter{

    private LayoutInflater mInflater ;

    public HotLessonListAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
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
        // The holder exists only on views made by newView.
        ViewHolder holder = (ViewHolder) view.getTag();
        // Values are read into finals now because the click listeners run later, when the shared
        // cursor may sit on a different row.
        final String hotLessonId = cursor.getString(cursor.getColumnIndex("hotLessonId"));
        final String lessonPhoto = cursor.getString(cursor.getColumnIndex("lessonPhoto"));
        final String lessonName = cursor.getString(cursor.getColumnIndex("lessonName"));
        final String lessonDesc = cursor.getString(cursor.getColumnIndex("hotLessonDesc"));
        final String teacherName = cursor.getString(cursor.getColumnIndex("teacherName"));
        final String teacherDesc = cursor.getString(cursor.getColumnIndex("teacherDesc"));
        final String suitablePeople = cursor.getString(cursor.getColumnIndex("suitablePeople"));
        final long startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
        final long endTime = cursor.getLong(cursor.getColumnIndex("endTime"));
        final long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        final long updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
        final int status = cursor.getInt(cursor.getColumnIndex("status"));
        final String reserveNum = cursor.getString(cursor.getColumnIndex("reserveNum"));
        final String reserveTelNum = cursor.getString(cursor.getColumnIndex("reserveTelNum"));
        final String limit = cursor.getString(cursor.getColumnIndex("personLimit"));
        final int hasReserved = cursor.getInt(cursor.getColumnIndex("hasReserved"));

        ImageLoader.getInstance().displayImage(lessonPhoto, holder.photoIv, EDUApplication.options_Video, null);

        // Listeners are set on every bind because recycled views would otherwise act on an earlier
        // row's values.
        holder.photoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPic(lessonPhoto);
            }
        });

        // Only 0 counts as not reserved; any other value shows "已报名". The button's click action is
        // the same either way.
        if (hasReserved == 0){
            holder.reserveBtn.setText("立即报名");
        }else {
            holder.reserveBtn.setText("已报名");
        }

        holder.reserveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.confirmCallPhone(mContext, reserveTelNum);
            }
        });
        holder.lessonNameTv.setText(lessonName);
        holder.teacherNameTv.setText(teacherName);
        holder.gradeSubjectTv.setText(suitablePeople);
        // Joins the two formatted dates with "--".
        holder.timeRangeTv.setText(DateFormat.formatMonthDayCn(startTime) + "--" + DateFormat.formatMonthDayCn(endTime));
        holder.reserveNumTv.setText(reserveNum);
        // The count sits in its own view just before this label, so 12 and 30 read as "12" then
        // "人已预约/30人".
        holder.limmitTv.setText("人已预约/" + limit + "人");

        // The model is passed as an intent extra, so HotLessonDbModel must be Serializable or
        // Parcelable.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotLessonDbModel hotLessonDbModel = new HotLessonDbModel();
                hotLessonDbModel.createTime = createTime;
                hotLessonDbModel.updateTime = updateTime;
                hotLessonDbModel.startTime = startTime;
                hotLessonDbModel.endTime = endTime;
                hotLessonDbModel.hotLessonId = hotLessonId;
                hotLessonDbModel.lessonDesc = lessonDesc;
                hotLessonDbModel.lessonName = lessonName;
                hotLessonDbModel.lessonPhoto = lessonPhoto;
                hotLessonDbModel.teacherName = teacherName;
                hotLessonDbModel.teacherDesc = teacherDesc;
                hotLessonDbModel.hasReserved = hasReserved;
                hotLessonDbModel.suitablePeople = suitablePeople;
                hotLessonDbModel.reserveNum = reserveNum;
                hotLessonDbModel.reserveTelNum = reserveTelNum;
                hotLessonDbModel.limit = limit;
                hotLessonDbModel.status = status;

                doReadHotLessonDetail(hotLessonDbModel);
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates with a null parent and caches the child views in the holder tag that bindView
        // reads.
        View view = mInflater.inflate(R.layout.hot_lesson_item, null);
        ViewHolder holder = new ViewHolder();
        holder.photoIv = (ImageView) view.findViewById(R.id.iv_hot_lesson_photo);
        holder.lessonNameTv = (TextView) view.findViewById(R.id.tv_hot_lesson_name);
        holder.teacherNameTv = (TextView) view.findViewById(R.id.tv_hot_lesson_teacher_name);
        holder.gradeSubjectTv = (TextView) view.findViewById(R.id.tv_hot_lesson_grade_subject);
        holder.timeRangeTv = (TextView) view.findViewById(R.id.tv_hot_lesson_time_range);
        holder.limmitTv = (TextView) view.findViewById(R.id.tv_hot_lesson_people_limit);
        holder.reserveNumTv = (TextView) view.findViewById(R.id.tv_hot_lesson_reserve_num);
        holder.reserveBtn = (Button) view.findViewById(R.id.btn_hot_lesson_reserve);

        view.setTag(holder);
        return view;
    }

    /**
     * 放大展示图片
     *
     * @param url
     */
    private void viewPic(String url) {
        // The "bitmap_url" and "zhaopian" keys must match what ShowImageActivity reads; "zhaopian"
        // is always "0" here.
        Intent intent = new Intent(mContext,
                ShowImageActivity.class);
        intent.putExtra("bitmap_url", url);
        intent.putExtra("zhaopian", "0");
        mContext.startActivity(intent);
    }

    /**
     * 查看热门课程详情
     * */
    private void doReadHotLessonDetail(HotLessonDbModel hotLessonDbModel){
        // LessonDetailActivity reads the model under the "hot_lesson_model" key.
        Intent intent = new Intent(mContext, LessonDetailActivity.class);
        intent.putExtra("hot_lesson_model", hotLessonDbModel);
        mContext.startActivity(intent);
    }

    public class ViewHolder {
        public ImageView photoIv ;
        public TextView lessonNameTv ;
        public TextView teacherNameTv ;
        public TextView gradeSubjectTv ;
        public TextView timeRangeTv ;
        public TextView limmitTv ;
        public TextView reserveNumTv ;
        public Button reserveBtn ;
    }

}
