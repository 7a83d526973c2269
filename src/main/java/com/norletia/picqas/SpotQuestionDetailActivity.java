/*
 * Shows one exercise set as a native header (title, author, price, tags, description and a
 * whiteboard preview that can play inline in a VideoView) above a bundled HTML page in a
 * BridgeWebView that lists the questions. Two server requests, the set detail and its question
 * list, each call formatJson, which builds the question JSON only once both replies are stored.
 * The page asks for that JSON through getPageData, and mInitialRunnable hands it over once it is
 * ready. The page and the activity also call each other through named bridge handlers for user
 * info, payment, teacher pages, whiteboard playback, media pause and board closing. Purchase state
 * is held in mIsPay, mIsXxbMember and mIsConsumer; it drives the buy layout and the remark button,
 * and unlocking goes through canUseAllSpot, with EventBus events and onActivityResult updating the
 * same state from other screens.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.VideoView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.activity.TeacherDetailNewActivity;
import com.norletia.picqas.adapter.ExerciseBookTeacherDetailAdapter.BuyListener;
import com.norletia.picqas.api.ApiCaller;
import com.norletia.picqas.api.BaseApi.APIListener;
import com.norletia.picqas.api.FamousTeacherCoursewareAPI;
import com.norletia.picqas.api.TeacherApi;
import com.norletia.picqas.api.XxbMemberApi;
import com.norletia.picqas.event.CloseWb;
import com.norletia.picqas.event.InnerPlayEvent;
import com.norletia.picqas.event.PayExerciseEvent;
import com.norletia.picqas.event.UseProductEvent;
import com.norletia.picqas.fragment.AnswerFragment.ICanUseProduct;
import com.norletia.picqas.fragment.XxbMemberFragment;
import com.norletia.picqas.model.DownLoad;
import com.norletia.picqas.model.ExerciseBookDetailModel;
import com.norletia.picqas.model.ExerciseBookDetailModel.ExerciseAndCommentModel;
import com.norletia.picqas.model.ExerciseBookDetailModel.ExerciseDetail;
import com.norletia.picqas.model.ExerciseBookDetailModel.Knowlege;
import com.norletia.picqas.model.ExerciseBookDetailModel.Knowledges;
import com.norletia.picqas.model.ExerciseListResultModel;
import com.norletia.picqas.model.ExercisesListMsg;
import com.norletia.picqas.model.QuestionDetailUserInfo;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.TimeUtils;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.util.WbDownloadPlayUtil;
import com.norletia.picqas.widget.DispatchTouchRl;
import com.norletia.picqas.widget.PubllishDynamicDialog;
import com.norletia.picqas.widget.YesNoDialog;
import com.norletia.util.AppUtils;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.tencent.utils.i;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for most header views and as the APIListener for the follow-teacher
 * request. Every view field is filled by initView, which onCreate runs before any request, bridge
 * registration or membership check touches the views.
 */
public class SpotQuestionDetailActivity extends BaseFragmentActivity implements
        OnClickListener, APIListener {
    /**
     * These two texts double as state for mRemarkBtn: its click handler compares the button text
     * with them to decide between opening the evaluation screen and showing an existing
     * evaluation, so the button text and these constants must stay identical.
     */
    private static final String VIEW_EVALUATATION = "查看评价";
    private static final String WANT_TO_EVALUATE = "我要评价";
    /**
     * Request code for the evaluation screen; onActivityResult matches on it to switch the remark
     * button between its two labels.
     */
    private static final int REQ_EVALUATE = 2;

    /**
     * Bridge handler names shared with the bundled page. getPageData, getUserInfo, payCharge,
     * showTeacher, requestBoard, fullScreenBoard and requestMediaFail are registered here for the
     * page to call; pageDataReady, chargePaid, mediaPause and closeBoard are invoked on the page
     * through callHandler. Renaming any of them requires the same change in the page script.
     */
    public static final String ACTION_GET_PAGE_DATA = "getPageData";
    public static final String ACTION_PAGE_DATA_READY = "pageDataReady";
    public static final String ACTION_USER_INFO_READY = "userInfoReady";
    public static final String ACTION_GET_USER_INFO = "getUserInfo";
    public static final String ACTION_PAY_CHARGE = "payCharge";
    public static final String ACTION_CHARGE_PAID = "chargePaid";
    public static final String ACTION_SHOW_TEACHER = "showTeacher";
    public static final String ACTION_PLAY_NO_VIDEO = "requestBoard";
    public static final String ACTION_FULL_SCREEN_BOARD = "fullScreenBoard";
    public static final String ACTION_MEDIA_PAUSE = "mediaPause";
    public static final String ACTION_REQUEST_MEDIA_FAIL = "requestMediaFail";
    public static final String ACTION_CLOSE_BOARD = "closeBoard";


    private Activity mActivity;
    private Context mAppContext;
    private String mExerciseId;

    private LinearLayout label_layout, profile_layout;
    private TextView tv_label, mIntroductionTv, timePositionTv,
            mOriginPriceTv, mCurPriceTv, mTitleTv,
            mAuthorTv, mAuthorDesTv;
    private ImageView show_more, playIv, show_more_label, play_wb_profile;
    private ImageView exitFullScreenIv;
    private ImageView mCancelIv;
    private ImageView wb_screen;
    /**
     * Set-detail reply kept for later use by buying, the teacher button, formatJson and getScreen;
     * it stays null until getExerciseBookDetail succeeds with a non-null result.
     */
    private ExerciseBookDetailModel.ExerciseAndCommentModel mDetailModel;
    /**
     * Question list from getListExercises; formatJson turns each entry into one element of the
     * questions array sent to the page.
     */
    ArrayList<ExercisesListMsg> resultList;
    private Button mRemarkBtn;
    private Button mBuyBtn;
    private Button mBecomeMemberBtn;
    private LinearLayout mHasNotBuyLayout, mAuthorDesLayout;
    /**
     * Inline video address of the whiteboard, taken from the detail reply; play() and the
     * full-screen button both use it as the media source.
     */
    private String wbUrl;
    private String screenUrl;
    private RelativeLayout show_profile_img, wb_profile_videoview;
    private DispatchTouchRl mDispatchLayout;
    private RelativeLayout videoViewLayout,mExerciseDesLayout;
    private RelativeLayout mTopLayout;
    private VideoView mVideoView;

    // 控制VideoView显示, 音频调节显示
    private LinearLayout mControllerLayout;
    private SeekBar seekBar;

    // 控制全屏退出
    private RelativeLayout topLayout;
    private View view_bg;
    private ProgressBar progressBar;
    /**
     * Read from Utils.isXxbMember in onCreate and again after the request-10000 result; a member
     * never sees the buy layout and is reported to the page as having paid.
     */
    private boolean mIsXxbMember = false;
    private DisplayMetrics metric;
    private int screenWidth;
    /**
     * True only when the whiteboard has a video address. It decides whether the preview play
     * button starts the inline VideoView or hands the board files to playNoVideo.
     */
    private boolean hasWbUrl;
    /**
     * Set from the detail reply, after a purchase, or by a PayExerciseEvent; together with
     * mIsXxbMember it gates the buy button and the hasPay flag sent to the page.
     */
    private boolean mIsPay = false;
    /**
     * Mirrors the detail reply's isConsumer flag. When false for an unpaid member, the detail
     * callback spends a membership use on this set through useProduct; a matching UseProductEvent
     * sets it to true and reveals the remark button.
     */
    private boolean mIsConsumer = false;
    /**
     * Both values are only written by the buffering listener in play(); the full-screen button
     * passes currentPosition as the start time of the external player, so it reflects the last
     * buffering update rather than the exact playhead.
     */
    private int duration;
    private int currentPosition;
    private boolean mHasInitialed = false; // 标记H5初始化相关数据是否已经被传入; a failed request sets it too

    private float wbRatio = 1.2f; // whiteboard图高宽比
    /**
     * Lets onResume skip its restart logic on the first resume, which comes straight after
     * onCreate.
     */
    private boolean isStart = true;
    private boolean isFromTeacherDetail;
    private BridgeWebView mWebView;
    private RelativeLayout mWebviewLayout;

    /**
     * true means playing, false means not playing
     */
    private boolean isPlay;

    /**
     * Recorded in onPause and read in onResume so a video that was playing when the activity lost
     * focus is started again, while one the user had paused stays paused.
     */
    private boolean mPlayingBeforePause;

    /**
     * What codes for mHandler: the first hides the video controls after a delay, the second drives
     * the once-per-second progress loop.
     */
    private final int MSG_HIDE_CONTROLLER = 1;
    private final int MSG_TIME = 2;
    /**
     * Tracks whether tv_label currently shows the multi-line HTML form; onClick flips it, and
     * starting inline playback forces it back to false.
     */
    private boolean isLabelExpand;
    /**
     * Single-line tag text built by getLabelString; expandLabelString holds the same entries
     * joined by <br> for the expanded view.
     */
    private String labelString;
    private String difficulty;
    private String progress;
    private String boardId;
    private ArrayList<Knowledges> knowledges;
    private String expandLabelString = "";

    /**
     * Question payload for the page. formatJson fills it in place and mInitialRunnable sends its
     * string form exactly once; later formatJson calls only overwrite keys and are not sent again.
     */
    private JSONObject mJsonData;
    /**
     * Both flags must be true before mInitialRunnable will send mJsonData; each is set by the
     * success callback of its own request.
     */
    private boolean mHasDetail = false;
    private boolean mHasList = false;


    /**
     * Starts this screen for one exercise set. The extra names item_id and is_from_teacher_detail
     * are the keys onCreate reads back, so both sides must change together.
     */
    public static void openSpotQuestionDetailActivity(Activity activity,
                                                      String exercisesId, boolean isFromTeacherDetail) {
        Intent intent = new Intent(activity, SpotQuestionDetailActivity.class);
        intent.putExtra("item_id", exercisesId);
        intent.putExtra("is_from_teacher_detail", isFromTeacherDetail);
        activity.startActivity(intent);
    }

    /**
     * Order matters here: the network check returns before EventBus registration and before any
     * view is touched, initView must run before mHasNotBuyLayout is used, and both data requests
     * start before the web view is loaded so their replies can be waiting when the page asks for
     * data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_question_detail);
        mActivity = this;
        mAppContext = getApplicationContext();
        metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        // Without a connection the screen closes at once with a toast; nothing after this point
        // runs, so no requests or bridge handlers are set up.
        if (!CheckHttpUtil.checkHttpState(mActivity)) {
            AppUtils.showTextToast(mActivity, "没有网络了，检查一下吧~~");
            finish();
            return;
        }
        // Registration enables onEventMainThread; onDestroy unregisters, so every path that
        // reaches this line must end in onDestroy.
        EventBus.getDefault().register(this);
        initView();

        // The assignment inside the condition caches membership for the rest of the screen;
        // members have the buy layout hidden before any server data arrives.
        if ((mIsXxbMember = Utils.isXxbMember(mActivity))) {
            mHasNotBuyLayout.setVisibility(View.GONE);
        }
        mJsonData = new JSONObject();
        Bundle bundle = getIntent().getExtras();
        mExerciseId = bundle.getString("item_id");
        isFromTeacherDetail = bundle.getBoolean("is_from_teacher_detail", false);
        // The right title button opens the teacher page, which is hidden when this screen was
        // itself opened from a teacher page.
        if (isFromTeacherDetail) {
            mRightBtn.setVisibility(View.GONE);
        }
        knowledges = new ArrayList<ExerciseBookDetailModel.Knowledges>();
        // Both requests run in parallel and may finish in either order; formatJson is called from
        // each callback and only builds the payload once both replies are present.
        getExerciseBookDetail();
        getListExercises();
        mWebviewLayout = (RelativeLayout) findViewById(R.id.layout_webview);
        mWebView = (BridgeWebView) findViewById(R.id.webview_spot_question);
        // The page is loaded before the handlers are registered; the registrations follow
        // immediately in the same call, and the page's requests such as getPageData reach them
        // through the bridge.
        mWebView.loadUrl("file:///android_asset/www/html/question/charge.html");
        registerGetUserInfo();
        registerGetPageData();
        registerRequestMediaFail();
        registerShowTeacher();
        registerPlayNoVideo();
        registerPayCharge();
        registerPlayFullBoard();
        setSwipeBackEnable(false); // 设置当前画面无法右滑返回

        // Hands the header, the web view container and the web view to the touch-dispatching
        // parent; updateLayout and showWebViewInitialPosition later tell it the header height.
        mDispatchLayout = (DispatchTouchRl) findViewById(R.id.rl_dispatch_touch);
        mDispatchLayout.setChild(mTopLayout, mWebviewLayout, mWebView);
    }

    /**
     * Page reports a failed media request as JSON; data that does not parse is logged and ignored.
     */
    private void registerRequestMediaFail() {
        mWebView.registerHandler(ACTION_REQUEST_MEDIA_FAIL, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonData = new JSONObject(data);
                    requestMediaFail(jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Handler named requestBoard: the page sends a board id in its id field, and the id goes to
     * WbDownloadPlayUtil.doGetDownLoadUrl. A missing id field throws JSONException and nothing is
     * started; a finishing activity is also skipped.
     */
    private void registerPlayNoVideo() {
        mWebView.registerHandler(ACTION_PLAY_NO_VIDEO, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject checkPlayInfo = new JSONObject(data);
                    String clickedChatId = checkPlayInfo.getString("id");
                    if (mActivity != null && !mActivity.isFinishing()) {
                        WbDownloadPlayUtil.doGetDownLoadUrl(mActivity, clickedChatId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 注册js调用方法用于打开老师界面
     */
    private void registerShowTeacher() {
        // Page sends a teacher id in its id field; a payload without id only logs the exception
        // and opens nothing.
        mWebView.registerHandler(ACTION_SHOW_TEACHER, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject obj = new JSONObject(data);
                    String teacherId = obj.getString("id");
                    TeacherDetailNewActivity.jumpToTeacherDetailNewActivity(
                            mActivity, teacherId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles the page's payment request. A logged-out user is sent to the login screen and
     * nothing else happens; otherwise a confirm dialog is shown and confirming tries membership
     * use first, falling back to a purchase.
     */
    private void registerPayCharge() {
        mWebView.registerHandler(ACTION_PAY_CHARGE, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                if (!PrefAppStore.getUserLogin(mAppContext)) {
                    AppUtils.startLoginSimple(mActivity, true);
                    return;
                }
                // Stays empty when the payload has no id field, and the empty id is then still
                // passed on to useProduct.
                String purchaseId = "";
                try {
                    JSONObject obj = new JSONObject(data);
                    purchaseId = obj.getString("id");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                final String exerciseId = purchaseId;
                // Posting to mHandler runs the dialog code from the main looper's queue, and the
                // finishing check inside prevents showing a dialog on a closing activity.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mActivity != null && !mActivity.isFinishing()) {
                            new YesNoDialog(
                                    mActivity,
                                    4,
                                    "购买或成为会员，<br>就能查看全部题目哦~",
                                    "我知道了",
                                    "立即购买",
                                    new YesNoDialog.DialogListener() {
                                        @Override
                                        public void onConfirm() {
                                            // Membership use is tried first: canUseProduct unlocks
                                            // every question, while canNotUseProduct starts a
                                            // purchase of the whole set from mDetailModel, or only
                                            // logs when the detail reply has not arrived.
                                            useProduct(mActivity, exerciseId,
                                                    new ICanUseProduct() {
                                                        @Override
                                                        public void canUseProduct() {
                                                            canUseAllSpot();
                                                        }

                                                        @Override
                                                        public void canNotUseProduct() {
                                                            if (null != mDetailModel) {
                                                                doBuy(mDetailModel.exercises);
                                                            } else {
                                                                Debug.e("BaseFragmentActivity", "buy mdetailModel null");
                                                            }
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    }).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the server to spend a membership use on the given id and reports the outcome through
     * the callback. Non-members get canNotUseProduct at once without a request; callbacks are
     * dropped when the activity is finishing.
     */
    private void useProduct(Context context, String id,
                            final ICanUseProduct iCanUseProduct) {
        XxbMemberApi xxbMemberApi = new XxbMemberApi(context);
        // Membership is read again here rather than from mIsXxbMember, so a change after onCreate
        // is seen.
        if (!Utils.isXxbMember(context)) {
            if (null != iCanUseProduct) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    iCanUseProduct.canNotUseProduct();
                }
            }
            return;
        }
        xxbMemberApi.setAPIListener(new APIListener() {

            @Override
            public void onSuccess(Object obj) {
                if (null != iCanUseProduct) {
                    if (mActivity != null && !mActivity.isFinishing()) {
                        iCanUseProduct.canUseProduct();
                    }
                }
            }

            @Override
            public void onFailed(Object obj) {
                if (null != iCanUseProduct) {
                    if (mActivity != null && !mActivity.isFinishing()) {
                        iCanUseProduct.canNotUseProduct();
                    }
                }
            }

        });
        // When the click guard rejects the call no request is made, so neither callback ever fires
        // for that attempt.
        if (!Utils.isFastDoubleClick()) {
            xxbMemberApi.useProduct(id, 2, false);
        }
    }

    /**
     * js请求媒体文件失败后调用，
     * 通过json中的httpStatus来区分错误原因，httpStatus为401时重新绑定设备。
     */
    private void requestMediaFail(JSONObject wrongInfo) {
        // A payload without httpStatus leaves the value at 0, so only an explicit 401 triggers
        // device rebinding.
        int httpStatus = 0;
        try {
            httpStatus = wrongInfo.getInt("httpStatus");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: {"httpStatus":401} calls ApiCaller.bindDevice2, while {"httpStatus":404} does
        // nothing.
        if (httpStatus == 401) {
            ApiCaller.bindDevice2(mActivity);
        }
    }

    /**
     * The page's data request only starts mInitialRunnable; the runnable waits for both server
     * replies before answering.
     */
    private void registerGetPageData() {
        mWebView.registerHandler(ACTION_GET_PAGE_DATA, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Each getPageData call posts another run, but once mHasInitialed is true every
                // later run returns without sending.
                mHandler.post(mInitialRunnable);
            }
        });
    }

    /**
     * The page asks for the user's session details; the payload the page sends is not read.
     */
    private void registerGetUserInfo() {
        mWebView.registerHandler(ACTION_GET_USER_INFO, new BridgeHandler() {

            @Override
            public void handler(String d, CallBackFunction function) {
                userInfoReady();
            }
        });
    }

    /**
     * Builds the user object from stored preferences (user agent, token, cookie, mobile number and
     * membership) and serialises it with Gson for the page's userInfoReady handler. The reply from
     * the page is only logged.
     */
    public void userInfoReady() {
        QuestionDetailUserInfo userInfo = new QuestionDetailUserInfo();
        final String agent = PrefAppStore.getUserAgent(mAppContext);
        final String token = PrefAppStore.getToken(mAppContext);
        final String cookie = PrefAppStore.getCookie(mAppContext);
        final String phone = PrefAppStore.getUserMobile(mAppContext);
        userInfo.userAgent = agent;
        userInfo.token = token;
        userInfo.cookie = cookie;
        userInfo.mobile = phone;
        userInfo.isMember = Utils.isXxbMember(mAppContext);
        Gson gson = new Gson();
        String userInfoJson = gson.toJson(userInfo);
        if (mWebView != null) {
            mWebView.callHandler("userInfoReady", userInfoJson,
                    new CallBackFunction() {
                        @Override
                        public void onCallBack(String arg0) {
                            Debug.d("userInfoReady onCallBack", arg0);
                        }
                    });
        }
    }


    @Override
    public int titleRes() {
        return R.string.spot_question;
    }

    /**
     * Does nothing until the detail reply has set mDetailModel and its exercises.
     */
    @Override
    public void onRightClicked() {
        if (mDetailModel != null && mDetailModel.exercises != null) {
            doReadTeacherDetail(mDetailModel.exercises.teacher_id);
        }
    }

    @Override
    public int rightBtnRes() {
        return R.drawable.goto_teacher_main_selector;
    }

    /**
     * EventBus delivers events to this method on the main thread. The parameter is Object, so
     * every posted event type arrives here and only the four checked types have any effect.
     */
    @SuppressWarnings("rawtypes")
    public void onEventMainThread(Object event) {
        //购买小题 并且没有评价过
        if (event instanceof PayExerciseEvent) {
            // A paid event is not matched against mExerciseId; any purchase event switches this
            // screen to paid.
            mIsPay = true;
            mRemarkBtn.setText(WANT_TO_EVALUATE);
        } else if (event instanceof UseProductEvent) {
            UseProductEvent evt = (UseProductEvent) event;
            // Only a use event for this same set counts, and only when the set is neither paid nor
            // already consumed, so a repeated event changes nothing.
            if (evt.exerciseId != null && evt.exerciseId.equals(mExerciseId) && !mIsPay && !mIsConsumer) {
                mIsConsumer = true;
                mRemarkBtn.setVisibility(View.VISIBLE);
                mRemarkBtn.setText(WANT_TO_EVALUATE);
            }
        } else if (event instanceof CloseWb) {
            closeWb(((CloseWb) event).boardId);
        } else if (event instanceof InnerPlayEvent) {
            InnerPlayEvent evt = (InnerPlayEvent) event;
            // The intent carries the external player's state: paused defaults to false, so a
            // missing extra means keep playing. The time is in seconds and play expects
            // milliseconds, for example 12 becomes 12000.
            isPlay = !evt.intent.getBooleanExtra("paused", false);
            play(evt.intent.getIntExtra("board_current_time", 0) * 1000);
        }
    }

    /**
     * Stopping the video and removing every pending message here ends the progress loop, any
     * queued controller hide and any pending mInitialRunnable run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stop();
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Three request codes are handled: 1 goes to Utils.handleChargeResult, 10000 re-reads
     * membership, and REQ_EVALUATE updates the remark button. Other codes are ignored.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1 == requestCode) {
            Utils.handleChargeResult(this, requestCode, resultCode, data);
        } else if (requestCode == 10000) {
            // Membership is re-read here, and all questions are unlocked only when the user is now
            // a member; otherwise the screen is left as it was.
            mIsXxbMember = Utils.isXxbMember(mActivity);
            if (mIsXxbMember) {
                canUseAllSpot();
            }
        } else if (REQ_EVALUATE == requestCode) { //评价返回
            // Any of the three evaluation result codes means an evaluation exists, so the button
            // switches to viewing it; any other result, including cancel, leaves it on
            // WANT_TO_EVALUATE.
            if (EvaluateAudioActivity.EVALUATE_GOOD_TYPE == resultCode ||
                    EvaluateAudioActivity.EVALUATE_MID_TYPE == resultCode ||
                    EvaluateAudioActivity.EVALUATE_BAD_TYPE == resultCode) {
                mRemarkBtn.setText(VIEW_EVALUATATION);
            } else {
                mRemarkBtn.setText(WANT_TO_EVALUATE);
            }
        }
    }

    /**
     * Looks up every header and player view and attaches the listeners; it must run before any
     * other method touches these fields.
     */
    private void initView() {
        mTopLayout = (RelativeLayout) findViewById(R.id.layout_topView);
        mBuyBtn = (Button) findViewById(R.id.btn_buy_spot_question);
        mRemarkBtn = (Button) findViewById(R.id.btn_remark);
        // The button's label decides its action, so code that sets the label also sets what a
        // click does.
        mRemarkBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mRemarkBtn.getText().toString();
                // Opening the evaluation screen needs the teacher id from the detail reply; before
                // that reply arrives a toast is shown instead.
                if (WANT_TO_EVALUATE.equals(text)) {
                    if (mDetailModel != null && mDetailModel.exercises != null) {
                        Intent evaluateAudioIntent = new Intent(mActivity, EvaluateAudioActivity.class);
                        evaluateAudioIntent.putExtra("exercises_id", mExerciseId);
                        evaluateAudioIntent.putExtra("teacher_id", mDetailModel.exercises.teacher_id);
                        evaluateAudioIntent.putExtra("from_type", "ExercisesListActivity");
                        startActivityForResult(evaluateAudioIntent, REQ_EVALUATE);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        AppUtils.showTextToast(mActivity, "未能获取到该习题集的信息");
                    }
                } else if (VIEW_EVALUATATION.equals(text)) {
                    // The last argument tells the evaluation detail screen whether the user has
                    // access, either by purchase or by membership.
                    ExerciseEvaluateDetailActivity.jumpToExerciseEvaluateDetail(mActivity, mExerciseId, mIsPay || mIsXxbMember);
                }
            }
        });
        mBecomeMemberBtn = (Button) findViewById(R.id.btn_become_member);
        mHasNotBuyLayout = (LinearLayout) findViewById(R.id.layout_show_all_questions);
        mAuthorDesLayout = (LinearLayout) findViewById(R.id.author_layout);
        mAuthorDesTv = (TextView) findViewById(R.id.tv_author_description);
        mAuthorTv = (TextView) findViewById(R.id.tv_teacher_name);
        mCurPriceTv = (TextView) findViewById(R.id.tv_spot_question_current_price);
        mOriginPriceTv = (TextView) findViewById(R.id.tv_spot_question_origin_price);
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

        show_more = (ImageView) findViewById(R.id.show_more);
        show_more_label = (ImageView) findViewById(R.id.show_more_label);
        // 滑动条
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // 音频播放
        mVideoView = (VideoView) findViewById(R.id.vv_videoview);

        mControllerLayout = (LinearLayout) findViewById(R.id.layout_video_controller);
        topLayout = (RelativeLayout) findViewById(R.id.layout_top); //返回img+白板名称
        view_bg = findViewById(R.id.view_bg);
        timePositionTv = (TextView) findViewById(R.id.tv_current_time);
        playIv = (ImageView) findViewById(R.id.iv_play);
        playIv.setOnClickListener(this);
        videoViewLayout = (RelativeLayout) findViewById(R.id.layout_video_view);
        exitFullScreenIv = (ImageView) findViewById(R.id.iv_full_screen);
        exitFullScreenIv.setOnClickListener(this);

        mCancelIv = (ImageView) findViewById(R.id.iv_cancel_play);
        mCancelIv.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(onSeekChangeListener);

        videoViewLayout.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);
    }


    /**
     * Header height last applied to the web view's scroll offset; updateLayout scrolls by the
     * difference from the current height.
     */
    private int mCurrentTopHeight = 0;

    /**
     * Re-aligns the web view after the header changes size. Posting defers the work until after
     * the pending layout pass, so getHeight returns the new height.
     */
    private void updateLayout() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                // Example: the stored height is 300 and the header grows to 420, so deltaHeight is
                // -120 and the web view content moves down by 120 pixels to stay below the header.
                int deltaHeight = mCurrentTopHeight - mTopLayout.getHeight();
                mWebviewLayout.scrollBy(0, deltaHeight);
                mCurrentTopHeight = mTopLayout.getHeight();
                if (mDispatchLayout != null) {
                    mDispatchLayout.setTopHeight(mCurrentTopHeight);
                }
            }
        });
    }

    /**
     * Dispatches clicks for the tag row, the description row, the preview play button, the video
     * area, the cancel button, the play/pause button and the full-screen button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.label_layout:
                // The arrow is shown only when the tag text is longer than 32 characters, so
                // shorter tags ignore clicks; the collapsed view uses labelString and the expanded
                // view renders expandLabelString as HTML.
                if (show_more_label.getVisibility() == View.VISIBLE) {
                    // 标签多行显示→单行显示
                    if (isLabelExpand) {
                        tv_label.setSingleLine(true);
                        show_more_label
                                .setBackgroundResource(R.drawable.double_arrow_down);
                        tv_label.setText(labelString);
                        isLabelExpand = false;
                        updateLayout();
                    } else {// 点击更多按钮，多行显示标签，图片转换成小箭头向上
                        tv_label.setSingleLine(false);
                        show_more_label
                                .setBackgroundResource(R.drawable.double_arrow_up);
                        tv_label.setText(Html.fromHtml(expandLabelString));
                        isLabelExpand = true;
                        updateLayout();
                    }
                }
                break;

            // 习题简介
            case R.id.profile_layout:
                // The current line count tells which state the description is in: one line means
                // collapsed, so the click expands it, and anything else collapses it.
                if (show_more.getVisibility() == View.VISIBLE) {
                    // 简介当前单行显示
                    if (mIntroductionTv.getLineCount() == 1) {
                        // 点击之后，文字多行显示
                        mIntroductionTv.setSingleLine(false);
                        // 改变小箭头方向
                        show_more
                                .setBackgroundResource(R.drawable.double_arrow_up);
                        updateLayout();
                    } else {// 点击之后，文字单行显示
                        // 改变小箭头
                        show_more
                                .setBackgroundResource(R.drawable.double_arrow_down);
                        // 简介单行显示
                        mIntroductionTv.setSingleLine(true);
                        updateLayout();
                    }
                }
                break;
            // 播放白板
            case R.id.play_wb_profile:
                // With a video address the preview is replaced by the inline player; without one
                // the board files go to playNoVideo instead.
                if (hasWbUrl) {
                    show_profile_img.setVisibility(View.GONE);
                    wb_profile_videoview.setVisibility(View.VISIBLE);

                    // Tags and description are collapsed before playback so the header is as short
                    // as possible while the player is visible.
                    if (tv_label.getLineCount() != 1) {
                        tv_label.setText(labelString);
                        show_more_label.setBackgroundResource(R.drawable.double_arrow_down);
                        tv_label.setSingleLine(true);
                        isLabelExpand = false;
                    }

                    if (mIntroductionTv.getLineCount() != 1) {
                        show_more.setBackgroundResource(R.drawable.double_arrow_down);
                        mIntroductionTv.setSingleLine(true);
                    }

                    if (TextUtils.isEmpty(wbUrl)) {
                        AppUtils.showTextToast(mActivity, "白板网址为空");
                    } else {
                        play(0);
                    }
                    updateLayout();
                    // The controls hide 3 seconds after playback is requested; a later tap on the
                    // video area shows them again.
                    mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, 3000);
                } else {
                    //没有视频链接的时候，播放或下载白板文件
                    playNoVideo();
                }
                break;

            //视频视图，点击播放/暂停区域
            case R.id.layout_video_view:
                // A tap toggles the controls and the top bar together.
                if (mControllerLayout.getVisibility() != View.VISIBLE) {
                    mControllerLayout.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                } else {
                    mControllerLayout.setVisibility(View.GONE);
                    topLayout.setVisibility(View.GONE);
                }
                // The auto-hide is rescheduled only while the video is playing, so a paused video
                // keeps its controls on screen.
                if ((mControllerLayout.getVisibility() == View.VISIBLE)
                        && mVideoView != null && mVideoView.isPlaying()) {
                    if (mHandler.hasMessages(MSG_HIDE_CONTROLLER)) {
                        mHandler.removeMessages(MSG_HIDE_CONTROLLER);
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, 3000);
                }
                break;

            //关闭播放的ImageView
            case R.id.iv_cancel_play:
                closeBoard();
                break;
            //播放/暂停Imageview
            case R.id.iv_play:
                pause();
                break;
            //全屏/退出全屏ImageView
            case R.id.iv_full_screen:
                // The inline player is stopped and the same video opens in the external player;
                // !isPlay becomes its paused flag and currentPosition is the start time.
                stop();
                WbDownloadPlayUtil.playMp4(mActivity, wbUrl, boardId, !isPlay, currentPosition, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Turns every whiteboard file entry of the set into a DownLoad record tagged with boardId and
     * hands the list to WbDownloadPlayUtil.playOrDownloadWb. It reads mDetailModel directly, so it
     * needs the detail reply.
     */
    private void playNoVideo() {
        // 把白板的文件地址整理成下载列表
        ArrayList<DownLoad> downLaodList = new ArrayList<DownLoad>();
        // The list keeps the server's order of files and copies only their type and address.
        for (int i = 0; i < mDetailModel.exercises.whiteboard.wbUrls.size(); i++) {
            DownLoad downLoad = new DownLoad();
            downLoad.wbId = boardId;
            downLoad.fileType = mDetailModel.exercises.whiteboard.wbUrls.get(i).fileType;
            downLoad.fileUrl = mDetailModel.exercises.whiteboard.wbUrls.get(i).fileUrl;
            downLaodList.add(downLoad);
        }
        // 只有一个mp4文件时提示
        if (downLaodList.size() == 1 && downLaodList.get(0).fileType.toLowerCase().contains("mp4")) {
            AppUtils.showTextToast(SpotQuestionDetailActivity.this, "历史数据，请重录测试");
        }
        // The single-mp4 toast is only a notice; the list is still passed on for playing or
        // downloading.
        WbDownloadPlayUtil.playOrDownloadWb(SpotQuestionDetailActivity.this, downLaodList, null);
    }

    /**
     * 请求习题集下所有习题
     */
    @SuppressWarnings("unchecked")
    private void getListExercises() {
        // Fetches every question of the set. On success the list is stored, mHasList is set and
        // formatJson is tried; on failure a network toast is shown.
        FamousTeacherCoursewareAPI famousTeacherCoursewareAPI = new
                FamousTeacherCoursewareAPI(mActivity);
        famousTeacherCoursewareAPI.setAPIListener(new APIListener() {

            @Override
            public void onSuccess(Object obj) {
                @SuppressWarnings("rawtypes")
                ExerciseListResultModel model = (ExerciseListResultModel) obj;
                resultList = model.result;
                mHasList = true;
                formatJson();
            }

            @Override
            public void onFailed(Object obj) {
                // Setting the flag makes mInitialRunnable stop polling, so the page never receives
                // question data after this failure.
                mHasInitialed = true;
                AppUtils.showTextToast(mActivity, getString(R.string.network_error));
            }
        });
        famousTeacherCoursewareAPI.getExercisesList(mExerciseId);
    }

    /**
     * Builds the page payload from both server replies and does nothing until both are stored, so
     * whichever reply arrives second fills mJsonData.
     */
    private void formatJson() {
        // A JSONException part way through leaves mJsonData with only the keys written before it.
        if (resultList != null && mDetailModel != null) {
            try {
                mJsonData.put("id", mExerciseId);
                mJsonData.put("questionNumber", resultList.size());
                // hasPay is captured at build time; a later purchase or membership reaches the
                // page through chargePaid, not through this field.
                mJsonData.put("hasPay", mIsPay || mIsXxbMember);
                JSONArray questionArray = new JSONArray();
                for (ExercisesListMsg msg : resultList) {
                    JSONObject questionJson = new JSONObject();
                    questionJson.put("id", msg.questionId);
                    questionJson.put("stem", msg.latex);
                    ExercisesListMsg.MediaModel mediaModel = msg.media;
                    // A question without media gets only id and stem, with no subject and no media
                    // object; the teacher object is added only when the detail reply has
                    // exercises.
                    if (mediaModel != null) {
                        JSONObject mediaJson = new JSONObject();
                        questionJson.put("subject", mediaModel.subjectText);//学科
                        mediaJson.put("id", mediaModel.id);
                        mediaJson.put("duration", mediaModel.duration);
                        mediaJson.put("url", mediaModel.url);
                        mediaJson.put("type", mediaModel.type);
                        mediaJson.put("wbType", mediaModel.wbType);
                        if (mDetailModel.exercises != null) {
                            JSONObject teacherJson = new JSONObject();
                            teacherJson.put("star", mDetailModel.exercises.teacher_star);
                            teacherJson.put("name", mDetailModel.exercises.teacher_name);
                            teacherJson.put("id", mDetailModel.exercises.teacher_id);
                            mediaJson.put("teacher", teacherJson);
                        }
                        questionJson.put("media", mediaJson);
                    }
                    questionArray.put(questionJson);
                }
                mJsonData.put("questions", questionArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers the page's full-screen request; payloads that do not parse as JSON are logged and
     * ignored.
     */
    public void registerPlayFullBoard() {
        mWebView.registerHandler(ACTION_FULL_SCREEN_BOARD, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonData = new JSONObject(data);
                    openFullScreenPlay(jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the external player with the board id, address, start time and paused state sent by
     * the page.
     */
    public void openFullScreenPlay(JSONObject jsonData) {
        String wbId;
        String url;
        double currentTime;
        boolean paused;
        try {
            // All four keys are required; if any is missing the JSONException is logged and no
            // player opens.
            wbId = jsonData.getString("id");
            url = jsonData.getString("url");
            currentTime = jsonData.getDouble("currentTime");
            paused = jsonData.getBoolean("paused");
            WbDownloadPlayUtil.playMp4(mActivity, url, wbId, paused, currentTime, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header from the set detail and decides how the whiteboard preview is shown. It
     * also derives the tag strings and the whiteboard fields that later clicks and playback read.
     */
    private void updateExerciseDetail(final ExerciseDetail exerciseDetail) {
        mTitleTv.setText(exerciseDetail.name);// 显示习题集书名
        // An empty author hides only the name view; an empty author description hides its whole
        // layout.
        if (!TextUtils.isEmpty(exerciseDetail.author)) {
            mAuthorTv.setText(exerciseDetail.author);
        } else {
            mAuthorTv.setText("");
            mAuthorTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(exerciseDetail.authorDesc)) {
            mAuthorDesTv.setText(exerciseDetail.authorDesc);
        } else {
            mAuthorDesTv.setText("");
            mAuthorDesLayout.setVisibility(View.GONE);
        }
        // The shown amount is the stored price divided by 100.
        String priceDescText = "现价:￥" + exerciseDetail.price / 100;
        SpannableString spannableNewPrice = new SpannableString(priceDescText);
        // The prefix has four characters, so the normal style covers indices 0 to 4 and the larger
        // price style covers index 4 to the end of the text.
        spannableNewPrice.setSpan(new TextAppearanceSpan(this, R.style.style_text_price_normal), 0,
                "现价:￥".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableNewPrice.setSpan(new TextAppearanceSpan(this, R.style.style_text_price_super),
                "现价:￥".length(), priceDescText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mCurPriceTv.setText(spannableNewPrice, BufferType.SPANNABLE);// 显示价格

        // showPrice 1:显示所有价格 2：只显示现价
        if (exerciseDetail.showPrice == 1) {
            String priceDescText2 = "原价:￥" + exerciseDetail.orginPrice / 100;
            mOriginPriceTv.setText(priceDescText2);
            // The strike-through flag is set on the view's paint, so it applies to all text in
            // this view.
            mOriginPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
            mOriginPriceTv.setVisibility(View.VISIBLE);
        } else if (exerciseDetail.showPrice == 2) {
            mOriginPriceTv.setVisibility(View.GONE);
        } else {
            // A showPrice other than 1 or 2 is only logged, leaving the original-price view as it
            // already was.
            Debug.e("showPice", "show_price tinyint default 1 comment '1:显示所有价格 2：只显示现价';");
        }
        // An empty description is replaced by a placeholder, so the description view is never
        // blank.
        mExerciseDesLayout.setVisibility(View.VISIBLE);
        if (!i.e(exerciseDetail.description)) {
            mIntroductionTv.setText(exerciseDetail.description);
        } else {
            mIntroductionTv.setText("暂无简介");
        }
        // The expand arrow is offered only for texts longer than 22 characters; the placeholder is
        // shorter and never gets one.
        if (mIntroductionTv.getText() != null && mIntroductionTv.getText().length() > 22) {
            show_more.setVisibility(View.VISIBLE);
        } else {
            show_more.setVisibility(View.GONE);
        }

        // These fields feed getLabelString and getExpandLabelString, which must run after them.
        difficulty = exerciseDetail.difficulty;
        progress = exerciseDetail.progress;
        knowledges = exerciseDetail.knowledges;
        labelString = getLabelString();
        expandLabelString = getExpandLabelString();
        if (!i.e(labelString)) {
            tv_label.setText(labelString);
        } else {
            tv_label.setText("暂无标签");
        }
        // Tags longer than 32 characters get the expand arrow, and the tag row starts collapsed.
        if (tv_label.getText() != null && tv_label.getText().length() > 32) {
            show_more_label.setVisibility(View.VISIBLE);
            isLabelExpand = false;
        } else {
            show_more_label.setVisibility(View.GONE);
        }

        // Without a whiteboard the address fields keep their earlier values, which are null on the
        // first call.
        if (exerciseDetail.whiteboard != null) {
            wbUrl = exerciseDetail.whiteboard.videoUrl;
            boardId = exerciseDetail.whiteboard.wbId;
            screenUrl = getScreen();
        }
        // Three cases: a video address shows the screenshot with inline playback; no video but a
        // screenshot shows the screenshot with the play button routed to playNoVideo; otherwise
        // the preview is hidden and the web view is placed below the header at once.
        if (exerciseDetail.whiteboard != null && !i.e(wbUrl)) {
            // 有视频链接
            hasWbUrl = true;
            show_profile_img.setVisibility(View.VISIBLE);
            loadWbScreen(screenUrl, wb_screen, EDUApplication.options2);
        } else if (exerciseDetail.whiteboard != null && i.e(wbUrl) &&
                !i.e(screenUrl)) {
            //无视频链接但有白板截图
            hasWbUrl = false;
            show_profile_img.setVisibility(View.VISIBLE);
            loadWbScreen(screenUrl, wb_screen, EDUApplication.options2);
        } else {
            // In the first two cases that placement happens in loadWbScreen once the screenshot
            // has loaded and the header has its final height.
            hasWbUrl = false;
            show_profile_img.setVisibility(View.GONE);
            showWebViewInitialPosition();
        }
    }

    /**
     * Moves the web view content below the header after the next layout pass and tells the touch
     * dispatcher the header height.
     */
    private void showWebViewInitialPosition() {
        if (mWebviewLayout != null) {
            // Posting to the decor view waits until the header has been measured; before that
            // getHeight would return 0.
            getWindow().getDecorView().post(new Runnable() {

                @Override
                public void run() {
                    if (mWebviewLayout != null) {
                        mCurrentTopHeight = mTopLayout.getHeight();
                        if (mDispatchLayout != null) {
                            mDispatchLayout.setTopHeight(mCurrentTopHeight);
                        }
                        if (mCurrentTopHeight != 0) {
                            // scrollBy is relative, so each call shifts the web view by another
                            // full header height; a zero height means no shift.
                            mWebviewLayout.scrollBy(0, -mCurrentTopHeight);
                        }
                    }
                }
            });
        }
    }

    /**
     * Attaches the member and buy buttons once the detail reply exists, so the buy handler can
     * read that reply's exercises.
     */
    private void updateListener(final ExerciseAndCommentModel detailModel) {
        mBecomeMemberBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                XxbMemberFragment.startXxbMemberActivityForResult(SpotQuestionDetailActivity.this);
            }
        });
        mBuyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ExerciseDetail exerciseDetail = detailModel.exercises;
                // A paid user or a member gets no purchase flow from this button.
                if (!mIsPay && !mIsXxbMember) {
                    doBuy(exerciseDetail);
                }
            }
        });
    }

    /**
     * 购买习题
     */
    private void doBuy(final ExerciseDetail exerciseDetail) {
        // Runs the purchase flow for the set; a null detail only logs. A set marked free passes a
        // price of 0, otherwise the stored price divided by 100.
        if (null == exerciseDetail) {
            Debug.e("BaseFragmentActivity", "buy exerciseDetail null");
        } else {
            Utils.doBuy(this,
                    exerciseDetail.isFree == 1 ? 0 : exerciseDetail.price / 100, 1,
                    3, 3, new BuyListener() {
                        @Override
                        public void onBuyOk() {
                            if (null == SpotQuestionDetailActivity.this || isFinishing()) {
                                return;
                            }
                            // After a successful purchase the teacher is followed, the remark
                            // button offers evaluation and mIsPay is set before the event is
                            // posted.
                            focusTeacher(mDetailModel.exercises.teacher_id);
                            mRemarkBtn.setVisibility(View.VISIBLE);
                            mRemarkBtn.setText(WANT_TO_EVALUATE);
                            mIsPay = true;
                            // This screen is registered too, so it receives its own
                            // PayExerciseEvent and sets the same state again; other screens learn
                            // about the purchase through it.
                            PayExerciseEvent event=new PayExerciseEvent();
                            event.setId(mExerciseId);
                            EventBus.getDefault().post(event);

                            new PubllishDynamicDialog(SpotQuestionDetailActivity.this, 53, mExerciseId,
                                    "购买成功", "保存到“讲解宝典”", new PubllishDynamicDialog.PubllishDynamicDialogListener() {
                                @Override
                                public void confirm() {

                                }
                            }).show();
                            // Unlocking happens after the success dialog is shown; the dialog's
                            // confirm handler does nothing extra.
                            canUseAllSpot();
                        }
                    }, mExerciseId);
        }
    }


    /**
     * 开会员权限, 习题解锁
     */
    private void canUseAllSpot() {
        // Hides the buy layout, tells the page through chargePaid with no data that all questions
        // are unlocked, and sets the remark button to WANT_TO_EVALUATE even if an evaluation
        // already exists.
        mHasNotBuyLayout.setVisibility(View.GONE);
        if (mWebView != null) {
            mWebView.callHandler(ACTION_CHARGE_PAID, null, new CallBackFunction() {

                @Override
                public void onCallBack(String arg0) {
                    Debug.d("chargePaid onCallBack", arg0);
                }
            });
        }
        mRemarkBtn.setText(WANT_TO_EVALUATE);
    }

    /**
     * 获取习题集数据
     */
    private void getExerciseBookDetail() {
        // Fetches the set detail. On success it stores the reply, sets purchase state and the
        // remark button, may spend a membership use, then builds the page payload and fills the
        // header; on failure it shows a toast.
        TeacherApi api = new TeacherApi(SpotQuestionDetailActivity.this);
        api.setAPIListener(new APIListener() {

            @Override
            public void onSuccess(Object obj) {
                if (obj instanceof ExerciseBookDetailModel) {
                    if (null != SpotQuestionDetailActivity.this
                            && !SpotQuestionDetailActivity.this.isFinishing()) {
                        // The flag is set before the result is checked, so a reply with a null
                        // result still counts as arrived for mInitialRunnable.
                        mHasDetail = true;
                        ExerciseBookDetailModel exerciseBookDetailModel = (ExerciseBookDetailModel) obj;
                        if (exerciseBookDetailModel.result != null) {
                            mDetailModel = exerciseBookDetailModel.result;

                            if (mDetailModel != null) {
                                mIsPay = mDetailModel.isPay;
                                mIsConsumer = mDetailModel.isConsumer;
                                // Unpaid non-members see the buy layout and no remark button;
                                // everyone else sees the remark button, labelled by whether the
                                // reply carries one of their own comments.
                                if (!mIsPay && !mIsXxbMember) {
                                    mHasNotBuyLayout.setVisibility(View.VISIBLE);
                                    mRemarkBtn.setVisibility(View.GONE);
                                } else {
                                    mHasNotBuyLayout.setVisibility(View.GONE);
                                    mRemarkBtn.setVisibility(View.VISIBLE);
                                    // A comment counts only when it has a non-empty _id.
                                    if (mDetailModel.myComment != null
                                            && !TextUtils.isEmpty(mDetailModel.myComment._id)) {
                                        mRemarkBtn.setText(VIEW_EVALUATATION);
                                    } else {
                                        mRemarkBtn.setText(WANT_TO_EVALUATE);
                                    }
                                }
                                // An unpaid member whose set is not yet consumed spends a
                                // membership use automatically; success unlocks all questions and
                                // failure is ignored.
                                if (!mIsPay && mIsXxbMember && !mIsConsumer) {
                                    useProduct(mActivity, mExerciseId,
                                            new ICanUseProduct() {
                                                @Override
                                                public void canUseProduct() {
                                                    canUseAllSpot();
                                                }

                                                @Override
                                                public void canNotUseProduct() {
                                                }
                                            });
                                }
                                // formatJson runs before the header is filled, and does nothing
                                // when the question list has not arrived yet.
                                formatJson();
                                updateListener(mDetailModel);
                                //显示习题集详情
                                ExerciseDetail exerciseDetail = mDetailModel.exercises;
                                if (exerciseDetail != null) {
                                    updateExerciseDetail(exerciseDetail);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailed(Object obj) {
                // As in the list request, the failure ends mInitialRunnable's polling without any
                // data sent to the page.
                mHasInitialed = true;
                AppUtils.showTextToast(mActivity, getString(R.string.network_error));
            }
        });
        api.getExerciseBookDetail(mExerciseId);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The first resume follows onCreate and is skipped. Later ones call pause() only when
        // onPause paused a playing video, so this starts it again.
        if (!isStart) {
            if (mPlayingBeforePause) {
                pause();
            }
        } else {
            isStart = false;
        }
        // Restarts the once-per-second progress loop that onPause removes.
        mHandler.sendEmptyMessage(MSG_TIME);
    }

    /**
     * 跳转到老师主页
     */
    private void doReadTeacherDetail(String teacherId) {
        // Opens the teacher page with the id under the extra name teacher_id.
        Intent intent = new Intent(SpotQuestionDetailActivity.this, TeacherDetailNewActivity.class);
        intent.putExtra("teacher_id", teacherId);
        startActivity(intent);
    }

    /**
     * 关注老师
     */
    private void focusTeacher(String teacher_id) {
        // Follows the teacher after a purchase; the second argument 1 is passed to
        // updateTeacherFollow, and the result reaches the empty listener methods below.
        TeacherApi api = new TeacherApi(SpotQuestionDetailActivity.this);
        api.setAPIListener(this);
        api.updateTeacherFollow(teacher_id, 1);
    }

    /**
     * The follow request's outcome is ignored; neither success nor failure changes the screen.
     */
    @Override
    public void onSuccess(Object obj) {

    }

    @Override
    public void onFailed(Object obj) {

    }

    /**
     * Seek bar values are milliseconds, because play() sets the maximum to the video duration in
     * milliseconds.
     */
    private OnSeekBarChangeListener onSeekChangeListener = new OnSeekBarChangeListener() {
        //当拖动条的滑块位置发生改变时触发该方法
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

        }

        // 滑块开始拖动的时候触发该方法,暂停视频播放
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Dragging pauses playback but leaves isPlay unchanged, so the drag's end knows
            // whether to resume.
            if (mVideoView != null) {
                try {
                    mVideoView.pause();
                } catch (Exception e) {
                    Debug.e("zt", "onSeekBarTrackingStart");
                }
            }
        }

        //松开的时候触发该方法，取消滑动视频继续播放
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Example: releasing at 75000 seeks to 75 seconds and shows
            // TimeUtils.formatSeconds(75); the video restarts only when isPlay is true.
            int playTo = seekBar.getProgress();
            // playTo设置当前视频将要播放的位置，VideoView继承MediaPlayerControl实现了该方法
            if (mVideoView != null) {
                try {
                    if (isPlay) {
                        mVideoView.seekTo(playTo);
                        mVideoView.start();

                    } else {
                        mVideoView.seekTo(playTo);

                    }
                } catch (Exception e) {
                    Debug.e("zt", "onSeekBarTrackingStopped");
                }
                timePositionTv.setText(TimeUtils.formatSeconds(playTo / 1000));
            }
        }

    };


    /**
     * Stops playback, shows the screenshot again in place of the player and re-aligns the web view
     * to the header height.
     */
    public void closeBoard() {
        stop();
        show_profile_img.setVisibility(View.VISIBLE);
        wb_profile_videoview.setVisibility(View.GONE);
        updateLayout();
    }

    /**
     * Created on the thread that builds the activity, so messages and posted runnables run on the
     * main thread and may touch views.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_CONTROLLER:
                    mControllerLayout.setVisibility(View.GONE);
                    topLayout.setVisibility(View.GONE);
                    break;
                case MSG_TIME:
                    // 更新进度
                    if (mVideoView != null && mVideoView.isPlaying()) {
                        // These locals shadow the duration and currentPosition fields, so this
                        // loop updates the views but not the position used by the full-screen
                        // button.
                        int currentPosition = mVideoView.getCurrentPosition();
                        seekBar.setProgress(currentPosition);
                        // 在时间显示中设置当前显示的时间
                        String duration = TimeUtils.formatSeconds(currentPosition / 1000);
                        timePositionTv.setText(duration);
                    }
                    // The loop re-sends itself every second even when nothing is playing; only
                    // onPause and onDestroy remove it.
                    mHandler.sendEmptyMessageDelayed(MSG_TIME, 1000);
                    break;
            }
        }
    };

    /**
     * 关闭白板
     */
    public void closeWb(String boardId) {
        // The inline board is closed first; a null id skips only the message to the page.
        closeBoard();
        // Example: an id of "b1" sends {"id":"b1"} to the page's closeBoard handler.
        if (boardId == null) {
            return;
        }
        JSONObject args = new JSONObject();
        try {
            args.put("id", boardId);
            if (mWebView != null) {
                mWebView.callHandler(ACTION_CLOSE_BOARD, args.toString(), null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            Debug.e("closeBoard throwable", t.toString());
        }
    }

    /**
     * Plays wbUrl in the inline player and, once prepared, seeks to msec. The isPlay value at
     * prepare time decides whether playback continues or is paused at that position; completion or
     * any error closes the board.
     */
    protected void play(final int msec) {
        // 设置播放资源的路径
        mVideoView.setVideoPath(wbUrl);
        // start is called before the listeners are attached; the prepared listener still runs once
        // the media is ready.
        mVideoView.start();
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        view_bg.setBackgroundResource(R.color.black_20_transparent);
                        timePositionTv.setVisibility(View.VISIBLE);
                        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                            // 用来显示视频缓存
                            @Override
                            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                                // Buffering percent is turned into milliseconds, for example 50
                                // percent of a 60000 ms video sets the secondary progress to
                                // 30000.
                                duration = mVideoView.getDuration();
                                seekBar.setSecondaryProgress(duration * percent / 100);
                                // 视频正在播放控制滑动条
                                currentPosition = mVideoView.getCurrentPosition();
                                if (mVideoView.isPlaying()) {
                                    seekBar.setProgress(currentPosition);
                                    // 在时间显示中设置当前显示的时间
                                    String str = TimeUtils.formatSeconds(currentPosition / 1000);
                                    timePositionTv.setText(str);
                                }
                            }
                        });

                        // The seek happens inside the prepared callback, after the duration is
                        // known.
                        mVideoView.seekTo(msec);
                        // Duration的单位为ms
                        Debug.i("zt", "seek to : " + msec / 1000);

                        progressBar.setVisibility(View.GONE);
                        // For example an external player returning paused sets isPlay to false
                        // first, so the video opens at the returned position and waits with the
                        // play icon shown.
                        if (isPlay) {
                            playIv.setBackgroundResource(R.drawable.pause);
                        } else {
                            playIv.setBackgroundResource(R.drawable.play);
                            mVideoView.pause();
                        }
                        String str = TimeUtils.formatSeconds(msec / 1000);
                        timePositionTv.setText(str);

                        // The bar's maximum is the duration in milliseconds, matching the values
                        // the seek listener passes to seekTo.
                        seekBar.setMax(mVideoView.getDuration());

                        String durationStr = TimeUtils.formatSeconds(mVideoView.getDuration() / 1000);
                        Debug.i("zt", "seekTo : " + msec + " duration : " + mVideoView.getDuration()
                                / 1000.0 + " durationStr : " + durationStr);
                    }
                }
        );

        // Reaching the end returns to the screenshot instead of leaving the last frame on screen.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                closeBoard();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            /**
             * what：错误类型
             * extra：特定错误代码的扩展代码
             */
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Any error closes the inline board and returns to the screenshot.
                closeBoard();
                return true;
            }
        });
    }

    /**
     * Restarts from the beginning: a playing video just seeks to 0, otherwise play(0) loads the
     * source again.
     */
    protected void replay() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.seekTo(0);
        } else {
            play(0);
        }
    }

    /**
     * Only a playing video is stopped; a paused one is left loaded.
     */
    protected void stop() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
    }

    @Override
    protected void onStop() {
        // Playback is stopped when the screen is no longer visible, before the base class runs.
        stop();
        Debug.i("zt", "onStop");
        super.onStop();
    }

    @Override
    public void onPause() {
        // The state is recorded before pause(), because pause() toggles and would otherwise change
        // what isPlaying reports.
        mPlayingBeforePause = mVideoView != null && mVideoView.isPlaying();
        if (mPlayingBeforePause) {
            pause();
        }
        MobclickAgent.onPause(this);
        // This stops the progress loop while the activity is in the background.
        mHandler.removeMessages(MSG_TIME);
        // Also asks the page to pause its own media, since the web view may be playing audio
        // independently of the inline player.
        mediaPause();
        super.onPause();
    }

    /**
     * Calls the page's mediaPause handler without data; the reply is only logged.
     */
    public void mediaPause() {
        if (mWebView != null) {
            mWebView.callHandler(ACTION_MEDIA_PAUSE, null, new CallBackFunction() {

                @Override
                public void onCallBack(String arg0) {
                    Debug.d("mediaPause onCallBack", arg0);
                }
            });
        }
    }


    //被控制的播放/暂停
    protected void pause() {
        // Toggles the inline player: a playing video is paused with the controls kept visible, and
        // a stopped or paused one is started with the controls hidden again after 3 seconds.
        // isPlay follows the new state.
        if (mVideoView != null && mVideoView.isPlaying()) {
            playIv.setBackgroundResource(R.drawable.play_normal);
            mVideoView.pause();
            isPlay = false;
            // 暂停的时候，一直显示播放控制区域
            if (mHandler.hasMessages(MSG_HIDE_CONTROLLER)) {
                mHandler.removeMessages(MSG_HIDE_CONTROLLER);
            }
        } else if (mVideoView != null) {
            // This branch also runs when nothing has been loaded; start is then called on the
            // VideoView anyway.
            mVideoView.start();
            isPlay = true;
            // 播放的时候，一段时间自动消失控制区域
            if (mHandler.hasMessages(MSG_HIDE_CONTROLLER)) {
                mHandler.removeMessages(MSG_HIDE_CONTROLLER);
            }
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, 3000);
            playIv.setBackgroundResource(R.drawable.pause);
        }
    }


    /**
     * 加载白板截图
     */
    private void loadWbScreen(String url, ImageView imageView, DisplayImageOptions options) {
        // Loads the whiteboard screenshot into the preview and sizes the player area to match the
        // image once it arrives; the failure and cancel callbacks do nothing.
        ImageLoader.getInstance().displayImage(url, imageView, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The preview play button appears only after a successful load, so a screenshot
                // that fails to load leaves it as it was.
                play_wb_profile.setVisibility(View.VISIBLE);
                // 获取Bitmap图片本身的高宽比，用于设置videoview的高度
                wbRatio = (float) loadedImage.getHeight() / loadedImage.getWidth();
                // Width is the screen width minus 40 pixels and height follows the image ratio: a
                // 1080-pixel screen and an 800 by 600 image give a ratio of 0.75, a width of 1040
                // and a height of 780.
                int videoViewHeight = (int) ((screenWidth - 40) * wbRatio);
                android.widget.RelativeLayout.LayoutParams wbParams = (RelativeLayout.LayoutParams)
                        wb_profile_videoview.getLayoutParams();

                wbParams.width = screenWidth - 40;
                wbParams.height = videoViewHeight;
                wb_profile_videoview.setLayoutParams(wbParams);

                // The header height may have changed with the image, so the web view is positioned
                // again afterwards.
                showWebViewInitialPosition();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Joins progress, difficulty and each knowledge entry into one line with " | " between items;
     * inside an entry the grade, subject and knowledge point are separated by spaces and empty
     * grade or knowledge parts are left out.
     */
    private String getLabelString() {
        String text = "";
        String split = " | ";
        String splitSpace = " ";
        // Progress and difficulty are used only when both are non-empty per i.e; if either is
        // missing, both are dropped and the text starts with the first knowledge entry.
        if (!i.e(progress) && !i.e(difficulty)) {
            text = progress + split + difficulty;
            Knowlege knowlege;
            if (knowledges != null && knowledges.size() > 0) {
                for (int index = 0; index < knowledges.size(); index++) {
                    knowlege = knowledges.get(index).knowlege;
                    if (i.e(knowlege.knowledge)) {
                        if (i.e(knowlege.gradeStr)) {
                            text += split + knowlege.subjectStr;
                        } else {
                            text += split + knowlege.gradeStr + splitSpace + knowlege.subjectStr;
                        }
                    } else {
                        if (i.e(knowlege.gradeStr)) {
                            text += split + knowlege.subjectStr + splitSpace + knowlege.knowledge;
                        } else {
                            text += split + knowlege.gradeStr + splitSpace + knowlege.subjectStr +
                                    splitSpace + knowlege.knowledge;
                        }
                    }
                }
            }
        } else {
            // Example: two entries, grade G1 subject S1 point K1 and subject S2 alone, give "G1 S1
            // K1 | S2"; with progress P and difficulty D it would be "P | D | G1 S1 K1 | S2".
            if (knowledges != null && knowledges.size() > 0) {
                text = "";
                Knowlege knowlege;
                for (int index = 0; index < knowledges.size(); index++) {
                    knowlege = knowledges.get(index).knowlege;
                    // The first entry has no leading separator; every later entry is prefixed with
                    // " | ".
                    if (index == 0) {
                        if (i.e(knowlege.knowledge)) {
                            if (i.e(knowlege.gradeStr)) {
                                text = knowlege.subjectStr;
                            } else {
                                text = knowlege.gradeStr + splitSpace + knowlege.subjectStr;
                            }
                        } else {
                            if (i.e(knowlege.gradeStr)) {
                                text = knowlege.subjectStr + splitSpace + knowlege.knowledge;
                            } else {
                                text = knowlege.gradeStr + splitSpace + knowlege.subjectStr +
                                        splitSpace + knowlege.knowledge;
                            }
                        }
                    } else {
                        if (i.e(knowlege.knowledge)) {
                            if (i.e(knowlege.gradeStr)) {
                                text += split + knowlege.subjectStr;
                            } else {
                                text += split + knowlege.gradeStr + splitSpace + knowlege.subjectStr;
                            }
                        } else {
                            if (i.e(knowlege.gradeStr)) {
                                text += split + knowlege.subjectStr + splitSpace +
                                        knowlege.knowledge;
                            } else {
                                text += split + knowlege.gradeStr + splitSpace +
                                        knowlege.subjectStr + splitSpace + knowlege.knowledge;
                            }
                        }
                    }
                }
            }
        }

        return text;
    }

    /**
     * Same entries and rules as getLabelString, but items are separated by <br> so Html.fromHtml
     * shows one item per line in the expanded tag row.
     */
    private String getExpandLabelString() {
        String text = "";
        String split = " | ";
        String splitSpace = " ";
        // Example: progress P, difficulty D and one entry with subject S2 give "P | D<br>S2";
        // progress and difficulty stay on the first line.
        String newline = "<br>";
        if (!i.e(progress) && !i.e(difficulty)) {
            text = progress + split + difficulty;
            Knowlege knowlege;
            if (knowledges != null && knowledges.size() > 0) {
                for (int index = 0; index < knowledges.size(); index++) {
                    knowlege = knowledges.get(index).knowlege;
                    if (i.e(knowlege.knowledge)) {
                        if (i.e(knowlege.gradeStr)) {
                            text += newline + knowlege.subjectStr;
                        } else {
                            text += newline + knowlege.gradeStr + splitSpace + knowlege.subjectStr;
                        }
                    } else {
                        if (i.e(knowlege.gradeStr)) {
                            text += newline + knowlege.subjectStr + splitSpace + knowlege.knowledge;
                        } else {
                            text += newline + knowlege.gradeStr + splitSpace + knowlege.subjectStr +
                                    splitSpace + knowlege.knowledge;
                        }
                    }
                }
            }
        } else {
            if (knowledges != null && knowledges.size() > 0) {
                text = "";
                Knowlege knowlege;
                for (int index = 0; index < knowledges.size(); index++) {
                    knowlege = knowledges.get(index).knowlege;
                    if (index == 0) {
                        if (i.e(knowlege.knowledge)) {
                            if (i.e(knowlege.gradeStr)) {
                                text = knowlege.subjectStr;
                            } else {
                                text = knowlege.gradeStr + splitSpace + knowlege.subjectStr;
                            }
                        } else {
                            if (i.e(knowlege.gradeStr)) {
                                text = knowlege.subjectStr + splitSpace + knowlege.knowledge;
                            } else {
                                text = knowlege.gradeStr + splitSpace + knowlege.subjectStr +
                                        splitSpace + knowlege.knowledge;
                            }
                        }
                    } else {
                        if (i.e(knowlege.knowledge)) {
                            if (i.e(knowlege.gradeStr)) {
                                text += newline + knowlege.subjectStr;
                            } else {
                                text += newline + knowlege.gradeStr + splitSpace +
                                        knowlege.subjectStr;
                            }
                        } else {
                            if (i.e(knowlege.gradeStr)) {
                                text += newline + knowlege.subjectStr + splitSpace +
                                        knowlege.knowledge;
                            } else {
                                text += newline + knowlege.gradeStr + splitSpace +
                                        knowlege.subjectStr + splitSpace + knowlege.knowledge;
                            }
                        }
                    }
                }
            }
        }
        return text;
    }

    /**
     * Returns the address of the first whiteboard file whose type contains "screen", or an empty
     * string when none does. It reads mDetailModel, so it must only run after the detail reply is
     * stored.
     */
    private String getScreen() {
        for (int i = 0; i < mDetailModel.exercises.whiteboard.wbUrls.size(); i++) {
            if (mDetailModel.exercises.whiteboard.wbUrls.get(i).fileType.contains("screen")) {
                return mDetailModel.exercises.whiteboard.wbUrls.get(i).fileUrl;
            }
        }
        return "";
    }

    /**
     * Sends the page data once, after the page has asked for it and both server replies have
     * arrived. Until then it re-posts itself every 200 ms. Polling stops once the activity is
     * finishing or either request has failed, and onDestroy clears any pending run.
     */
    final Runnable mInitialRunnable = new Runnable() {
        public void run() {
            // Once the data is sent, the activity is finishing, or either request has failed, the
            // run ends without re-posting.
            if (!mHasInitialed && mActivity != null && !mActivity.isFinishing()) {
                // Both replies are required, so the page waits until the slower of the two
                // requests has finished.
                if (mHasDetail && mHasList && mWebView != null) {
                    mHasInitialed = true;
                    //当接到getPageData后，调用js提供的pageDataReady方法传递json题目
                    String jsonDataStr = mJsonData.toString();
                    Debug.i("initial data", "message : ");
                    Utils.debugLongStr("initial data", jsonDataStr);
                    mWebView.callHandler(ACTION_PAGE_DATA_READY, jsonDataStr, new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                            Debug.d("pageDataReady onCallBack", data);
                        }
                    });
                } else {
                    // Polls every 200 ms; for example replies arriving 500 ms after the page's
                    // request are sent on the third re-posted run.
                    mHandler.postDelayed(mInitialRunnable, 200);
                }
            }
        }
    };
}
