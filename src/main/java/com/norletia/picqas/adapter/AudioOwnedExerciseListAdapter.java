/*
 * Binds a list of exercise entries to rows of an Android list, where entries with media_type 1 or
 * 2 open a section with a teacher header (name, avatar and an explanation label) and the entries
 * after them render as plain rows. setAudioExerciseData copies the incoming list and marks the row
 * just before each header row, so that getView can hide that row's bottom divider. getView reuses
 * recycled rows through a ViewHolder, caches a joined grade string on each item, and wires click
 * handlers that open a teacher page or an exercise detail screen.
 */
package com.norletia.picqas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.ExerciseBookDetailActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.SpotQuestionDetailActivity;
import com.norletia.picqas.activity.TeacherDetailNewActivity;
import com.norletia.picqas.model.AudioExerciseModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AudioOwnedExerciseListAdapter extends BaseAdapter {

    /**
     * Owned by the adapter and refilled only by setAudioExerciseData; getView also writes back
     * into these items (isLastItem here, fomatted_grade when first shown).
     */
    private ArrayList<AudioExerciseModel.AudioExercise> arrayList;
    Context mContext;
    private LayoutInflater inflater = null;

    /**
     * Holds the child views of one inflated row; it is stored as the row's tag, so findViewById
     * runs only once per inflated row.
     */
    class ViewHolder {
        LinearLayout auidoTitleLayout;
        View topLine;
        RelativeLayout layoutExerciseSet;
        View midLine;
        TextView tvTeacherName;
        TextView tvAudioOrBoard;
        ImageView ivTeacherAvatar;
        TextView tvExerciseName;
        TextView tvEvaluation;
        View bottomLine;
    }

    public AudioOwnedExerciseListAdapter(Context mContext) {
        super();
        inflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        arrayList = new ArrayList<AudioExerciseModel.AudioExercise>();
    }

    /**
     * The list is copied into the adapter's own list, and data must not be null because addAll
     * throws on null; for media types [0, 1, 0, 2] only items 0 and 2 end up with isLastItem true.
     */
    public void setAudioExerciseData(ArrayList<AudioExerciseModel.AudioExercise> data) {
        arrayList.clear();
        arrayList.addAll(data);

        for (int i = 0; i < arrayList.size(); i++) {
            AudioExerciseModel.AudioExercise item = arrayList.get(i);
            // The flag is reset before any later item can set it, so a true value written by item
            // i+1 is never cleared afterwards.
            item.isLastItem = false;
            if (item.media_type == 1 || item.media_type == 2) {
                if (i >= 1) {
                    arrayList.get(i - 1).isLastItem = true;
                }
            }
        }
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated only when the list has no recycled view; every branch below sets
        // visibility explicitly because a recycled row keeps whatever state its previous item
        // left.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.audio_exercise_item, null);

            holder = new ViewHolder();
            holder.auidoTitleLayout = (LinearLayout) convertView.findViewById(R.id.layout_audio_title);
            holder.topLine = convertView.findViewById(R.id.view_top_line_audio_owned);
            holder.layoutExerciseSet = (RelativeLayout) convertView.findViewById(R.id.layout_exercise_set_item);
            holder.midLine = convertView.findViewById(R.id.line_mid_audio_exercise);
            holder.tvTeacherName = (TextView) convertView.findViewById(R.id.tv_teacher_name);
            holder.tvAudioOrBoard = (TextView) convertView.findViewById(R.id.tv_audio_or_board);
            holder.ivTeacherAvatar = (ImageView) convertView.findViewById(R.id.iv_exercise_set_teacher_avater);
            holder.tvExerciseName = (TextView) convertView.findViewById(R.id.tv_exercise_set_title);
            holder.tvEvaluation = (TextView) convertView.findViewById(R.id.tv_exercise_evaluate);
            holder.bottomLine = convertView.findViewById(R.id.line_bottom_audio_exercise);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        final AudioExerciseModel.AudioExercise item = arrayList.get(position);
        // Types 1 and 2 are header rows, 1 showing the audio label and 2 the board label; any
        // other type hides the header layout and the avatar.
        if (item.media_type == 1 || item.media_type == 2) {
            //显示
            holder.auidoTitleLayout.setVisibility(View.VISIBLE);
            // The nickname wins over teacherName; either one gets the 老师 suffix unless it already
            // ends with it, so "X" becomes "X老师", while a name that already ends in the suffix is
            // shown unchanged.
            if (!TextUtils.isEmpty(item.teacherNickname)) {
                String teacherName=item.teacherNickname;
                if(!teacherName.endsWith("老师")){
                    teacherName+="老师";
                }
                holder.tvTeacherName.setText(teacherName);
            } else if(!TextUtils.isEmpty(item.teacherName)) {
                String teacherName=item.teacherName;
                if(!teacherName.endsWith("老师")){
                    teacherName+="老师";
                }
                holder.tvTeacherName.setText(teacherName);
            } else {
                holder.tvTeacherName.setText("");
            }
            if (item.media_type == 1) {
                holder.tvAudioOrBoard.setText("音频讲解");
            } else {
                holder.tvAudioOrBoard.setText("白板讲解");
            }

            holder.ivTeacherAvatar.setVisibility(View.VISIBLE);
            // The first row has no row above it to separate from, so its top line stays invisible
            // but still takes up space.
            if (position == 0) {
                holder.topLine.setVisibility(View.INVISIBLE);
            } else {
                holder.topLine.setVisibility(View.VISIBLE);
            }
            holder.midLine.setVisibility(View.VISIBLE);
        } else {
            //隐藏老师头像
            holder.topLine.setVisibility(View.INVISIBLE);
            // INVISIBLE keeps the lines' space, so plain rows stay aligned with header rows, while
            // GONE removes the title layout and avatar entirely.
            holder.midLine.setVisibility(View.INVISIBLE);
            holder.auidoTitleLayout.setVisibility(View.GONE);
            holder.ivTeacherAvatar.setVisibility(View.GONE);
        }

        // A row followed by a header hides its bottom line, because the header row draws its own
        // top line; the final row always keeps its bottom line even when flagged.
        if (item.isLastItem && position != (getCount() - 1)) {
            holder.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        // The joined grade string is built once and stored on the item, so later binds of the same
        // item skip this loop; grades ["G1","G2"] give "G1, G2".
        if (TextUtils.isEmpty(item.fomatted_grade) && item.grades != null) {
            StringBuilder builder = new StringBuilder();
            for (String temp : item.grades) {
                builder.append(temp).append(", ");
            }
            // Removing the trailing ", " needs more than two characters; an empty grades list, or
            // a single empty grade (builder ", "), leaves fomatted_grade empty and the name is
            // shown without brackets.
            if (builder.length() > 2) {
                item.fomatted_grade = builder.substring(0, builder.length() - 2);
            }
        }

        if (TextUtils.isEmpty(item.fomatted_grade)) {
            holder.tvExerciseName.setText(item.name);
        } else {
            holder.tvExerciseName.setText(item.name + "(" + item.fomatted_grade + ")");
        }

        // A zero count clears the text instead of showing a zero, which matters on recycled rows.
        if (item.comment_count != 0) {
            holder.tvEvaluation.setText(item.comment_count + "个学生评价");
        } else {
            holder.tvEvaluation.setText("");
        }

        // The image load is requested on every row, including ones whose avatar view is GONE.
        String exerciseUrl = item.teacherAvatarUrl;
        ImageLoader.getInstance().displayImage(exerciseUrl, holder.ivTeacherAvatar, EDUApplication.options_Teacher, null);

        // New listeners are built on each bind so they capture this position's item; listeners
        // left over from a recycled row's earlier item are replaced.
        View.OnClickListener gotoTeacherClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TeacherDetailNewActivity.class);
                intent.putExtra("teacher_id", item.teacherId);
                mContext.startActivity(intent);
            }
        };
        holder.ivTeacherAvatar.setOnClickListener(gotoTeacherClickListener);
        holder.tvTeacherName.setOnClickListener(gotoTeacherClickListener);

        // mContext is cast to Activity on click, so the adapter must be built with an Activity
        // context; type 2 opens the spot question detail, and every other type opens the exercise
        // book detail.
        holder.layoutExerciseSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.type == 2) {
                    //启动微课
                    SpotQuestionDetailActivity.openSpotQuestionDetailActivity((Activity)mContext, item.setId, false);
                } else {
                    //启动练习册
                    ExerciseBookDetailActivity.openExerciseBookDetailActivity((Activity)mContext, item.setId, false);
                }
            }
        });

        return convertView;
    }
}
