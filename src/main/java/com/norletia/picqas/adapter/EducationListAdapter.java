/*
 * Binds rows of a cursor over problem records to list items that show a photo, time, subject,
 * audio badge and feedback text. getView moves the cursor itself and calls a four-argument
 * bindView that also receives the position. newView builds a ViewHolder and a row click handler.
 * bindView stores the row's identifying values in a Bundle tagged on nameTv, and the click handler
 * reads that Bundle to build a Problem and open the result screen. The selected flag turns on a
 * selection mode: it shows per-row check icons, writes the toggled choice through ProblemData, and
 * blocks row clicks.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletia.picqas.HomeActivity;
import com.norletia.picqas.QuestionDetailActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.anim.Rotate3dAnimation;
import com.norletia.picqas.data.ProblemData;
import com.norletia.picqas.model.ClassModel;
import com.norletia.picqas.model.Problem;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.util.TimeUtils;
import com.norletia.picqas.util.Utils;
import com.bumptech.glide.Glide;

import org.norletia.common.util.util.ALog;

/**
 * Cursor Adapter
 */
public class EducationListAdapter extends SimpleCursorAdapter {

    private LayoutInflater mInflater;
    private Context ctx;
    /**
     * Selection mode flag read by bindView and the row click handler; setSelected only stores it,
     * so rows change only after the list is redrawn by some other call.
     */
    private Boolean selected = false;

    public EducationListAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
        ctx = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public EducationListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        ctx = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    @Override
    public Object getItem(int pos) {
        return super.getItem(pos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // mDataValid, mCursor and mContext are fields of the cursor adapter base; this override
        // repeats the base checks so that the position can be passed to bindView. It throws
        // IllegalStateException if the cursor is invalid or cannot reach the position.
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position "
                    + position);
        }

        View v;
        if (convertView == null) {
            v = newView(mContext, mCursor, parent);
        } else {
            v = convertView;
        }
        // The cursor is already on this position, so every column read in bindView belongs to this
        // row.
        bindView(v, mContext, mCursor, position);

        return v;
    }

    public void bindView(View view, Context context, Cursor cursor, int pos) {
        // The holder comes from newView's setTag, so every row passed here must have been built by
        // newView.
        final ViewHolder holder = (ViewHolder) view.getTag();

        // The "status" column is shown as text in nameTv and also decides below whether the row
        // plays the flip animation (value 1).
        int id = cursor.getInt(cursor.getColumnIndex("status"));
        holder.nameTv.setText(String.valueOf(id));

        final String id1 = cursor.getString(cursor.getColumnIndex("image_uuid"));
        final String imgUrl = cursor.getString(cursor.getColumnIndex("image_url"));

        final int status_code = cursor.getInt(cursor.getColumnIndex("statusCode"));

        final long timeStamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));
        String content = cursor.getString(cursor.getColumnIndex("content"));

        int kind = cursor.getInt(cursor.getColumnIndex("kind"));

        int hasNewAudio = cursor.getInt(cursor.getColumnIndex("hasNewAudio"));

        int hasAudio = cursor.getInt(cursor.getColumnIndex("hasAudio"));

        int isPay = cursor.getInt(cursor.getColumnIndex("isPay"));

        final int isSelect = cursor.getInt(cursor.getColumnIndex("is_selected"));

        int audioType = cursor.getInt(cursor.getColumnIndex("audioType"));

        int isNew = cursor.getInt(cursor.getColumnIndex("isNew"));

        String reason = cursor.getString(cursor.getColumnIndex("reason"));

        // Carries the values the row click handler needs to build a Problem; it is replaced on
        // each bind, so a recycled row always holds its current record. "isselected" is always
        // false here.
        Bundle bundle = new Bundle();
        bundle.putString("imageId", id1);
        bundle.putInt("status", id);
        bundle.putInt("statusCode", status_code);
        bundle.putString("image_url", imgUrl);
        bundle.putLong("timestamp", timeStamp);
        bundle.putBoolean("isselected", false);
        holder.nameTv.setTag(bundle);


        // In selection mode the check icon reflects is_selected from the cursor: 1 gives the
        // selected image, and any other value gives the unselected one.
        if (selected) {
            holder.mDeleteLl.setVisibility(View.VISIBLE);
            if (isSelect == 1) {
                holder.mDeleteIv.setImageResource(R.drawable.ic_selected_yes);
            } else {
                holder.mDeleteIv.setImageResource(R.drawable.ic_selected_no);
            }
        } else {
            holder.mDeleteLl.setVisibility(View.GONE);
        }

        // A new listener is set on each bind and captures this row's isSelect. A click writes the
        // opposite value by image id: 1 becomes 0, and any other value becomes 1.
        holder.mDeleteLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = ((Bundle) holder.nameTv.getTag()).getString("imageId");
                if (isSelect == 1) {
                    ProblemData.updateIsSelected(mContext, id, 0);
                } else {
                    ProblemData.updateIsSelected(mContext, id, 1);
                }
            }
        });


        // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
        // between rows with and without audio.
        if (hasAudio == 1) {
            holder.audioStatusIv.setVisibility(View.VISIBLE);
        } else {
            holder.audioStatusIv.setVisibility(View.INVISIBLE);
        }

        // isPay picks the bought or not-bought icon, and audioType 1 and 2 give the same icon. Any
        // other audioType sets no image, so the view keeps whatever image it already had.
        if (isPay == 1) {
            if (audioType == 1) {
                holder.audioStatusIv.setImageResource(R.drawable.audio_buy);
            } else if (audioType == 2) {
                holder.audioStatusIv.setImageResource(R.drawable.audio_buy);
            }
        } else {
            if (audioType == 1) {
                holder.audioStatusIv.setImageResource(R.drawable.audio_not_buy);
            } else if (audioType == 2) {
                holder.audioStatusIv.setImageResource(R.drawable.audio_not_buy);
            }
        }
        // The feedback container and its text are toggled together; the container is looked up by
        // id on every bind rather than through the holder.
        if (!StringUtils.isEmpty(reason)) {
            view.findViewById(R.id.feedback_msg).setVisibility(View.VISIBLE);
            holder.subjectText.setVisibility(View.VISIBLE);
            holder.subjectText.setText(reason);
        } else {
            holder.subjectText.setVisibility(View.GONE);
            view.findViewById(R.id.feedback_msg).setVisibility(View.GONE);
        }

        String creatTimeDate = TimeUtils.timeStampToDateStringShort(timeStamp);
        holder.timeTv.setText(creatTimeDate);

        if (!TextUtils.isEmpty(imgUrl)) {
            // Every "orig" in the URL is replaced with "480x320s" before Glide loads it as a
            // bitmap, with default_img_ shown while it loads. An empty URL starts no load and only
            // logs.
            String imgUrl2 = imgUrl.replace("orig", "480x320s");
            Glide.with(holder.bodyIv.getContext()).load(imgUrl2).asBitmap()
                    .placeholder(R.drawable.default_img_).into(holder.bodyIv);
        } else {
            ALog.dTag("adapter", "bindView: imageUrl empty");
        }
        //根据id 获取科目名称
        ClassModel classModelById = Utils.getClassModelById(kind);
        // Fallback subject text, used when kind maps to no ClassModel or to one with an empty
        // name.
        String subjectId = "未知";
        if (classModelById == null) {
            holder.subjectTv.setText(subjectId);
        } else {
            String className = classModelById.getClassName();
            if (!TextUtils.isEmpty(className)) {
                holder.subjectTv.setText(className);
            } else {
                holder.subjectTv.setText(subjectId);
            }
        }

        // Either of the two no-answer status codes hides the subject name and shows the not-found
        // text; any other code shows the subject.
        if (status_code == Problem.Columns.STATE_CODE_NO_DATA || status_code == Problem.Columns.STATE_CODE_NO_RESULT) {
            holder.noAnswer.setVisibility(View.VISIBLE);
            holder.subjectTv.setVisibility(View.GONE);
            holder.noAnswer.setText("未找到答案");

        } else {
            holder.noAnswer.setVisibility(View.GONE);
            holder.subjectTv.setVisibility(View.VISIBLE);

        }

        // Rows with status 1 rotate from 90 to 0 degrees over 500 ms around the content view's
        // centre. The centre uses integer halves of getWidth and getHeight, which are 0 before the
        // view is laid out. The row is then passed to ProblemData.updateRead with 2.
        if (id == 1) {
            final Rotate3dAnimation rotate = new
                    Rotate3dAnimation(90.0f, 0f, holder.contentView.getWidth() / 2,
                    holder.contentView.getHeight() / 2, 0.0f, false);
            rotate.setDuration(500);
            // Keeps the rotation's end state after it finishes instead of jumping back.
            rotate.setFillAfter(true);
            rotate.setInterpolator(new AccelerateInterpolator());
            holder.contentView.startAnimation(rotate);

            ProblemData.updateRead(mContext, id1, 2);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Always inflates favorite_item1; the layout id given to the constructor is passed to the
        // base class but not used here.
        View view = mInflater.inflate(R.layout.favorite_item1, null);

        final ViewHolder holder = new ViewHolder();
        view.setTag(holder);

        holder.nameTv = (TextView) view.findViewById(R.id.name);
        holder.noAnswer = (TextView) view.findViewById(R.id.no_answer);
        holder.bodyIv = (ImageView) view.findViewById(R.id.photo);
        holder.timeTv = (TextView) view.findViewById(R.id.create_time);

        holder.subjectTv = (TextView) view.findViewById(R.id.subject_name);

        holder.audioStatusIv = (ImageView) view.findViewById(R.id.audio_status);

        holder.contentView = view.findViewById(R.id.content);

        holder.mDeleteLl = (LinearLayout) view.findViewById(R.id.delete_ll);

        holder.mDeleteIv = (ImageView) view.findViewById(R.id.delete_iv);

        View subjectText = view.findViewById(R.id.feedback_msg);
        // subjectText is the new_tip TextView inside the feedback_msg container, and bindView
        // toggles both of them.
        holder.subjectText = (TextView) subjectText.findViewById(R.id.new_tip);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In selection mode, taps on the row body are ignored, and only the check area
                // acts.
                if (selected) {
                    return;
                }
                // The holder and Bundle are read at click time, so the values come from the most
                // recent bindView of this view.
                ViewHolder holder = (ViewHolder) view.getTag();
                Bundle bundle = (Bundle) holder.nameTv.getTag();
                Problem problem = new Problem();
                problem.imgUuid = bundle.getString("imageId");
                problem.status = bundle.getInt("status");
                problem.statusCode = bundle.getInt("statusCode");
                problem.img_url = bundle.getString("image_url");
                problem.timeStamp = bundle.getLong("timestamp");

                // The result screen opens with FROM_HISTORY only when Utils.isFastDoubleClick
                // returns false.
                if (!Utils.isFastDoubleClick()) {
                    HomeActivity.startResultActivity(problem, null, QuestionDetailActivity.FROM_HISTORY);

                }
            }
        });
        return view;
    }

    public class ViewHolder {
        public TextView nameTv;
        public TextView noAnswer;
        public ImageView bodyIv;
        public TextView timeTv;
        public TextView subjectTv;
        public ImageView audioStatusIv;
        public View contentView;
        public LinearLayout mDeleteLl;
        public ImageView mDeleteIv;
        public TextView subjectText;
    }
}
