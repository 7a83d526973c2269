/*
 * Holds the views of a teacher card: outer and body layouts, photo, gender and star icons, name,
 * school_grade, work_years, an upvote count, a friend hint, invide_time, an add-friend icon, a
 * comment count with its icon, and an extra layout. Each field is null until assigned.
 */
package com.norletia.picqas.viewholder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DynamicTeacherViewHolder{
        public RelativeLayout teacher_whole;
        public RelativeLayout teacher_body_layout;

        public ImageView photo;
        public ImageView gender;

        public ImageView teacher_star;
        public TextView name;
        public TextView school_grade;

        public TextView work_years;
        public TextView upvote_amount;

        public TextView friend_hint;

        public TextView invide_time;

        public ImageView add_friend_logo;
        public TextView comment_amount;
        public ImageView comment_logo;

        public RelativeLayout teacher_other_layout;
}
