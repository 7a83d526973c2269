/*
 * Shows one exercise set and lets the user buy, evaluate or open its questions. onCreate sends two
 * requests in parallel: TeacherApi for the set detail and FamousTeacherCoursewareAPI for the
 * question list. Their callbacks fill the title, intro, label line, rating counts, buy/evaluate
 * button and list. A whiteboard video plays inline in a VideoView with its own controller, and
 * mHandler hides that controller and refreshes the seek bar each second. The flags mIsPay,
 * mIsConsumer and mIsXxbMember, plus the button's text, decide what the button does; EventBus
 * events and the evaluation result change them after load.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.activity.TeacherDetailNewActivity;
import com.norletia.picqas.adapter.ExerciseBookTeacherDetailAdapter;
import com.norletia.picqas.adapter.ExercisesListAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.FamousTeacherCoursewareAPI;
import com.norletia.picqas.api.TeacherApi;
import com.norletia.picqas.event.CloseWb;
import com.norletia.picqas.event.EvaluateAudioSuccessEvent;
import com.norletia.picqas.event.InnerPlayEvent;
import com.norletia.picqas.event.PayExerciseEvent;
import com.norletia.picqas.event.UseProductEvent;
import com.norletia.picqas.model.DownLoad;
import com.norletia.picqas.model.ExerciseBookDetailModel;
import com.norletia.picqas.model.ExerciseListResultModel;
import com.norletia.picqas.model.ExercisesListMsg;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.TimeUtils;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.util.WbDownloadPlayUtil;
import com.norletia.picqas.widget.NoScrollListView;
import com.norletia.picqas.widget.PubllishDynamicDialog;
import com.norletia.util.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.tencent.utils.i;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ExerciseBookDetailActivity extends BaseFragmentActivity implements View.OnClickListener, BaseApi.APIListener {
    /**
     * The button's current text acts as its state: the buy click handler compares it with these
     * two constants by equals, so changing either wording changes which action runs.
     */
    private static final String WANT_TO_EVALUATE = "我要评价";
    private static final String VIEW_EVALUATATION = "查看评价";
    /**
     * Request code for EvaluateAudioActivity, matched in onActivityResult; request code 1 is
     * routed to the charge-result handler instead.
     */
    private static final int REQ_EVALUATE = 2;

    /**
     * Starts from the server's isPay in the detail response and turns true after a purchase here
     * or a PayExerciseEvent.
     */
    private boolean mIsPay = false;
    private boolean mIsConsumer = false;
    private boolean mIsXxbMember = false;
    /**
     * Cover height divided by width; replaced once the cover image loads, and then used to size
     * the inline video box.
     */
    private float wbRatio = 1.2F;
    private ScrollView mScrollView;
    private TextView mTitleTv;
    private VideoView mVideoView;
    private RelativeLayout show_profile_img;
    private RelativeLayout wb_profile_videoview;
    private RelativeLayout topLayout;
    private RelativeLayout videoViewLayout;
    private LinearLayout mControllerLayout;
    private ImageView wb_screen;
    private TextView mIntroductionTv;
    private ImageView play_wb_profile;
    private NoScrollListView mExerciseLv;
    private RelativeLayout mExerciseDesLayout;
    private TextView mExerciseCountTv;
    private TextView mBuyBtn;
    private ExercisesListAdapter adapter;
    private ImageView mExpandBtn;
    private ImageView show_more_label;
    private ImageView mCancelIv;
    private ImageView exitFullScreenIv;
    private SeekBar seekBar;
    private TextView timePositionTv;
    private ImageView playIv;
    private LinearLayout label_layout;
    private LinearLayout profile_layout;
    private TextView tv_label;
    /**
     * Video length in milliseconds, refreshed on each buffering update and used to scale the
     * secondary seek progress.
     */
    private int duration;
    /**
     * Set by updateExerciseDetail; when true, tapping the play overlay plays the video inline,
     * otherwise the whiteboard files go to playNoVideo.
     */
    private boolean hasWbUrl;
    private ArrayList<ExerciseBookDetailModel.Knowledges> knowledges;
    private TextView tv_good_judge, tv_soso_judge, tv_bad_judge;
    private LinearLayout goodLayout, sosoLayout, badLayout;
    private TextView mEvaluateTv;

    private ExerciseBookDetailModel.ExerciseAndCommentModel mDetailModel;
    private String mExerciseId;
    private String wbUrl, screenUrl;
    /**
     * True until the first onResume, so the resume that follows onCreate does not toggle playback.
     */
    private boolean isStart = true;
    private String boardId;
    private String difficulty;
    private String progress;
    /**
     * Last playback position in milliseconds, taken in the buffering callback and handed to the
     * full-screen player.
     */
    private int currentPosition;
    private ProgressBar progressBar;
    /**
     * Whether playback should be running; onPrepared pauses right after seeking when it is false,
     * and the seek bar resumes after a drag only when it is true.
     */
    private boolean isPlay;
    /**
     * Set only when onPause paused a playing video, so onResume restarts that video and no other.
     */
    private boolean mPausedOnLeave;
    /**
     * When true, the right title button that opens the teacher page is hidden.
     */
    private boolean isFromTeacherDetail;
    private DisplayMetrics metric;
    /**
     * Full display width in pixels; loadWbScreen makes the video box this width minus 40.
     */
    private int screenWidth;
    private View view_bg;

    /**
     * Starts this screen with the two extras that onCreate reads back: the set id under "item_id"
     * and the teacher-detail origin flag.
     */
    public static void openExerciseBookDetailActivity(Activity context, String id, boolean isFromTeacherDetail) {
        Intent intent = new Intent(context, ExerciseBookDetailActivity.class);
        intent.putExtra("item_id", id);
        intent.putExtra("is_from_teacher_detail", isFromTeacherDetail);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_book_detail);
        metric = new DisplayMetrics();
        // Reads the display size before any view work, since loadWbScreen later needs screenWidth.
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        mIsXxbMember = Utils.isXxbMember(ExerciseBookDetailActivity.this);
        // With no network the screen finishes before EventBus registration and before initView, so
        // no views are bound; stop() and onPause check mVideoView for null and cope with that.
        if (!CheckHttpUtil.checkHttpState(this)) {
            AppUtils.showTextToast(this, "没有网络了，检查一下吧~~");
            finish();
            return;
        }

        // Registered before either request goes out, so pay, product-use and player events that
        // arrive later reach onEventMainThread.
        EventBus.getDefault().register(this);
        initView();

        Bundle bundle = getIntent().getExtras();
        mExerciseId = bundle.getString("item_id");
        isFromTeacherDetail = bundle.getBoolean("is_from_teacher_detail", false);
        if (isFromTeacherDetail) {
            mRightBtn.setVisibility(View.GONE);
        }
        // An empty list until the detail response replaces it, so the label builders never see a
        // null list before load.
        knowledges = new ArrayList<>();
        // Both requests run in parallel and their responses may arrive in either order, so the
        // list click handler checks mDetailModel before using it.
        getExerciseBookDetail();

        getListExercises();
        // Hidden until updateCommentView decides from the pay and member flags whether the button
        // shows.
        mBuyBtn.setVisibility(View.GONE);
        mExerciseLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A question needs the set's teacher id and price from the detail response; until
                // that arrives a tap only shows a toast.
                if (mDetailModel == null || mDetailModel.exercises == null) {
                    AppUtils.showTextToast(ExerciseBookDetailActivity.this, "未能获取到该习题集的信息");
                } else {
                    // The play overlay is only shown after the cover loads, so this stops the
                    // inline video before the question screen opens.
                    if (play_wb_profile.isShown()) {
                        stop();
                    }
                    Intent intent = new Intent(ExerciseBookDetailActivity.this, QuestionDetailActivity.class);
                    intent.putExtra("teacher_id", mDetailModel.exercises.teacher_id);
                    intent.putExtra("question_id", resultList.get(position).questionId);
                    intent.putExtra("exercises_id", resultList.get(position).setId);
                    intent.putExtra("from", 3);
                    intent.putExtra("price", mDetailModel.exercises.price);
                    // An isFree of 0 sends false, and any other value sends true.
                    intent.putExtra("isFree", mDetailModel.exercises.isFree == 0 ? false : true);
                    startActivity(intent);
                }
            }

        });
    }

    @Override
    public int titleRes() {
        return R.string.myQuestion;
    }

    @Override
    public void onRightClicked() {
        // Ignored until the detail response has supplied the teacher id.
        if (mDetailModel != null && mDetailModel.exercises != null) {
            doReadTeacherDetail(mDetailModel.exercises.teacher_id);
        }
    }

    @Override
    public int rightBtnRes() {
        return R.drawable.goto_teacher_main_selector;
    }

    /**
     * greenrobot EventBus delivers events to this method name on the main thread; with an Object
     * parameter it receives every posted type, so the instanceof chain picks which ones matter.
     */
    public void onEventMainThread(Object event) {
        if (event instanceof EvaluateAudioSuccessEvent) {
            EvaluateAudioSuccessEvent evaluateEvent = ((EvaluateAudioSuccessEvent) event);
            // Only a successful good evaluation updates the list, by tagging the evaluated audio
            // in the adapter.
            if (evaluateEvent.isSuccess && evaluateEvent.evaluateType == EvaluateAudioActivity.EVALUATE_GOOD_TYPE && adapter != null) {
                adapter.updateGoodTag(evaluateEvent.audioId);
            }
        } else if (event instanceof PayExerciseEvent) {
            mIsPay = true;
            mBuyBtn.setText(WANT_TO_EVALUATE);
            mEvaluateTv.setVisibility(View.VISIBLE);
            goodLayout.setVisibility(View.GONE);
            sosoLayout.setVisibility(View.GONE);
            badLayout.setVisibility(View.GONE);
            mEvaluateTv.setText("未评价");
            mEvaluateTv.setClickable(false);
        } else if (event instanceof UseProductEvent) {
            UseProductEvent useProductEvent = (UseProductEvent) event;
            // Applies only to this set's id, and only once: after the first match mIsConsumer is
            // true and later events are skipped.
            if (useProductEvent.exerciseId != null && useProductEvent.exerciseId.equals(mExerciseId) && !mIsPay && !mIsConsumer) {
                mIsConsumer = true;
                mBuyBtn.setVisibility(View.VISIBLE);
                mBuyBtn.setText(WANT_TO_EVALUATE);
                mEvaluateTv.setVisibility(View.VISIBLE);
                goodLayout.setVisibility(View.GONE);
                sosoLayout.setVisibility(View.GONE);
                badLayout.setVisibility(View.GONE);
                mEvaluateTv.setText("未评价");
                mEvaluateTv.setClickable(false);
            }
        } else if (event instanceof CloseWb) {
            closeWb();
        } else if (event instanceof InnerPlayEvent) {
            InnerPlayEvent innerPlayEvent = (InnerPlayEvent) event;
            // A true "paused" extra makes isPlay false. board_current_time is in seconds and is
            // multiplied by 1000 for play(), so 75 resumes at 75000 ms.
            isPlay = innerPlayEvent.intent.getBooleanExtra("paused", false) ? false : true;
            int currentPosition = innerPlayEvent.intent.getIntExtra("board_current_time", 0);
            play(currentPosition * 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop() runs here as well as in onStop, so the player is released even if onStop was
        // skipped.
        stop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 处理评价界面返回的评价结果和充值结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQ_EVALUATE == requestCode) {
            // Set first for any result, then replaced below when no rating came back.
            mBuyBtn.setText(VIEW_EVALUATATION);
            // Only the three rating codes count as an evaluation; they hide the count layouts and
            // name the chosen rating.
            if (EvaluateAudioActivity.EVALUATE_GOOD_TYPE == resultCode ||
                    EvaluateAudioActivity.EVALUATE_MID_TYPE == resultCode || EvaluateAudioActivity.EVALUATE_BAD_TYPE == resultCode) {
                goodLayout.setVisibility(View.GONE);
                sosoLayout.setVisibility(View.GONE);
                badLayout.setVisibility(View.GONE);
                if (EvaluateAudioActivity.EVALUATE_GOOD_TYPE == resultCode) {
                    mEvaluateTv.setText("已好评");
                } else if (EvaluateAudioActivity.EVALUATE_MID_TYPE == resultCode) {
                    mEvaluateTv.setText("已中评");
                } else if (EvaluateAudioActivity.EVALUATE_BAD_TYPE == resultCode) {
                    mEvaluateTv.setText("已差评");
                }
            } else {
                // Any other result code, such as the user backing out, puts the button back to the
                // evaluate action.
                mBuyBtn.setText(WANT_TO_EVALUATE);
            }
        } else if (1 == requestCode) {
            // Request code 1 is a recharge started from the purchase flow, handed to
            // Utils.handleChargeResult.
            Utils.handleChargeResult(ExerciseBookDetailActivity.this, requestCode, resultCode, data);
        }
    }

    /**
     * Binds views and hides the rating layouts, evaluation text and question count, so nothing
     * stale shows before the responses arrive.
     */
    private void initView() {

        mBuyBtn = (TextView) findViewById(R.id.btn_buy);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mExerciseDesLayout = (RelativeLayout) findViewById(R.id.layout_exercise_introducation);
        label_layout = (LinearLayout) findViewById(R.id.label_layout);
        label_layout.setOnClickListener(this);
        tv_label = (TextView) findViewById(R.id.tv_label);
        profile_layout = (LinearLayout) findViewById(R.id.profile_layout);
        profile_layout.setOnClickListener(this);
        mIntroductionTv = (TextView) findViewById(R.id.tv_simple_intoduction);
        wb_screen = (ImageView) findViewById(R.id.wb_profile);
        play_wb_profile = (ImageView) findViewById(R.id.play_wb_profile);
        play_wb_profile.setOnClickListener(this);
        show_profile_img = (RelativeLayout) findViewById(R.id.show_profile_img);
        wb_profile_videoview = (RelativeLayout) findViewById(R.id.wb_profile_videoview);
        mExerciseCountTv = (TextView) findViewById(R.id.tv_price);
        tv_bad_judge = (TextView) findViewById(R.id.tv_bad_judge);
        tv_soso_judge = (TextView) findViewById(R.id.tv_soso_judge);
        tv_good_judge = (TextView) findViewById(R.id.tv_good_judge);
        goodLayout = (LinearLayout) findViewById(R.id.layout_good_judge);
        sosoLayout = (LinearLayout) findViewById(R.id.layout_soso_judge);
        badLayout = (LinearLayout) findViewById(R.id.layout_bad_judge);
        mEvaluateTv = (TextView) findViewById(R.id.tv_no_comment);
        goodLayout.setVisibility(View.GONE);
        sosoLayout.setVisibility(View.GONE);
        badLayout.setVisibility(View.GONE);
        mEvaluateTv.setVisibility(View.GONE);
        mExerciseCountTv.setVisibility(View.GONE);
        mExpandBtn = (ImageView) findViewById(R.id.show_more);
        show_more_label = (ImageView) findViewById(R.id.show_more_label);
        mExerciseLv = (NoScrollListView) findViewById(R.id.exercises);
        // Keeps the list inside the ScrollView from taking focus when it is laid out;
        // getListExercises also scrolls back to the top after setting the adapter.
        mExerciseLv.setFocusable(false);
        mScrollView = (ScrollView) findViewById(R.id.sv_exercise_list);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        mVideoView = (VideoView) findViewById(R.id.vv_videoview);
        mControllerLayout = (LinearLayout) findViewById(R.id.layout_video_controller);
        topLayout = (RelativeLayout) findViewById(R.id.layout_top);
        view_bg = findViewById(R.id.view_bg);
        timePositionTv = (TextView) findViewById(R.id.tv_current_time);
        playIv = (ImageView) findViewById(R.id.iv_play);
        playIv.setOnClickListener(this);
        videoViewLayout = (RelativeLayout) findViewById(R.id.layout_video_view);
        exitFullScreenIv = (ImageView) findViewById(R.id.iv_full_screen);
        exitFullScreenIv.setOnClickListener(this);
        mCancelIv = (ImageView) findViewById(R.id.iv_cancel_play);
        mCancelIv.setOnClickListener(this);
        this.seekBar.setOnSeekBarChangeListener(onSeekChangeListener);
        this.videoViewLayout.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.label_layout:
                // The label only toggles when its arrow is visible, that is, when the label text
                // is over 32 characters. Collapsed it is one line joined by " | ", expanded it is
                // HTML with each item on its own line.
                if (show_more_label.getVisibility() == View.VISIBLE) {
                    if (isLabelExpand) {
                        tv_label.setSingleLine(true);
                        show_more_label.setBackgroundResource(R.drawable.double_arrow_down);
                        tv_label.setText(labelString);
                        isLabelExpand = false;
                    } else {
                        tv_label.setSingleLine(false);
                        show_more_label.setBackgroundResource(R.drawable.double_arrow_up);
                        tv_label.setText(Html.fromHtml(expandLabelString));
                        isLabelExpand = true;
                    }
                }

                break;
            case R.id.profile_layout:
                if (mExpandBtn.getVisibility() == View.VISIBLE) {
                    // The intro's line count is its state: one line means collapsed, so a tap
                    // expands it, and any other count collapses it.
                    if (mIntroductionTv.getLineCount() == 1) {
                        mIntroductionTv.setSingleLine(false);
                        mExpandBtn.setBackgroundResource(R.drawable.double_arrow_up);
                    } else {
                        mExpandBtn.setBackgroundResource(R.drawable.double_arrow_down);
                        mIntroductionTv.setSingleLine(true);
                    }
                }

                break;
            case R.id.play_wb_profile:
                // Before showing the video, the label and intro are folded back to one line so the
                // video box stays in view.
                if (hasWbUrl) {
                    show_profile_img.setVisibility(View.GONE);
                    wb_profile_videoview.setVisibility(View.VISIBLE);
                    if (tv_label.getLineCount() != 1) {
                        tv_label.setText(labelString);
                        show_more_label.setBackgroundResource(R.drawable.double_arrow_down);
                        tv_label.setSingleLine(true);
                    }
                    if (mIntroductionTv.getLineCount() != 1) {
                        mExpandBtn.setBackgroundResource(R.drawable.double_arrow_down);
                        mIntroductionTv.setSingleLine(true);
                    }
                    if (TextUtils.isEmpty(wbUrl)) {
                        AppUtils.showTextToast(this, "白板网址为空");

                    } else {
                        play(0);
                    }
                    // The controller hides 3 seconds after playback is requested.
                    mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, 3000);
                } else {
                    // With no video URL, the whiteboard files in the detail response are played or
                    // downloaded instead.
                    playNoVideo();
                }
                break;
            case R.id.layout_video_view:
                // A tap on the video toggles the controller and top bar together.
                if (mControllerLayout.getVisibility() != View.VISIBLE) {
                    mControllerLayout.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                } else {
                    mControllerLayout.setVisibility(View.GONE);
                    topLayout.setVisibility(View.GONE);
                }
                // When the controller was just shown and the video is playing, any pending hide is
                // replaced, so it hides 3 seconds after the latest tap.
                if (mControllerLayout.getVisibility() == View.VISIBLE && mVideoView != null && mVideoView.isPlaying()) {
                    if (mHandler.hasMessages(MSG_HIDE_CONTROLLER)) {
                        mHandler.removeMessages(MSG_HIDE_CONTROLLER);
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, 3000);
                }
                break;
            case R.id.iv_cancel_play:
                closeWb();
                break;
            case R.id.iv_play:
                // The play button toggles through pause(), which starts a paused video and pauses
                // a playing one.
                pause();
                break;
            case R.id.iv_full_screen:
                // Stops inline playback and hands the URL, board id, paused state and position in
                // milliseconds to the full-screen player; its InnerPlayEvent brings the position
                // back in seconds.
                stop();
                WbDownloadPlayUtil.playMp4(this, wbUrl, boardId, !isPlay, currentPosition, 1);
                break;
        }
    }

    /**
     * Builds one DownLoad per whiteboard file, each tagged with the current boardId, from the
     * detail response.
     */
    private void playNoVideo() {
        ArrayList<DownLoad> downloadlist = new ArrayList<>();
        for (int i = 0; i < mDetailModel.exercises.whiteboard.wbUrls.size(); i++) {
            DownLoad download = new DownLoad();
            download.wbId = boardId;
            download.fileType = mDetailModel.exercises.whiteboard.wbUrls.get(i).fileType;
            download.fileUrl = mDetailModel.exercises.whiteboard.wbUrls.get(i).fileUrl;
            downloadlist.add(download);
        }
        // A single mp4 entry shows a history-data toast; because one entry is also fewer than two,
        // the toast below shows too.
        if (downloadlist.size() == 1 && downloadlist.get(0).fileType.toLowerCase().contains("mp4")) {
            AppUtils.showTextToast(ExerciseBookDetailActivity.this, "历史数据，请重录测试");
        }
        // Fewer than two files, including none, stops here with a toast; two or more go to
        // playOrDownloadWb.
        if (downloadlist.size() < 2) {
            AppUtils.showTextToast(ExerciseBookDetailActivity.this, "白板文件不足4个");
        } else {
            WbDownloadPlayUtil.playOrDownloadWb(ExerciseBookDetailActivity.this, downloadlist, null);
        }
    }

    /**
     * Set by the list response and indexed by the tapped row position, so rows and entries stay in
     * the same order.
     */
    ArrayList<ExercisesListMsg> resultList;

    private void getListExercises() {
        FamousTeacherCoursewareAPI exercisesAPI = new FamousTeacherCoursewareAPI(this);
        exercisesAPI.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object object) {
                // A new adapter is built for each response. The count text is the entry count plus
                // a suffix, so 12 questions show "12道题".
                ExerciseListResultModel result = (ExerciseListResultModel) object;
                resultList = result.result;
                adapter = new ExercisesListAdapter(ExerciseBookDetailActivity.this);
                mExerciseCountTv.setText(resultList.size() + "道题");
                mExerciseCountTv.setVisibility(View.VISIBLE);
                adapter.setSubjectBookData(resultList);
                mExerciseLv.setAdapter(adapter);
                // Setting the adapter grows the non-scrolling list, so the outer ScrollView is
                // moved back to the top.
                AppUtils.scrollToTop(mScrollView);
            }

            @Override
            public void onFailed(Object object) {

            }

        });
        // The request is keyed by the set id read in onCreate, so it must run after mExerciseId is
        // set.
        exercisesAPI.getExercisesList(mExerciseId);
    }

    /**
     * Reads the flags set just before it in the detail callback. The button is hidden only for a
     * member who has neither paid nor consumed the set; if the response has no comment block, only
     * that visibility changes.
     */
    private void updateCommentView(ExerciseBookDetailModel.ExerciseAndCommentModel model) {
        if (mIsPay || !mIsXxbMember || mIsConsumer) {
            mBuyBtn.setVisibility(View.VISIBLE);
        } else {
            mBuyBtn.setVisibility(View.GONE);
        }
        ExerciseBookDetailModel.CommentModel comment = model.comment;
        if (comment != null) {
            // Owner view: a buyer, or a member who used the set, sees their own rating status
            // instead of the public counts.
            if (model.isPay || (mIsXxbMember && mIsConsumer)) {
                ExerciseBookDetailModel.MyComment myComment = model.myComment;
                String commentType = getResources().getString(R.string.exercise_has_not_commented);
                mEvaluateTv.setClickable(false);
                // A MyComment with an _id means an evaluation exists, so the button switches to
                // viewing it and the label shows its type.
                if (myComment != null && !TextUtils.isEmpty(myComment._id)) {
                    //已经评价，则允许查看我的评价
                    mBuyBtn.setText(VIEW_EVALUATATION);
                    commentType = Utils.getCommentStrByType(ExerciseBookDetailActivity.this, myComment.type);
                } else {
                    //未评价，允许去评价
                    mBuyBtn.setText(WANT_TO_EVALUATE);
                }
                goodLayout.setVisibility(View.GONE);
                sosoLayout.setVisibility(View.GONE);
                badLayout.setVisibility(View.GONE);
                mEvaluateTv.setVisibility(View.VISIBLE);
                mExerciseCountTv.setTextColor(Color.parseColor("#c1c1c1"));
                mEvaluateTv.setTextColor(Color.parseColor("#3689d5"));
                mEvaluateTv.setText(commentType);
            } else {
                // Public view: with counts 3, 1 and 0 the sum is 4 and all three count layouts
                // show; a sum of 0 shows the no-comments text instead.
                int sum = comment.goodCounts + comment.badCounts + comment.midCounts;
                if (sum == 0) {
                    mEvaluateTv.setVisibility(View.VISIBLE);
                    mEvaluateTv.setText(R.string.exercise_no_comment_for_now);
                    goodLayout.setVisibility(View.GONE);
                    sosoLayout.setVisibility(View.GONE);
                    badLayout.setVisibility(View.GONE);
                } else {
                    goodLayout.setVisibility(View.VISIBLE);
                    tv_good_judge.setText(getString(R.string.good_evaluate, comment.goodCounts));
                    sosoLayout.setVisibility(View.VISIBLE);
                    tv_soso_judge.setText(getString(R.string.soso_evaluate, comment.midCounts));
                    badLayout.setVisibility(View.VISIBLE);
                    tv_bad_judge.setText(getString(R.string.bad_evaluate, comment.badCounts));
                    mEvaluateTv.setVisibility(View.GONE);
                }

                // Button text priority: member first, then free set, then price. The price is
                // divided by 100 in integer arithmetic, so 2500 shows "¥25 购买".
                if (mIsXxbMember) {
                    mBuyBtn.setText(WANT_TO_EVALUATE);
                } else if (model.exercises.isFree == 1) {
                    mBuyBtn.setText(R.string.exercise_book_limited_free);
                } else {
                    mBuyBtn.setText("¥" + model.exercises.price / 100 + " 购买");
                }
                // Only in the public view does tapping the evaluation text open the evaluation
                // list.
                mEvaluateTv.setClickable(true);
                mEvaluateTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ExerciseEvaluateDetailActivity.jumpToExerciseEvaluateDetail(ExerciseBookDetailActivity.this, mExerciseId, mIsPay);
                    }
                });
            }
        }
    }

    private void updateExerciseDetail(ExerciseBookDetailModel.ExerciseDetail detailModel) {

        mTitleTv.setText(detailModel.name);
        mExerciseDesLayout.setVisibility(View.VISIBLE);
        // The intro text is used when i.e returns false for it; otherwise a no-intro placeholder
        // is shown.
        if (!i.e(detailModel.description)) {
            mIntroductionTv.setText(detailModel.description);
        } else {
            mIntroductionTv.setText("暂无简介");
        }
        // An expand arrow appears only for text over 22 characters, which is what the
        // profile_layout click checks.
        if (mIntroductionTv.getText() != null && mIntroductionTv.getText().length() > 22) {
            mExpandBtn.setVisibility(View.VISIBLE);
        } else {
            mExpandBtn.setVisibility(View.GONE);
        }
        difficulty = detailModel.difficulty;
        progress = detailModel.progress;
        knowledges = detailModel.knowledges;
        // Both label strings read difficulty, progress and knowledges, so they must be built after
        // those three fields are assigned.
        labelString = getLabelString();
        expandLabelString = getExpandLabelString();

        if (!i.e(labelString)) {
            tv_label.setText(labelString);
        } else {
            tv_label.setText("暂无标签");
        }
        // Over 32 characters shows the arrow and resets the label to collapsed, matching the
        // single-line label.
        if (tv_label.getText() != null && tv_label.getText().length() > 32) {
            show_more_label.setVisibility(View.VISIBLE);
            isLabelExpand = false;
        } else {
            show_more_label.setVisibility(View.GONE);
        }

        if(detailModel.whiteboard!=null){
            wbUrl = detailModel.whiteboard.videoUrl;
            boardId = detailModel.whiteboard.wbId;
            // getScreen reads mDetailModel.exercises.whiteboard, which is the same object as
            // detailModel when this runs from the detail callback.
            screenUrl = getScreen();
        }
        // Three cases. With a video URL, the cover shows and the inline player is used. With only
        // a screen image, the cover shows, but a tap goes to playNoVideo. With neither, the cover
        // area is hidden.
        if (detailModel.whiteboard != null && !i.e(wbUrl)) {
            hasWbUrl = true;
            show_profile_img.setVisibility(View.VISIBLE);
            loadWbScreen(screenUrl, wb_screen, EDUApplication.options2);
        } else if (detailModel.whiteboard != null && i.e(wbUrl) && !i.e(screenUrl)) {
            hasWbUrl = false;
            show_profile_img.setVisibility(View.VISIBLE);
            loadWbScreen(screenUrl, wb_screen, EDUApplication.options2);
        } else {
            hasWbUrl = false;
            show_profile_img.setVisibility(View.GONE);
        }
    }

    /**
     * Runs once per detail response. The click handler keeps the model passed in, but reads the
     * flags and button text at click time.
     */
    private void updateBuyListener(final ExerciseBookDetailModel.ExerciseAndCommentModel detailModel) {
        mBuyBtn.setClickable(true);
        ColorStateList colors = getResources().getColorStateList(R.color.text_color_press);
        mBuyBtn.setTextColor(colors);
        mBuyBtn.setBackgroundResource(R.drawable.textview_style);
        mBuyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ExerciseBookDetailModel.ExerciseDetail restBean = detailModel.exercises;
                // Someone who has neither paid nor is a member goes to purchase; a set with isFree
                // equal to 1 costs 0, otherwise the price divided by 100.
                if (!mIsPay && !mIsXxbMember) {
                    int realPrice = restBean.isFree == 1 ? 0 : (restBean.price / 100);
                    Utils.doBuy(ExerciseBookDetailActivity.this, realPrice, 1, 3,
                            3, new ExerciseBookTeacherDetailAdapter.BuyListener() {

                                @Override
                                public void onBuyOk() {
                                    // After payment the teacher is followed and mIsPay is set. The
                                    // posted PayExerciseEvent comes back to onEventMainThread,
                                    // which switches the button to evaluate.
                                    focusTeacher(mDetailModel.exercises.teacher_id);
                                    mIsPay = true;
                                    PayExerciseEvent event = new PayExerciseEvent();
                                    event.setId(mExerciseId);
                                    EventBus.getDefault().post(event);
                                    PubllishDynamicDialog publishDialog = new PubllishDynamicDialog(ExerciseBookDetailActivity.this, 53, mExerciseId, "购买成功", "保存到“讲解宝典”", new PubllishDynamicDialog.PubllishDynamicDialogListener() {

                                        @Override
                                        public void confirm() {
                                        }
                                    });
                                    publishDialog.show();
                                }
                            }, mExerciseId);
                } else {

                    // For buyers and members, the button's text picks the action; any text other
                    // than the two constants does nothing.
                    String btnText = mBuyBtn.getText().toString();
                    if (WANT_TO_EVALUATE.equals(btnText)) {
                        if (mDetailModel == null || mDetailModel.exercises == null) {
                            AppUtils.showTextToast(ExerciseBookDetailActivity.this, "未能获取到该习题集的信息");
                        } else {
                            Intent evaluateIntent = new Intent(ExerciseBookDetailActivity.this, EvaluateAudioActivity.class);
                            evaluateIntent.putExtra("exercises_id", mExerciseId);
                            evaluateIntent.putExtra("teacher_id", mDetailModel.exercises.teacher_id);
                            evaluateIntent.putExtra("from_type", "ExercisesListActivity");
                            // Started for a result so onActivityResult can set the button text
                            // from the chosen rating.
                            startActivityForResult(evaluateIntent, REQ_EVALUATE);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    } else if (VIEW_EVALUATATION.equals(btnText)) {
                        // The evaluation list gets access if the user paid or is a member.
                        ExerciseEvaluateDetailActivity.jumpToExerciseEvaluateDetail(ExerciseBookDetailActivity.this, mExerciseId, mIsPay || mIsXxbMember);
                    }
                }
            }
        });
    }

    /**
     * Collapsed label text, kept so collapsing, or starting the video, can restore it without
     * rebuilding.
     */
    private String labelString;
    /**
     * Tracks the label's expanded state; reset to false whenever a long label is set.
     */
    private boolean isLabelExpand;

    private void getExerciseBookDetail() {
        TeacherApi mAPI = new TeacherApi(ExerciseBookDetailActivity.this);
        mAPI.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object object) {
                if (object instanceof ExerciseBookDetailModel) {
                    ExerciseBookDetailModel detailModel = (ExerciseBookDetailModel) object;
                    if (detailModel.result != null) {
                        mDetailModel = detailModel.result;
                        if (mDetailModel != null) {
                            // The flags are copied before updateCommentView because it reads
                            // mIsPay and mIsConsumer; the exercise detail fills in afterwards.
                            mIsPay = mDetailModel.isPay;
                            mIsConsumer = mDetailModel.isConsumer;
                            updateCommentView(mDetailModel);
                            updateBuyListener(mDetailModel);
                            ExerciseBookDetailModel.ExerciseDetail exercisesDetail = mDetailModel.exercises;
                            if (exercisesDetail != null) {
                                updateExerciseDetail(exercisesDetail);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailed(Object object) {
                // Only the toast shows; the views keep the hidden state set by initView.
                AppUtils.showTextToast(ExerciseBookDetailActivity.this, "未能获取到该习题集的信息");
            }
        });
        mAPI.getExerciseBookDetail(mExerciseId);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // pause() toggles between playing and paused. isStart keeps the first onResume from
        // toggling, and a later onResume restarts only a video that onPause paused.
        if (isStart) {
            isStart = false;
        } else if (mPausedOnLeave) {
            mPausedOnLeave = false;
            pause();
        }
        // Starts the once-per-second seek bar refresh; onPause removes the pending message, so the
        // refresh runs only while the screen is resumed.
        mHandler.sendEmptyMessage(MSG_TIME);
        Debug.i("VideoView", "onResume");
    }

    private void doReadTeacherDetail(String teacherId) {
        Intent intent = new Intent(ExerciseBookDetailActivity.this, TeacherDetailNewActivity.class);
        intent.putExtra("teacher_id", teacherId);
        startActivity(intent);
    }

    /**
     * Follows the teacher after a purchase; the result goes to this activity's own empty onSuccess
     * and onFailed.
     */
    private void focusTeacher(String teacherId) {
        TeacherApi focusAPI = new TeacherApi(ExerciseBookDetailActivity.this);
        focusAPI.setAPIListener(ExerciseBookDetailActivity.this);
        focusAPI.updateTeacherFollow(teacherId, 1);
    }

    /**
     * Receives only the follow request started in focusTeacher; its result is not used.
     */
    @Override
    public void onSuccess(Object object) {

    }

    @Override
    public void onFailed(Object object) {

    }

    /**
     * Reached from the cancel button, the end of playback, a player error and a CloseWb event; it
     * stops the player and brings back the cover.
     */
    public void closeWb() {
        stop();
        show_profile_img.setVisibility(View.VISIBLE);
        wb_profile_videoview.setVisibility(View.GONE);
    }

    /**
     * Sets the path and calls start at once; the seek to msec and the pause check wait for
     * onPrepared, because seeking needs a prepared player.
     */
    protected void play(final int msec) {
        mVideoView.setVideoPath(wbUrl);
        mVideoView.start();
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                view_bg.setBackgroundResource(R.color.black_20_transparent);
                timePositionTv.setVisibility(View.VISIBLE);
                // Buffering updates also move the seek bar while playing. With a 120000 ms video
                // at 50 percent buffered, the secondary progress is 60000.
                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        duration = mVideoView.getDuration();
                        seekBar.setSecondaryProgress(duration * percent / 100);

                        //播放时展示seekbar进度和播放时间
                        currentPosition = mVideoView.getCurrentPosition();
                        if (mVideoView.isPlaying()) {
                            seekBar.setProgress(currentPosition);
                            String time2 = TimeUtils.formatSeconds(currentPosition / 1000);
                            timePositionTv.setText(time2);
                        }
                    }
                });
                mVideoView.seekTo(msec);
                Debug.i("zt", "seek to : " + msec / 1000);
                progressBar.setVisibility(View.GONE);
                // If isPlay is false, as on the first tap, the video stops at the seek position
                // until the play button starts it.
                if (isPlay) {
                    playIv.setBackgroundResource(R.drawable.pause);
                } else {
                    playIv.setBackgroundResource(R.drawable.play);
                    mVideoView.pause();
                }
                // The label uses whole seconds, so a msec of 75500 shows 75 seconds as formatted
                // by TimeUtils.formatSeconds.
                String time1 = TimeUtils.formatSeconds(msec / 1000);
                timePositionTv.setText(time1);
                // The seek bar's maximum is the duration in milliseconds, so its progress values
                // are playback positions in milliseconds.
                seekBar.setMax(mVideoView.getDuration());
                String time2 = TimeUtils.formatSeconds(mVideoView.getDuration() / 1000);
                Debug.i("zt", "seekTo : " + msec + " duration : " + (mVideoView.getDuration() / 1000.0) + " durationStr : " + time2);
            }

        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                closeWb();
            }
        });
        // An error closes the player and shows the cover again. Returning true keeps VideoView's
        // own error handling from running after this.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                closeWb();
                return true;
            }
        });
    }

    /**
     * Restarts from 0 by seeking when playing, otherwise goes through play(0) for a fresh prepare.
     */
    protected void replay() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.seekTo(0);
        } else {
            play(0);
        }
    }

    /**
     * Releases the player only while it plays; a paused video is left as it is.
     */
    protected void stop() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
    }

    @Override
    protected void onStop() {
        stop();
        Debug.i("zt", "onStop");
        super.onStop();
    }

    @Override
    public void onPause() {
        // Only a playing video is paused and flagged, so onResume does not start a video the user
        // had paused.
        if (mVideoView != null && mVideoView.isPlaying()) {
            pause();
            mPausedOnLeave = true;
        }
        MobclickAgent.onPause(this);
        mHandler.removeMessages(MSG_TIME);
        Debug.i("zt", "onPause");
        super.onPause();
    }

    /**
     * Toggles playback. Pausing cancels the pending hide so the controller stays visible; starting
     * schedules a hide 3 seconds later and sets isPlay so a later seek resumes.
     */
    protected void pause() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            playIv.setBackgroundResource(R.drawable.play_normal);
            mVideoView.pause();
            isPlay = false;
            if (mHandler.hasMessages(MSG_HIDE_CONTROLLER)) {
                mHandler.removeMessages(MSG_HIDE_CONTROLLER);
            }
        } else if (mVideoView != null) {
            mVideoView.start();
            isPlay = true;
            if (mHandler.hasMessages(MSG_HIDE_CONTROLLER)) {
                mHandler.removeMessages(MSG_HIDE_CONTROLLER);
            }
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, 3000);
            playIv.setBackgroundResource(R.drawable.pause);
        }
    }

    /**
     * Nothing changes on start, failure or cancel; only a finished load shows the play overlay and
     * resizes the video box.
     */
    private void loadWbScreen(String wbScreenUrl, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(wbScreenUrl, imageView, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                play_wb_profile.setVisibility(View.VISIBLE);
                // Sizes the video box to the cover's shape at screenWidth minus 40. With a
                // 1080-pixel screen and an 800x600 cover, the ratio is 0.75 and the box becomes
                // 1040x780.
                wbRatio = (float) loadedImage.getHeight() / loadedImage.getWidth();
                int Height = (int) ((screenWidth - 40) * wbRatio);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) wb_profile_videoview.getLayoutParams();
                lp.width = screenWidth - 40;
                lp.height = Height;
                wb_profile_videoview.setLayoutParams(lp);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * Built together with labelString in updateExerciseDetail and shown through Html.fromHtml when
     * expanded.
     */
    private String expandLabelString = "";
    /**
     * Joins items on the collapsed one-line label; newline below joins them in the expanded HTML
     * label.
     */
    private String prefix = " | ";
    private String space = " ";
    private String newline = "<br>";

    /**
     * If i.e is false for both progress and difficulty, it starts with "progress | difficulty" and
     * adds each knowledge after " | ". Otherwise it lists only the knowledges, the first without a
     * separator. Each knowledge joins gradeStr, subjectStr and knowledge by spaces, leaving out
     * grade or knowledge when i.e is true for them. Values "P", "D" and one item "G","S","K" give
     * "P | D | G S K". With neither source it returns "", and the caller shows a placeholder.
     */
    private String getLabelString() {
        String labelString = "";
        if (!i.e(progress) && !i.e(difficulty)) {
            labelString = progress + prefix + difficulty;
            if (knowledges != null && knowledges.size() > 0) {
                for (int index = 0; index < knowledges.size(); index++) {
                    ExerciseBookDetailModel.Knowlege k = knowledges.get(index).knowlege;
                    if (i.e(k.knowledge)) {
                        if (i.e(k.gradeStr)) {
                            labelString += prefix + k.subjectStr;
                        } else {
                            labelString += prefix + k.gradeStr + space + k.subjectStr;
                        }
                    } else {
                        if (i.e(k.gradeStr)) {
                            labelString += prefix + k.subjectStr + space + k.knowledge;
                        } else {
                            labelString += prefix + k.gradeStr + space + k.subjectStr + space + k.knowledge;
                        }
                    }
                }
            }
        } else if (knowledges != null && knowledges.size() > 0) {
            labelString = "";
            for (int index = 0; index < knowledges.size(); index++) {
                ExerciseBookDetailModel.Knowlege k = knowledges.get(index).knowlege;
                if (index == 0) {
                    if (i.e(k.knowledge)) {
                        if (i.e(k.gradeStr)) {
                            labelString = k.subjectStr;
                        } else {
                            labelString = k.gradeStr + space + k.subjectStr;
                        }
                    } else {
                        if (i.e(k.gradeStr)) {
                            labelString = k.subjectStr + space + k.knowledge;
                        } else {
                            labelString = k.gradeStr + space + k.subjectStr + space + k.knowledge;
                        }
                    }
                } else {
                    if (i.e(k.knowledge)) {
                        if (i.e(k.gradeStr)) {
                            labelString += prefix + k.subjectStr;
                        } else {
                            labelString += prefix + k.gradeStr + space + k.subjectStr;
                        }
                    } else {
                        if (i.e(k.gradeStr)) {
                            labelString += prefix + k.subjectStr + space + k.knowledge;
                        } else {
                            labelString += prefix + k.gradeStr + space + k.subjectStr + space + k.knowledge;
                        }
                    }
                }
            }
        }
        return labelString;
    }

    /**
     * Builds the same items as getLabelString, but joins the knowledges with "<br>", so the
     * expanded label shows each on its own line. Progress and difficulty stay together on the
     * first line, joined by " | ".
     */
    private String getExpandLabelString() {
        String labelString = "";
        if (!i.e(progress) && !i.e(difficulty)) {
            labelString = progress + prefix + difficulty;
            if (knowledges != null && knowledges.size() > 0) {
                for (int index = 0; index < knowledges.size(); index++) {
                    ExerciseBookDetailModel.Knowlege k = knowledges.get(index).knowlege;
                    if (i.e(k.knowledge)) {
                        if (i.e(k.gradeStr)) {
                            labelString += newline + k.subjectStr;
                        } else {
                            labelString += newline + k.gradeStr + space + k.subjectStr;
                        }
                    } else {
                        if (i.e(k.gradeStr)) {
                            labelString += newline + k.subjectStr + space + k.knowledge;
                        } else {
                            labelString += newline + k.gradeStr + space + k.subjectStr + space + k.knowledge;
                        }
                    }
                }
            }
        } else if (knowledges != null && knowledges.size() > 0) {
            labelString = "";
            for (int index = 0; index < knowledges.size(); index++) {
                ExerciseBookDetailModel.Knowlege k = knowledges.get(index).knowlege;
                if (index == 0) {
                    if (i.e(k.knowledge)) {
                        if (i.e(k.gradeStr)) {
                            labelString = k.subjectStr;
                        } else {
                            labelString = k.gradeStr + space + k.subjectStr;
                        }
                    } else {
                        if (i.e(k.gradeStr)) {
                            labelString = k.subjectStr + space + k.knowledge;
                        } else {
                            labelString = k.gradeStr + space + k.subjectStr + space + k.knowledge;
                        }
                    }
                } else {
                    if (i.e(k.knowledge)) {
                        if (i.e(k.gradeStr)) {
                            labelString += newline + k.subjectStr;
                        } else {
                            labelString += newline + k.gradeStr + space + k.subjectStr;
                        }
                    } else {
                        if (i.e(k.gradeStr)) {
                            labelString += newline + k.subjectStr + space + k.knowledge;
                        } else {
                            labelString += newline + k.gradeStr + space + k.subjectStr + space + k.knowledge;
                        }
                    }
                }
            }
        }
        return labelString;
    }


    /**
     * Dragging pauses the video. On release it seeks to the bar's value in milliseconds and
     * restarts only if isPlay; player exceptions are only logged.
     */
    private SeekBar.OnSeekBarChangeListener onSeekChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            if (mVideoView != null) {
                try {
                    if (isPlay) {
                        mVideoView.seekTo(progress);
                        mVideoView.start();
                    } else {
                        mVideoView.seekTo(progress);
                    }
                } catch (Exception e) {
                    Debug.e("zt","onSeekBarTrackingStopped");
                }
                // The label updates from the bar's value even when the seek threw, so it shows
                // where the user released.
                timePositionTv.setText(TimeUtils.formatSeconds(progress / 1000));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (mVideoView != null) {
                try {
                    mVideoView.pause();
                } catch (Exception e) {
                    Debug.e("zt","onSeekBarTrackingStart");
                }
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };

    /**
     * Returns the URL of the first whiteboard file whose type contains "screen", or "" when none
     * does. It reads mDetailModel, so it must run after the detail response is stored.
     */
    private String getScreen() {
        String wbScreen = "";
        for (int i = 0; i < mDetailModel.exercises.whiteboard.wbUrls.size(); i++) {
            if (mDetailModel.exercises.whiteboard.wbUrls.get(i).fileType.contains("screen")) {
                wbScreen = mDetailModel.exercises.whiteboard.wbUrls.get(i).fileUrl;
                break;
            }
        }
        return wbScreen;
    }

    /**
     * Message codes for mHandler: hiding the controller and the once-per-second time refresh.
     */
    private final int MSG_HIDE_CONTROLLER = 1;
    private final int MSG_TIME = 2;
    private final int MSG_CLOSE = 3;


    /**
     * Created without a Looper argument during activity construction, so it handles messages on
     * the main thread and may touch views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_CONTROLLER:
                    mControllerLayout.setVisibility(View.GONE);
                    topLayout.setVisibility(View.GONE);
                    break;
                // Reposts itself every 1000 ms whether or not the video plays, but moves the bar
                // and label only while playing; onPause stops the loop.
                case MSG_TIME:
                    if (mVideoView != null && mVideoView.isPlaying()) {
                        int time1 = mVideoView.getCurrentPosition();
                        seekBar.setProgress(time1);
                        String timeString = TimeUtils.formatSeconds(time1 / 1000);
                        timePositionTv.setText(timeString);
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_TIME, 1000);
                    break;
            }
        }
    };
}
