/*
 * Holds the views of a student card: outer and body layouts, photo and gender icons, name,
 * school_grade, support and friend counts, an add-friend icon, invide_time, a friend hint with an
 * is_friend icon, and an extra layout. It has no logic, and each field is null until assigned.
 */
package com.norletia.picqas.viewholder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 其他学生，上升，经验，想学
 *
 */
public class DynamicStudentViewHolder{
        public RelativeLayout student_whole;//整个的大view 用于添加背景效果
        public RelativeLayout body_layout;

        public ImageView photo;
        public ImageView gender;

        public TextView name;
        public TextView school_grade;

        public TextView support_amount;
        public TextView friend_amount;

        public ImageView add_friend_logo;

        public TextView invide_time;

        public TextView friend_hint;
        public ImageView is_friend;

        public RelativeLayout student_other_layout;
}
