/*
 * Backs the list on a question page: row 0 shows the question itself, each later row shows one
 * reply, and when there are no replies row 1 shows a "no answer" prompt instead. getCount decides
 * which case applies and stores it in a flag that bindView reads, so getCount has to run before
 * getView, as ListView does. Every row comes from one layout whose three sections bindView shows
 * or hides. Binding row 0 stores the question id in post_id, and reply rows, the accept dialog and
 * the reload in onSuccess all use that stored id. Accepting an answer goes from showDialog to
 * GetGradeSubjectApi, whose success callback reloads the first page and marks the question as
 * accepted.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.ShowImageActivity;
import com.norletia.picqas.activity.SubjectDetailActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.GetGradeSubjectApi;
import com.norletia.picqas.fragment.SubjectDetailFragment;
import com.norletia.picqas.model.AnswerDetailOuterWhole;
import com.norletia.picqas.model.PostItemNew;
import com.norletia.picqas.model.ReplyItemNew;
import com.norletia.picqas.util.DateFormat;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.YesNoDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 问题详情适配器
 */
public class SubjectDetailListNewAdapter extends BaseAdapter implements BaseApi.APIListener {

    private Context mcontext;
    private LayoutInflater inflater;
    /**
     * Row most recently passed to bindView; showDialog copies it into acceptPosition.
     */
    private int currentPosition;
    /**
     * Question id, filled in only when row 0 is bound and empty before that.
     */
    private String post_id = "";
    private SubjectDetailFragment subjectDetailFragment;
    private SubjectDetailActivity subjectDetailActivity;
    /**
     * Stays -1 until an accept is confirmed in showDialog.
     */
    private int acceptPosition = -1;
    public AnswerDetailOuterWhole answerDetailOuterWhole;
    /**
     * Holds "true" or "false" as text, taken from the question in the constructor and set to
     * "true" by onSuccess; it decides whether reply rows show the honor badge or the accept
     * button.
     */
    private String isAccept = "false";
    /**
     * These three hold the images of the row being bound; bindView overwrites them on each call,
     * so they describe only the last row bound.
     */
    private String first_post_content_picture = "";
    private String author_poster = "";
    private String other_post_content_picture = "";
    /**
     * Written by getCount: true when at least one reply exists.
     */
    private boolean wheather_has_answer = false;
    /**
     * Compared with "true" and "false" as text; "true" lets reply rows on a question not yet
     * accepted offer the accept button.
     */
    public String wheatherIsAuthor = "false";

    /**
     * The context is cast to SubjectDetailActivity, so it must be one, and the data must hold at
     * least one topic, since topics.get(0) is read here.
     */
    public SubjectDetailListNewAdapter(SubjectDetailFragment subjectDetailFragment, Context c, AnswerDetailOuterWhole answerDetailOuterWhole, String wheatherIsAuthor) {
        this.subjectDetailFragment = subjectDetailFragment;
        this.answerDetailOuterWhole = answerDetailOuterWhole;
        mcontext = c;
        subjectDetailActivity = (SubjectDetailActivity) c;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        isAccept = answerDetailOuterWhole.result.topics.get(0).topic.is_accept;
        this.wheatherIsAuthor = wheatherIsAuthor;
    }

    public AnswerDetailOuterWhole getAnswerDetailOuterWhole() {
        return answerDetailOuterWhole;
    }

    /**
     * With index 0 all replies of the other response are inserted at the front in their order;
     * otherwise only those from position index on are appended. For example, index 10 and 15 new
     * replies append replies 10 to 14, and a list no longer than index adds nothing. The list
     * changes in place, so the caller has to refresh the list for the rows to change.
     */
    public void addAnswerDetailOuterWhole(AnswerDetailOuterWhole answerDetailOuterWhole, int index) {
        int length = answerDetailOuterWhole.result.replies.size();
        if (index == 0) {
            this.answerDetailOuterWhole.result.replies.addAll(index, answerDetailOuterWhole.result.replies);
        } else {
            for (int i = index; i < length; i++) {
                this.answerDetailOuterWhole.result.replies.add(answerDetailOuterWhole.result.replies.get(i));
            }
        }
    }

    @Override
    public int getCount() {
        // Example: no replies gives 2 rows, the question and the prompt; 3 replies give 4 rows,
        // the question plus one per reply.
        if(null==answerDetailOuterWhole.result.replies||0==answerDetailOuterWhole.result.replies.size()){
            wheather_has_answer = false;
            return 2;
        }else {
            wheather_has_answer = true;
            int size = answerDetailOuterWhole.result.replies.size();
            return size+1;
        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view already carries its ViewHolder; only a new row is inflated.
        if (view == null) {
            view = newView(mcontext, viewGroup);
        }
        String best_reply_userid = "";
        // The best answer's user id is read only when the question data says it was accepted;
        // otherwise an empty string is passed to bindView.
        if(answerDetailOuterWhole.result.topics.size() != 0&&
                answerDetailOuterWhole.result.topics.get(0).topic.is_accept.equals("true")){
            best_reply_userid = answerDetailOuterWhole.result.topics.get(0).topic.best_reply_userid;
        }
        bindView(best_reply_userid, i, view, mcontext);

        return view;
    }

    /**
     * Row 0 is filled from topics[0], other rows from replies[current - 1], so row 1 shows the
     * first reply. The view's tag must be the ViewHolder set by newView.
     */
    public void bindView(String best_reply_userid, final int current, View view,
                         Context context) {
        String author_name = "";
        String post_create_time = "";
        String post_description = "";
        String post_score = "";
        String post_grade = "";
        String post_subject = "";
        String author_gender = "";
        String author_id = "";

        ViewHolder viewHolder = (ViewHolder) view.getTag();

        if (current == 0) {
            PostItemNew postItem = answerDetailOuterWhole.result.topics.get(0);
            author_poster = postItem.author.profile_image_url;
            author_name = postItem.author.loginname;
            post_create_time = postItem.topic.createtime;
            post_description = postItem.topic.content;
            // Only row 0 sets post_id, which reply rows and onSuccess read later.
            post_id = postItem.topic._id;
            post_score = postItem.topic.score;
            post_grade = postItem.topic.grade;
            post_subject = postItem.topic.subject;
            author_gender = postItem.author.gender;
            first_post_content_picture = postItem.topic.image_url;
        } else if(wheather_has_answer) {
            ReplyItemNew replyItem = answerDetailOuterWhole.result.replies.get(current-1);
            author_poster = replyItem.author.profile_image_url;
            author_name = replyItem.author.loginname;
            post_create_time = replyItem.reply.createtime;
            post_description = replyItem.reply.content;
            author_id = replyItem.reply.author_id;
            author_gender = replyItem.author.gender;
            other_post_content_picture = replyItem.reply.image_url;
        }

        // The id is copied now so listeners made below keep the value from this bind.
        final String final_post_id = post_id;
        this.currentPosition = current;
        if (0 == current) {
            viewHolder.subject_detail_com_post_item.setVisibility(View.VISIBLE);
            viewHolder.subject_detail_post_reply_item.setVisibility(View.GONE);
            viewHolder.subject_detail_no_answer_prompt.setVisibility(View.GONE);
            // Without an avatar URL a placeholder is picked by gender code: "2" the girl image,
            // "1" the boy image, anything else the gray one.
            if (TextUtils.isEmpty(author_poster)) {
                if ("2".equals(author_gender)) {
                    viewHolder.subject_detail_author_poster.setImageResource(R.drawable.ic_girl);
                } else if ("1".equals(author_gender)) {
                    viewHolder.subject_detail_author_poster.setImageResource(R.drawable.ic_boy);
                } else {
                    viewHolder.subject_detail_author_poster.setImageResource(R.drawable.ic_gray);
                }
            }else {
                ImageLoader.getInstance().displayImage(author_poster, viewHolder.subject_detail_author_poster, EDUApplication.options_GGHead, null);
            }
            viewHolder.subject_detail_author_name.setText(author_name);
            viewHolder.subject_detail_post_score.setText("积分" + post_score);

            if (!StringUtils.isEmpty(post_create_time)) {
                // The time is held as a numeric string; it is parsed to a long and formatted by
                // DateFormat.
                long createTime = Long.parseLong(post_create_time);
                viewHolder.subject_detail_post_time.setText(DateFormat.formatDateString(createTime, context));
            } else {
                viewHolder.subject_detail_post_time.setText(post_create_time);
            }
            //设置年级学科，没获取到则为空
            String grade = "";
            // Grade and subject names come from app-wide maps keyed by the question's codes; a
            // missing map or key gives an empty part, so with both missing the text is a single
            // space.
            if (null != EDUApplication.gradeMap) {
                grade = EDUApplication.gradeMap.get(post_grade);
            }
            String subject = "";
            if (null != EDUApplication.subjectMap) {
                subject = EDUApplication.subjectMap.get(post_subject);
            }
            if (StringUtils.isEmpty(grade)) {
                grade = "";
            }
            if (StringUtils.isEmpty(subject)) {
                subject = "";
            }
            viewHolder.subject_detail_grade_subject.setText(grade + " " + subject);
            viewHolder.subject_detail_post_description.setText(post_description);
            //图片问题
            if (StringUtils.isEmpty(first_post_content_picture)) {
                viewHolder.subject_detail_post_content_picture.setVisibility(View.GONE);
            } else {
                // The listener reads first_post_content_picture when tapped, and taps that
                // Utils.isFastDoubleClick reports as too quick are ignored.
                viewHolder.subject_detail_post_content_picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!Utils.isFastDoubleClick()) {
                            SubjectDetailActivity a = (SubjectDetailActivity) mcontext;
                            Intent intent = new Intent(a, ShowImageActivity.class); //跳转到查看图片
                            intent.putExtra("bitmap_url", first_post_content_picture);
                            intent.putExtra("zhaopian", "0");
                            a.startActivity(intent);
                        }
                    }
                });
                viewHolder.subject_detail_post_content_picture.setVisibility(View.VISIBLE);
                // The thumbnail loads from the picture URL with "v3" appended, while the image
                // viewer gets the URL unchanged.
                ImageLoader.getInstance().displayImage(first_post_content_picture + "v3", viewHolder.subject_detail_post_content_picture, EDUApplication.options_roundImageNew, null);
            }
        } else if (!wheather_has_answer&&1 == current) {

            // Reached only for row 1 when there are no replies.
            viewHolder.subject_detail_no_answer_prompt.setVisibility(View.VISIBLE);
            viewHolder.subject_detail_com_post_item.setVisibility(View.GONE);
            viewHolder.subject_detail_post_reply_item.setVisibility(View.GONE);
            // For a viewer who is not the author the prompt text changes and notify_you is hidden;
            // for the author the layout's own text stays.
            if ("false".equals(wheatherIsAuthor)) {
                viewHolder.no_people_answer.setText("楼主正在等你回答");
                viewHolder.notify_you.setVisibility(View.GONE);
            }
        } else {
            //每一条回复
            viewHolder.subject_detail_com_post_item.setVisibility(View.GONE);
            viewHolder.subject_detail_post_reply_item.setVisibility(View.VISIBLE);
            viewHolder.subject_detail_no_answer_prompt.setVisibility(View.GONE);
            if (TextUtils.isEmpty(author_poster)) {
                // Cancels any image load still pending for this recycled ImageView, so an avatar
                // from an earlier bound reply cannot land over the placeholder set next.
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.subject_detail_reply_author_poster);
                if ("2".equals(author_gender)) {
                    viewHolder.subject_detail_reply_author_poster.setImageResource(R.drawable.ic_girl);
                } else if ("1".equals(author_gender)) {
                    viewHolder.subject_detail_reply_author_poster.setImageResource(R.drawable.ic_boy);
                } else {
                    viewHolder.subject_detail_reply_author_poster.setImageResource(R.drawable.ic_gray);
                }
            }else {
                ImageLoader.getInstance().displayImage(author_poster, viewHolder.subject_detail_reply_author_poster, EDUApplication.options_GGHead, null);

            }
            viewHolder.subject_detail_reply_author_name.setText(author_name);
            if (!post_create_time.isEmpty()) {
                long createDate = Long.parseLong(post_create_time);
                viewHolder.subject_detail_reply_post_time.setText(DateFormat.formatDateString(createDate, context));
            } else {
                viewHolder.subject_detail_reply_post_time.setText("");
            }

            // Once accepted, no reply offers the accept button, and the honor badge shows only on
            // the reply whose author id equals best_reply_userid.
            if ("true".equals(isAccept)) {//这个帖子是被采纳过的
                //如果这个回答是被采纳的，获取当前回答的id与best_reply_id比较
                if (!best_reply_userid.equals(author_id)) {
                    viewHolder.subject_detail_post_reply_is_accept.setVisibility(View.GONE);
                    viewHolder.subject_detail_post_reply_honor.setVisibility(View.GONE);
                } else {
                    viewHolder.subject_detail_post_reply_is_accept.setVisibility(View.GONE);
                    viewHolder.subject_detail_post_reply_honor.setVisibility(View.VISIBLE);
                }
            } else if ("true".equals(wheatherIsAuthor)) {//如果这个帖子不是被采纳过的，并且是作者本人
                viewHolder.subject_detail_post_reply_honor.setVisibility(View.GONE);
                viewHolder.subject_detail_post_reply_is_accept.setVisibility(View.VISIBLE);
                viewHolder.subject_detail_post_reply_is_accept.setText("等待采纳");
                ColorStateList colorStateList = mcontext.getResources().getColorStateList(R.color.selector_yellow_default_white_pressed);
                viewHolder.subject_detail_post_reply_is_accept.setTextColor(colorStateList);
                viewHolder.subject_detail_post_reply_is_accept.setBackgroundResource(R.drawable.selector_w1_default_yellow_pressed);
                final String final_author_id = author_id;
                viewHolder.subject_detail_post_reply_is_accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(final_author_id, final_post_id);
                    }
                });
            } else {
                viewHolder.subject_detail_post_reply_honor.setVisibility(View.GONE);
                viewHolder.subject_detail_post_reply_is_accept.setVisibility(View.GONE);
            }
            //图片问题
            if (!StringUtils.isEmpty(other_post_content_picture)) {
                viewHolder.subject_detail_post_reply_description.setText("[图片]" + post_description);
            } else {
                viewHolder.subject_detail_post_reply_description.setText(post_description);
            }
        }
    }


    /**
     * On confirm, unless the tap is too quick, it records the row last bound as acceptPosition and
     * sends the accept request with this adapter as listener, so the result comes back in
     * onSuccess or onFailed.
     */
    public void showDialog(final String final_author_id, final String final_post_id) {
        YesNoDialog dialog = new YesNoDialog(subjectDetailActivity, YesNoDialog.TYPE_YES_NO, "采纳此答案？", "取消", "采纳", new YesNoDialog.DialogListener() {
            @Override
            public void onConfirm() {
                if (!Utils.isFastDoubleClick()) {
                    acceptPosition = currentPosition;
                    GetGradeSubjectApi api = new GetGradeSubjectApi(subjectDetailActivity);
                    api.setAPIListener(SubjectDetailListNewAdapter.this);
                    api.acceptAnswer(final_author_id, final_post_id);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * Inflates the one item layout, which holds all three sections, without a parent, and stores a
     * ViewHolder with each looked-up child as the view's tag for bindView to reuse.
     */
    public View newView(Context context, ViewGroup parent) {
        View v = inflater.inflate(R.layout.subject_detail_item, null);
        ViewHolder viewHolder = new ViewHolder();
        v.setTag(viewHolder);
        viewHolder.subject_detail_no_answer_prompt = (RelativeLayout) v.findViewById(R.id.subject_detail_no_answer_prompt);
        viewHolder.red_boy = (ImageView) v.findViewById(R.id.red_boy);
        viewHolder.no_people_answer = (TextView) v.findViewById(R.id.no_people_answer);
        viewHolder.notify_you = (TextView) v.findViewById(R.id.notify_you);
        viewHolder.subject_detail_com_post_item = (RelativeLayout) v.findViewById(R.id.subject_detail_com_post_item);
        viewHolder.subject_detail_author_poster = (ImageView) v.findViewById(R.id.subject_detail_author_poster);
        viewHolder.subject_detail_post_score = (TextView) v.findViewById(R.id.subject_detail_post_score);
        viewHolder.subject_detail_author_name = (TextView) v.findViewById(R.id.subject_detail_author_name);
        viewHolder.subject_detail_post_time = (TextView) v.findViewById(R.id.subject_detail_post_time);
        viewHolder.subject_detail_grade_subject = (TextView) v.findViewById(R.id.subject_detail_grade_subject);
        viewHolder.subject_detail_post_description = (TextView) v.findViewById(R.id.subject_detail_post_description);
        viewHolder.subject_detail_post_content_picture = (ImageView) v.findViewById(R.id.subject_detail_post_content_picture);
        viewHolder.subject_detail_post_reply_item = (RelativeLayout) v.findViewById(R.id.subject_detail_post_reply_item);
        viewHolder.subject_detail_reply_author_poster = (ImageView) v.findViewById(R.id.subject_detail_reply_author_poster);
        viewHolder.subject_detail_reply_author_name = (TextView) v.findViewById(R.id.subject_detail_reply_author_name);
        viewHolder.subject_detail_reply_post_time = (TextView) v.findViewById(R.id.subject_detail_reply_post_time);
        viewHolder.subject_detail_post_reply_description = (TextView) v.findViewById(R.id.subject_detail_post_reply_description);
        viewHolder.subject_detail_post_reply_is_accept = (TextView) v.findViewById(R.id.subject_detail_post_reply_is_accept);
        viewHolder.subject_detail_post_reply_honor = (TextView) v.findViewById(R.id.subject_detail_post_reply_honor);
        return v;
    }

    /**
     * Caches one row's child views so recycled rows skip findViewById.
     */
    private class ViewHolder {

        private ImageView red_boy;
        private TextView no_people_answer;
        private TextView notify_you;
        private RelativeLayout subject_detail_no_answer_prompt;
        private RelativeLayout subject_detail_com_post_item;
        private ImageView subject_detail_author_poster;
        private TextView subject_detail_post_score;
        private TextView subject_detail_author_name;
        private TextView subject_detail_post_time;
        private TextView subject_detail_grade_subject;
        private TextView subject_detail_post_description;
        private ImageView subject_detail_post_content_picture;
        private RelativeLayout subject_detail_post_reply_item;
        private ImageView subject_detail_reply_author_poster;
        private TextView subject_detail_reply_author_name;
        private TextView subject_detail_reply_post_time;
        private TextView subject_detail_post_reply_description;
        private TextView subject_detail_post_reply_picture;
        private TextView subject_detail_post_reply_is_accept;
        private TextView subject_detail_post_reply_honor;

    }

    @Override
    public void onSuccess(Object obj) {
        // After an accept the first page of 10 is reloaded for this question so rows show the new
        // best answer; isAccept is set so reply rows drop the accept button on their next bind.
        subjectDetailFragment.pageIndex = 1;
        subjectDetailFragment.getSubjectDetailList(1, subjectDetailFragment.pageIndex, 10, post_id);
        isAccept = "true";
    }

    @Override
    public void onFailed(Object obj) {
    }
}
