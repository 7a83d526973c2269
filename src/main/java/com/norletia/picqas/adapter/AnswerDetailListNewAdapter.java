/*
 * Backs the answer-detail list by turning a list of replies, plus one summary reply that carries
 * the post's acceptance state, into ListView rows, sometimes with one extra banner row. The
 * constructor captures the post's owner, score, grade, subject and acceptance flags. getCount
 * derives the row count and, as a side effect, sets itemCount, acceptPosition and the hint flag
 * that bindView depends on, so getCount must run before any getView. getView inflates or recycles
 * a row through newView and ViewHolder. bindView then either draws the banner or maps the row to a
 * reply through drawMainPart, which shows the list in reverse order. The owner's banner opens a
 * confirmation dialog whose confirm calls the accept API, and onSuccess or onFailed reports the
 * outcome to the hosting activity.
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
import com.norletia.picqas.R;
import com.norletia.picqas.ShowImageActivity;
import com.norletia.picqas.activity.AnswerDetailActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.GetGradeSubjectApi;
import com.norletia.picqas.model.ReplyItemNew;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.DateFormat;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.YesNoDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Acts as its own APIListener, so the accept call started from showDialog reports back to
 * onSuccess or onFailed here.
 */
public class AnswerDetailListNewAdapter extends BaseAdapter implements BaseApi.APIListener {
    private Context mContext;

    private LayoutInflater inflater;

    /**
     * Same object as mContext, cast in the constructor; through it the adapter reads the
     * activity's user_id, topic_id, tag, wheatherReachLast, answerDetailFragment and mRightBtn.
     */
    private AnswerDetailActivity answerDetailActivity;

    /**
     * Flags in this class are kept as the strings "true" or "false" and tested with "true".equals,
     * so any other value, including null, counts as false.
     */
    private String is_accept = "false";

    private String best_reply_userId;
    /**
     * Author id of the post, taken from the summary reply; rows by this author are drawn as the
     * question header or as the owner's follow-ups, and getView passes it to bindView as udid.
     */
    private String postOwwerId;

    private ReplyItemNew replyItemNew;

    private String grade;
    private String subject;
    private String post_score;

    private ArrayList<ReplyItemNew> replyItemNewList;

    /**
     * Number of replies, refreshed by every getCount call; drawMainPart and bindView index the
     * list with it, so it must match the list's current size.
     */
    public int itemCount;

    /**
     * Row count last returned by getCount: itemCount, or itemCount plus one when a banner row is
     * inserted.
     */
    private int tempItemCount = 0;

    /**
     * True when the post is accepted but has no accept_time; then no banner position can be found
     * and rows are drawn without the banner.
     */
    private String isOldData = "false";

    /**
     * Set by getCount when searchAcceptPosition found an index; tells bindView to insert the
     * acceptance banner row.
     */
    private String wheatherInsertAcceptHint = "false";

    /**
     * List index from searchAcceptPosition, or -1 when no reply precedes the accept time.
     */
    private int acceptPosition;
    public boolean wheatherReachLast = false;

    /**
     * The context must be an AnswerDetailActivity or the cast throws ClassCastException;
     * replyItemNew and its reply are read directly, so both must be non-null.
     */
    public AnswerDetailListNewAdapter(boolean wheatherReachLast, Context mContext, ArrayList<ReplyItemNew> replyItemNewList, ReplyItemNew replyItemNew) {
        super();
        this.mContext = mContext;
        this.wheatherReachLast = wheatherReachLast;
        this.replyItemNewList = replyItemNewList;
        answerDetailActivity = (AnswerDetailActivity) mContext;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        this.replyItemNew = replyItemNew;
        this.is_accept = replyItemNew.reply.is_accept;
        this.best_reply_userId = replyItemNew.reply.best_reply_userId;
        this.postOwwerId = replyItemNew.reply.author_id;
        this.post_score = replyItemNew.reply.post_score;
        this.grade = replyItemNew.reply.grade;
        this.subject = replyItemNew.reply.subject;

        // isOldData only changes for an accepted post; for any other post it keeps its initial
        // "false".
        if ("true".equals(is_accept)) {
            if (StringUtils.isEmpty(replyItemNew.reply.accept_time)) {
                isOldData = "true";
            } else {
                isOldData = "false";
            }
        }
    }


    /**
     * Appends in place to the list given to the constructor, which the adapter shares with its
     * caller; counts and banner position are recomputed on the next getCount.
     */
    public void addReplyItemNewList(ArrayList<ReplyItemNew> replyItemNewList) {
        this.replyItemNewList.addAll(replyItemNewList);
    }

    public ArrayList<ReplyItemNew> getReplyItemNewList() {
        return this.replyItemNewList;
    }

    /**
     * Worked examples: 5 replies, accepted, with accept_time matched at index 2 gives 6 rows; 5
     * replies, not accepted, gives 6 rows, the last being the waiting-for-acceptance bar; 1 reply,
     * not accepted, gives 1 row and no bar.
     */
    public int getCount() {
        itemCount = replyItemNewList.size();

        if (itemCount <= 0) {
            tempItemCount = 0;
        }
        if ("true".equals(is_accept)) {// if it has a best answer, we should show a line to prompt best answer

            if ("true".equals(isOldData)) {
                tempItemCount = itemCount;
            } else {
                // Searched again on every call, so the banner follows replies added through
                // addReplyItemNewList.
                acceptPosition = searchAcceptPosition();
                if (-1 == acceptPosition) {//not find;
                    wheatherInsertAcceptHint = "false";
                    tempItemCount = itemCount;
                } else {
                    wheatherInsertAcceptHint = "true";
                    tempItemCount = itemCount + 1;
                }
            }
        } else {
            // A single reply gets no bar row; in that case drawMainPart can show the no-answer
            // prompt in the header instead.
            if (itemCount >= 2) {
                tempItemCount = itemCount + 1;
            } else {
                tempItemCount = itemCount;
            }
        }
        return tempItemCount;
    }

    /**
     * Returns the first list index whose createtime sorts before accept_time. It is called only
     * when isOldData is false, so accept_time is non-empty here. The comparison is on strings, so
     * it matches numeric order only when both timestamps have the same number of digits; for
     * example, "1500" against "1600" is negative and that index is returned.
     */
    private int searchAcceptPosition() {
        String accept_time = replyItemNew.reply.accept_time;
        int i = 0;
        for (i = 0; i < itemCount; i++) {
            if (replyItemNewList.get(i).reply.createtime.compareTo(accept_time) < 0) {
                return i;
            }
        }
        return -1;

    }


    /**
     * Rows are not backed by item objects: getItem always returns null and getItemId always
     * returns 0, so callers needing data use getReplyItemNewList.
     */
    public Object getItem(int position) {
        return null;
    }


    public long getItemId(int position) {
        return 0;
    }


    /**
     * A recycled row keeps the visibility and listeners from its last binding, which is why every
     * drawing branch resets the visibility of each section.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(mContext, parent);
        }
        bindView(postOwwerId, position, convertView, mContext);
        return convertView;
    }

    /**
     * Row n shows list element itemCount - n - 1, so the list is displayed in reverse; with 5
     * replies, row 0 shows index 4 and row 4 shows index 0. The row uses one of three layouts: the
     * question header (post owner at row 0), the owner's follow-up, or another user's reply.
     */
    private void drawMainPart(int n, ViewHolder holder, final Context context) {
        String author_id = replyItemNewList.get(itemCount - n - 1).reply.author_id;
        String profile_image_url = replyItemNewList.get(itemCount - n - 1).author.profile_image_url;
        String user_name = replyItemNewList.get(itemCount - n - 1).author.loginname;
        String user_sex = replyItemNewList.get(itemCount - n - 1).author.gender;
        String post_time = replyItemNewList.get(itemCount - n - 1).reply.createtime;
        String post_description = replyItemNewList.get(itemCount - n - 1).reply.content;
        final String final_post_content_picture = replyItemNewList.get(itemCount - n - 1).reply.image_url;
        if (!StringUtils.isEmpty(author_id)) {
            if (author_id.equals(postOwwerId)) {//first item of the author

                // Reads the activity's wheatherReachLast, not the adapter's field of the same
                // name; the header is drawn only at row 0, which shows the last list element.
                if (answerDetailActivity.wheatherReachLast && 0 == n) {
                    holder.answer_detail_post_first_item.setVisibility(View.VISIBLE);
                    holder.answer_detail_com_post_item.setVisibility(View.GONE);
                    holder.answer_detail_post_reply_item.setVisibility(View.GONE);
                    holder.answer_detail_my_answer_be_accept_item.setVisibility(View.GONE);

                    // The no-answer prompt appears only when the question is the sole element and
                    // no answer is accepted.
                    if ((1 == itemCount) && "false".equals(is_accept)) {
                        holder.answer_detail_no_answer_prompt.setVisibility(View.VISIBLE);
                    } else {
                        holder.answer_detail_no_answer_prompt.setVisibility(View.GONE);
                    }


                    if (!post_time.isEmpty()) {
                        // createtime is parsed as a long before formatting; a non-numeric value
                        // makes Long.parseLong throw NumberFormatException.
                        long time = Long.parseLong(post_time);
                        holder.answer_detail_post_first_post_time.setText(DateFormat.formatDateString(time, mContext));
                    } else {
                        holder.answer_detail_post_first_post_time.setText("");
                    }
                    holder.answer_detail_post_first_post_desciption.setText(post_description);


                    if (!StringUtils.isEmpty(post_description)) {
                        holder.answer_detail_post_first_post_desciption.setVisibility(View.VISIBLE);
                        holder.answer_detail_post_first_post_desciption.setText(post_description);
                    } else {
                        holder.answer_detail_post_first_post_desciption.setVisibility(View.GONE);
                    }

                    String gradeName = "";
                    String subjectName = "";

                    // Grade and subject codes are looked up in application-wide maps; a missing
                    // map or an empty lookup result leaves an empty name, so the label shows only
                    // what was found.
                    if (null != EDUApplication.getInstance().gradeMap) {
                        gradeName = EDUApplication.getInstance().gradeMap.get(grade);
                    }
                    if (null != EDUApplication.getInstance().subjectMap) {
                        subjectName = EDUApplication.getInstance().subjectMap.get(subject);
                    }
                    if (StringUtils.isEmpty(gradeName)) {
                        gradeName = "";
                    }

                    if (StringUtils.isEmpty(subjectName)) {
                        subjectName = "";
                    }
                    holder.answer_detail_post_firs_grade_subject.setText(gradeName + " " + subjectName);
                    // R.string.score is a format string that is filled with post_score.
                    String temp = mContext.getString(R.string.score, post_score);
                    holder.answer_detail_post_firs_post_score.setText(temp);

                    if (StringUtils.isEmpty(final_post_content_picture)) {
                        holder.answer_detail_post_first_post_content_picture.setVisibility(View.GONE);
                    } else {
                        holder.answer_detail_post_first_post_content_picture.setVisibility(View.VISIBLE);
                        // The displayed image loads from the URL with "v3" appended, while the tap
                        // handler passes the unsuffixed URL to ShowImageActivity.
                        ImageLoader.getInstance().displayImage(final_post_content_picture + "v3", holder.answer_detail_post_first_post_content_picture, EDUApplication.options_roundImageNew, null);
                        holder.answer_detail_post_first_post_content_picture.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Taps for which Utils.isFastDoubleClick returns true are ignored,
                                // so a quick second tap starts no second viewer.
                                if (!Utils.isFastDoubleClick()) {
                                    AnswerDetailActivity activity = (AnswerDetailActivity) mContext;
                                    Intent intent = new Intent(activity, ShowImageActivity.class);
                                    intent.putExtra("bitmap_url", final_post_content_picture);
                                    intent.putExtra("zhaopian", "0");
                                    activity.startActivity(intent);
                                }
                            }
                        });
                    }
                } else {
                    // The post owner's later posts use the follow-up layout, with avatar and name,
                    // rather than the header.
                    holder.answer_detail_post_first_item.setVisibility(View.GONE);
                    holder.answer_detail_com_post_item.setVisibility(View.VISIBLE);
                    holder.answer_detail_post_reply_item.setVisibility(View.GONE);
                    holder.answer_detail_my_answer_be_accept_item.setVisibility(View.GONE);
                    holder.answer_detail_no_answer_prompt.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(profile_image_url)) {
                        // With no profile image the avatar falls back on gender: "2" picks
                        // ic_girl, "1" picks ic_boy, and anything else, including null, picks
                        // ic_gray.
                        if ("2".equals(user_sex)) {
                            holder.author_poster.setImageResource(R.drawable.ic_girl);
                        } else if ("1".equals(user_sex)) {
                            holder.author_poster.setImageResource(R.drawable.ic_boy);
                        } else {
                            holder.author_poster.setImageResource(R.drawable.ic_gray);
                        }
                    } else {
                        ImageLoader.getInstance().displayImage(profile_image_url, holder.author_poster, EDUApplication.options_GGHead, null);
                    }
                    holder.author_name.setText(user_name);

                    if (!post_time.isEmpty()) {
                        long time = Long.parseLong(post_time);
                        holder.post_time.setText(DateFormat.formatDateString(time, context));
                    } else {
                        holder.post_time.setText(post_time);
                    }

                    if (!StringUtils.isEmpty(post_description)) {
                        holder.post_description.setVisibility(View.VISIBLE);
                        holder.post_description.setText(post_description);
                    } else {
                        holder.post_description.setVisibility(View.GONE);
                    }

                    if (StringUtils.isEmpty(final_post_content_picture)) {
                        holder.post_content_picture_background.setVisibility(View.GONE);
                    } else {
                        holder.post_content_picture_background.setVisibility(View.VISIBLE);
                        // The click listener sits on the picture itself, while visibility is
                        // toggled on its background container.
                        holder.post_content_picture.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (!Utils.isFastDoubleClick()) {
                                    AnswerDetailActivity activity = (AnswerDetailActivity) mContext;
                                    Intent intent = new Intent(activity, ShowImageActivity.class);
                                    intent.putExtra("bitmap_url", final_post_content_picture);
                                    intent.putExtra("zhaopian", "0");
                                    activity.startActivity(intent);
                                }
                            }
                        });
                        ImageLoader.getInstance().displayImage(final_post_content_picture + "v3", holder.post_content_picture, EDUApplication.options_roundImageNew, null);
                    }
                }
            } else {
                // Any author other than the post owner is drawn with the reply layout.
                holder.answer_detail_post_first_item.setVisibility(View.GONE);
                holder.answer_detail_com_post_item.setVisibility(View.GONE);
                holder.answer_detail_post_reply_item.setVisibility(View.VISIBLE);
                holder.answer_detail_my_answer_be_accept_item.setVisibility(View.GONE);
                holder.answer_detail_no_answer_prompt.setVisibility(View.GONE);
                if (TextUtils.isEmpty(profile_image_url)) {
                    if ("2".equals(user_sex)) {
                        holder.reply_author_poster.setImageResource(R.drawable.ic_girl);
                    } else if ("1".equals(user_sex)) {
                        holder.reply_author_poster.setImageResource(R.drawable.ic_boy);
                    } else {
                        holder.reply_author_poster.setImageResource(R.drawable.ic_gray);
                    }
                } else {
                    ImageLoader.getInstance().displayImage(profile_image_url, holder.reply_author_poster, EDUApplication.options_GGHead, null);
                }
                holder.reply_author_name.setText(user_name);

                if (!StringUtils.isEmpty(post_time)) {
                    long time = Long.parseLong(post_time);
                    holder.reply_post_time.setText(DateFormat.formatDateString(time, context));
                } else {
                    holder.reply_post_time.setText(post_time);
                }

                if (!StringUtils.isEmpty(post_description)) {
                    holder.post_reply_description.setVisibility(View.VISIBLE);
                    holder.post_reply_description.setText(post_description);
                } else {
                    holder.post_reply_description.setVisibility(View.GONE);
                }
                if (StringUtils.isEmpty(final_post_content_picture)) {
                    holder.post_reply_content_picture_background.setVisibility(View.GONE);
                } else {
                    holder.post_reply_content_picture_background.setVisibility(View.VISIBLE);
                    holder.post_reply_content_picture.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (!Utils.isFastDoubleClick()) {
                                AnswerDetailActivity activity = (AnswerDetailActivity) mContext;
                                Intent intent = new Intent(activity, ShowImageActivity.class);
                                intent.putExtra("bitmap_url", final_post_content_picture);
                                intent.putExtra("zhaopian", "0");
                                activity.startActivity(intent);
                            }
                        }
                    });
                    ImageLoader.getInstance().displayImage(final_post_content_picture + "v3", holder.post_reply_content_picture, EDUApplication.options_roundImageNew, null);
                }
            }
        }


    }

    /**
     * Chooses between a banner row and a reply row. udid is the post owner's id passed from
     * getView. It relies on itemCount, acceptPosition and wheatherInsertAcceptHint as set by the
     * latest getCount.
     */
    public void bindView(String udid, int position, View view, final Context context) {
        ViewHolder holder = (ViewHolder) view.getTag();

        if ("true".equals(is_accept)) {// if it has a best answer, we should show a line to prompt best answer

            if ("true".equals(isOldData)) {//we should return to normal
                drawMainPart(position, holder, context);
            } else {
                Debug.e("", "position is " + position);
                if ("true".equals(wheatherInsertAcceptHint)) {
                    // Worked example: itemCount 5 and acceptPosition 2 give specialPosition 3.
                    // Rows 0 to 2 show list indices 4, 3 and 2, row 3 is the banner, and rows 4
                    // and 5 shift back by one to drawMainPart(3) and drawMainPart(4), which are
                    // indices 1 and 0. The banner therefore sits directly after the element at
                    // acceptPosition.
                    int specialPosition = itemCount - acceptPosition;
                    if (specialPosition == position) {
                        holder.answer_detail_post_first_item.setVisibility(View.GONE);
                        holder.answer_detail_my_answer_be_accept_item.setVisibility(View.VISIBLE);
                        holder.answer_detail_com_post_item.setVisibility(View.GONE);
                        holder.answer_detail_post_reply_item.setVisibility(View.GONE);
                        holder.answer_detail_no_answer_prompt.setVisibility(View.GONE);


                        // The acceptance banner takes no taps when the post is already accepted.
                        holder.answer_detail_my_answer_be_accept_item.setClickable(false);


                        // The current user id comes from the stored user info and falls back to
                        // the separately stored user id when that is empty.
                        String tempCurrentUserId = PrefAppStore.getCurrentUserInfo(mContext).getUser_id();
                        if (StringUtils.isEmpty(tempCurrentUserId)) {
                            tempCurrentUserId = PrefAppStore.getUserId(mContext);

                        }

                        if (tempCurrentUserId.equals(replyItemNew.author._id)) {
                            // The banner text turns on whether the accepted answer's user matches
                            // the activity's user_id: a match gets the message carrying the score,
                            // anyone else the generic message.
                            if (best_reply_userId.equals(answerDetailActivity.user_id)) {
                                String temp = context.getString(R.string.answer_be_accept, post_score);
                                holder.my_answer_be_accept.setText(temp);
                            } else {
                                holder.my_answer_be_accept.setText(context.getString(R.string.other_answer_be_accept));
                            }
                        } else {
                            if (best_reply_userId.equals(answerDetailActivity.user_id)) {
                                String temp = context.getString(R.string.answer_be_accept, post_score);
                                holder.my_answer_be_accept.setText(temp);
                            } else {
                                holder.my_answer_be_accept.setText(context.getString(R.string.other_answer_be_accept));
                            }
                        }

                    } else {

                        if (position < specialPosition) {
                            drawMainPart(position, holder, context);

                        } else {
                            drawMainPart(position - 1, holder, context);
                        }
                    }
                } else { //normal
                    drawMainPart(position, holder, context);
                }
            }
        } else {// return to normal condition
            // Reached only when getCount added the extra row, which requires at least two replies.
            if (itemCount == position) { //条形标志
                holder.answer_detail_post_first_item.setVisibility(View.GONE);
                holder.answer_detail_my_answer_be_accept_item.setVisibility(View.VISIBLE);
                holder.answer_detail_com_post_item.setVisibility(View.GONE);
                holder.answer_detail_post_reply_item.setVisibility(View.GONE);
                holder.answer_detail_no_answer_prompt.setVisibility(View.GONE);


                String tempCurrentUserId = PrefAppStore.getCurrentUserInfo(answerDetailActivity).getUser_id();
                if (StringUtils.isEmpty(tempCurrentUserId)) {
                    tempCurrentUserId = PrefAppStore.getUserId(answerDetailActivity);

                }

                // Only the post owner gets a clickable prompt that opens the accept dialog,
                // passing the activity's user_id and topic_id; other viewers see a waiting
                // message.
                if (udid.equals(tempCurrentUserId)) {
                    holder.my_answer_be_accept.setText(context.getString(R.string.wait_you_accept));
                    holder.my_answer_be_accept.setClickable(true);
                    holder.my_answer_be_accept.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (!Utils.isFastDoubleClick()) {
                                showDialog(answerDetailActivity.user_id, answerDetailActivity.topic_id);
                            }
                        }
                    });
                } else {
                    holder.my_answer_be_accept.setText(context.getString(R.string.wait_post_owwer_accept));
                }


            } else if (itemCount != position) { //normal

                drawMainPart(position, holder, context);

            }
        }
    }


    /**
     * Inflates the shared row layout that holds every section and caches each child view in a
     * ViewHolder stored as the view's tag, so bindView needs no findViewById calls.
     */
    public View newView(final Context mContext, ViewGroup parent) {
        View view = inflater.inflate(R.layout.answer_detail_item, null);
        ViewHolder holder = new ViewHolder();
        view.setTag(holder);
        holder.answer_detail_post_first_item = (RelativeLayout) view.findViewById(R.id.answer_detail_post_first_item);
        holder.answer_detail_post_first_post_desciption = (TextView) view.findViewById(R.id.answer_detail_post_first_post_desciption);
        holder.answer_detail_post_first_post_time = (TextView) view.findViewById(R.id.answer_detail_post_first_post_time);
        holder.answer_detail_post_first_post_content_picture = (ImageView) view.findViewById(R.id.answer_detail_post_first_post_content_picture);
        holder.answer_detail_no_answer_prompt = (RelativeLayout) view.findViewById(R.id.answer_detail_no_answer_prompt);
        holder.answer_detail_post_firs_grade_subject = (TextView) view.findViewById(R.id.answer_detail_post_first_grade_subject);
        holder.answer_detail_post_firs_post_score = (TextView) view.findViewById(R.id.answer_detail_post_first_post_score);
        holder.answer_detail_my_answer_be_accept_item = (LinearLayout) view.findViewById(R.id.answer_detail_my_answer_be_accept_item);
        holder.my_answer_be_accept = (TextView) view.findViewById(R.id.my_answer_be_accept);
        holder.answer_detail_com_post_item = (RelativeLayout) view.findViewById(R.id.answer_detail_com_post_item);
        holder.author_poster = (ImageView) view.findViewById(R.id.author_poster);
        holder.author_name = (TextView) view.findViewById(R.id.author_name);
        holder.post_time = (TextView) view.findViewById(R.id.post_time);
        holder.post_description = (TextView) view.findViewById(R.id.post_description);
        holder.post_content_picture = (ImageView) view.findViewById(R.id.post_content_picture);
        holder.post_content_picture_background = (LinearLayout) view.findViewById(R.id.post_content_picture_background);
        holder.answer_detail_post_reply_item = (RelativeLayout) view.findViewById(R.id.answer_detail_post_reply_item);
        holder.reply_author_poster = (ImageView) view.findViewById(R.id.reply_author_poster);
        holder.reply_author_name = (TextView) view.findViewById(R.id.reply_author_name);
        holder.reply_post_time = (TextView) view.findViewById(R.id.reply_post_time);
        holder.post_reply_description = (TextView) view.findViewById(R.id.post_reply_description);
        holder.post_reply_content_picture = (ImageView) view.findViewById(R.id.post_reply_content_picture);
        holder.post_reply_content_picture_background = (LinearLayout) view.findViewById(R.id.post_reply_content_picture_background);
        return view;
    }

    /**
     * Holds the views of the row's sections: question header with its no-answer prompt, acceptance
     * banner, owner follow-up and other users' reply; binding toggles visibility so one section
     * shows per row.
     */
    private class ViewHolder {
        private RelativeLayout answer_detail_post_first_item;
        private TextView answer_detail_post_first_post_time;
        private TextView answer_detail_post_first_post_desciption;
        private ImageView answer_detail_post_first_post_content_picture;
        private RelativeLayout answer_detail_no_answer_prompt;
        private TextView answer_detail_post_firs_grade_subject;
        private TextView answer_detail_post_firs_post_score;

        private LinearLayout answer_detail_my_answer_be_accept_item;
        private TextView my_answer_be_accept;

        private RelativeLayout answer_detail_com_post_item;
        private ImageView author_poster;
        private TextView author_name;
        private TextView post_time;
        private TextView post_description;
        private ImageView post_content_picture;
        private LinearLayout post_content_picture_background;

        private RelativeLayout answer_detail_post_reply_item;
        private ImageView reply_author_poster;
        private TextView reply_author_name;
        private TextView reply_post_time;
        private TextView post_reply_description;
        private ImageView post_reply_content_picture;
        private LinearLayout post_reply_content_picture_background;
    }


    /**
     * Asks whether to accept this answer. On confirm it calls acceptAnswer with the given author
     * and post ids and this adapter as listener; cancel does nothing.
     */
    public void showDialog(final String final_author_id, final String final_post_id) {
        YesNoDialog ui = new YesNoDialog(answerDetailActivity, YesNoDialog.TYPE_YES_NO, "采纳此答案？", "取消", "采纳", new YesNoDialog.DialogListener() {

            public void onConfirm() {
                // A confirm tap that Utils.isFastDoubleClick flags is ignored, so a quick second
                // tap sends no second accept request.
                if (!Utils.isFastDoubleClick()) {
                    GetGradeSubjectApi api = new GetGradeSubjectApi(answerDetailActivity);
                    api.setAPIListener(AnswerDetailListNewAdapter.this);
                    api.acceptAnswer(final_author_id, final_post_id);
                }
            }

            public void onCancel() {
            }
        });
        ui.show();
    }


    @Override
    public void onSuccess(Object methodName) {
        // Reloads the first page of ten replies so the list reflects the accepted state, disables
        // the activity's right button, and records accept=true as the activity result.
        answerDetailActivity.answerDetailFragment.getPostReplyList(1, 10, answerDetailActivity.topic_id, 0, answerDetailActivity.tag);//refresh the list

        answerDetailActivity.mRightBtn.setClickable(false);
        Intent intent = new Intent();
        intent.putExtra("accept", "true");
        answerDetailActivity.setResult(Activity.RESULT_OK, intent);
    }


    @Override
    public void onFailed(Object methodName) {
        // Re-enables the right button so the user can retry and records accept=false; both
        // outcomes use RESULT_OK, so the caller must read the "accept" extra to tell them apart.
        answerDetailActivity.mRightBtn.setClickable(true);
        Intent intent = new Intent();
        intent.putExtra("accept", "false");
        answerDetailActivity.setResult(Activity.RESULT_OK, intent);
    }
}
