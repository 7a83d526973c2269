/*
 * Renders a feed of learning-circle items in an Android ListView, where each item's common type
 * string picks one of nine row layouts numbered 0 to 8. getView asks getItemViewType for the type.
 * newView inflates the layout and builds a DynamicViewHolder whose type-specific sub-holders are
 * filled by an init method. bindView fills those views from the item's common, host and data parts
 * and tags each clickable view with its row position. onClick reads the tag back to open a detail
 * screen, ask to delete a row or send an up-vote, whose tapped item, holder and direction are kept
 * in fields for the reply handler onSuccess.
 */
package com.norletia.picqas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.CircleDetailActivity;
import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.ExerciseBookDetailActivity;
import com.norletia.picqas.JsBridgeActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.SpotQuestionDetailActivity;
import com.norletia.picqas.activity.DynamicTeacherDetailActivity;
import com.norletia.picqas.activity.FriendDetailNewActivity;
import com.norletia.picqas.activity.TeacherDetailNewActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.LearnCircleAPI;
import com.norletia.picqas.api.RankListAPI;
import com.norletia.picqas.api.TeacherApi;
import com.norletia.picqas.model.AudioSet;
import com.norletia.picqas.data.DynamicData;
import com.norletia.picqas.data.DynamicHost;
import com.norletia.picqas.data.DynamicItem;
import com.norletia.picqas.model.DynamicItemCommon;
import com.norletia.picqas.data.DynamicPost;
import com.norletia.picqas.model.DynamicSpecialCollection;
import com.norletia.picqas.data.DynamicStudent;
import com.norletia.picqas.data.DynamicTeacher;
import com.norletia.picqas.model.FollowModel;
import com.norletia.picqas.model.FriendDetailModel;
import com.norletia.picqas.model.ReceiveFriendRequestModel;
import com.norletia.picqas.model.SimpleResp;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.DateUtils;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.DisplayImageOptionsUtil;
import com.norletia.picqas.util.PersonalBusinessCard;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.viewholder.DynamicAudioSetViewHolder;
import com.norletia.picqas.viewholder.DynamicCommonViewHolder;
import com.norletia.picqas.viewholder.DynamicOtherLayout;
import com.norletia.picqas.viewholder.DynamicPostViewHolder;
import com.norletia.picqas.viewholder.DynamicPostViewHolderWithPosition;
import com.norletia.picqas.viewholder.DynamicStudentViewHolder;
import com.norletia.picqas.viewholder.DynamicTeacherViewHolder;
import com.norletia.picqas.viewholder.DynamicViewHolder;
import com.norletia.picqas.viewholder.RecommendExerciseViewHolder;
import com.norletia.picqas.viewholder.RecommendTeacherViewHolder;
import com.norletia.picqas.viewholder.StudentAddFriendViewHolder;
import com.norletia.picqas.viewholder.StudentFollowTeacherViewHolder;
import com.norletia.picqas.viewholder.StudentShareBuyExerciseViewHolder;
import com.norletia.picqas.viewholder.StudentSharePostViewHolder;
import com.norletia.picqas.viewholder.StudentShareSpecialCollectionViewHolder;
import com.norletia.picqas.viewholder.TeacherSellExerciseViewHolder;
import com.norletia.picqas.viewholder.TeacherSharePostViewHolder;
import com.norletia.picqas.widget.PubllishDynamicDialog;
import com.norletia.picqas.widget.YesNoDialog;
import com.norletia.util.AppUtils;
import com.evmera.net.NetworkUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

/**
 * Serves as the adapter, as the click listener for every wired row view, and as the API listener
 * for friend-request replies. Up-vote replies also reach its onSuccess, through upvoteListener, so
 * onSuccess tells the two kinds apart by the reply's class. All shared state for an up-vote lives
 * in the fields dynamicItem, dynamicPostViewHolderWithPosition, canPraise, dynamicId and
 * studentId.
 */
public class LearnCircleDynamicListAdapter extends BaseAdapter implements View.OnClickListener, BaseApi.APIListener {

    /**
     * Obtained from the context once in each constructor and used by newView to inflate every row
     * layout with no parent view group.
     */
    private LayoutInflater inflater;
    /**
     * Used for inflation, string resources, preferences, API objects and starting screens. The
     * clicks that open exercise, teacher or friend screens through static helpers cast it to
     * Activity, so those taps need the adapter to be built with an Activity context.
     */
    private Context mContext;
    /**
     * Backing rows, held by reference from setDynamicList. It may be null, in which case getCount
     * reports zero rows. removeDynamic removes entries from this same list object, so the caller's
     * list shrinks too.
     */
    private ArrayList<DynamicItem> dynamicList;

    StringBuilder stringBuilder = new StringBuilder();
    private String unit = ".";
    /**
     * When true, taps on a teacher's photo in the sell-exercise and share-post rows do nothing.
     * Only the boolean constructor can set it; the other two constructors leave it false.
     */
    private boolean isTeacherDetail;

    /**
     * Leaves fragmentType at its default of 0, so displayStudentCommon always reads student data
     * from the row itself and never from friendDetailModel.
     */
    public LearnCircleDynamicListAdapter(Context mContext) {
        this.mContext = mContext;
        isTeacherDetail = false;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only the value 7 changes behavior. With it, displayStudentCommon fills every holder that is
     * called with isSpecial true from friendDetailModel instead of from the row's own student.
     */
    private int fragmentType;

    /**
     * The only constructor that sets fragmentType. Pass 7 to make host students come from the
     * model given to setFriendDetailModel.
     */
    public LearnCircleDynamicListAdapter(Context mContext, int fragmentType) {
        this.mContext = mContext;
        this.fragmentType = fragmentType;
        isTeacherDetail = false;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Sets isTeacherDetail and leaves fragmentType at 0, so teacher photo taps can be switched off
     * while student data still comes from each row.
     */
    public LearnCircleDynamicListAdapter(Context mContext, boolean isTeacherDetail) {
        this.mContext = mContext;
        this.isTeacherDetail = isTeacherDetail;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only swaps the list reference. It does not call notifyDataSetChanged, so the caller must do
     * that for the ListView to redraw with the new rows.
     */
    public void setDynamicList(ArrayList<DynamicItem> dynamicList) {
        this.dynamicList = dynamicList;
    }

    /**
     * Source of the header student's photo, name, gender, school, grade and friend and popularity
     * counts when fragmentType is 7. In that case the friend state is taken as "true" and is not
     * read from the model.
     */
    private FriendDetailModel friendDetailModel;

    /**
     * Does not refresh the list. Rows bound before the call keep their old values until they are
     * bound again.
     */
    public void setFriendDetailModel(FriendDetailModel friendDetailModel) {
        this.friendDetailModel = friendDetailModel;
    }

    /**
     * Returns the live list rather than a copy. Changes made through it show on screen only after
     * notifyDataSetChanged.
     */
    public ArrayList<DynamicItem> getDynamicList() {
        return dynamicList;
    }

    /**
     * A null list counts as zero rows, so the ListView asks for no views before setDynamicList has
     * been called.
     */
    @Override
    public int getCount() {
        return dynamicList != null ? dynamicList.size() : 0;
    }

    /**
     * Returns the stored item without a bounds check, so position must be below getCount.
     */
    @Override
    public Object getItem(int position) {
        return dynamicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Binds the sell-exercise layout's views into the three sub-holders that
     * setTeacherSellExerciseViewHolder attached. It must run before bindView, which uses these
     * fields without null checks. In this layout the teacher part gets friend_hint but no
     * upvote_amount, and the exercise part gets excellent_logo but no moderate or negative counts.
     */
    private void initTeacherShareExercise(TeacherSellExerciseViewHolder teacherSellExerciseViewHolder,
                                          View view, int position) {
        // common
        DynamicCommonViewHolder dynamicCommonViewHolder = teacherSellExerciseViewHolder.getDynamicCommonViewHolder();
        DynamicTeacherViewHolder dynamicTeacherViewHolder = teacherSellExerciseViewHolder.getDynamicTeacherViewHolder();
        DynamicAudioSetViewHolder dynamicAudioSetViewHolder = teacherSellExerciseViewHolder.getDynamicAudioSetViewHolder();

        // content is bound here, so displayDynamicCommon can show the item's text in this row or
        // hide it when the text is empty.
        dynamicCommonViewHolder.content = (TextView) view.findViewById(R.id.teacher_sell_exercises_content);
        dynamicCommonViewHolder.title = (TextView) view.findViewById(R.id.teacher_sell_exercises_title);
        dynamicCommonViewHolder.invide_time = (TextView) view.findViewById(R.id.teacher_sell_exercises_invide_time);
        dynamicCommonViewHolder.ll_common_delete = (LinearLayout) view.findViewById(R.id.teacher_sell_exercises_delete);

        // host teacher
        dynamicTeacherViewHolder.teacher_body_layout = (RelativeLayout) view.findViewById(R.id.teacher_sell_exercises_teacher_body_layout);
        dynamicTeacherViewHolder.photo = (ImageView) view.findViewById(R.id.teacher_sell_exercises_photo);
        dynamicTeacherViewHolder.name = (TextView) view.findViewById(R.id.teacher_sell_exercises_name);
        dynamicTeacherViewHolder.gender = (ImageView) view.findViewById(R.id.teacher_sell_exercises_gender);
        dynamicTeacherViewHolder.work_years = (TextView) view.findViewById(R.id.teacher_sell_exercises_work_years);
        dynamicTeacherViewHolder.teacher_star = (ImageView) view.findViewById(R.id.teacher_sell_exercises_teacher_star);
        dynamicTeacherViewHolder.school_grade = (TextView) view.findViewById(R.id.teacher_sell_exercises_school_grade);
        dynamicTeacherViewHolder.teacher_other_layout = (RelativeLayout) view.findViewById(R.id.teacher_sell_exercises_teacher_other_layout);
        dynamicTeacherViewHolder.comment_amount = (TextView) view.findViewById(R.id.teacher_sell_exercises_comment_amount);
        dynamicTeacherViewHolder.friend_hint = (TextView) view.findViewById(R.id.teacher_sell_exercises_friend_hint);

        // data
        dynamicAudioSetViewHolder.audio_set_whole = (RelativeLayout) view.findViewById(R.id.teacher_sell_exercises_exercise);
        dynamicAudioSetViewHolder.exercise_name = (TextView) view.findViewById(R.id.teacher_sell_exercises_exercise_name);
        dynamicAudioSetViewHolder.price = (TextView) view.findViewById(R.id.teacher_sell_exercises_price);
        dynamicAudioSetViewHolder.excellent_amount = (TextView) view.findViewById(R.id.teacher_sell_exercises_excellent_amount);
        dynamicAudioSetViewHolder.excellent_logo = (ImageView) view.findViewById(R.id.teacher_sell_exercises_excellent_logo);
        dynamicAudioSetViewHolder.withoutComment = (TextView) view.findViewById(R.id.teacher_sell_exercises_whithout_comment);
        dynamicAudioSetViewHolder.exerciseBookStatusIv = (ImageView) view.findViewById(R.id.teacher_sell_exercises_has_buy_logo);
    }

    /**
     * Binds the teacher share-post layout into its common, teacher and post sub-holders. It is the
     * only layout whose post part gets add_praise_layout and add_friend_logo, so the up-vote tap
     * and the heart icon exist only on rows of type 1.
     */
    private void initTeacherSharePost(TeacherSharePostViewHolder teacherSharePostViewHolder,
                                      View view, int position) {

        // common
        DynamicCommonViewHolder dynamicCommonViewHolder = teacherSharePostViewHolder.getDynamicCommonViewHolder();
        DynamicTeacherViewHolder dynamicTeacherViewHolder = teacherSharePostViewHolder.getDynamicTeacherViewHolder();
        DynamicPostViewHolder dynamicPostViewHolder = teacherSharePostViewHolder.getDynamicPostViewHolder();

        dynamicCommonViewHolder.content = (TextView) view.findViewById(R.id.teacher_share_post_comment);
        dynamicCommonViewHolder.title = (TextView) view.findViewById(R.id.teacher_share_post_title);
        dynamicCommonViewHolder.invide_time = (TextView) view.findViewById(R.id.teacher_share_post_invide_time);
        dynamicCommonViewHolder.ll_common_delete = (LinearLayout) view.findViewById(R.id.teacher_share_post_delete);

        // host teacher
        dynamicTeacherViewHolder.teacher_body_layout = (RelativeLayout) view.findViewById(R.id.teacher_share_post_teacher_body_layout);
        dynamicTeacherViewHolder.photo = (ImageView) view.findViewById(R.id.teacher_share_post_photo);
        dynamicTeacherViewHolder.name = (TextView) view.findViewById(R.id.teacher_share_post_name);
        dynamicTeacherViewHolder.gender = (ImageView) view.findViewById(R.id.teacher_share_post_gender);
        dynamicTeacherViewHolder.work_years = (TextView) view.findViewById(R.id.teacher_share_post_work_years);
        dynamicTeacherViewHolder.teacher_star = (ImageView) view.findViewById(R.id.teacher_share_post_teacher_star);
        dynamicTeacherViewHolder.school_grade = (TextView) view.findViewById(R.id.teacher_share_post_school_grade);
        // This is the same view as the post part's post_other_layout below. For type 1,
        // displayTeacherCommon hides it, then displayPostCommont, which bindView calls after it,
        // makes it visible again, so the post counts stay on screen.
        dynamicTeacherViewHolder.teacher_other_layout = (RelativeLayout) view.findViewById(R.id.teacher_share_post_post_other_layout);
        // Same view as the post part's comment_amount. displayTeacherCommon first writes the
        // teacher's message count with a suffix, for example 3 becomes "3条留言". displayPostCommont
        // then overwrites it with the post's countComment, for example "7".
        dynamicTeacherViewHolder.comment_amount = (TextView) view.findViewById(R.id.teacher_share_post_comment_amount);
        dynamicTeacherViewHolder.upvote_amount = (TextView) view.findViewById(R.id.teacher_share_post_upvote_amount);

        // data
        dynamicPostViewHolder.post_whole = (RelativeLayout) view.findViewById(R.id.teacher_post);
        // Same view as the common content above. displayDynamicCommon writes the item text into it
        // first, then displayPostCommont overwrites it with the post content or hides it when that
        // content is empty.
        dynamicPostViewHolder.comment = (TextView) view.findViewById(R.id.teacher_share_post_comment);
        dynamicPostViewHolder.llPostImages = (LinearLayout) view.findViewById(R.id.teacher_share_post_images_ll);
        dynamicPostViewHolder.onlyOneImage = (ImageView) view.findViewById(R.id.teacher_share_post_image_onlyone);
        // The four grid slots are appended in order, and displayPostCommont indexes them from 0.
        // Because they are appended, each holder must be new, which setTeacherSharePostViewHolder
        // ensures.
        dynamicPostViewHolder.imageList.add((ImageView) view.findViewById(R.id.teacher_share_post_first));
        dynamicPostViewHolder.imageList.add((ImageView) view.findViewById(R.id.teacher_share_post_second));
        dynamicPostViewHolder.imageList.add((ImageView) view.findViewById(R.id.teacher_share_post_third));
        dynamicPostViewHolder.imageList.add((ImageView) view.findViewById(R.id.teacher_share_post_fourth));
        dynamicPostViewHolder.post_other_layout = (RelativeLayout) view.findViewById(R.id.teacher_share_post_post_other_layout);
        // ll_up_vote is the id that onClick matches to start an up-vote. displayPostCommont
        // attaches the listener and the position wrapper to this view.
        dynamicPostViewHolder.add_praise_layout = (LinearLayout) view.findViewById(R.id.ll_up_vote);
        dynamicPostViewHolder.comment_amount = (TextView) view.findViewById(R.id.teacher_share_post_comment_amount);
        dynamicPostViewHolder.upvote_amount = (TextView) view.findViewById(R.id.teacher_share_post_upvote_amount);
        dynamicPostViewHolder.add_friend_logo = (ImageView) view.findViewById(R.id.teacher_share_post_add_friend_logo);
        dynamicPostViewHolder.friend_hint_followed = (TextView) view.findViewById(R.id.teacher_share_post_friend_hint_followed);
    }

    /**
     * Binds a row where the following student is the host and the followed teacher is the data.
     * The teacher part gets teacher_whole, which bindView wires to open the teacher, and
     * friend_hint, which displayTeacherCommon fills with the follow state.
     */
    private void initStudentFollowTeacher(StudentFollowTeacherViewHolder studentFollowTeacherViewHolder,
                                          View view, int position) {

        // common
        DynamicCommonViewHolder dynamicCommonViewHolder = studentFollowTeacherViewHolder.getDynamicCommonViewHolder();
        DynamicStudentViewHolder dynamicStudentViewHolder = studentFollowTeacherViewHolder.getDynamicStudentViewHolder();
        DynamicTeacherViewHolder dynamicTeacherViewHolder = studentFollowTeacherViewHolder.getDynamicTeacherViewHolder();

        dynamicCommonViewHolder.content = (TextView) view.findViewById(R.id.student_follow_teacher_comment);
        dynamicCommonViewHolder.title = (TextView) view.findViewById(R.id.student_follow_teacher_title);
        // Views with the _student suffix belong to the host student. Their unsuffixed twins
        // further down belong to the followed teacher.
        dynamicCommonViewHolder.invide_time = (TextView) view.findViewById(R.id.student_follow_teacher_invide_time_student);
        dynamicCommonViewHolder.ll_common_delete = (LinearLayout) view.findViewById(R.id.student_follow_teacher_delete_student);

        // host student
        dynamicStudentViewHolder.body_layout = (RelativeLayout) view.findViewById(R.id.student_follow_teacher_body_layout_student);
        dynamicStudentViewHolder.photo = (ImageView) view.findViewById(R.id.student_follow_teacher_photo_student);
        dynamicStudentViewHolder.is_friend = (ImageView) view.findViewById(R.id.student_follow_teacher_is_friend_student);
        dynamicStudentViewHolder.name = (TextView) view.findViewById(R.id.student_follow_teacher_name_student);
        dynamicStudentViewHolder.gender = (ImageView) view.findViewById(R.id.student_follow_teacher_gender_student);
        dynamicStudentViewHolder.school_grade = (TextView) view.findViewById(R.id.student_follow_teacher_school_grade_student);
        dynamicStudentViewHolder.student_other_layout = (RelativeLayout) view.findViewById(R.id.student_follow_teacher_student_other_layout_student);
        dynamicStudentViewHolder.friend_amount = (TextView) view.findViewById(R.id.student_follow_teacher_friend_amount_student);
        dynamicStudentViewHolder.support_amount = (TextView) view.findViewById(R.id.student_follow_teacher_support_amount_student);

        // data teacher
        dynamicTeacherViewHolder.teacher_whole = (RelativeLayout) view.findViewById(R.id.student_follow_teacher_teacher);
        dynamicTeacherViewHolder.teacher_body_layout = (RelativeLayout) view.findViewById(R.id.student_follow_teacher_teacher_body_layout);
        dynamicTeacherViewHolder.photo = (ImageView) view.findViewById(R.id.student_follow_teacher_photo);
        dynamicTeacherViewHolder.name = (TextView) view.findViewById(R.id.student_follow_teacher_name);
        dynamicTeacherViewHolder.gender = (ImageView) view.findViewById(R.id.student_follow_teacher_gender);
        dynamicTeacherViewHolder.work_years = (TextView) view.findViewById(R.id.student_follow_teacher_work_years);
        dynamicTeacherViewHolder.teacher_star = (ImageView) view.findViewById(R.id.student_follow_teacher_teacher_star);
        dynamicTeacherViewHolder.school_grade = (TextView) view.findViewById(R.id.student_follow_teacher_school_grade);
        dynamicTeacherViewHolder.teacher_other_layout = (RelativeLayout) view.findViewById(R.id.student_follow_teacher_teacher_other_layout);
        dynamicTeacherViewHolder.comment_amount = (TextView) view.findViewById(R.id.student_follow_teacher_comment_amount);
        dynamicTeacherViewHolder.friend_hint = (TextView) view.findViewById(R.id.student_follow_teacher_friend_hint);
    }

    /**
     * Binds the student share-post layout. As in the teacher version, the common content and the
     * post comment share one view, but no add_praise_layout or add_friend_logo is bound, so these
     * rows have no up-vote control.
     */
    private void initStudentSharePost(StudentSharePostViewHolder studentSharePostViewHolder, View view) {
        DynamicCommonViewHolder dynamicCommonViewHolder = studentSharePostViewHolder.getDynamicCommonViewHolder();
        DynamicStudentViewHolder dynamicStudentViewHolder = studentSharePostViewHolder.getDynamicStudentViewHolder();
        DynamicPostViewHolder dynamicPostViewHolder = studentSharePostViewHolder.getDynamicPostViewHolder();

        // common
        dynamicCommonViewHolder.content = (TextView) view.findViewById(R.id.student_share_post_comment);
        dynamicCommonViewHolder.title = (TextView) view.findViewById(R.id.student_share_post_title);
        dynamicCommonViewHolder.invide_time = (TextView) view.findViewById(R.id.student_share_post_invide_time);
        dynamicCommonViewHolder.ll_common_delete = (LinearLayout) view.findViewById(R.id.student_share_post_delete);

        // host student
        dynamicStudentViewHolder.body_layout = (RelativeLayout) view.findViewById(R.id.student_share_post_body_layout);
        dynamicStudentViewHolder.photo = (ImageView) view.findViewById(R.id.student_share_post_photo);
        dynamicStudentViewHolder.is_friend = (ImageView) view.findViewById(R.id.student_share_post_is_friend);
        dynamicStudentViewHolder.name = (TextView) view.findViewById(R.id.student_share_post_name);
        dynamicStudentViewHolder.gender = (ImageView) view.findViewById(R.id.student_share_post_gender);
        dynamicStudentViewHolder.school_grade = (TextView) view.findViewById(R.id.student_share_post_school_grade);
        dynamicStudentViewHolder.student_other_layout = (RelativeLayout) view.findViewById(R.id.student_share_post_student_other_layout);
        dynamicStudentViewHolder.friend_amount = (TextView) view.findViewById(R.id.student_share_post_friend_amount);
        dynamicStudentViewHolder.support_amount = (TextView) view.findViewById(R.id.student_share_post_support_amount);

        // data post
        dynamicPostViewHolder.post_whole = (RelativeLayout) view.findViewById(R.id.student_share_post_teacher_post);
        dynamicPostViewHolder.comment = (TextView) view.findViewById(R.id.student_share_post_comment);
        dynamicPostViewHolder.llPostImages = (LinearLayout) view.findViewById(R.id.student_share_post_images_ll);
        dynamicPostViewHolder.onlyOneImage = (ImageView) view.findViewById(R.id.student_share_post_image_onlyone);
        dynamicPostViewHolder.imageList.add((ImageView) view.findViewById(R.id.student_share_post_first));
        dynamicPostViewHolder.imageList.add((ImageView) view.findViewById(R.id.student_share_post_second));
        dynamicPostViewHolder.imageList.add((ImageView) view.findViewById(R.id.student_share_post_third));
        dynamicPostViewHolder.imageList.add((ImageView) view.findViewById(R.id.student_share_post_fourth));
        dynamicPostViewHolder.post_other_layout = (RelativeLayout) view.findViewById(R.id.student_share_post_post_other_layout);
        dynamicPostViewHolder.comment_amount = (TextView) view.findViewById(R.id.student_share_post_comment_amount);
        dynamicPostViewHolder.upvote_amount = (TextView) view.findViewById(R.id.student_share_post_upvote_amount);
        dynamicPostViewHolder.friend_hint = (TextView) view.findViewById(R.id.student_share_post_friend_hint);
        dynamicPostViewHolder.friend_hint_followed = (TextView) view.findViewById(R.id.student_share_post_add_friend_isfriend_text);

        // bindView attaches this listener again and also sets the position tag that onClick reads
        // for the host photo.
        dynamicStudentViewHolder.photo.setOnClickListener(this);
    }

    /**
     * No content view is bound for this layout, which is why displayDynamicCommon null-checks
     * content. The poster image is kept on the holder itself rather than in a sub-holder.
     */
    private void initStudentShareSpecialCollection(StudentShareSpecialCollectionViewHolder studentShareSpecialCollectionViewHolder, View view) {
        DynamicCommonViewHolder dynamicCommonViewHolder = studentShareSpecialCollectionViewHolder.getDynamicCommonViewHolder();
        DynamicStudentViewHolder dynamicStudentViewHolder = studentShareSpecialCollectionViewHolder.getDynamicStudentViewHolder();

        dynamicCommonViewHolder.title = (TextView) view.findViewById(R.id.student_share_special_collection_title);
        dynamicCommonViewHolder.invide_time = (TextView) view.findViewById(R.id.student_share_special_collection_invide_time);
        dynamicCommonViewHolder.ll_common_delete = (LinearLayout) view.findViewById(R.id.student_share_special_collection_delete);

        // host student
        dynamicStudentViewHolder.body_layout = (RelativeLayout) view.findViewById(R.id.student_share_special_collection_body_layout);
        dynamicStudentViewHolder.photo = (ImageView) view.findViewById(R.id.student_share_special_collection_photo);
        dynamicStudentViewHolder.is_friend = (ImageView) view.findViewById(R.id.student_share_special_collection_is_friend);
        dynamicStudentViewHolder.name = (TextView) view.findViewById(R.id.student_share_special_collection_name);
        dynamicStudentViewHolder.gender = (ImageView) view.findViewById(R.id.student_share_special_collection_gender);
        dynamicStudentViewHolder.school_grade = (TextView) view.findViewById(R.id.student_share_special_collection_school_grade);
        dynamicStudentViewHolder.student_other_layout = (RelativeLayout) view.findViewById(R.id.student_share_special_collection_student_other_layout);
        dynamicStudentViewHolder.friend_amount = (TextView) view.findViewById(R.id.student_share_special_collection_friend_amount);
        dynamicStudentViewHolder.support_amount = (TextView) view.findViewById(R.id.student_share_special_collection_support_amount);

        // bindView loads the collection's title image into this view and tags it with the row
        // position. onClick matches its id to open the collection screen.
        ImageView specialPoster = (ImageView) view.findViewById(R.id.special_poster);
        studentShareSpecialCollectionViewHolder.setSpecialPoster(specialPoster);

    }

    /**
     * Binds a row where a student shares an exercise set they bought. The exercise card,
     * audio_set_whole, is later wired to open the set as a non-teacher.
     */
    private void initStudentShareBuyExercise(StudentShareBuyExerciseViewHolder studentShareBuyExerciseViewHolder,
                                             View view) {
        DynamicCommonViewHolder dynamicCommonViewHolder = studentShareBuyExerciseViewHolder.getDynamicCommonViewHolder();
        DynamicStudentViewHolder dynamicStudentViewHolder = studentShareBuyExerciseViewHolder.getDynamicStudentViewHolder();
        DynamicAudioSetViewHolder dynamicAudioSetViewHolder = studentShareBuyExerciseViewHolder.getDynamicAudioSetViewHolder();

        dynamicCommonViewHolder.content = (TextView) view.findViewById(R.id.student_share_buy_exercise_comment);
        dynamicCommonViewHolder.title = (TextView) view.findViewById(R.id.student_share_buy_exercise_title);
        dynamicCommonViewHolder.invide_time = (TextView) view.findViewById(R.id.student_share_buy_exercise_invide_time);
        dynamicCommonViewHolder.ll_common_delete = (LinearLayout) view.findViewById(R.id.student_share_buy_exercise_delete);

        // host student
        dynamicStudentViewHolder.body_layout = (RelativeLayout) view.findViewById(R.id.student_share_buy_exercise_body_layout);
        dynamicStudentViewHolder.photo = (ImageView) view.findViewById(R.id.student_share_buy_exercise_photo);
        dynamicStudentViewHolder.is_friend = (ImageView) view.findViewById(R.id.student_share_buy_exercise_is_friend);
        dynamicStudentViewHolder.name = (TextView) view.findViewById(R.id.student_share_buy_exercise_name);
        dynamicStudentViewHolder.gender = (ImageView) view.findViewById(R.id.student_share_buy_exercise_gender);
        dynamicStudentViewHolder.school_grade = (TextView) view.findViewById(R.id.student_share_buy_exercise_school_grade);
        dynamicStudentViewHolder.student_other_layout = (RelativeLayout) view.findViewById(R.id.student_share_buy_exercise_student_other_layout);
        dynamicStudentViewHolder.friend_amount = (TextView) view.findViewById(R.id.student_share_buy_exercise_friend_amount);
        dynamicStudentViewHolder.support_amount = (TextView) view.findViewById(R.id.student_share_buy_exercise_support_amount);

        // data audioset
        dynamicAudioSetViewHolder.audio_set_whole = (RelativeLayout) view.findViewById(R.id.student_share_buy_exercise_exercise_common);
        dynamicAudioSetViewHolder.exercise_name = (TextView) view.findViewById(R.id.student_share_buy_exercise_exercise_name);
        dynamicAudioSetViewHolder.price = (TextView) view.findViewById(R.id.student_share_buy_exercise_price);
        dynamicAudioSetViewHolder.excellent_amount = (TextView) view.findViewById(R.id.student_share_buy_exercise_excellent_amount);
        dynamicAudioSetViewHolder.excellent_logo = (ImageView) view.findViewById(R.id.student_share_buy_exercise_excellent_logo);
        dynamicAudioSetViewHolder.withoutComment = (TextView) view.findViewById(R.id.student_share_buy_exercise_whithout_comment);
        dynamicAudioSetViewHolder.exerciseBookStatusIv = (ImageView) view.findViewById(R.id.student_share_buy_exercise_has_buy_logo);

        dynamicStudentViewHolder.photo.setOnClickListener(this);
    }

    /**
     * Binds two student parts from separate view ids: the host who added a friend and the friend
     * who was added. Only the data part binds friend_hint, which is why bindView passes isSpecial
     * false only when it displays that part.
     */
    private void initStudentAddFriend(StudentAddFriendViewHolder studentAddFriendViewHolder,
                                      View view, int position) {
        DynamicCommonViewHolder dynamicCommonViewHolder = studentAddFriendViewHolder.getDynamicCommonViewHolder();
        DynamicStudentViewHolder hostDynamicStudentViewHolder = studentAddFriendViewHolder.getHostDynamicStudentViewHolder();
        DynamicStudentViewHolder dataDynamicStudentViewHolder = studentAddFriendViewHolder.getDataDynamicStudentViewHolder();

        // common
        dynamicCommonViewHolder.content = (TextView) view.findViewById(R.id.student_add_friend_comment);
        dynamicCommonViewHolder.title = (TextView) view.findViewById(R.id.student_add_friend_title);
        dynamicCommonViewHolder.invide_time = (TextView) view.findViewById(R.id.student_add_friend_host_invide_time);
        dynamicCommonViewHolder.ll_common_delete = (LinearLayout) view.findViewById(R.id.student_add_friend_host_delete);

        // host student
        hostDynamicStudentViewHolder.student_whole = (RelativeLayout) view.findViewById(R.id.student_add_friend_host);
        hostDynamicStudentViewHolder.body_layout = (RelativeLayout) view.findViewById(R.id.student_add_friend_host_body_layout);
        hostDynamicStudentViewHolder.photo = (ImageView) view.findViewById(R.id.student_add_friend_host_photo);
        hostDynamicStudentViewHolder.is_friend = (ImageView) view.findViewById(R.id.student_add_friend_host_is_friend);
        hostDynamicStudentViewHolder.name = (TextView) view.findViewById(R.id.student_add_friend_host_name);
        hostDynamicStudentViewHolder.gender = (ImageView) view.findViewById(R.id.student_add_friend_host_gender);
        hostDynamicStudentViewHolder.school_grade = (TextView) view.findViewById(R.id.student_add_friend_host_school_grade);
        hostDynamicStudentViewHolder.student_other_layout = (RelativeLayout) view.findViewById(R.id.student_add_friend_host_student_other_layout);
        hostDynamicStudentViewHolder.friend_amount = (TextView) view.findViewById(R.id.student_add_friend_host_friend_amount);
        hostDynamicStudentViewHolder.support_amount = (TextView) view.findViewById(R.id.student_add_friend_host_support_amount);

        // data
        dataDynamicStudentViewHolder.student_whole = (RelativeLayout) view.findViewById(R.id.student_add_friend_friend);
        dataDynamicStudentViewHolder.body_layout = (RelativeLayout) view.findViewById(R.id.student_add_friend_data_body_layout);
        dataDynamicStudentViewHolder.photo = (ImageView) view.findViewById(R.id.student_add_friend_data_photo);
        dataDynamicStudentViewHolder.is_friend = (ImageView) view.findViewById(R.id.student_add_friend_data_is_friend);
        dataDynamicStudentViewHolder.name = (TextView) view.findViewById(R.id.student_add_friend_data_name);
        dataDynamicStudentViewHolder.gender = (ImageView) view.findViewById(R.id.student_add_friend_data_gender);
        dataDynamicStudentViewHolder.school_grade = (TextView) view.findViewById(R.id.student_add_friend_data_school_grade);
        dataDynamicStudentViewHolder.student_other_layout = (RelativeLayout) view.findViewById(R.id.student_add_friend_data_student_other_layout);
        dataDynamicStudentViewHolder.friend_amount = (TextView) view.findViewById(R.id.student_add_friend_data_friend_amount);
        dataDynamicStudentViewHolder.support_amount = (TextView) view.findViewById(R.id.student_add_friend_data_support_amount);
        dataDynamicStudentViewHolder.friend_hint = (TextView) view.findViewById(R.id.student_add_friend_data_friend_hint);

        hostDynamicStudentViewHolder.photo.setOnClickListener(this);
        // The tag set here is the position at creation time. bindView overwrites it on every bind,
        // so a recycled view always carries its current row.
        hostDynamicStudentViewHolder.photo.setTag(position);
    }

    /**
     * Binds a recommended-teacher row, which has no host part. Its teacher_whole view opens the
     * teacher's detail screen when tapped.
     */
    private void initRecommendTeacher(RecommendTeacherViewHolder recommendTeacherViewHolder, View view) {
        DynamicCommonViewHolder dynamicCommonViewHolder = recommendTeacherViewHolder.getDynamicCommonViewHolder();
        DynamicTeacherViewHolder dynamicTeacherViewHolder = recommendTeacherViewHolder.getDynamicTeacherViewHolder();

        dynamicCommonViewHolder.content = (TextView) view.findViewById(R.id.recommend_teacher_comment);
        dynamicCommonViewHolder.title = (TextView) view.findViewById(R.id.recommend_teacher_title);
        dynamicCommonViewHolder.invide_time = (TextView) view.findViewById(R.id.recommend_teacher_invide_time);
        dynamicCommonViewHolder.ll_common_delete = (LinearLayout) view.findViewById(R.id.recommend_teacher_delete);

        // data teacher
        dynamicTeacherViewHolder.teacher_whole = (RelativeLayout) view.findViewById(R.id.recommend_teacher_teacher);
        dynamicTeacherViewHolder.teacher_body_layout = (RelativeLayout) view.findViewById(R.id.recommend_teacher_teacher_body_layout);
        dynamicTeacherViewHolder.photo = (ImageView) view.findViewById(R.id.recommend_teacher_photo);
        dynamicTeacherViewHolder.name = (TextView) view.findViewById(R.id.recommend_teacher_name);
        dynamicTeacherViewHolder.gender = (ImageView) view.findViewById(R.id.recommend_teacher_gender);
        dynamicTeacherViewHolder.work_years = (TextView) view.findViewById(R.id.recommend_teacher_work_years);
        dynamicTeacherViewHolder.teacher_star = (ImageView) view.findViewById(R.id.recommend_teacher_teacher_star);
        dynamicTeacherViewHolder.school_grade = (TextView) view.findViewById(R.id.recommend_teacher_school_grade);
        dynamicTeacherViewHolder.teacher_other_layout = (RelativeLayout) view.findViewById(R.id.recommend_teacher_teacher_other_layout);
        dynamicTeacherViewHolder.comment_amount = (TextView) view.findViewById(R.id.recommend_teacher_comment_amount);
        dynamicTeacherViewHolder.friend_hint = (TextView) view.findViewById(R.id.recommend_teacher_friend_hint);
    }

    /**
     * The only layout that binds moderate and negative counts, and it leaves excellent_logo unset,
     * so displayAudioSetCommon must null-check that logo.
     */
    private void initRecommendExercise(RecommendExerciseViewHolder recommendExerciseViewHolder, View view) {
        DynamicCommonViewHolder dynamicCommonViewHolder = recommendExerciseViewHolder.getDynamicCommonViewHolder();
        DynamicAudioSetViewHolder dynamicAudioSetViewHolder = recommendExerciseViewHolder.getDynamicAudioSetViewHolder();

        dynamicCommonViewHolder.content = (TextView) view.findViewById(R.id.recommend_exercise_comment);
        dynamicCommonViewHolder.title = (TextView) view.findViewById(R.id.recommend_exercise_title);
        dynamicCommonViewHolder.invide_time = (TextView) view.findViewById(R.id.recommend_exercise_invide_time);
        dynamicCommonViewHolder.ll_common_delete = (LinearLayout) view.findViewById(R.id.recommend_exercise_delete);

        // data audioset
        dynamicAudioSetViewHolder.audio_set_whole = (RelativeLayout) view.findViewById(R.id.recommend_exercise_exercise);
        dynamicAudioSetViewHolder.exercise_name = (TextView) view.findViewById(R.id.recommend_exercise_exercise_name);
        dynamicAudioSetViewHolder.price = (TextView) view.findViewById(R.id.recommend_exercise_price);
        dynamicAudioSetViewHolder.excellent_amount = (TextView) view.findViewById(R.id.recommend_exercise_excellent_amount);
        dynamicAudioSetViewHolder.moderate_amount = (TextView) view.findViewById(R.id.recommend_exercise_moderate_amount);
        dynamicAudioSetViewHolder.negative_amount = (TextView) view.findViewById(R.id.recommend_exercise_negative_amount);
        dynamicAudioSetViewHolder.withoutComment = (TextView) view.findViewById(R.id.recommend_exercise_whithout_comment);
        dynamicAudioSetViewHolder.exerciseBookStatusIv = (ImageView) view.findViewById(R.id.recommend_exercise_has_buy_logo);
    }


    /**
     * Every set...ViewHolder method follows one pattern: create the type's holder, attach fresh
     * sub-holders, bind their views from the inflated layout, then store the holder in the row's
     * DynamicViewHolder under the slot that bindView reads for that type. The sub-holders must be
     * attached before the init call, because init reads them back through the holder's getters.
     */
    private void setTeacherSellExerciseViewHolder(DynamicViewHolder dynamicViewHolder, View view, int position) {
        TeacherSellExerciseViewHolder teacherSellExerciseViewHolder = new TeacherSellExerciseViewHolder();

        DynamicCommonViewHolder dynamicCommonViewHolder = new DynamicCommonViewHolder();
        DynamicTeacherViewHolder dynamicTeacherViewHolder = new DynamicTeacherViewHolder();
        DynamicAudioSetViewHolder dynamicAudioSetViewHolder = new DynamicAudioSetViewHolder();

        teacherSellExerciseViewHolder.setCommonDynamicCommonViewHolder(dynamicCommonViewHolder);
        teacherSellExerciseViewHolder.setHostDynamicTeacherViewHolder(dynamicTeacherViewHolder);
        teacherSellExerciseViewHolder.setDataDynamicAudioSetViewHolder(dynamicAudioSetViewHolder);

        initTeacherShareExercise(teacherSellExerciseViewHolder, view, position);
        dynamicViewHolder.setTeacherSellExercise(teacherSellExerciseViewHolder);
    }

    /**
     * Type 1. The post sub-holder must be new here, because initTeacherSharePost appends four
     * images to its imageList.
     */
    private void setTeacherSharePostViewHolder(DynamicViewHolder dynamicViewHolder, View view, int position) {
        TeacherSharePostViewHolder teacherSharePostViewHolder = new TeacherSharePostViewHolder();

        DynamicCommonViewHolder dynamicCommonViewHolder = new DynamicCommonViewHolder();
        DynamicTeacherViewHolder dynamicTeacherViewHolder = new DynamicTeacherViewHolder();
        DynamicPostViewHolder dynamicPostViewHolder = new DynamicPostViewHolder();

        teacherSharePostViewHolder.setCommonDynamicCommonViewHolder(dynamicCommonViewHolder);
        teacherSharePostViewHolder.setHostDynamicTeacherViewHolder(dynamicTeacherViewHolder);
        teacherSharePostViewHolder.setDataDynamicPostViewHolder(dynamicPostViewHolder);

        initTeacherSharePost(teacherSharePostViewHolder, view, position);
        dynamicViewHolder.setTeacherSharePostViewHolder(teacherSharePostViewHolder);
    }


    /**
     * Type 2. A student host and a teacher data part, each with its own view ids in the same
     * layout.
     */
    private void setStudentFollowTeacherViewHolder(DynamicViewHolder dynamicViewHolder, View view, int position) {
        StudentFollowTeacherViewHolder studentFollowTeacherViewHolder = new StudentFollowTeacherViewHolder();

        DynamicCommonViewHolder dynamicCommonViewHolder = new DynamicCommonViewHolder();
        DynamicStudentViewHolder dynamicStudentViewHolder = new DynamicStudentViewHolder();
        DynamicTeacherViewHolder dynamicTeacherViewHolder = new DynamicTeacherViewHolder();

        studentFollowTeacherViewHolder.setCommonDynamicCommonViewHolder(dynamicCommonViewHolder);
        studentFollowTeacherViewHolder.setHostDynamicStudentViewHolder(dynamicStudentViewHolder);
        studentFollowTeacherViewHolder.setDataDynamicTeacherViewHolder(dynamicTeacherViewHolder);

        initStudentFollowTeacher(studentFollowTeacherViewHolder, view, position);
        dynamicViewHolder.setStudentFollowTeacher(studentFollowTeacherViewHolder);
    }

    /**
     * Type 3. Same shape as the teacher share post, but with a student host.
     */
    private void setStudentSharePostViewHolder(DynamicViewHolder dynamicViewHolder, View view, int position) {
        StudentSharePostViewHolder studentSharePostViewHolder = new StudentSharePostViewHolder();

        DynamicCommonViewHolder dynamicCommonViewHolder = new DynamicCommonViewHolder();
        DynamicStudentViewHolder dynamicStudentViewHolder = new DynamicStudentViewHolder();
        DynamicPostViewHolder dynamicPostViewHolder = new DynamicPostViewHolder();

        studentSharePostViewHolder.setCommonDynamicCommonViewHolder(dynamicCommonViewHolder);
        studentSharePostViewHolder.setHostDynamicStudentViewHolder(dynamicStudentViewHolder);
        studentSharePostViewHolder.setDataDynamicPostViewHolder(dynamicPostViewHolder);

        initStudentSharePost(studentSharePostViewHolder, view);
        dynamicViewHolder.setStudentSharePost(studentSharePostViewHolder);
    }

    /**
     * 初始化 分享专题item布局
     *
     * @param dynamicViewHolder
     * @param view
     */
    private void setStudentShareSpecialCollectionViewHolder(DynamicViewHolder dynamicViewHolder, View view, int position) {
        // Type 8. Only common and host parts exist; the poster view is stored by the init method
        // directly on this holder.
        StudentShareSpecialCollectionViewHolder studentShareSpecialCollectionViewHolder = new StudentShareSpecialCollectionViewHolder();
        DynamicCommonViewHolder dynamicCommonViewHolder = new DynamicCommonViewHolder();
        DynamicStudentViewHolder dynamicStudentViewHolder = new DynamicStudentViewHolder();

        studentShareSpecialCollectionViewHolder.setCommonDynamicCommonViewHolder(dynamicCommonViewHolder);
        studentShareSpecialCollectionViewHolder.setHostDynamicStudentViewHolder(dynamicStudentViewHolder);

        initStudentShareSpecialCollection(studentShareSpecialCollectionViewHolder, view);
        dynamicViewHolder.setStudentShareSpecialCollectionViewHolder(studentShareSpecialCollectionViewHolder);
    }


    /**
     * Type 4. A student host with an exercise-set data part.
     */
    private void setStudentShareBuyExerciseViewHolder(DynamicViewHolder dynamicViewHolder, View view, int position) {
        StudentShareBuyExerciseViewHolder studentShareBuyExerciseViewHolder = new StudentShareBuyExerciseViewHolder();

        DynamicCommonViewHolder dynamicCommonViewHolder = new DynamicCommonViewHolder();
        DynamicStudentViewHolder dynamicStudentViewHolder = new DynamicStudentViewHolder();
        DynamicAudioSetViewHolder dynamicAudioSetViewHolder = new DynamicAudioSetViewHolder();

        studentShareBuyExerciseViewHolder.setCommonDynamicCommonViewHolder(dynamicCommonViewHolder);
        studentShareBuyExerciseViewHolder.setHostDynamicStudentViewHolder(dynamicStudentViewHolder);
        studentShareBuyExerciseViewHolder.setDataDynamicAudioSetViewHolder(dynamicAudioSetViewHolder);

        initStudentShareBuyExercise(studentShareBuyExerciseViewHolder, view);
        dynamicViewHolder.setStudentShareBuyExercise(studentShareBuyExerciseViewHolder);
    }

    /**
     * Type 5. Two separate DynamicStudentViewHolder objects keep the host's and the friend's views
     * apart.
     */
    private void setStudentAddFriendViewHolder(DynamicViewHolder dynamicViewHolder, View view, int position) {
        StudentAddFriendViewHolder studentAddFriendViewHolder = new StudentAddFriendViewHolder();

        DynamicCommonViewHolder dynamicCommonViewHolder = new DynamicCommonViewHolder();
        DynamicStudentViewHolder hostDynamicStudentViewHolder = new DynamicStudentViewHolder();
        DynamicStudentViewHolder dataDynamicStudentViewHolder = new DynamicStudentViewHolder();

        studentAddFriendViewHolder.setCommonDynamicCommonViewHolder(dynamicCommonViewHolder);
        studentAddFriendViewHolder.setHostDynamicStudentViewHolder(hostDynamicStudentViewHolder);
        studentAddFriendViewHolder.setDataDynamicStudentViewHolder(dataDynamicStudentViewHolder);

        initStudentAddFriend(studentAddFriendViewHolder, view, position);
        dynamicViewHolder.setStudentAddFriend(studentAddFriendViewHolder);
    }

    /**
     * Type 6. Only common and data parts; no host is shown.
     */
    private void setRecommendTeacherViewHolder(DynamicViewHolder dynamicViewHolder, View view, int position) {
        RecommendTeacherViewHolder recommendTeacherViewHolder = new RecommendTeacherViewHolder();
        DynamicCommonViewHolder dynamicCommonViewHolder = new DynamicCommonViewHolder();
        DynamicTeacherViewHolder dynamicTeacherViewHolder = new DynamicTeacherViewHolder();

        recommendTeacherViewHolder.setCommonDynamicCommonViewHolder(dynamicCommonViewHolder);
        recommendTeacherViewHolder.setDataDynamicTeacherViewHolder(dynamicTeacherViewHolder);

        initRecommendTeacher(recommendTeacherViewHolder, view);
        dynamicViewHolder.setRecommendTeacher(recommendTeacherViewHolder);
    }

    /**
     * Type 7. Only common and data parts, with the exercise card as the data.
     */
    private void setRecommendExerciseViewHolder(DynamicViewHolder dynamicViewHolder, View view, int position) {
        RecommendExerciseViewHolder recommendExerciseViewHolder = new RecommendExerciseViewHolder();
        DynamicCommonViewHolder dynamicCommonViewHolder = new DynamicCommonViewHolder();
        DynamicAudioSetViewHolder dynamicAudioSetViewHolder = new DynamicAudioSetViewHolder();

        recommendExerciseViewHolder.setCommonDynamicCommonViewHolder(dynamicCommonViewHolder);
        recommendExerciseViewHolder.setDataDynamicAudioSetViewHolder(dynamicAudioSetViewHolder);

        initRecommendExercise(recommendExerciseViewHolder, view);
        dynamicViewHolder.setRecommendExercise(recommendExerciseViewHolder);
    }

    /**
     * Chooses the builder by the same numbering newView used to pick the layout. The two switches
     * must stay aligned, since each builder looks up ids from one layout only. An unknown type
     * leaves every slot in the holder unset.
     */
    private void initDynamicItem(DynamicViewHolder dynamicViewHolder, View view,
                                 int position, int type) {

        final int TEACHER_SELL_EXERCISE_TYPE = 0;
        final int TEACHER_SHARE_POST_TYPE = 1;
        final int STUDENT_FOLLOW_TEACHER_TYPE = 2;
        final int STUDENT_SHARE_POST_TYPE = 3;
        final int STUDENT_SHARE_BUY_EXERCISE_TYPE = 4;
        final int STUDENT_ADD_FRIEND_TYPE = 5;
        final int RECOMMEND_TEACHER_TYPE = 6;
        final int RECOMMEND_EXERCISE_TYPE = 7;
        final int STUDENT_SHARE_SPECIAL_COLLECTION = 8;


        switch (type) {
            case TEACHER_SELL_EXERCISE_TYPE:
                setTeacherSellExerciseViewHolder(dynamicViewHolder, view, position);
                break;

            case TEACHER_SHARE_POST_TYPE:
                setTeacherSharePostViewHolder(dynamicViewHolder, view, position);
                break;

            case STUDENT_FOLLOW_TEACHER_TYPE:
                setStudentFollowTeacherViewHolder(dynamicViewHolder, view, position);
                break;

            case STUDENT_SHARE_POST_TYPE:
                setStudentSharePostViewHolder(dynamicViewHolder, view, position);
                break;

            case STUDENT_SHARE_BUY_EXERCISE_TYPE:
                setStudentShareBuyExerciseViewHolder(dynamicViewHolder, view, position);
                break;

            case STUDENT_ADD_FRIEND_TYPE:
                setStudentAddFriendViewHolder(dynamicViewHolder, view, position);
                break;

            case RECOMMEND_TEACHER_TYPE:
                setRecommendTeacherViewHolder(dynamicViewHolder, view, position);
                break;

            case RECOMMEND_EXERCISE_TYPE:
                setRecommendExerciseViewHolder(dynamicViewHolder, view, position);
                break;

            case STUDENT_SHARE_SPECIAL_COLLECTION:
                setStudentShareSpecialCollectionViewHolder(dynamicViewHolder, view, position);
                break;

            default:
                break;
        }
    }

    /**
     * Inflates the layout for type without a parent and tags it with a new DynamicViewHolder that
     * records the type. initDynamicItem then fills that holder. getView later compares the
     * recorded type with the row's type to decide whether a recycled view can be reused.
     */
    public View newView(ViewGroup parent, int position, int type) {
        DynamicViewHolder dynamicViewHolder = new DynamicViewHolder();
        DynamicItem dynamicItem = dynamicList.get(position);
        dynamicItem.getDynamicItemCommon().getType();
        dynamicViewHolder.setType(type);

        View view;

        switch (type) {
            case 0:
                view = inflater.inflate(R.layout.teacher_sell_exercises, null);
                break;
            case 1:
                view = inflater.inflate(R.layout.teacher_share_post, null);
                break;
            case 2:
                view = inflater.inflate(R.layout.student_follow_teacher, null);
                break;
            case 3:
                view = inflater.inflate(R.layout.student_share_post, null);
                break;
            case 4:
                view = inflater.inflate(R.layout.student_share_buy_exercies, null);
                break;
            case 5:
                view = inflater.inflate(R.layout.student_add_friend, null);
                break;
            case 6:
                view = inflater.inflate(R.layout.recommend_teacher, null);
                break;
            case 7:
                view = inflater.inflate(R.layout.recommend_exercise, null);
                break;
            case 8:
                view = inflater.inflate(R.layout.student_special_collection, null);
                break;
            default:
                view = null;
                break;
        }
        view.setTag(dynamicViewHolder);
        initDynamicItem(dynamicViewHolder, view, position, type);
        return view;
    }

    /**
     * 设置动态公共布局
     *
     * @param dynamicCommonViewHolder
     * @param dynamicItemCommon
     */
    private void displayDynamicCommon(DynamicCommonViewHolder dynamicCommonViewHolder, DynamicItemCommon dynamicItemCommon) {
        // Fills the header parts shared by all nine layouts: title, optional text, time and delete
        // control. The text is shown only when it is non-empty and a content view exists; the
        // special-collection layout binds none.
        String title = dynamicItemCommon.getTitle();
        String type = dynamicItemCommon.getType();
        String time = dynamicItemCommon.getTime();
        String content = dynamicItemCommon.getContent();
        boolean isCanDelete = dynamicItemCommon.isCanDelete();

        dynamicCommonViewHolder.title.setText(title);
        if (!TextUtils.isEmpty(content) && null != dynamicCommonViewHolder.content) {
            dynamicCommonViewHolder.content.setVisibility(View.VISIBLE);
            dynamicCommonViewHolder.content.setText(content);
        } else if (null != dynamicCommonViewHolder.content) {
            dynamicCommonViewHolder.content.setVisibility(View.GONE);
        }

        // time is epoch milliseconds as a decimal string. For example, "1500000000000" becomes a
        // Date and is formatted by DateUtils.formatList. A non-numeric value throws
        // NumberFormatException. When time is empty, the time is cleared.
        if (!StringUtils.isEmpty(time)) {
            dynamicCommonViewHolder.invide_time.setText(DateUtils.formatList(new Date(Long.parseLong(time))));
        } else {
            dynamicCommonViewHolder.invide_time.setText("");
        }
        // The delete control is shown whenever the item allows deletion, but bindView wires a
        // click on it only for types 2 to 5.
        dynamicCommonViewHolder.ll_common_delete.setVisibility(isCanDelete ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills a teacher block: name with a fixed suffix, gender icon and default photo, work years,
     * grades with subjects, message count, follow text and star image. The type argument only
     * toggles the extra layout and the grade line. Types 0 and 1 hide them, 2 and 6 show them, and
     * any other type leaves them as the layout inflated them.
     */
    private void displayTeacherCommon(DynamicTeacherViewHolder dynamicTeacherViewHolder, DynamicTeacher dynamicTeacher, int type) {
        String profileImageUrl = dynamicTeacher.getAvatarUrl();
        String loginName = dynamicTeacher.getNickname();
        String gender = dynamicTeacher.getGender();
        String work_years = dynamicTeacher.getCourseYear();
        int star = dynamicTeacher.getStar();
        String school_grade = dynamicTeacher.getGrades();
        String subject = dynamicTeacher.getSubjects();
        int comment_amount = dynamicTeacher.getMessageNum();
        String isFollow = dynamicTeacher.getIsFollowed();

        switch (type) {
            case 0:
            case 1:
                dynamicTeacherViewHolder.teacher_other_layout.setVisibility(View.GONE);
                dynamicTeacherViewHolder.school_grade.setVisibility(View.GONE);
                break;
            case 2:
            case 6:
                dynamicTeacherViewHolder.teacher_other_layout.setVisibility(View.VISIBLE);
                dynamicTeacherViewHolder.school_grade.setVisibility(View.VISIBLE);
                break;
        }

        dynamicTeacherViewHolder.name.setText(loginName + "老师");

        // Gender "1" and "2" pick their own icon, default background and image options; any other
        // value, including null, hides the icon and uses the first set of defaults. For example,
        // "2" shows the girl icon and the girl default picture, and loads the photo with
        // options_Teacher_Girl.
        if ("1".equals(gender)) {
            dynamicTeacherViewHolder.gender.setVisibility(View.VISIBLE);
            dynamicTeacherViewHolder.gender.setBackgroundResource(R.drawable.boy);
            dynamicTeacherViewHolder.photo.setBackgroundResource(R.drawable.teacher_default_boy);
            ImageLoader.getInstance().displayImage(profileImageUrl, dynamicTeacherViewHolder.photo, EDUApplication.options_Teacher, null);
        } else if ("2".equals(gender)) {
            dynamicTeacherViewHolder.gender.setVisibility(View.VISIBLE);
            dynamicTeacherViewHolder.gender.setBackgroundResource(R.drawable.girl);
            dynamicTeacherViewHolder.photo.setBackgroundResource(R.drawable.teacher_default_girl);
            ImageLoader.getInstance().displayImage(profileImageUrl, dynamicTeacherViewHolder.photo, EDUApplication.options_Teacher_Girl, null);
        } else {
            dynamicTeacherViewHolder.gender.setVisibility(View.GONE);
            dynamicTeacherViewHolder.photo.setBackgroundResource(R.drawable.teacher_default_boy);
            ImageLoader.getInstance().displayImage(profileImageUrl, dynamicTeacherViewHolder.photo, EDUApplication.options_Teacher, null);
        }

        // Plain concatenation with fixed units. For example, work years "5" yields "5 年教龄".
        dynamicTeacherViewHolder.work_years.setText(work_years + " 年教龄");
        dynamicTeacherViewHolder.school_grade.setText(school_grade + "  " + subject);
        dynamicTeacherViewHolder.comment_amount.setText(comment_amount + "条留言");

        // Shows the followed text only when isFollow parses as true; Boolean.parseBoolean accepts
        // that word in any letter case. "false", an empty string or null give the not-followed
        // text. friend_hint is null in the share-post layout, hence the check.
        String text = "未关注";
        if (!StringUtils.isEmpty(isFollow) && Boolean.parseBoolean(isFollow)) {
            text = "已关注";
        }
        if (null != dynamicTeacherViewHolder.friend_hint) {
            dynamicTeacherViewHolder.friend_hint.setText(text);
        }

        // Utils.getResourceFromStar maps the numeric star value to a drawable. Every teacher here
        // is drawn with the second argument set to true.
        int imageStarResource = Utils.getResourceFromStar(star, true);
        dynamicTeacherViewHolder.teacher_star.setImageResource(imageStarResource);
    }

    /**
     * Fills a student block from the row's student or, when fragmentType is 7 and isSpecial is
     * true, from friendDetailModel. isSpecial is true for every host student and for the special
     * collection. It is false only for the data student of an add-friend row, the one holder whose
     * friend_hint is bound.
     */
    private void displayStudentCommon(DynamicStudentViewHolder dynamicStudentViewHolder, DynamicStudent dynamicStudent, int type, boolean isSpecial) {

        // Used only when fragmentType is 7 and friendDetailModel or one of its parts is null.
        // Gender "0" then falls through to the gray default picture and a hidden gender icon.
        String profileImageUrl = "";
        String loginName = "";
        String gender = "0";
        String eduSchool = "";
        String eduGrade = "";

        String friendCount = "";
        String supportCount = "";
        String isFriend = "";

        if (7 == fragmentType && isSpecial) {
            if (null != friendDetailModel && null != friendDetailModel.result
                    && null != friendDetailModel.result.user_info && null != friendDetailModel.result.user_count) {
                profileImageUrl = friendDetailModel.result.user_info.profile_image_url;
                loginName = friendDetailModel.result.user_info.loginname;
                gender = friendDetailModel.result.user_info.gender;
                eduSchool = friendDetailModel.result.user_info.edu_school;
                eduGrade = friendDetailModel.result.user_info.edu_grade;

                friendCount = friendDetailModel.result.user_count.friends_count;
                supportCount = friendDetailModel.result.user_count.supports_count;
                // With the model as source, the student is treated as a friend, although the hint
                // below is written only for non-special holders.
                isFriend = "true";
            }

        } else {
            profileImageUrl = dynamicStudent.getProfileImageUrl();
            loginName = dynamicStudent.getLoginName();
            gender = dynamicStudent.getGender();
            eduSchool = dynamicStudent.getEduSchool();
            eduGrade = dynamicStudent.getEduGrade();

            friendCount = dynamicStudent.getFriendCount();
            supportCount = dynamicStudent.getSupportCount();
            isFriend = dynamicStudent.getIsFriend();
        }

        // Types 2, 3, 4 and 8 always hide the extra counts. Type 5 hides them for the host and
        // shows them for the added friend. For example, an add-friend row shows friend and
        // popularity counts only on the friend's part.
        switch (type) {
            case 2:
            case 3:
            case 4:
            case 8:
                dynamicStudentViewHolder.student_other_layout.setVisibility(View.GONE);
                break;
            case 5:
                if (isSpecial) {
                    dynamicStudentViewHolder.student_other_layout.setVisibility(View.GONE);
                } else {
                    dynamicStudentViewHolder.student_other_layout.setVisibility(View.VISIBLE);
                }
                break;
        }

        dynamicStudentViewHolder.name.setText(loginName);

        if ("1".equals(gender)) {
            dynamicStudentViewHolder.gender.setVisibility(View.VISIBLE);
            dynamicStudentViewHolder.gender.setBackgroundResource(R.drawable.boy);
            dynamicStudentViewHolder.photo.setBackgroundResource(R.drawable.ic_boy);
        } else if ("2".equals(gender)) {
            dynamicStudentViewHolder.gender.setVisibility(View.VISIBLE);
            dynamicStudentViewHolder.gender.setBackgroundResource(R.drawable.girl);
            dynamicStudentViewHolder.photo.setBackgroundResource(R.drawable.ic_girl);
        } else {
            dynamicStudentViewHolder.gender.setVisibility(View.GONE);
            dynamicStudentViewHolder.photo.setBackgroundResource(R.drawable.ic_gray);
        }

        // Missing school or grade is replaced by fixed placeholder text, so the line always has
        // two parts joined by a space.
        if (StringUtils.isEmpty(eduSchool)) {
            eduSchool = "未知学校";
        }

        if (StringUtils.isEmpty(eduGrade)) {
            eduGrade = "未知年级";
        }
        dynamicStudentViewHolder.school_grade.setText(eduSchool + " " + eduGrade);
        dynamicStudentViewHolder.friend_amount.setText(friendCount + "个好友");
        dynamicStudentViewHolder.support_amount.setText("获得" + supportCount + "个人气");
        // The friend icon is hidden for every student, whatever the friend state.
        dynamicStudentViewHolder.is_friend.setVisibility(View.GONE);

        // Only the data student gets a friend hint, because its holder alone binds friend_hint.
        // Any value other than exactly "true" shows the not-added text; unlike the teacher follow
        // check, the letter case matters here.
        if (!isSpecial) {
            if (StringUtils.isEmpty(isFriend) || !"true".equals(isFriend)) {
                dynamicStudentViewHolder.friend_hint.setText("未加好友");
            } else {
                dynamicStudentViewHolder.friend_hint.setText("已加好友");
            }
        }

        // The photo is loaded last, after the gender-based default background is set, and the load
        // options also depend on gender through DisplayImageOptionsUtil.
        ImageLoader.getInstance().displayImage(profileImageUrl, dynamicStudentViewHolder.photo,
                DisplayImageOptionsUtil.getFriendDisplayImageOptions(gender),
                null);
    }

    /**
     * Fills an exercise-set card. The price view shows the number of questions with a fixed unit,
     * for example 12 becomes "12道题".
     */
    private void displayAudioSetCommon(DynamicAudioSetViewHolder dynamicAudioSetViewHolder, AudioSet audioSet) {

        String exerciseBookName = audioSet.getName();
        audioSet.getPrice();
        String excellentCount = audioSet.getGoodCounts();
        String moderateCount = audioSet.getMidCounts();
        String negativeCount = audioSet.getBadCounts();
        int audio_count = audioSet.getAudioCounts();
        boolean isFree = audioSet.getIsFree(); //是否0元购

        // The badge is chosen in order: bought, then set type 2, then free, else INVISIBLE, which
        // keeps the badge's space in the layout unlike GONE. For example, a set that is both
        // bought and free shows the bought icon.
        boolean hasBuy = audioSet.getBuyStatus();
        if (hasBuy) {
            dynamicAudioSetViewHolder.exerciseBookStatusIv.setVisibility(View.VISIBLE);
            dynamicAudioSetViewHolder.exerciseBookStatusIv.setBackgroundResource(R.drawable.icon_exercise_has_buy);
        } else if (audioSet.type == 2) {
            dynamicAudioSetViewHolder.exerciseBookStatusIv.setVisibility(View.VISIBLE);
            dynamicAudioSetViewHolder.exerciseBookStatusIv.setBackgroundResource(R.drawable.icon_ya);
        } else {
            if (isFree) {
                dynamicAudioSetViewHolder.exerciseBookStatusIv.setVisibility(View.VISIBLE);
                dynamicAudioSetViewHolder.exerciseBookStatusIv.setBackgroundResource(R.drawable.icon_exercise_free);
            } else {
                dynamicAudioSetViewHolder.exerciseBookStatusIv.setVisibility(View.INVISIBLE);
            }

        }

        dynamicAudioSetViewHolder.exercise_name.setText(exerciseBookName);
        dynamicAudioSetViewHolder.price.setText(audio_count + "道题");

        // Counts are strings compared with "0" exactly, so the no-review text shows only when all
        // three are "0". Any other values, such as "3", "0", "0", hide that text and show the
        // excellent count through the formatted string resource.
        if ("0".equals(excellentCount) && "0".equals(moderateCount) && "0".equals(negativeCount)) {
            dynamicAudioSetViewHolder.withoutComment.setVisibility(View.VISIBLE);
            dynamicAudioSetViewHolder.excellent_amount.setVisibility(View.GONE);
            if (dynamicAudioSetViewHolder.excellent_logo != null) {
                dynamicAudioSetViewHolder.excellent_logo.setVisibility(View.GONE);
            }
        } else {
            dynamicAudioSetViewHolder.withoutComment.setVisibility(View.GONE);
            dynamicAudioSetViewHolder.excellent_amount.setVisibility(View.VISIBLE);
            if (dynamicAudioSetViewHolder.excellent_logo != null) {
                dynamicAudioSetViewHolder.excellent_logo.setVisibility(View.VISIBLE);
            }
            dynamicAudioSetViewHolder.excellent_amount.setText(mContext.getResources().getString(R.string.execellent_amount, excellentCount));
        }
    }

    /**
     * @param dynamicPostViewHolder
     * @param dynamicPost
     * @param type                  1 teacher share post  3 student share post
     * @param position
     */
    private void displayPostCommont(DynamicPostViewHolder dynamicPostViewHolder, DynamicPost dynamicPost, int type, int position) {
        // Fills a post card and, when an up-vote control exists, tags it with the row position and
        // this holder so that onClick and the reply handler can find both. The counts are first
        // set from reply_count and support_count; type 1 then overwrites them with countComment
        // and countUpVote, the fields that onSuccess changes.
        String comment = dynamicPost.getContent();
        // A null image list is treated as empty, so no image views are shown.
        ArrayList<String> imageList = new ArrayList<String>();
        if (dynamicPost.getImageUrls() != null) {
            imageList = dynamicPost.getImageUrls();
        }

        if (StringUtils.isEmpty(comment)) {
            dynamicPostViewHolder.comment.setVisibility(View.GONE);
        } else {
            dynamicPostViewHolder.comment.setText(comment);
            dynamicPostViewHolder.comment.setVisibility(View.VISIBLE);
        }

        dynamicPostViewHolder.comment_amount.setText(dynamicPost.reply_count + "");
        dynamicPostViewHolder.upvote_amount.setText(dynamicPost.support_count + "");

        // Zero or one image hides the four-slot strip; a single image goes to the large view
        // instead. For example, two images show the strip and load into slots 0 and 1.
        int imageListCount = imageList.size();
        if (imageListCount == 0 || imageListCount == 1) {
            dynamicPostViewHolder.llPostImages.setVisibility(View.GONE);
        } else {
            dynamicPostViewHolder.llPostImages.setVisibility(View.VISIBLE);
        }

        if (imageListCount == 1) {
            dynamicPostViewHolder.onlyOneImage.setVisibility(View.VISIBLE);
            // The single image and the grid images get different suffixes, "v5" and "v1", added to
            // the URL string before loading.
            ImageLoader.getInstance().displayImage(dynamicPost.getImageUrls().get(0) + "v5",
                    dynamicPostViewHolder.onlyOneImage, EDUApplication.options2);

        } else {
            dynamicPostViewHolder.onlyOneImage.setVisibility(View.GONE);

            for (int i = 0; i < imageListCount; i++) {
                ImageLoader.getInstance().displayImage(dynamicPost.getImageUrls().get(i) + "v1",
                        dynamicPostViewHolder.imageList.get(i), EDUApplication.options2);
            }
        }

        if (dynamicPost != null) {
            // A gray heart means the user can still up-vote; red means the post is already
            // up-voted. Only the teacher share-post layout binds add_friend_logo, so other rows
            // skip this.
            if (dynamicPost.canUpVote && dynamicPostViewHolder.add_friend_logo != null) {
                dynamicPostViewHolder.add_friend_logo.setImageResource(R.drawable.heart_gray);
            } else if (dynamicPostViewHolder.add_friend_logo != null) {
                dynamicPostViewHolder.add_friend_logo.setImageResource(R.drawable.heart_red);
            }
        }

        // A new wrapper is made on each bind, so after recycling the tag always points at the
        // current position and this holder. onClick copies it into a field for the reply.
        if (dynamicPostViewHolder.add_praise_layout != null) {
            dynamicPostViewHolder.add_praise_layout.setOnClickListener(this);

            DynamicPostViewHolderWithPosition dynamicPostViewHolderWithPosition = new DynamicPostViewHolderWithPosition();
            dynamicPostViewHolderWithPosition.setPosition(position);
            dynamicPostViewHolderWithPosition.setDynamicPostViewHolder(dynamicPostViewHolder);

            dynamicPostViewHolder.add_praise_layout.setTag(dynamicPostViewHolderWithPosition);
        }

        // Only type 1 switches to the countComment and countUpVote values; both type 1 and type 3
        // make the counts area visible.
        switch (type) {
            case 1:
                dynamicPostViewHolder.comment_amount.setText(dynamicPost.countComment + "");
                dynamicPostViewHolder.upvote_amount.setText(dynamicPost.countUpVote + "");
                dynamicPostViewHolder.post_other_layout.setVisibility(View.VISIBLE);
                break;
            case 3:
                dynamicPostViewHolder.post_other_layout.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void displayDynamicOtherLayout(DynamicViewHolder dynamicViewHolder, int type) {
        int visibilityType = -1;

        DynamicOtherLayout dynamicOtherLayout = dynamicViewHolder.getDynamicOtherLayout();

        switch (type) {
            case 1:
                visibilityType = 0;
                break;
            case 2:
                visibilityType = 1;
                break;
            case 51:
                visibilityType = 3;
                break;
            case 52:
                visibilityType = 2;
                break;
            case 53:
                visibilityType = 4;
                break;
            case 54:
                visibilityType = 5;
                break;
            case 101:
                visibilityType = 7;
                break;
            case 102:
                visibilityType = 6;
                break;
        }

        for (int index = 0; index < 8; index++) {
            if (visibilityType == index) {
                dynamicOtherLayout.layoutList.get(index).setVisibility(View.VISIBLE);
            } else {
                dynamicOtherLayout.layoutList.get(index).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes the holder from the view tag and the type from the item's common type string, with an
     * empty string meaning 0, just as getItemViewType does, so the holder has the slot this branch
     * reads. Each branch attaches this adapter as click listener and sets the current position as
     * tag on the views onClick handles, then fills the parts through the display methods.
     */
    public void bindView(int position, View view) {

        final int TEACHER_SELL_EXERCISE_TYPE = 0;
        final int TEACHER_SHARE_POST_TYPE = 1;
        final int STUDENT_FOLLOW_TEACHER_TYPE = 2;
        final int STUDENT_SHARE_POST_TYPE = 3;
        final int STUDENT_SHARE_BUY_EXERCISE_TYPE = 4;
        final int STUDENT_ADD_FRIEND_TYPE = 5;
        final int RECOMMEND_TEACHER_TYPE = 6;
        final int RECOMMEND_EXERCISE_TYPE = 7;
        final int STUDENT_SHARE_SPECIAL_COLLECTION = 8;


        DynamicViewHolder dynamicViewHolder = (DynamicViewHolder) view.getTag();

        DynamicItem dynamicItem = dynamicList.get(position);
        DynamicItemCommon dynamicItemCommon = dynamicItem.getDynamicItemCommon();
        DynamicHost dynamicHost = dynamicItem.getDynamicHost();
        // Which parts are read depends on type: 0 uses a host teacher and an exercise set, 1 a
        // host teacher and a post, 2 a host student and a data teacher, 3 a student and a post, 4
        // a student and a set, 5 two students, 6 a data teacher only, 7 a set only, and 8 a host
        // student with a special collection.
        DynamicData dynamicData = dynamicItem.getDynamicData();

        String typeString = dynamicItem.getDynamicItemCommon().getType();
        // type 类型
        int type = 0;
        if (!StringUtils.isEmpty(typeString)) {
            // For example, "3" selects the student share-post branch. Any value other than 0 to 8
            // reaches the default branch and binds nothing.
            type = Integer.parseInt(typeString);
        }

        switch (type) {
            case TEACHER_SELL_EXERCISE_TYPE:
                TeacherSellExerciseViewHolder teacherSellExerciseViewHolder = dynamicViewHolder.getTeacherSellExerciseViewHolder();

                DynamicTeacher dynamicTeacher = dynamicHost.getDynamicTeacher();
                AudioSet audioSet = dynamicData.getAudioSet();

                // viewholder
                DynamicCommonViewHolder dynamicCommonViewHolder = teacherSellExerciseViewHolder.getDynamicCommonViewHolder();
                DynamicTeacherViewHolder dynamicTeacherViewHolder = teacherSellExerciseViewHolder.getDynamicTeacherViewHolder();
                DynamicAudioSetViewHolder dynamicAudioSetViewHolder = teacherSellExerciseViewHolder.getDynamicAudioSetViewHolder();

                // The photo tag lets onClick find the row's host teacher, unless isTeacherDetail
                // makes that tap do nothing.
                dynamicTeacherViewHolder.photo.setOnClickListener(this);
                dynamicTeacherViewHolder.photo.setTag(position);
                // Tapping the card opens the exercise set with isTeacher true.
                dynamicAudioSetViewHolder.audio_set_whole.setOnClickListener(this);
                dynamicAudioSetViewHolder.audio_set_whole.setTag(position);


                displayDynamicCommon(dynamicCommonViewHolder, dynamicItemCommon);
                displayTeacherCommon(dynamicTeacherViewHolder, dynamicTeacher, type);
                displayAudioSetCommon(dynamicAudioSetViewHolder, audioSet);
                break;

            case TEACHER_SHARE_POST_TYPE:
                TeacherSharePostViewHolder teacherSharePostViewHolder = dynamicViewHolder.getTeacherSharePostViewHolder();

                DynamicTeacher dynamicTeacher1 = dynamicHost.getDynamicTeacher();
                DynamicPost dynamicPost = dynamicData.getDynamicPost();

                DynamicCommonViewHolder dynamicCommonViewHolder1 = teacherSharePostViewHolder.getDynamicCommonViewHolder();
                DynamicTeacherViewHolder dynamicTeacherViewHolder1 = teacherSharePostViewHolder.getDynamicTeacherViewHolder();
                DynamicPostViewHolder dynamicPostViewHolder = teacherSharePostViewHolder.getDynamicPostViewHolder();

                dynamicTeacherViewHolder1.photo.setOnClickListener(this);
                dynamicTeacherViewHolder1.photo.setTag(position);
                // The post's whole area has the teacher_post id, which onClick uses to open the
                // dynamic's detail screen with the post id.
                dynamicPostViewHolder.post_whole.setOnClickListener(this);
                dynamicPostViewHolder.post_whole.setTag(position);

                displayDynamicCommon(dynamicCommonViewHolder1, dynamicItemCommon);
                displayTeacherCommon(dynamicTeacherViewHolder1, dynamicTeacher1, type);
                displayPostCommont(dynamicPostViewHolder, dynamicPost, type, position);
                break;

            case STUDENT_FOLLOW_TEACHER_TYPE:
                StudentFollowTeacherViewHolder studentFollowTeacherViewHolder = dynamicViewHolder.getStudentFollowTeacherViewHolder();

                DynamicStudent dynamicStudent = dynamicHost.getDynamicStudent();
                DynamicTeacher dynamicTeacher2 = dynamicData.getDynamicTeacher();

                DynamicCommonViewHolder dynamicCommonViewHolder2 = studentFollowTeacherViewHolder.getDynamicCommonViewHolder();
                DynamicStudentViewHolder dynamicStudentViewHolder = studentFollowTeacherViewHolder.getDynamicStudentViewHolder();
                DynamicTeacherViewHolder dynamicTeacherViewHolder2 = studentFollowTeacherViewHolder.getDynamicTeacherViewHolder();

                // Rows of types 2 to 5 wire their delete control; onClick asks for confirmation
                // before removeDynamic runs.
                dynamicCommonViewHolder2.ll_common_delete.setOnClickListener(this);
                dynamicCommonViewHolder2.ll_common_delete.setTag(position);
                dynamicStudentViewHolder.photo.setOnClickListener(this);
                dynamicStudentViewHolder.photo.setTag(position);
                dynamicTeacherViewHolder2.teacher_whole.setOnClickListener(this);
                dynamicTeacherViewHolder2.teacher_whole.setTag(position);

                displayDynamicCommon(dynamicCommonViewHolder2, dynamicItemCommon);
                // isSpecial is true, so with fragmentType 7 this host is drawn from
                // friendDetailModel.
                displayStudentCommon(dynamicStudentViewHolder, dynamicStudent, type, true);
                displayTeacherCommon(dynamicTeacherViewHolder2, dynamicTeacher2, type);
                break;

            case STUDENT_SHARE_POST_TYPE:
                StudentSharePostViewHolder studentSharePostViewHolder = dynamicViewHolder.getStudentSharePostViewHolder();

                DynamicStudent dynamicStudent1 = dynamicHost.getDynamicStudent();
                DynamicPost dynamicPost1 = dynamicData.getDynamicPost();

                DynamicCommonViewHolder dynamicCommonViewHolder3 = studentSharePostViewHolder.getDynamicCommonViewHolder();
                DynamicStudentViewHolder dynamicStudentViewHolder1 = studentSharePostViewHolder.getDynamicStudentViewHolder();
                DynamicPostViewHolder dynamicPostViewHolder1 = studentSharePostViewHolder.getDynamicPostViewHolder();

                dynamicCommonViewHolder3.ll_common_delete.setOnClickListener(this);
                dynamicCommonViewHolder3.ll_common_delete.setTag(position);
                dynamicStudentViewHolder1.photo.setOnClickListener(this);
                dynamicStudentViewHolder1.photo.setTag(position);
                dynamicPostViewHolder1.post_whole.setOnClickListener(this);
                dynamicPostViewHolder1.post_whole.setTag(position);

                displayDynamicCommon(dynamicCommonViewHolder3, dynamicItemCommon);
                displayStudentCommon(dynamicStudentViewHolder1, dynamicStudent1, type, true);
                displayPostCommont(dynamicPostViewHolder1, dynamicPost1, type, position);
                break;

            case STUDENT_SHARE_BUY_EXERCISE_TYPE:
                StudentShareBuyExerciseViewHolder studentShareBuyExerciseViewHolder = dynamicViewHolder.getStudentShareBuyExerciseViewHolder();

                DynamicStudent dynamicStudent2 = dynamicHost.getDynamicStudent();
                AudioSet audioSet2 = dynamicData.getAudioSet();

                DynamicCommonViewHolder dynamicCommonViewHolder4 = studentShareBuyExerciseViewHolder.getDynamicCommonViewHolder();
                DynamicStudentViewHolder dynamicStudentViewHolder2 = studentShareBuyExerciseViewHolder.getDynamicStudentViewHolder();
                DynamicAudioSetViewHolder dynamicAudioSetViewHolder1 = studentShareBuyExerciseViewHolder.getDynamicAudioSetViewHolder();

                dynamicCommonViewHolder4.ll_common_delete.setOnClickListener(this);
                dynamicCommonViewHolder4.ll_common_delete.setTag(position);
                dynamicStudentViewHolder2.photo.setOnClickListener(this);
                dynamicStudentViewHolder2.photo.setTag(position);
                dynamicAudioSetViewHolder1.audio_set_whole.setOnClickListener(this);
                dynamicAudioSetViewHolder1.audio_set_whole.setTag(position);

                // The student and common parts use separate views, so the order of these display
                // calls does not affect the result.
                displayStudentCommon(dynamicStudentViewHolder2, dynamicStudent2, type, true);
                displayDynamicCommon(dynamicCommonViewHolder4, dynamicItemCommon);
                displayAudioSetCommon(dynamicAudioSetViewHolder1, audioSet2);
                break;

            case STUDENT_ADD_FRIEND_TYPE:
                StudentAddFriendViewHolder studentAddFriendViewHolder = dynamicViewHolder.getStudentAddFriendViewHolder();

                DynamicStudent hostDynamicStudent = dynamicHost.getDynamicStudent();
                DynamicStudent dataDynamicStudent = dynamicData.getDynamicStudent();

                DynamicCommonViewHolder dynamicCommonViewHolder5 = studentAddFriendViewHolder.getDynamicCommonViewHolder();
                DynamicStudentViewHolder hostDynamicStudentViewHolder = studentAddFriendViewHolder.getHostDynamicStudentViewHolder();
                DynamicStudentViewHolder dataDynamicStudentViewHolder = studentAddFriendViewHolder.getDataDynamicStudentViewHolder();

                dynamicCommonViewHolder5.ll_common_delete.setOnClickListener(this);
                dynamicCommonViewHolder5.ll_common_delete.setTag(position);
                hostDynamicStudentViewHolder.photo.setOnClickListener(this);
                hostDynamicStudentViewHolder.photo.setTag(position);
                dataDynamicStudentViewHolder.student_whole.setOnClickListener(this);
                dataDynamicStudentViewHolder.student_whole.setTag(position);

                displayDynamicCommon(dynamicCommonViewHolder5, dynamicItemCommon);
                // The host uses isSpecial true and the added friend uses false, so only the friend
                // shows counts and a friend hint.
                displayStudentCommon(hostDynamicStudentViewHolder, hostDynamicStudent, type, true);
                displayStudentCommon(dataDynamicStudentViewHolder, dataDynamicStudent, type, false);
                break;

            case RECOMMEND_TEACHER_TYPE:
                RecommendTeacherViewHolder recommendTeacherViewHolder = dynamicViewHolder.getRecommendTeacherViewHolder();

                DynamicTeacher dataDynamicTeacher = dynamicData.getDynamicTeacher();
                DynamicCommonViewHolder dynamicCommonViewHolder6 = recommendTeacherViewHolder.getDynamicCommonViewHolder();
                DynamicTeacherViewHolder dynamicTeacherViewHolder3 = recommendTeacherViewHolder.getDynamicTeacherViewHolder();

                // The whole teacher card opens TeacherDetailNewActivity with the data teacher's
                // id.
                dynamicTeacherViewHolder3.teacher_whole.setOnClickListener(this);
                dynamicTeacherViewHolder3.teacher_whole.setTag(position);

                displayDynamicCommon(dynamicCommonViewHolder6, dynamicItemCommon);
                displayTeacherCommon(dynamicTeacherViewHolder3, dataDynamicTeacher, type);
                break;

            case RECOMMEND_EXERCISE_TYPE:
                RecommendExerciseViewHolder recommendExerciseViewHolder = dynamicViewHolder.getRecommendExerciseViewHolder();

                AudioSet dataAudioSet = dynamicData.getAudioSet();
                DynamicCommonViewHolder dynamicCommonViewHolder7 = recommendExerciseViewHolder.getDynamicCommonViewHolder();
                DynamicAudioSetViewHolder dynamicAudioSetViewHolder2 = recommendExerciseViewHolder.getDynamicAudioSetViewHolder();

                dynamicAudioSetViewHolder2.audio_set_whole.setOnClickListener(this);
                dynamicAudioSetViewHolder2.audio_set_whole.setTag(position);

                displayDynamicCommon(dynamicCommonViewHolder7, dynamicItemCommon);
                displayAudioSetCommon(dynamicAudioSetViewHolder2, dataAudioSet);
                break;

            case STUDENT_SHARE_SPECIAL_COLLECTION:
                StudentShareSpecialCollectionViewHolder studentShareSpecialCollectionViewHolder = dynamicViewHolder.getStudentShareSpecialCollectionViewHolder();

                DynamicCommonViewHolder dynamicCommonViewHolderSpecial = studentShareSpecialCollectionViewHolder.getDynamicCommonViewHolder();
                DynamicStudentViewHolder dynamicStudentViewHolderSpecial = studentShareSpecialCollectionViewHolder.getDynamicStudentViewHolder();

                DynamicStudent dynamicStudentSpecial = dynamicHost.getDynamicStudent();
                dynamicStudentViewHolderSpecial.photo.setTag(position);
                dynamicStudentViewHolderSpecial.photo.setOnClickListener(this);
                // Tapping the poster opens the collection screen; the position tag set next tells
                // onClick which row's collection to use.
                studentShareSpecialCollectionViewHolder.getSpecialPoster().setOnClickListener(this);//专题海报

                studentShareSpecialCollectionViewHolder.getSpecialPoster().setTag(position);

                displayDynamicCommon(dynamicCommonViewHolderSpecial, dynamicItemCommon);
                displayStudentCommon(dynamicStudentViewHolderSpecial, dynamicStudentSpecial, type, true);

                ImageView specialPoster = studentShareSpecialCollectionViewHolder.getSpecialPoster();
                // The poster comes from the collection's title image URL, the same URL that
                // onClick later passes as the banner extra.
                ImageLoader.getInstance().displayImage(dynamicData.getSpecialCollection().getTitleUrl(), specialPoster, EDUApplication.options2, null);
                break;

            default:
                break;
        }
    }

    /**
     * Returns the parsed common type, with an empty type meaning 0. A null list or a position
     * beyond it falls back to BaseAdapter's default. The value must stay within 0 to 8 to match
     * getViewTypeCount, because the ListView keeps one recycling pool per type.
     */
    @Override
    public int getItemViewType(int position) {

        // 老师分享习题：0
        // 老师分享圈子：1
        // 学生关注老师：2
        // 学生分享圈子：3
        // 学生分享购买习题：4
        // 学生添加好友：5
        // 推荐老师：6
        // 推荐习题：7
        // 分享专题：8
        if (dynamicList != null && position < dynamicList.size()
                && StringUtils.isEmpty(dynamicList.get(position).getDynamicItemCommon().getType())) {
            // An empty type maps to 0, the sell-exercise layout, which is what bindView also
            // assumes.
            return 0;
        }
        return dynamicList != null && position < dynamicList.size() ? Integer.parseInt(dynamicList.get(position).
                getDynamicItemCommon().getType()) : super.getItemViewType(position);
    }

    /**
     * One view type for each of the nine layouts that newView can inflate.
     */
    @Override
    public int getViewTypeCount() {
        return 9;
    }

    /**
     * Created on first use by receiveFriendRequest and reused after that, with this adapter as its
     * listener.
     */
    private RankListAPI rankListAPI;

    /**
     * The reply reaches onSuccess as a ReceiveFriendRequestModel, which only leads to a log call;
     * the list is not refreshed here.
     */
    public void receiveFriendRequest(String friendId) {
        if (rankListAPI == null) {
            rankListAPI = new RankListAPI(mContext, 0);
            rankListAPI.setAPIListener(this);
        }
        rankListAPI.receiveFriendRequest(friendId);
    }

    /**
     * A recycled view is reused only when its holder's recorded type equals the row's type;
     * otherwise a new view is inflated for that type. bindView runs in every case, so listeners,
     * tags and text always match the current position.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        DynamicItem dynamicItem = dynamicList.get(position);

        int type = getItemViewType(position);

        if (view == null) {
            view = newView(parent, position, type);
        } else if (view != null) {
            DynamicViewHolder dynamicViewHolder = (DynamicViewHolder) view.getTag();
            if (type != dynamicViewHolder.getType()) {
                view = newView(parent, position, type);
            }
        } else {
            view = null;
        }
        bindView(position, view);
        return view;
    }

    /**
     * Handles replies from two sources: the friend-request API, and the up-vote requests routed
     * through upvoteListener.
     */
    @Override
    public void onSuccess(Object object) {
        // receiveFriendRequest
        if (object instanceof ReceiveFriendRequestModel) {
            Debug.e("", "");
        } else if (object instanceof SimpleResp) {
            // Any SimpleResp is taken as an up-vote reply. The item, holder and direction of the
            // tap that sent it are in fields, restored by upvoteListener before this runs.
            SimpleResp simpleResp = (SimpleResp) object;

            // canPraise true means the tap was an add. For example, countUpVote 4 becomes 5, the
            // label shows "5", the heart turns red, and canUpVote becomes false so the next tap
            // removes. With canPraise false the reverse happens: 5 becomes 4 and the heart turns
            // gray. Views change directly without notifyDataSetChanged, and the model change keeps
            // later binds in step.
            if (canPraise) {
                dynamicItem.getDynamicData().getDynamicPost().canUpVote = false;
                // 增加一个帖子的点赞数量
                int count = dynamicItem.getDynamicData().getDynamicPost().countUpVote;
                dynamicItem.getDynamicData().getDynamicPost().countUpVote = count + 1;
                TextView flowerAmount = dynamicPostViewHolderWithPosition.getDynamicPostViewHolder().upvote_amount;
                flowerAmount.setText((count + 1) + "");
                dynamicPostViewHolderWithPosition.getDynamicPostViewHolder().add_friend_logo.setImageResource(R.drawable.heart_red);
            } else {
                dynamicItem.getDynamicData().getDynamicPost().canUpVote = true;
                int count = dynamicItem.getDynamicData().getDynamicPost().countUpVote;
                dynamicItem.getDynamicData().getDynamicPost().countUpVote = count - 1;
                TextView flowerAmount = dynamicPostViewHolderWithPosition.getDynamicPostViewHolder().upvote_amount;
                flowerAmount.setText((count - 1) + "");
                dynamicPostViewHolderWithPosition.getDynamicPostViewHolder().add_friend_logo.setImageResource(R.drawable.heart_gray);
            }
        }
    }

    /**
     * Does nothing, so a failed up-vote leaves the count and the heart as they were.
     */
    @Override
    public void onFailed(Object error) {

    }

    /**
     * 跳转老师详情页
     *
     * @param teacherId
     */
    private void jumpTeacherDetailActivity(String teacherId) {
        // The receiving screen reads the id under the key "teacher_id".
        Intent intent = new Intent(mContext, TeacherDetailNewActivity.class);
        intent.putExtra("teacher_id", teacherId);
        mContext.startActivity(intent);
    }

    /**
     * 跳转圈子详情界面
     *
     * @param topicId
     */
    private void jumpCircleDetailActivity(String topicId) {
        // Opens the circle detail for the given topic with the fromNotification flag set to true
        // in the bundle.
        Intent intent = new Intent(mContext, CircleDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("topic_id", topicId);
        bundle.putBoolean("fromNotification", true);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }


    /**
     * 跳转动态老师详情页
     *
     * @param dynamicId
     */
    private void jumpTeacherDynamicDetailActivity(String dynamicId) {
        // The receiving screen reads the id under the key "dynamic_id".
        Intent intent = new Intent(mContext, DynamicTeacherDetailActivity.class);
        intent.putExtra("dynamic_id", dynamicId);
        mContext.startActivity(intent);
    }

    /**
     * Both are set by the up-vote tap just before the request is sent and are passed as its
     * arguments.
     */
    private String dynamicId;
    private String studentId;

    /**
     * 动态点赞
     */
    private void addDynamicUpvote() {
        // A new LearnCircleAPI is made for each request, and its listener captures the fields as
        // they are at send time.
        LearnCircleAPI learnCircleAPI = new LearnCircleAPI(mContext, 1);
        learnCircleAPI.setAPIListener(upvoteListener());
        learnCircleAPI.teacherAddUpvote(dynamicId, studentId);// 给老师添加点赞
    }

    /**
     * 动态取消点赞
     */
    private void removeDynamicUpvote() {
        // Mirrors addDynamicUpvote but calls the remove endpoint with the same dynamicId and
        // studentId.
        LearnCircleAPI learnCircleAPI = new LearnCircleAPI(mContext, 1);
        learnCircleAPI.setAPIListener(upvoteListener());
        learnCircleAPI.teacherRemoveUpvote(dynamicId, studentId);// 给老师取消点赞
    }

    /**
     * Snapshots the item, holder and direction when the request is sent, and writes them back into
     * the fields just before calling the adapter's onSuccess. Without this, a tap on another row
     * before the first reply arrives would make the first reply update the wrong row. Failures
     * pass straight to onFailed.
     */
    private BaseApi.APIListener upvoteListener() {
        final DynamicItem item = dynamicItem;
        final DynamicPostViewHolderWithPosition holder = dynamicPostViewHolderWithPosition;
        final boolean praise = canPraise;
        return new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object object) {
                dynamicItem = item;
                dynamicPostViewHolderWithPosition = holder;
                canPraise = praise;
                LearnCircleDynamicListAdapter.this.onSuccess(object);
            }

            @Override
            public void onFailed(Object error) {
                LearnCircleDynamicListAdapter.this.onFailed(error);
            }
        };
    }

    /**
     * 点击套题 跳转未购买或者已经购买过的 套题详情界面
     */
    private void jumpToExerciseBookDetailActivity(int position, boolean isTeacher) {
        // Nothing happens if the list, the row, its data or its set is null. A set of type 2 opens
        // the spot-question screen; any other type opens the exercise-book screen. isTeacher is
        // passed through unchanged.
        if (dynamicList != null && dynamicList.get(position) != null
                && dynamicList.get(position).getDynamicData() != null
                && dynamicList.get(position).getDynamicData().getAudioSet() != null) {
            AudioSet audioSet = dynamicList.get(position).getDynamicData().getAudioSet();
            String exerciseId = audioSet.getId();
            if (audioSet.type == 2) {
                SpotQuestionDetailActivity.openSpotQuestionDetailActivity((Activity) mContext,
                        exerciseId, isTeacher);
            } else {
                ExerciseBookDetailActivity.openExerciseBookDetailActivity((Activity) mContext,
                        exerciseId, isTeacher);
            }
        }
    }

    /**
     * The row of the last up-vote tap, restored from the snapshot by upvoteListener before
     * onSuccess reads it.
     */
    private DynamicItem dynamicItem;
    /**
     * Holds the views to update when the up-vote reply arrives: the count label and the heart
     * icon.
     */
    private DynamicPostViewHolderWithPosition dynamicPostViewHolderWithPosition;
    /**
     * Copy of the post's canUpVote at tap time: true means an add was sent, false means a remove.
     */
    private boolean canPraise;

    /**
     * Dispatches on the view id. Every handled id except ll_up_vote carries an int position tag
     * set in bindView, while ll_up_vote carries the wrapper from displayPostCommont. Each branch
     * reads the row again from dynamicList at that position.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ll_up_vote:
                // The wrapper is stored in the field first, so upvoteListener can snapshot it when
                // the request is built.
                dynamicPostViewHolderWithPosition = (DynamicPostViewHolderWithPosition) view.getTag();
                int position = dynamicPostViewHolderWithPosition.getPosition();
                if (dynamicList == null || dynamicList.get(position) == null || dynamicList.get(position).getDynamicData() == null) {
                    break;
                }

                dynamicItem = dynamicList.get(position);
                // canUpVote decides both which request is sent and how onSuccess later changes the
                // count.
                canPraise = dynamicList.get(position).getDynamicData().getDynamicPost().canUpVote;
                dynamicId = dynamicList.get(position).getDynamicData().getDynamicPost().id;

                // The student id comes from the stored user info, falling back to the separately
                // stored user id when that is empty. If no user info exists, studentId keeps
                // whatever the previous tap stored.
                UserInfo userInfo = PrefAppStore.getCurrentUserInfo(mContext);
                if (userInfo != null) {
                    studentId = userInfo.getUser_id();
                    if (StringUtils.isEmpty(studentId)) {
                        studentId = PrefAppStore.getUserId(mContext);
                    }
                }

                if (canPraise) {
                    this.addDynamicUpvote();
                } else {
                    this.removeDynamicUpvote();
                }
                break;

            case R.id.special_poster:
                // Opens the collection screen with its id, description, title and banner URL, plus
                // the row position under "specialListPos". Nothing happens if the row has no
                // special collection.
                int specialListPosition = (int) view.getTag();
                if (dynamicList != null && dynamicList.get(specialListPosition) != null) {
                    DynamicData dynamicData = dynamicList.get(specialListPosition).getDynamicData();
                    DynamicSpecialCollection specialCollection = dynamicData.getSpecialCollection();

                    if (specialCollection != null) {
                        Intent intent = new Intent(mContext, JsBridgeActivity.class);
                        intent.putExtra("specialId", specialCollection.getId());
                        intent.putExtra("otherId", "");
                        intent.putExtra("specialListPos", specialListPosition);
                        intent.putExtra("description", specialCollection.getContent());
                        intent.putExtra("title", specialCollection.getTitle());
                        intent.putExtra("banner", specialCollection.getTitleUrl());
                        mContext.startActivity(intent);
                    }
                }
                break;

            case R.id.teacher_sell_exercises_exercise:
                // Teacher sell-exercise cards open the set with isTeacher true.
                jumpToExerciseBookDetailActivity((int) view.getTag(), true);
                break;
            case R.id.teacher_sell_exercises_photo:
            case R.id.teacher_share_post_photo:
                // Both teacher photo ids open the host teacher's detail screen through its static
                // helper, unless isTeacherDetail is set.
                position = (int) view.getTag();
                if (!isTeacherDetail) {
                    if (dynamicList != null && dynamicList.get(position) != null
                            && dynamicList.get(position).getDynamicHost() != null
                            && dynamicList.get(position).getDynamicHost().getDynamicTeacher() != null) {
                        String teacherId = dynamicList.get(position).getDynamicHost().getDynamicTeacher().getId();
                        TeacherDetailNewActivity.jumpToTeacherDetailNewActivity((Activity) mContext, teacherId);
                    }
                }
                break;
            case R.id.teacher_post:
                // Opens the dynamic detail screen with the post's id, if the row has a post.
                position = (int) view.getTag();
                if (dynamicList != null && dynamicList.get(position) != null
                        && dynamicList.get(position).getDynamicData() != null
                        && dynamicList.get(position).getDynamicData().getDynamicPost() != null) {
                    String teacherPostId = dynamicList.get(position).getDynamicData().getDynamicPost().id;
                    this.jumpTeacherDynamicDetailActivity(teacherPostId);
                }
                break;

            case R.id.recommend_teacher_teacher:
            case R.id.student_follow_teacher_teacher:
                // The recommend-teacher and follow-teacher cards both open the data teacher, not
                // the host, through jumpTeacherDetailActivity.
                position = (int) view.getTag();
                if (dynamicList != null && dynamicList.get(position) != null
                        && dynamicList.get(position).getDynamicData() != null
                        && dynamicList.get(position).getDynamicData().getDynamicTeacher() != null) {
                    DynamicTeacher dynamicTeacher = dynamicList.get(position).getDynamicData().getDynamicTeacher();
                    this.jumpTeacherDetailActivity(dynamicTeacher.getId());
                }
                break;
            case R.id.student_share_post_teacher_post:
                // A student's shared post opens the circle detail screen, using the post id as the
                // topic id.
                position = (int) view.getTag();
                if (dynamicList != null && dynamicList.get(position) != null
                        && dynamicList.get(position).getDynamicData() != null
                        && dynamicList.get(position).getDynamicData().getDynamicPost() != null) {
                    String circleTopicId = dynamicList.get(position).getDynamicData().getDynamicPost().id;
                    this.jumpCircleDetailActivity(circleTopicId);
                }
                break;

            case R.id.student_add_friend_host_photo:
            case R.id.student_follow_teacher_photo_student:
            case R.id.student_follow_teacher_photo:
            case R.id.student_share_buy_exercise_photo:
            case R.id.student_share_post_photo:
            case R.id.student_share_special_collection_photo:
                // Host photos open the friend detail screen only when the host student's friend
                // state is exactly "true"; otherwise the tap does nothing.
                position = (int) view.getTag();
                if (dynamicList != null && dynamicList.get(position) != null
                        && dynamicList.get(position).getDynamicHost() != null
                        && dynamicList.get(position).getDynamicHost().getDynamicStudent() != null
                        && "true".equals(dynamicList.get(position).getDynamicHost().getDynamicStudent().getIsFriend())) {
                    String hostStudentId = dynamicList.get(position).getDynamicHost().getDynamicStudent().getId();
                    FriendDetailNewActivity.jumpToFriendDetailNewActivity((Activity) mContext, hostStudentId, null, 1);
                }
                break;

            case R.id.student_share_buy_exercise_exercise_common:
                // Student-shared exercise cards open the set with isTeacher false.
                position = (int) view.getTag();
                this.jumpToExerciseBookDetailActivity(position, false);
                break;

            case R.id.student_add_friend_host_delete:
            case R.id.student_share_buy_exercise_delete:
            case R.id.student_follow_teacher_delete_student:
            case R.id.student_share_post_delete:
                // Opens a confirmation dialog with the item's common id; the row is removed only
                // after the server replies.
                position = (int) view.getTag();
                if (dynamicList != null && dynamicList.get(position) != null
                        && dynamicList.get(position).getDynamicItemCommon() != null
                        && dynamicList.get(position).getDynamicItemCommon() != null) {
                    String id = dynamicList.get(position).getDynamicItemCommon().getId();
                    this.showDeleteDialog(id, position);
                }
                break;

            case R.id.student_add_friend_friend:
                // The friend state is parsed with Boolean.parseBoolean, so "TRUE" also counts as a
                // friend here. Non-friends get a business card request for their id; friends open
                // the friend detail screen.
                position = (int) view.getTag();
                if (dynamicList != null && dynamicList.get(position) != null
                        && dynamicList.get(position).getDynamicData() != null
                        && dynamicList.get(position).getDynamicData().getDynamicStudent() != null) {
                    String isFriend = dynamicList.get(position).getDynamicData().getDynamicStudent().getIsFriend();
                    String friendStudentId = dynamicList.get(position).getDynamicData().getDynamicStudent().getId();
                    if (!Boolean.parseBoolean(isFriend)) {
                        new PersonalBusinessCard(mContext, 1).getSupportDetailV2(friendStudentId);
                    } else {
                        FriendDetailNewActivity.jumpToFriendDetailNewActivity((Activity) mContext, friendStudentId, null, 1);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Confirming calls removeDynamic with the id and position; cancelling does nothing.
     */
    private void showDeleteDialog(String trendId, int position) {
        String cancel = "取消";
        String hint = "是否删除该动态?";
        int type = YesNoDialog.TYPE_YES_NO;
        new YesNoDialog(mContext, type, hint, cancel, "删除",
                new YesNoDialog.DialogListener() {
                    public void onConfirm() {
                        removeDynamic(trendId, position);
                    }

                    public void onCancel() {
                    }
                }).show();
    }

    /**
     * Checks the network first, then login: offline shows a toast, a logged-out user is sent to
     * the login screen, and otherwise deleteTrend is sent. The row to remove is found again by id
     * when the reply comes, so rows added or removed in the meantime do not shift the target.
     */
    private void removeDynamic(String trendId, final int position) {
        boolean isNetWorkConected = NetworkUtil.isNetworkAvailable(mContext);
        if (!isNetWorkConected) {
            AppUtils.showTextToast(mContext, "没有网络了，检查一下吧！");
        } else if (PrefAppStore.getUserLogin(mContext)) {
            LearnCircleAPI learnCircleAPI = new LearnCircleAPI(mContext, 1);
            learnCircleAPI.setAPIListener(new BaseApi.APIListener() {
                @Override
                public void onSuccess(Object object) {
                    // Only the exact reply "RemoveDynamicSuccess" removes the row whose common id
                    // matches the deleted id.
                    if ("RemoveDynamicSuccess".equals(object)) {
                        // Stops at the first row whose common id matches, so if two rows share an
                        // id only the first one is removed. The list is refreshed even when no row
                        // matched.
                        for (int i = 0; i < dynamicList.size(); i++) {
                            if (TextUtils.equals(trendId, dynamicList.get(i).getDynamicItemCommon().getId())) {
                                dynamicList.remove(i);
                                break;
                            }
                        }
                        LearnCircleDynamicListAdapter.this.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailed(Object error) {

                }
            });
            learnCircleAPI.deleteTrend(trendId);
        } else if (!PrefAppStore.getUserLogin(mContext)) {
            AppUtils.startLoginActivity(mContext);
        }
    }

    private void followTeacher(final int position, final String teacherId, boolean isFollowed) {
        boolean isNetWorkConected = NetworkUtil.isNetworkAvailable(mContext);
        if (!isNetWorkConected) {
            AppUtils.showTextToast(mContext, "没有网络了，检查一下吧！");
        } else if (PrefAppStore.getUserLogin(mContext) && !isFollowed) {
            TeacherApi teacherApi = new TeacherApi(mContext);
            teacherApi.setAPIListener(new BaseApi.APIListener() {
                @Override
                public void onSuccess(Object object) {
                    if (object instanceof FollowModel) {
                        dynamicList.get(position).getDynamicData().getDynamicTeacher().setIsFollowed("true");
                        LearnCircleDynamicListAdapter.this.notifyDataSetChanged();
                        //关注老师动态
                        PubllishDynamicDialog dialog = new PubllishDynamicDialog(mContext, 52,
                                teacherId, "关注成功", "保存到“学习圈-我的老师”", new PubllishDynamicDialog.PubllishDynamicDialogListener() {
                            @Override
                            public void confirm() {

                            }
                        });
                        dialog.show();
                    }
                }

                @Override
                public void onFailed(Object error) {

                }
            });
            teacherApi.updateTeacherFollow(teacherId, 1);
        } else if (!PrefAppStore.getUserLogin(mContext)) {
            AppUtils.startLoginActivity(mContext);
        }
    }

    private String convertMoney2Yuan(int money) {
        stringBuilder.delete(0, stringBuilder.length());

        if (money < 100) {
            if (money >= 10) {
                stringBuilder.append("0");
            } else {
                stringBuilder.append("00");
            }
        }

        stringBuilder.append(Integer.toString(money));

        stringBuilder.insert(stringBuilder.length() - 2, unit);
        return stringBuilder.toString();
    }
}
