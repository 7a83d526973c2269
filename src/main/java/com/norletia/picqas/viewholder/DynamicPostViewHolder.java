/*
 * Holds the views of one post card: the outer layout, an image row, a single-image view, praise
 * and add-friend controls, a comment icon and count, two friend hints, an extra layout, a vote
 * count and comment text. imageList starts empty and is the only field initialised here; every
 * other view is null until assigned.
 */
package com.norletia.picqas.viewholder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 贴文（图片，图片集，文字）
 *
 */
public class DynamicPostViewHolder{
    public RelativeLayout post_whole;
    public LinearLayout llPostImages;
    public ImageView onlyOneImage;
    public LinearLayout add_praise_layout;
    public ImageView add_friend_logo;

    public ImageView comment_logo;
    public TextView comment_amount;

    public TextView friend_hint;
    public TextView friend_hint_followed;

    public RelativeLayout post_other_layout;//有效数据之外的layout,比如左上角箭头
    public TextView upvote_amount;

    public TextView comment;

    //图片集，图片
    public ArrayList<ImageView> imageList = new ArrayList<>();
}
