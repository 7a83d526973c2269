/*
 * Holds the views of one special recommendation card: container, poster, love label and count, a
 * NoScrollGirdView of related teacher exercises, love, share and comment areas, description,
 * comment and share counts, a gap view and a history hint layout.
 */
package com.norletia.picqas.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.widget.NoScrollGirdView;

public class LearnCircleRecommendViewHolder {
    public RelativeLayout recommendSpecial;
    public ImageView specialPoster;
    public ImageView specialLoveLabel;
    public TextView specialLoveCount;
    public NoScrollGirdView specialRelatedTeacherExercise;
    public LinearLayout specialLove;
    public LinearLayout specialShare;
    public LinearLayout specialComment;
    public TextView specialDescription;
    public TextView specialCommentCount;
    public TextView specialShareCount;
    public View gap;
    public RelativeLayout historySpecialHint;
}
