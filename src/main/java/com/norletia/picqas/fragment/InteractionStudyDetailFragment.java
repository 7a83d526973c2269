/*
 * Shows one teacher offer (audio, whiteboard or courseware) above a pull-to-refresh list of study
 * messages, with an input bar for sending new ones. On creation it copies ids and settings from
 * the host InteractionStudyDetailActivity, then loads older pages on create, on pull-down or when
 * the first item is visible, and newer pages on pull-up, each anchored on the createTime of the
 * first or last message held by the adapter. Every API response reaches onSuccess or onFailed,
 * which branch on the response class: detail pages, follow results, send results and the audio
 * URL. The shared field type tells onSuccess whether a detail response is an older page (2) or a
 * newer one; it is reset from each request's own value when that response arrives.
 */
package com.norletia.picqas.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.QuestionDetailActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.activity.InteractionStudyDetailActivity;
import com.norletia.picqas.adapter.InteractionStudyDetailAdapterNew;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.FamousTeacherCoursewareAPI;
import com.norletia.picqas.api.InteractionStudyApi;
import com.norletia.picqas.api.TeacherApi;
import com.norletia.picqas.model.FollowModel;
import com.norletia.picqas.model.InteractionMessage;
import com.norletia.picqas.model.InteractionStudyDetailWhole;
import com.norletia.picqas.model.QuestionWhole;
import com.norletia.picqas.model.Student;
import com.norletia.picqas.model.StudentSendMessageWhole;
import com.norletia.picqas.model.Teacher;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.player.Player;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.util.WbDownloadPlayUtil;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.picqas.widget.InputView;
import com.norletia.picqas.widget.PubllishDynamicDialog;
import com.norletia.picqas.widget.YesNoDialog;
import com.norletia.util.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Registers itself as the click, seek bar, API and reply listener for the views and API objects it
 * creates, so all of their callbacks arrive in the methods below.
 */
public class InteractionStudyDetailFragment extends FrameFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, BaseApi.APIListener, InputView.ReplyListener {

    /**
     * Replaced by a new instance on every detail request, so only the latest request's object is
     * held here.
     */
    private FamousTeacherCoursewareAPI famousTeacherCoursewareAPI;
    private PullToRefreshListView interaction_detail_list;
    private InteractionStudyDetailAdapterNew interactionStudyDetailAdapter;
    private RelativeLayout interactionStudyTopContainer;
    /**
     * Passed to the adapter as its starting list; later pages go through the adapter's add
     * methods, not through this field.
     */
    private ArrayList<InteractionMessage> learnMessage;
    public InputView inputViewBar;
    public RelativeLayout answer_detail_input_bar;
    private String teacherOfferType;
    /**
     * Parsed from teacherOfferType; it stays 0 when that string is empty, which adds no top view
     * at all.
     */
    private int offerType;
    /**
     * 1 for a newer page and 2 for an older page; onSuccess reads it to decide between refreshing
     * and prepending.
     */
    private int type = 1;
    private String studentId;
    private String teacherId;
    public int teacherIdentity;
    public int star;
    private String teacher_offer_id;
    private LinearLayout nostar_tip;
    public int failedType;
    public Student student;
    public Teacher teacher;
    private InteractionStudyApi interactionStudyApi;
    private ImageView whiteboard_player;
    /**
     * Copied from the activity and sent along with every message in reply.
     */
    public String teacherOfferDesc = "";
    public String teacherName = "";
    public String sendingMessageTime;
    private RelativeLayout play_background;
    private TextView whiteBoardViewOriginalSubject;
    private String dialogType;
    /**
     * Set from each detail response and passed to QuestionDetailActivity; it is null until the
     * first detail response arrives.
     */
    public String questionId;
    /**
     * Starts with the activity's value and is replaced only by a non-empty imageId from a detail
     * response.
     */
    public String imageId;
    private InteractionStudyDetailActivity interactionStudyDetailActivity;
    private EmptyUtil mEmptyUtil = null;
    private boolean upRefresh = false;


    private ImageView audioPlayer;
    private TextView playTime;
    private SeekBar audio_play_progress;
    private TextView audioDetail;
    /**
     * Created only in audioPlay, so it is null for every offer type except 1; onDestroy releases
     * it and sets it back to null.
     */
    private Player player;
    /**
     * Empty until a QuestionWhole response arrives; while empty, a click on the play button
     * fetches the URL instead of playing.
     */
    private String audioUrl;
    /**
     * Target playback position, computed in onProgressChanged and applied in onStopTrackingTouch.
     */
    private int progress;
    private TextView audioViewOriginalSubject;


    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be an InteractionStudyDetailActivity, otherwise the cast throws;
        // registering as current fragment lets the activity reach this instance.
        interactionStudyDetailActivity = (InteractionStudyDetailActivity) getActivity();
        interactionStudyDetailActivity.setCurrentFragment(this);
        // This value is overwritten further down by the logged-in user's id whenever stored user
        // info exists.
        studentId = interactionStudyDetailActivity.studentId;
        teacherId = interactionStudyDetailActivity.teacherId;
        teacher_offer_id = interactionStudyDetailActivity.teacherOfferId;
        teacherOfferType = interactionStudyDetailActivity.teacherOfferType;
        teacherOfferDesc = interactionStudyDetailActivity.teacherOfferDesc;
        teacherIdentity = interactionStudyDetailActivity.teacherIdentity;
        star = interactionStudyDetailActivity.star;
        dialogType = interactionStudyDetailActivity.dialogType;
        imageId = interactionStudyDetailActivity.imageId;

        View view = inflater.inflate(R.layout.interaction_study_detail_fragment, null);
        //listview
        interaction_detail_list = (PullToRefreshListView) view.findViewById(R.id.interaction_study_detail);
        // Loading, empty and error states are shown on the list through this object
        // (EMPTY_LOADING, 2 and 1 below).
        mEmptyUtil = new EmptyUtil(interaction_detail_list, getActivity(), EmptyUtil.SECTION_STUDY_DETAIL);
        interactionStudyTopContainer = (RelativeLayout) view.findViewById(R.id.interaction_study_top_container);
        // BOTH lets a pull-down load older messages and a pull-up load newer ones.
        interaction_detail_list.setMode(PullToRefreshBase.Mode.BOTH);
        answer_detail_input_bar = (RelativeLayout) view.findViewById(R.id.interaction_study_detail_input_bar);
        // The input bar is built over the layout's bar container; the "4" and teacherId are passed
        // on unchanged.
        inputViewBar = new InputView(getActivity(), answer_detail_input_bar, "4", interaction_detail_list, teacherId);
        nostar_tip = (LinearLayout) view.findViewById(R.id.nostar_tip);

        // The logged-in user's id takes precedence; if that id is empty the separately stored user
        // id is used, and with no user info the activity's value stays.
        UserInfo currentUserInfo = PrefAppStore.getCurrentUserInfo(getActivity());
        if (currentUserInfo != null) {
            studentId = currentUserInfo.getUser_id();

            if (StringUtils.isEmpty(studentId)) {
                studentId = PrefAppStore.getUserId(getActivity());
            }
        }
        inputViewBar.setReplyListener(this);
        inputViewBar.setViewText("我要提问...", "发送");

        // Only listeners are attached here; the first load happens later, in doAfterCreate.
        addListenerToView();

        View audioView = null;
        View wbView = null;
        View coursewareView = null;
        // A non-numeric offer type would make parseInt throw, while an empty one leaves offerType
        // at 0 so no case matches.
        if (!StringUtils.isEmpty(teacherOfferType)) {
            offerType = Integer.parseInt(teacherOfferType);
        }
        // Only types 1 and 2 wire up their views and click handlers. Type 3 is inflated and added
        // with its description but gets no listeners.
        switch (offerType) {
            case 1:
                audioView = inflater.inflate(R.layout.interaction_study_audio, null);
                audioPlay(audioView);
                break;
            case 2:
                wbView = inflater.inflate(R.layout.interaction_study_whiteboard, null);
                whiteBoardPlay(wbView);
                break;
            case 3:
                coursewareView = inflater.inflate(R.layout.interaction_study_courseware, null);
                // Courseware only binds the description label, so onSuccess can still fill in the
                // teacher's description.
                audioDetail = (TextView) coursewareView.findViewById(R.id.audio_detail);
                break;
            default:
                break;
        }
        // A view is added only for a matching offer type, so each addView call gets the view that
        // its case inflated.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (offerType == 1) {
            interactionStudyTopContainer.addView(audioView, params);
        } else if (offerType == 2) {
            interactionStudyTopContainer.addView(wbView, params);
        } else if (offerType == 3) {
            interactionStudyTopContainer.addView(coursewareView, params);
        }

        // 身份为2且不足3星时隐藏输入栏
        if (teacherIdentity == 2 && star < 3) {
            answer_detail_input_bar.setVisibility(View.GONE);
            nostar_tip.setVisibility(View.VISIBLE);
        } else {
            nostar_tip.setVisibility(View.GONE);
            answer_detail_input_bar.setVisibility(View.VISIBLE);
        }
        // The adapter starts empty; its first content comes from the older-page load started in
        // doAfterCreate.
        learnMessage = new ArrayList<InteractionMessage>();
        interactionStudyDetailAdapter = new InteractionStudyDetailAdapterNew(false, getActivity(), learnMessage, null);

        interaction_detail_list.setAdapter(interactionStudyDetailAdapter);

        // Handles message sending and audio URL lookup; with this fragment as listener, those
        // responses arrive in onSuccess.
        interactionStudyApi = new InteractionStudyApi(interactionStudyDetailActivity);
        interactionStudyApi.setAPIListener(this);

        return view;
    }

    /**
     * Binds the whiteboard widgets and routes both the play image and the original-subject link to
     * onClick. dialogType "2" hides the link, "1" shows it, and any other value keeps the layout's
     * own visibility.
     */
    public void whiteBoardPlay(View view) {
        whiteboard_player = (ImageView) view.findViewById(R.id.whiteboard_player_player);

        whiteBoardViewOriginalSubject = (TextView) view.findViewById(R.id.whiteboard_view_original_subject);
        audioDetail = (TextView) view.findViewById(R.id.audio_detail);
        play_background = (RelativeLayout) view.findViewById(R.id.whiteboard_player_background);

        whiteBoardViewOriginalSubject.setOnClickListener(this);

        whiteboard_player.setOnClickListener(this);
        if ("2".equals(dialogType)) {
            whiteBoardViewOriginalSubject.setVisibility(View.GONE);
        } else if ("1".equals(dialogType)) {
            whiteBoardViewOriginalSubject.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the audio widgets, routes the play button and original-subject link to onClick, and
     * creates the only Player, which drives the seek bar, time label and button it is given.
     * dialogType controls the link the same way as for the whiteboard.
     */
    public void audioPlay(View view) {
        audioPlayer = (ImageView) view.findViewById(R.id.audio_player);
        audio_play_progress = (SeekBar) view.findViewById(R.id.audio_play_progress);
        // Seek bar changes come back to this fragment, which turns them into a player position.
        audio_play_progress.setOnSeekBarChangeListener(this);
        playTime = (TextView) view.findViewById(R.id.audio_player_time);
        audioDetail = (TextView) view.findViewById(R.id.audio_detail);
        audioViewOriginalSubject = (TextView) view.findViewById(R.id.audio_view_original_subject);

        audioPlayer.setOnClickListener(this);
        audioViewOriginalSubject.setOnClickListener(this);
        play_background = (RelativeLayout) view.findViewById(R.id.audio_player_background);

        player = new Player(audio_play_progress, playTime, audioPlayer);
        if ("2".equals(dialogType)) {
            audioViewOriginalSubject.setVisibility(View.GONE);
        } else if ("1".equals(dialogType)) {
            audioViewOriginalSubject.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pull-down and reaching the first item both load older messages, and pull-up loads newer
     * ones, so scrolling to the top can start another older-page request.
     */
    private void addListenerToView() {
        interaction_detail_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getDetailOldData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getDetailRefreshData();
            }
        });
        interaction_detail_list.setOnFirstItemVisibleListener(new PullToRefreshBase.c() {
            @Override
            public void onFirstItemVisible() {
                getDetailOldData();
            }
        });
    }


    // 提交消息到服务器
    @Override
    public void reply() {
        // 提交
        final String replyContent = inputViewBar.replyContent;
        final String imageUrl = inputViewBar.imageUrl;
        // The message is sent with the offer's full context; success gives a
        // StudentSendMessageWhole that resets the bar and loads newer messages, and failure rolls
        // the bar back in onFailed.
        interactionStudyApi.studentSendMessage(studentId, replyContent, imageUrl, teacher_offer_id, teacherOfferType, teacherOfferDesc, teacherId, imageId, dialogType);

    }

    public void getInteractionStudyDetail(String teacher_offerId, String student_offerType, String teacherId, String time, String type, String dialogType) {
        // A new API object is created for every detail request. Its listener restores the kind of
        // this request into type before handing the response to this fragment.
        famousTeacherCoursewareAPI = new FamousTeacherCoursewareAPI(getActivity());
        // type must be numeric or parseInt throws. Capturing it per request means overlapping
        // requests each restore their own kind before onSuccess reads type: if a pull-down (2)
        // response arrives after a pull-up (1) request, type is 2 when it is handled.
        final int requestType = Integer.parseInt(type);
        famousTeacherCoursewareAPI.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object data) {
                InteractionStudyDetailFragment.this.type = requestType;
                InteractionStudyDetailFragment.this.onSuccess(data);
            }

            @Override
            public void onFailed(Object data) {
                // Failures go to the shared onFailed, which also resets the input bar even though
                // no message was sent.
                InteractionStudyDetailFragment.this.onFailed(data);
            }
        });
        famousTeacherCoursewareAPI.getInteractionStudyDetail(teacher_offerId, student_offerType, teacherId, time, type, dialogType);
    }

    // 下拉加载更早的消息
    public void getDetailOldData() {
        upRefresh = false;
        // The loading state is shown before the request goes out and is replaced on empty or
        // failed responses.
        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);
        // The anchor is the first, oldest held message's createTime; with an empty list the
        // current time in milliseconds as a string is used instead.
        int size = interactionStudyDetailAdapter.getInteractionStudyDetail().size();
        final String time = System.currentTimeMillis() + "";
        String oldTime;
        if (size > 0) {
            oldTime = interactionStudyDetailAdapter.getInteractionStudyDetail().get(0).createTime;
        } else {
            oldTime = time;
        }
        // Set here for the request and set again from the captured value when the response
        // arrives.
        type = 2;
        getInteractionStudyDetail(teacher_offer_id, teacherOfferType, teacherId, oldTime, type + "", dialogType);
    }

    // 上拉加载最新的消息
    public void getDetailRefreshData() {
        upRefresh = true;
        type = 1;
        // The anchor is the last, newest message's createTime, or "0" when the list is empty or
        // missing.
        String latestTime = "0";
        if (interactionStudyDetailAdapter != null) {
            ArrayList<InteractionMessage> interactionStudyDetail = interactionStudyDetailAdapter.getInteractionStudyDetail();
            if (interactionStudyDetail != null) {
                int size = interactionStudyDetail.size();
                if (size != 0) {
                    latestTime = interactionStudyDetail.get(size - 1).createTime;
                }
            }
            // The request is sent only when the adapter exists; otherwise nothing is requested.
            getInteractionStudyDetail(teacher_offer_id, teacherOfferType, teacherId, latestTime, type + "", dialogType);
        }
    }

    @Override
    protected void doAfterCreate() {
        // The list is empty at this point, so the first load is an older page anchored on the
        // current time.
        getDetailOldData();

    }

    @Override
    public void onResumeView() {

    }

    @Override
    public void onSuccess(Object data) {
        // This local shadows the field of the same name, so the field keeps the activity's value.
        String teacherName = "";
        interaction_detail_list.f();
        if (data instanceof InteractionStudyDetailWhole) {
            InteractionStudyDetailWhole whole = (InteractionStudyDetailWhole) data;
            // A detail response without teacher or teacherOffer is ignored completely, including
            // any messages it carries.
            if (whole != null && whole.result != null && whole.result.teacher != null && whole.result.teacherOffer != null) {
                teacherName = whole.result.teacher.teacherName;
                if (!StringUtils.isEmpty(teacherName)) {
                    // The title is the teacher name followed by a fixed suffix, or the suffix
                    // alone when the name is empty.
                    teacherName = teacherName + "老师";
                } else {
                    teacherName = "老师";
                }
                interactionStudyDetailActivity.mTitleTv.setText(teacherName);
                String isFollowed = whole.result.isFollowed;
                String imageId = whole.result.teacherOffer.imageId;
                questionId = whole.result.teacherOffer.questionId;
                if (!StringUtils.isEmpty(imageId)) {
                    this.imageId = imageId;
                }
                // Only the exact string "true" counts as followed; any other value shows a
                // clickable follow button handled in onClick.
                if ("true".equals(isFollowed)) {
                    interactionStudyDetailActivity.rightTvNew.setVisibility(View.VISIBLE);
                    interactionStudyDetailActivity.rightTvNew.setText("已关注");
                    interactionStudyDetailActivity.rightTvNew.setClickable(false);
                    int teacherNameColor = interactionStudyDetailActivity.getResources().getColor(R.color.b3);
                    interactionStudyDetailActivity.rightTvNew.setTextColor(teacherNameColor);
                } else {
                    interactionStudyDetailActivity.rightTvNew.setVisibility(View.VISIBLE);
                    interactionStudyDetailActivity.rightTvNew.setText("+ 关注");
                    int teacherNameColor = interactionStudyDetailActivity.getResources().getColor(R.color.W1);
                    interactionStudyDetailActivity.rightTvNew.setTextColor(teacherNameColor);
                    interactionStudyDetailActivity.rightTvNew.setOnClickListener(this);
                }

                // type holds the kind of the request this response answers. 2
                // means an older page (prepend and reposition), and anything else means a newer
                // page (refresh).
                if (2 == type) {
                    // 老师描述
                    String teacherOfferDesc = whole.result.teacherOffer.teacherOfferDesc;
                    // audioDetail is assigned only for offer types 1 to 3, so other types skip
                    // the description.
                    if (audioDetail != null) {
                        audioDetail.setText(teacherOfferDesc);
                    }
                    if (whole.result.learnMessages.size() != 0) {
                        // Other data is set before the messages are added, the reverse of the
                        // refresh branch.
                        interactionStudyDetailAdapter.setOtherData(whole);
                        // 加载更多
                        interactionStudyDetailAdapter.addInteractionStudyDetail(whole.result.learnMessages);
                        interactionStudyDetailAdapter.notifyDataSetChanged();
                        // Selecting the position equal to the number of prepended messages keeps
                        // the previously first message in view; for example, after 10 older
                        // messages are added, position 10 is selected instead of jumping to the
                        // top.
                        interaction_detail_list.getRefreshableView().setSelection(whole.result.learnMessages.size());

                    } else {
                        // An empty older page leaves the list unchanged and sets empty state 2.
                        mEmptyUtil.setEmptyView(2);
                    }
                } else {
                    // 刷新
                    interactionStudyDetailAdapter.addInteractionStudyDetailRefresh(whole.result.learnMessages);
                    interactionStudyDetailAdapter.setOtherData(whole);
                    interactionStudyDetailAdapter.notifyDataSetChanged();
                }
            }
        } else if (data instanceof FollowModel) {
            // Follow succeeded through TeacherApi: the button switches to the followed,
            // non-clickable state and a dialog is shown whose confirm does nothing.
            interactionStudyDetailActivity.rightTvNew.setText("已关注");
            interactionStudyDetailActivity.rightTvNew.setClickable(false);
            int teacherNameColor = interactionStudyDetailActivity.getResources().getColor(R.color.b3);
            interactionStudyDetailActivity.rightTvNew.setTextColor(teacherNameColor);
            new PubllishDynamicDialog(getActivity(), 52, teacherId, "关注成功", "保存到“学习圈-我的老师”", new PubllishDynamicDialog.PubllishDynamicDialogListener() {

                @Override
                public void confirm() {

                }
            }).show();
        } else if (data instanceof StudentSendMessageWhole) {
            // 重置
            inputViewBar.reset(true);
            // 刷新数据
            getDetailRefreshData();
        } else if (data instanceof QuestionWhole) {
            // The URL is cached, so later clicks play it directly; this branch uses player and
            // audioPlayer, which exist only for offer type 1.
            audioUrl = ((QuestionWhole) data).result.url;
            player.playUrl(audioUrl);
            audioPlayer.clearAnimation();
            audioPlayer.setBackgroundResource(R.drawable.pause);
        }
    }

    @Override
    public void onFailed(Object data) {
        // Every failure sets error state 1, stops the list refresh and rolls back the input bar,
        // whether the request was a load or a send.
        mEmptyUtil.setEmptyView(1);
        interaction_detail_list.f();
        // 出错的时候，将提交的数据，回滚
        inputViewBar.reset(false);
        if (data instanceof String) {
            String info = (String) data;
            AppUtils.showTextToast(getActivity(), info);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling the player makes the null checks in onPause and onClick skip it after release.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Recreates the API object only if it is missing; on success the URL arrives as a
     * QuestionWhole.
     */
    private void getAudioUrlQuestionId(String offerId) {
        if (interactionStudyApi == null) {
            interactionStudyApi = new InteractionStudyApi(interactionStudyDetailActivity);
            interactionStudyApi.setAPIListener(this);
        }
        interactionStudyApi.getAudioUrlQuestionId(offerId);
    }

    /**
     * 1 fetches the audio URL and 2 starts the whiteboard download; any other value does nothing.
     */
    private void choosePlayType(int playType) {
        switch (playType) {
            case 1:
                getAudioUrlQuestionId(teacher_offer_id);
                break;
            case 2:
                WbDownloadPlayUtil.doGetDownLoadUrl(getActivity(), teacher_offer_id);
                break;
        }
    }

    /**
     * On Wi-Fi playback starts at once; on any other connection a confirmation dialog decides;
     * with no network a toast is shown and the loading icon is reset.
     */
    private void checkNetAndPlay(final int finalType) {
        if (CheckHttpUtil.isWifi(interactionStudyDetailActivity)) {
            choosePlayType(finalType);
            return;
        } else if (CheckHttpUtil.isNetworkConnected(interactionStudyDetailActivity)) {
            YesNoDialog.DialogListener listener = new YesNoDialog.DialogListener() {
                @Override
                public void onConfirm() {
                    choosePlayType(finalType);
                }

                @Override
                public void onCancel() {
                    stopAudioLoading(finalType);

                }
            };
            new YesNoDialog(interactionStudyDetailActivity, R.style.class_dialog, YesNoDialog.TYPE_YES_NO, "取消", "确定",
                    "<p>当前不是WIFI网络:</p>" + "可能造成流量资费消耗", listener).show();
            return;
        } else {
            AppUtils.showTextToast(interactionStudyDetailActivity, "没有网络了，检查一下吧！");
            stopAudioLoading(finalType);
            return;
        }
    }

    /**
     * Only the audio button shows a loading animation, so for the whiteboard this does nothing.
     */
    private void stopAudioLoading(int playType) {
        if (playType == 1 && audioPlayer != null) {
            audioPlayer.clearAnimation();
            audioPlayer.setBackgroundResource(R.drawable.play);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Audio stops when the fragment pauses and the button goes back to the play icon; playback
        // does not resume by itself.
        if (player != null && player.isPlaying()) {
            player.pause();
            audioPlayer.setBackgroundResource(R.drawable.play);
        }
    }

    @Override
    public void onClick(View v) {

        // Branches on which bound view was clicked; views of offer types that were not inflated
        // stay null and never match.
        if (audioPlayer == v) {
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                    audioPlayer.setBackgroundResource(R.drawable.play);
                } else {
                    // An empty URL means it has not been fetched yet, so the button shows a
                    // loading animation until a QuestionWhole arrives or the network check
                    // cancels.
                    if (StringUtils.isEmpty(audioUrl)) {
                        int loading = R.drawable.loading;
                        audioPlayer.setBackgroundResource(loading);
                        Animation loadAnimation = AnimationUtils.loadAnimation(interactionStudyDetailActivity, R.anim.loading_animation);
                        audioPlayer.startAnimation(loadAnimation);
                        checkNetAndPlay(1);
                    } else {
                        audioPlayer.setBackgroundResource(R.drawable.pause);
                        player.play();
                    }
                }
            }
        } else if (whiteboard_player == v) {
            // -1 means the whiteboard cannot play locally yet; any other value is passed to playWb
            // together with the folder path.
            int isDownFinished = WbDownloadPlayUtil.canWbPlay(teacher_offer_id);
            String folderPah = WbDownloadPlayUtil.getWbBaseString(teacher_offer_id);
            if (isDownFinished != -1) {
                WbDownloadPlayUtil.playWb(getActivity(), folderPah, isDownFinished);
            } else {
                checkNetAndPlay(2);
            }
        } else if (audioViewOriginalSubject == v || whiteBoardViewOriginalSubject == v) {
            // Audio is paused before leaving for the question detail screen.
            if (player != null && player.isPlaying()) {
                player.pause();
                audioPlayer.setBackgroundResource(R.drawable.play);
            }

            Intent intent = new Intent(interactionStudyDetailActivity, QuestionDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("image_id", imageId);
            bundle.putString("question_id", questionId);
            bundle.putInt("from", QuestionDetailActivity.FROM_INTERACT);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (interactionStudyDetailActivity.rightTvNew == v) {
            // A new TeacherApi is built for each click; success returns a FollowModel, handled in
            // onSuccess.
            TeacherApi teacherApi = null;
            if (teacherApi == null) {
                teacherApi = new TeacherApi(interactionStudyDetailActivity);
                teacherApi.setAPIListener(this);
            }
            teacherApi.updateTeacherFollow(teacherId, 1);
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps the seek bar position onto the player's duration as progress times total divided by
        // max, multiplying first in int arithmetic: 50 of a max of 100 with a total of 200000
        // gives 100000. It runs on every change and only stores the target.
        int total = player.mediaPlayer.getDuration();
        int max = seekBar.getMax();
        this.progress = progress * total / max;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The stored position is applied only when the user releases the seek bar.
        player.mediaPlayer.seekTo(progress);
    }

}
