/*
 * Fills each row of a post list from a database cursor. Each row uses either a normal post layout
 * or a highlighted special post layout, chosen by the row's top_type column. getView moves the
 * cursor and stores the row position and the cursor's row count in fields. It creates a row
 * through newView when no recycled view is given, then calls bindView, which reads those fields to
 * tell whether this is the last row. newView inflates the row and caches its child views in a
 * ViewHolder tag that bindView reads back.
 */
package com.norletia.picqas.data;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.activity.AnswerEarnScoreWebViewActivity;
import com.norletia.picqas.activity.AnswerEarnScoresActivity;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.DateFormat;
import com.norletia.picqas.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Row binding depends on the type field, which decides which counters a normal post shows and
 * whether tapping a special post opens a page.
 */
public class PostListAdapter extends SimpleCursorAdapter {

    private String           TAG           = PostListAdapter.class.getName();
    private LayoutInflater   mInflater;

    private Context          mContext;
    /**
     * Position of the row getView is binding. bindView copies it to find the last row, so the
     * value is only right when bindView is reached through getView.
     */
    private int              currentPosition           = 0;
    /**
     * Cursor row count, refreshed on every getView call. With currentPosition it marks the last
     * row: a cursor of 5 rows makes position 4 the last.
     */
    private int              cursorCount;

    /**
     * Screen mode: 1 shows the answer count and score on normal posts and makes special posts
     * clickable. Any other value shows the acceptance status instead.
     */
    private int              type;

    /**
     * Calls the superclass constructor without flags and keeps the inflater and context that
     * newView and bindView use.
     */
    public PostListAdapter(int type, Context context, int layout, Cursor c, String[] from, int[] to, boolean autoRequery) {
        super(context, layout, c, from, to);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.type = type;
    }


    /**
     * This constructor does not set type, so it stays 0: normal posts show acceptance status and
     * tapping a special post does nothing.
     */
    public PostListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
    }

    /**
     * Returns the cursor held by the superclass, the same one getView moves and binds from.
     */
    public Cursor getCursor(){
        return this.mCursor;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The count is read again on each call, so a cursor that has changed size still gives the
        // right last-row test.
        cursorCount = mCursor.getCount();

        // mDataValid is kept by the superclass; binding without valid data would read rows that
        // are not there.
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // bindView reads whatever row the cursor sits on, so the cursor must be moved to this
        // position first.
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        View v;
        // A recycled row already carries the ViewHolder tag that newView set, which bindView
        // needs.
        if (convertView == null) {
            v = newView(mContext, mCursor, parent);
        } else {
            v = convertView;
        }

        // Must be stored before bindView runs, because bindView compares it with cursorCount.
        currentPosition = position;

        bindView(v, mContext, mCursor);

        return v;

    }

    /**
     * Holds the child views of one inflated row so bindView does not look them up again. Each bind
     * shows either the special or the normal part.
     */
    private class ViewHolder {
        /**
         * Prompt area shown only under a special post that is the last row; normal posts always
         * hide it.
         */
        private RelativeLayout filter_no_answer_prompt_part;



        /**
         * 特殊帖子
         */
        private LinearLayout   special_post;
        private TextView       set_top;
        private TextView       special_post_notify;
        private Button         special_post_press;

        /**
         * 普通帖子
         */
        private RelativeLayout common_post;
        private ImageView      author_poster;                                                                 // 用户头像
        private TextView       author_name;                                                                   // 用户名字
        private TextView       post_time;                                                                     // 时间
        private TextView       grade_subject;                                                                 // 年级科目
        private TextView       post_description;                                                              // 信息描述

        private TextView       post_score;                                                                    // 分数

        private ImageView      post_content_picture;                                                          // 帖子图片

        private TextView       answer_count;                                                                  // 回答人数
        private TextView       wheather_is_accept;                                                            // 是否已经采纳过
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The view must come from newView, or the tag is not a ViewHolder.
        final ViewHolder holder = (ViewHolder) view.getTag();

        // With an empty top_type, nothing below runs, and a recycled row keeps whatever it showed
        // before.
        String top_type_str = cursor.getString(cursor.getColumnIndex("top_type"));
        if (!top_type_str.isEmpty()) {

            // A value that is not a number throws NumberFormatException here.
            int top_type = Integer.parseInt(top_type_str);

            int position_tmp = currentPosition;

            // 0 is a normal post, 1 to 3 are special posts, and any other number binds nothing.
            switch (top_type) {
                case 0:

                    // 原贴

                    // 显示某些布局
                    holder.special_post.setVisibility(View.GONE);
                    // Both parts are set on every bind because a recycled row may last have shown
                    // the other kind.
                    holder.common_post.setVisibility(View.VISIBLE);

                    holder.filter_no_answer_prompt_part.setVisibility(View.GONE);

                    String author_image_url = cursor.getString(cursor.getColumnIndex("author_profile_image_url"));
                    String author_name = cursor.getString(cursor.getColumnIndex("author_login_name"));
                    String author_post_time = cursor.getString(cursor.getColumnIndex("createtime"));
                    String grade = cursor.getString(cursor.getColumnIndex("grade"));
                    String subject = cursor.getString(cursor.getColumnIndex("subject"));
                    String content = cursor.getString(cursor.getColumnIndex("content"));

                    String score = cursor.getString(cursor.getColumnIndex("score"));
                    String content_image_url = cursor.getString(cursor.getColumnIndex("image_url"));

                    String reply_user_count = cursor.getString(cursor.getColumnIndex("reply_user_count"));
                    String is_accept = cursor.getString(cursor.getColumnIndex("is_accept"));

                    final String best_reply_user_id = cursor.getString(cursor.getColumnIndex("best_reply_userid"));

                    final String postId = cursor.getString(cursor.getColumnIndex("_id"));

                    final String authorGender = cursor.getString(cursor.getColumnIndex("author_gender"));

                    // With no avatar URL, a stock image is picked by gender code: "2" and "1" get
                    // their own images, and anything else, null included, gets the gray one.
                    if (TextUtils.isEmpty(author_image_url)) {
                        if ("2".equals(authorGender)) {
                            holder.author_poster.setImageResource(R.drawable.ic_girl);
                        } else if ("1".equals(authorGender)) {
                            holder.author_poster.setImageResource(R.drawable.ic_boy);
                        } else {
                            holder.author_poster.setImageResource(R.drawable.ic_gray);
                        }

                    } else {
                        ImageLoader.getInstance().displayImage(author_image_url, holder.author_poster, EDUApplication.options_GGHead, null);
                    }
                    holder.author_name.setText(author_name);

                    // A non-empty time is parsed as a long and formatted by DateFormat; an empty
                    // one is shown as it is.
                    if (!author_post_time.isEmpty()) {
                        /**
                         * 格式化时间
                         */
                        long time = Long.parseLong(author_post_time);
                        holder.post_time.setText(DateFormat.formatDateString(time, mContext));
                    } else {
                        holder.post_time.setText(author_post_time);
                    }

                    // Grade and subject codes are turned into names through the application's
                    // lookup maps when those maps exist.
                    String grade_str = "";
                    String subject_str = "";

                    if (EDUApplication.gradeMap != null) {
                        grade_str = EDUApplication.gradeMap.get(grade);
                    }

                    if (EDUApplication.subjectMap != null) {
                        subject_str = EDUApplication.subjectMap.get(subject);
                    }


                    // Empty lookup results become empty strings before the join. A known grade
                    // with an unknown subject gives the grade name followed by one space.
                    if (StringUtils.isEmpty(grade_str)) {
                        grade_str = "";
                    }

                    if (StringUtils.isEmpty(subject_str)) {
                        subject_str = "";
                    }

                    /**
                     * 年级
                     */
                    holder.grade_subject.setText(grade_str + " " + subject_str);

                    /**
                     * 原贴内容
                     */
                    if (StringUtils.isEmpty(content)) {
                        // Visibility is set in both branches so a recycled row does not keep the
                        // old state.
                        holder.post_description.setVisibility(View.GONE);
                    } else {
                        holder.post_description.setVisibility(View.VISIBLE);
                        holder.post_description.setText(content);
                    }

                    /**
                     * 原贴图片
                     */
                    if (StringUtils.isEmpty(content_image_url)) {
                        holder.post_content_picture.setVisibility(View.GONE);
                    } else {
                        holder.post_content_picture.setVisibility(View.VISIBLE);
                        // The stored image URL is passed to the loader with a fixed suffix
                        // appended.
                        ImageLoader.getInstance().displayImage(content_image_url + "v3", holder.post_content_picture,
                                                               EDUApplication.options_roundImageNew, null);
                    }

                    /**
                     * 根据不同的界面进行显示
                     */
                    if (1 == type) {
                        // 显示回答人数和分数
                        holder.answer_count.setVisibility(View.VISIBLE);

                        holder.wheather_is_accept.setVisibility(View.GONE);

                        // The reply count is compared as text. Only "0" shows the no-answer
                        // message in colour R1; any other value is formatted into answer_count
                        // with colour g1.
                        if ("0".equals(reply_user_count)) {
                            holder.answer_count.setText(mContext.getString(R.string.no_answer));
                            holder.answer_count.setTextColor(mContext.getResources().getColor(R.color.R1));

                        } else {
                            holder.answer_count.setText(mContext.getString(R.string.answer_count, reply_user_count));
                            holder.answer_count.setTextColor(mContext.getResources().getColor(R.color.g1));
                        }
                        holder.post_score.setVisibility(View.VISIBLE);
                        holder.post_score.setText(mContext.getString(R.string.score, score));
                    } else {

                        // In this mode the score text is cleared, and the score view's visibility
                        // is left as it was.
                        holder.post_score.setText("");

                        holder.answer_count.setVisibility(View.GONE);

                        /**
                         * 显示是否已采纳
                         */
                        holder.wheather_is_accept.setVisibility(View.VISIBLE);
                        // Counts as accepted only when the column holds exactly the string "true".
                        if ("true".equals(is_accept)) {

                            // 是否是自己的回答
                            String user_id = PrefAppStore.getCurrentUserInfo(mContext).getUser_id();
                            // The best answerer is compared with the profile user id, or with the
                            // stored user id when the profile one is empty. If the profile id is
                            // empty and the stored id equals best_reply_userid, the row shows the
                            // user's own earned score.
                            if (best_reply_user_id.equals(StringUtils.isEmpty(user_id) ? PrefAppStore.getUserId(mContext) : user_id)) {
                                // 显示获得分数

                                holder.wheather_is_accept.setText(mContext.getString(R.string.my_answer_be_accept, score));
                                holder.wheather_is_accept.setTextColor(mContext.getResources().getColor(R.color.R1));

                            } else {
                                // 别人的回答当选

                                holder.wheather_is_accept.setTextColor(mContext.getResources().getColor(R.color.grade_subject_font_color));
                                holder.wheather_is_accept.setText(R.string.other_answer_be_accept);

                            }

                        } else {
                            // 未被采用
                            holder.wheather_is_accept.setTextColor(mContext.getResources().getColor(R.color.g1));
                            // Posts without an accepted answer show how many users took part.
                            holder.wheather_is_accept.setText(mContext.getString(R.string.attend_count, reply_user_count));

                        }

                    }
                    break;
                case 1:
                case 2:
                case 3:

                    // Only a special post in the last row shows the prompt: with 10 rows, position
                    // 9 shows it and positions 0 to 8 hide it.
                    if (position_tmp == cursorCount - 1) {
                        holder.filter_no_answer_prompt_part.setVisibility(View.VISIBLE);
                    } else {
                        holder.filter_no_answer_prompt_part.setVisibility(View.GONE);
                    }

                    // Each special kind gets its own fixed label. The default branch cannot run,
                    // because the outer cases allow only 1 to 3.
                    switch (top_type) {
                        case 1:
                            holder.set_top.setText("\u7f6e\u9876");
                            break;
                        case 2:
                            holder.set_top.setText("\u7cbe\u534e");
                            break;
                        case 3:
                            holder.set_top.setText("\u6d3b\u52a8");
                            break;
                        default:
                            break;
                    }

                    holder.special_post.setVisibility(View.VISIBLE);
                    holder.common_post.setVisibility(View.GONE);

                    // Special posts use the content column as their notice text and the url column
                    // as the page to open.
                    final String special_post_notify = cursor.getString(cursor.getColumnIndex("content"));
                    final String special_post_url = cursor.getString(cursor.getColumnIndex("url"));

                    holder.special_post_notify.setText(special_post_notify);

                    // A new listener is set on every bind and replaces the one a recycled row had.
                    holder.special_post.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // In mode 1 the context is cast to AnswerEarnScoresActivity, so in
                            // that mode the adapter must be built with that activity as its
                            // context.
                            if( 1 == type ) {
                                AnswerEarnScoresActivity activity = (AnswerEarnScoresActivity)mContext;
                                Intent intent = new Intent(activity,AnswerEarnScoreWebViewActivity.class);
                                // The web view activity receives the page under "url" and the
                                // notice text under "content".
                                intent.putExtra("url",special_post_url);
                                intent.putExtra("content",special_post_notify);
                                activity.startActivity(intent);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // The row is inflated without a parent; the list attaches it when getView returns it.
        final View item = mInflater.inflate(R.layout.post_item, null);

        final ViewHolder holder = new ViewHolder();

        // The tag is set here so bindView can read the holder from any row this method created.
        item.setTag(holder);

        // Each child view is looked up once here, and bindView then only reads the holder.
        holder.filter_no_answer_prompt_part = (RelativeLayout) item.findViewById(R.id.filter_no_answer_prompt_part);

        // 特殊帖子
        holder.special_post = (LinearLayout) item.findViewById(R.id.special_post);
        holder.set_top = (TextView) item.findViewById(R.id.set_top);
        holder.special_post_notify = (TextView) item.findViewById(R.id.special_post_notify);

        // 普通帖子
        holder.common_post = (RelativeLayout) item.findViewById(R.id.common_post);
        holder.author_poster = (ImageView) item.findViewById(R.id.author_poster);
        holder.author_name = (TextView) item.findViewById(R.id.author_name);
        holder.post_time = (TextView) item.findViewById(R.id.post_time);
        holder.grade_subject = (TextView) item.findViewById(R.id.grade_subject);
        holder.post_description = (TextView) item.findViewById(R.id.post_description);
        holder.post_score = (TextView) item.findViewById(R.id.post_score);
        holder.post_content_picture = (ImageView) item.findViewById(R.id.post_content_picture);
        holder.answer_count = (TextView) item.findViewById(R.id.answer_count);
        holder.wheather_is_accept = (TextView) item.findViewById(R.id.wheather_is_accept);

        return item;
    }
}
