/*
 * Plain holder of view references for one exercise-book entry: the whole container, name, price,
 * and a count with icon for each of excellent, moderate and negative answers, plus a money icon, a
 * no-comment label and a status icon. It has no logic, and every field is null until assigned.
 */
package com.norletia.picqas.viewholder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 教辅 (类似商品)
 *
 */
public class DynamicAudioSetViewHolder{
        public RelativeLayout audio_set_whole;
        public TextView exercise_name;
        public TextView price;

        public TextView excellent_amount;//优秀答案次数
        public ImageView excellent_logo;

        public TextView moderate_amount;//中等答案次数
        public ImageView moderate_logo;

        public TextView negative_amount;//差等答案次数
        public ImageView negative_logo;

        public ImageView money_logo;
        public TextView withoutComment;
        public ImageView exerciseBookStatusIv;//教辅状态 免费，购买，试读

}
