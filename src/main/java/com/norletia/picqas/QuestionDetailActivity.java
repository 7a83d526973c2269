/*
 * Shows the answers found for one photographed question. For a photo just taken, it first uploads
 * the image and then polls the server until answers arrive. The "from" extra chooses the path.
 * History, notification and interact entries read stored answers or run one search. The
 * exercise-book entry fetches one question and turns it into the same JSON page model. The camera
 * entry uploads the photo, then repeats pullAnswer through mHandler with growing delays, while a
 * 30-second timer shows the no-answer state if nothing has come. Results reach refreshView, which
 * builds a ViewPager of AnswerFragment pages or a single fragment from objs, with mImageId keying
 * every local lookup; EventBus handlers forward playback, whiteboard and evaluation events to
 * mCurrentFragment.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.net.CheckHttpUtil;
import com.norletia.net.HttpHelper;
import com.norletia.picqas.adapter.AnswerFragmentAdapter;
import com.norletia.picqas.api.ApiCaller;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.EducationAPI;
import com.norletia.picqas.api.PAApi;
import com.norletia.picqas.data.AnswerData;
import com.norletia.picqas.data.ImageCacheData;
import com.norletia.picqas.data.ProblemData;
import com.norletia.picqas.data.UnreadData;
import com.norletia.picqas.data.UploadFilesData;
import com.norletia.picqas.event.AudioOwnedExericseBookDataEvent;
import com.norletia.picqas.event.AudioOwnedExericseBookQueryDataEvent;
import com.norletia.picqas.event.CloseWb;
import com.norletia.picqas.event.EvaluateAudioSuccessEvent;
import com.norletia.picqas.event.InnerPlayEvent;
import com.norletia.picqas.event.QuestionEvent;
import com.norletia.picqas.fragment.AnswerFragment;
import com.norletia.picqas.model.Answer;
import com.norletia.picqas.model.AudioExerciseModel;
import com.norletia.picqas.model.ClassModel;
import com.norletia.picqas.model.DeletePAModel;
import com.norletia.picqas.model.InteractQuestionAnswer;
import com.norletia.picqas.model.InteractQuestionAudio;
import com.norletia.picqas.model.InteractQuestionDetail;
import com.norletia.picqas.model.InteractQuestionResult;
import com.norletia.picqas.model.InteractQuestionTeacher;
import com.norletia.picqas.model.IsUserLoginModel;
import com.norletia.picqas.model.MediaV2DataModel;
import com.norletia.picqas.model.PASingleModel;
import com.norletia.picqas.model.Problem;
import com.norletia.picqas.model.UploadFiles;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.ShareCenter;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.DispatchTouchQdRl;
import com.norletia.picqas.widget.PopupView;
import com.norletia.picqas.widget.RequestTeacherChoiceDialog;
import com.norletia.picqas.widget.SocialShareDialog;
import com.norletia.picqas.widget.SwipeBackLayout;
import com.norletia.picqas.widget.YesNoDialog;
import com.norletia.picqas.widget.ZnImageView;
import com.norletia.picqas.xmpp.XMPPSettings;
import com.norletia.util.FileUtils2;
import com.norletia.util.AppUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;

import org.norletia.common.util.util.ALog;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题详情界面
 */
public class QuestionDetailActivity extends BaseFragmentActivity implements View.OnClickListener, RequestTeacherChoiceDialog.IRequestTeacher {
    private final static String TAG = "QuestionDetailActivity";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    public final static int REQ_CHARGE = 0x1;
    public final static int REQ_GET_HELP = 0x2;
    public final static int REQ_PAY_AUDIO_LOGIN = 0x3;//打赏老师语音
    /**
     * Same value as RESULT_CODE_HELP, so a contact-picker result lands in the RESULT_CODE_HELP
     * case of onActivityResult and goes to startShareBySms.
     */
    public final static int REQ_PICK_CONTACT = 0x5a; // 5a
    public static final int REQ_WB = 0x5b;
    public final static int REQ_EVALUATE = 0x3c;//测评
    public static final int REQ_REQUET_TEACHER = 0x15;
    public static final int REQ_REQUET_AUDIO_FREE = 0x3e9;
    /**
     * What values for mHandler: one poll of the search result, and the answer timeout scheduled 30
     * s after a successful upload.
     */
    private static final int MSG_PULL_ANSWER = 0x3;
    private static final int MSG_GET_ANSWER_TIMEOUT = 0x6;
    public static final int RESULT_CODE_HELP = 0x5a;
    public float mOffset;
    /**
     * Entry sources read from the "from" extra. They decide where data comes from, which buttons
     * show and whether the share button can appear.
     */
    public static final int FROM_HISTORY = 0x1;
    public static final int FROM_INTERACT = 0x2;
    public static final int FROM_EXERICSE_BOOK = 0x3;
    public static final int FROM_NOTIFICATION = 0x4;
    public static final int FROM_CAMERA = 0x5;
    public static final int FROM_IM = 0x6;
    /**
     * Handler message that re-runs the whole camera upload, sent from the retry link in the
     * no-network state.
     */
    private static final int MSG_UPLOAD_IMAGE_AGAIN = 0x5;
    /**
     * Status values given to initData and refreshView; the two negative values select the
     * no-network and no-answer empty states instead of building answer pages.
     */
    public static final int STATUS_NET_ANSWER = 0x1;
    public static final int STATUS_HISTORY_ANSWER = 0x2;
    public static final int STATUS_EXERICSE_BOOK_NET_ANSWER = 0x0;
    public static final int STATUS_NO_ANSWER = -0x1;
    public static final int STATUS_NO_NETWORK = -0x2;
    public static final int mDistTolerance = 5;
    public static final float mTolerance = 0.01F;
    /**
     * mImageId keys all lookups in AnswerData, ProblemData, ImageCacheData and UploadFilesData;
     * after a camera upload, getDetailByImageId replaces it with the image id returned by the
     * server.
     */
    public String mImageId, mExerciseBookId, mTeacherId;
    private String mQuestionIdFromInteract;
    private ViewStub mQuestionsVs;
    private ViewStub mOneQuestionVs;
    private ViewPager mPager;
    private DispatchTouchQdRl mBelowPicRl;
    private Button mTakePicAgain;
    private Button mRequTeacherBtn;
    private Button mTakePhotoAg;
    private Button mTakePhotoStyleBtn;
    private View mDivLine;
    private View mDivMiddleLine;
    private ProgressBar mPb;
    private ImageView mLoadingAnim;
    private QuestionDetailActivity mActivity;
    public String mImageUrl;
    private EDUApplication mAppContext;
    private RelativeLayout mQuestionsEmptyStatu;
    public LinearLayout mQuestionsLl;
    public ZnImageView mQuestionPicIv;
    private RelativeLayout no_answer_find;
    private RelativeLayout loading_animation;
    private TextView noAnswer;
    private TextView uploadFailed;
    private TextView cliclUpload;
    private TextView cliclRePull;
    private LinearLayout request_or_take;
    public int from;
    public AnswerFragmentAdapter mAdapter;
    /**
     * Runs on the thread that creates the activity and drives the camera flow: delayed polling,
     * re-upload on request and the answer timeout. onDestroy clears all its messages and posted
     * runnables.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PULL_ANSWER:
                    pullAnswer((String) msg.obj);
                    break;
                case MSG_UPLOAD_IMAGE_AGAIN:
                    // The bitmap may not be decoded yet when the first upload was skipped for lack
                    // of network, so it is read from the photo path here.
                    if (mBmp == null) {
                        mBmp = BitmapFactory.decodeFile(mImgPath);
                    }
                    // Drops any automatic retry still queued by uploadImage's failure handler, so
                    // the manual upload does not run alongside it.
                    mHandler.removeCallbacksAndMessages(mUploadRetryToken);
                    showLoadingStatu();
                    mPb.setProgress(10);
                    saveProblemCropped(mBmp, mImgPath, QuestionDetailActivity.this, mUuid);
                    break;
                case MSG_GET_ANSWER_TIMEOUT:
                    // The timeout hides the request-teacher button, which leaves only the
                    // take-again action on the no-answer screen.
                    showNoRecordStatus();
                    showRequestOrTakeBtn(true);
                    mRequTeacherBtn.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Token attached to each delayed upload retry so that all pending retries can be removed
     * together with removeCallbacksAndMessages.
     */
    private final Object mUploadRetryToken = new Object();
    private CirclePageIndicator mIndicator;
    /**
     * Number of failed polls since the last reset; pullAnswerAgain uses it to pick the delay and
     * stops at 15.
     */
    private int mPullAnswerIndex = 0;
    /**
     * Index of the answer on screen, 0 to 2. It is used to look up the matching stored Answer and
     * the page whose media is paused.
     */
    public int mCurrentIndex = 0;
    public int mInitIndex = 0;
    /**
     * Whether refreshView found at least one answer; it controls the share button through
     * updateRightView.
     */
    private boolean mHasAnswer = true;
    private PASingleModel ps;
    /**
     * Page models shared with the adapter or the single fragment, one JSONObject per answer with a
     * "type" field and a "question" object.
     */
    private ArrayList<JSONObject> objs = new ArrayList<JSONObject>();
    public String mCurrentId;
    /**
     * Local uuid of the photo from the camera extra; it keys the UploadFiles row that
     * saveProblemCropped creates.
     */
    public String mUuid;
    /**
     * Height of the picture as last shown, measured in scrollToBelowPic, used to judge how far the
     * answer panel is scrolled.
     */
    public int mIvHeight;
    private boolean mHasAsk = false;
    /**
     * Set once any connectivity broadcast reports a connection; before that a disconnected report
     * does not switch to the no-network state.
     */
    private boolean mIsNetFirstChange = false;
    PopupView popup = null;
    /**
     * Answers a fragment's query with the audio list stored for that question id. audioSetListMap
     * is only created for history, notification and camera entries, so other entries post nothing,
     * and an id missing from the map posts a null list.
     */
    public void onEventMainThread(AudioOwnedExericseBookQueryDataEvent event) {
        String id = event.questionId;
        if (audioSetListMap != null && !TextUtils.isEmpty(id)) {
            ArrayList<AudioExerciseModel.AudioExercise> list = audioSetListMap.get(id);
            AudioOwnedExericseBookDataEvent dataEvent = new AudioOwnedExericseBookDataEvent();
            dataEvent.list = list;
            EventBus.getDefault().post(dataEvent);
        }
    }

    /**
     * The whiteboard and playback events below all go to mCurrentFragment; before an answer area
     * is built they are only logged.
     */
    public void onEventMainThread(EvaluateAudioSuccessEvent event) {
        if (mCurrentFragment != null) {
            mCurrentFragment.evaluateAudioWbSuccess(event);
        } else {
            Debug.e(TAG, "onEventMainThread EvaluateAudioSuccessEvent mCurrentFragment is null");
        }
    }

    public void onEventMainThread(InnerPlayEvent event) {
        if (mCurrentFragment != null) {
            Intent intent = event.intent;
            mCurrentFragment.innerWebViewPlay(intent);
        } else {
            Debug.e(TAG, "onEventMainThread InnerPlayEvent mCurrentFragment null");
        }
    }

    public void onEventMainThread(CloseWb event) {
        if (mCurrentFragment != null) {
            mCurrentFragment.closeBoard(event.boardId);
        } else {
            Debug.e(TAG, "onEventMainThread closeBoard mCurrentFragment null");
        }
    }

    /**
     * Only a push for the image currently being polled (curUUID, set after upload) counts; it
     * restarts polling at once with the retry count reset.
     */
    public void onEventMainThread(QuestionEvent event) {
        ALog.dTag(TAG, "onEventMainThread: ", event);
        String imageUUID = event.imageUUID;
        if (imageUUID.equals(curUUID)) {
            getDetailByImageId(imageUUID, 0, true);
        }
    }
    /**
     * Captured photo for the camera entry, decoded from mImgPath; it is shown at once and passed
     * to saveProblemCropped for upload.
     */
    public Bitmap mBmp;
    public String mImgPath;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mAppContext = EDUApplication.getInstance();
        EventBus.getDefault().register(this);
        mIsXxbMember = Utils.isXxbMember(mAppContext);
        setContentView(R.layout.activity_question_detail);
        initParams();
        initView();
        getData();

    }

    /**
     * Holds the camera-entry intent read in initParams.
     */
    private static Intent  intent ;
    /**
     * Opens the screen for one Problem as if from a notification, so initParams reads the image id
     * and url from the parcel and marks it read.
     */
    public static void startResultActivity(Problem problem, Context context) {
        Intent intent = new Intent(context, QuestionDetailActivity.class);
        intent.putExtra("problem", problem);
        intent.putExtra("from", FROM_NOTIFICATION);
        context.startActivity(intent);
    }

    /**
     * Reads the entry source and ids. A data URI (deep link) takes priority over extras. All
     * sources except the exercise book end with mImageId set, which later lookups need.
     */
    private void initParams() {
        Uri uri = getIntent().getData();
        if(uri != null){
            // The image id comes from the "imgid" query parameter. from is still 0 while
            // getImagePath runs here, so it skips the stored-answer lookup and resolves only from
            // mImageUrl or the local upload path.
            mImageId = uri.getQueryParameter("imgid");
            mImageUrl = getImagePath();
            from = FROM_NOTIFICATION;
            // Opening from a link or notification records the image as unread data if absent and
            // marks the problem as read.
            UnreadData.insertIfNotExist(mActivity, mImageId);
            ProblemData.updateRead(mActivity, mImageId, Problem.Columns.STATE_READ);
        }else {
            Bundle b = getIntent().getExtras();
            from = b.getInt("from");
            if (from == FROM_INTERACT) {
                mImageId = b.getString("image_id");
                mQuestionIdFromInteract = b.getString("question_id");
                if (TextUtils.isEmpty(mImageId)) {
                    AppUtils.showTextToast(this, "未获取到imageId");
                    finish();
                    return;
                }
            } else if (from == FROM_EXERICSE_BOOK) {
                mTeacherId = b.getString("teacher_id");
                mQuestionId = b.getString("question_id");
                mExerciseBookId = b.getString("exercises_id");
                mExercisePrice = b.getInt("price");
                mIsFreeExercise = b.getBoolean("isFree");
            } else if (from == FROM_NOTIFICATION) {
                Problem p = b.getParcelable("problem");
                mImageId = p.imgUuid;
                mImageUrl = p.img_url;
                UnreadData.insertIfNotExist(mActivity, mImageId);
                ProblemData.updateRead(mActivity, mImageId, Problem.Columns.STATE_READ);
            } else if (from == FROM_HISTORY) {
                Problem p = b.getParcelable("problem");
                mImageId = p.imgUuid;
                mImageUrl = p.img_url;
            }else if (from == FROM_CAMERA){
                // Only the camera entry watches connectivity, so a lost network during upload can
                // switch the loading view to the no-network state. onDestroy unregisters it under
                // the same condition.
                IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                myReceiver = new ConnectionChangeReceiver();
                this.registerReceiver(myReceiver, mFilter);
                intent = getIntent();
                mUuid = intent.getStringExtra("uuid");
                mImgPath = intent.getStringExtra("string");
                if (TextUtils.isEmpty(mImgPath) == false){
                    mBmp = BitmapFactory.decodeFile(mImgPath);
                }
            }
        }
        // 初始化mediaV2List
            if (from == FROM_HISTORY || from == FROM_NOTIFICATION || from == FROM_CAMERA){
                modelList = new ArrayList<ArrayList<AudioExerciseModel.AudioExercise>>();
                for (int i = 0; i < 3;i++){
                    ArrayList list = new ArrayList();
                    modelList.add(list);
                    mMediaV2List.add(null);
                }
            audioSetListMap = new HashMap<String, ArrayList<AudioExerciseModel.AudioExercise>>();
            audioSetList = new ArrayList<AudioExerciseModel.AudioExercise>();
        }
        if (from ==FROM_CAMERA){
            // During a camera upload the swipe-back gesture is intercepted. Before success, a
            // right swipe snaps back and asks for confirmation; after success it finishes the
            // screen.
            swipeBackLayout.setmOnScollListener(new SwipeBackLayout.OnScollListener(){
                @Override
                public void doIfShouldScroll(View backView, final int deltaX) {
                    backView.scrollBy(deltaX, 0);
                }

                @Override
                public void doIfScrollRight() {
                    // mIsPopup keeps a second swipe from opening another dialog while one is
                    // shown.
                    if (!mIsUploadSuc && !mIsPopup){
                        swipeBackLayout.scrollOrigin();
                        mIsPopup = true;
                        showPopDialog();
                    }else if(mIsUploadSuc && !mIsPopup){
                        swipeBackLayout. scrollRight();
                        finish();
                    }
                }

                @Override
                public void doIfShouldFinish() {
                    if((mIsUploadSuc || mIsPopup) && (!mIsUploadSuc || mIsPopup )){}
                    else{}
                }
            });
        }
    }

    /**
     * Binds the views and shows the first state before any data arrives. The camera entry shows
     * the captured bitmap and a loading bar at 10 or the no-network state; other entries hide the
     * empty view until refreshView runs.
     */
    private void initView() {
        mBelowPicRl = (DispatchTouchQdRl) findViewById(R.id.rl_empty_and_question);
        mBelowPicRl.setValue(mActivity, from, mBelowPicRl);
        mQuestionsEmptyStatu = (RelativeLayout) findViewById(R.id.empty_view);
        loading_animation = (RelativeLayout) findViewById(R.id.loading_animation);
        mPb = (ProgressBar) findViewById(R.id.pb_progressbar);
        mLoadingAnim = (ImageView) findViewById(R.id.loadanima);
        no_answer_find = (RelativeLayout) findViewById(R.id.empty_view).findViewById(R.id.friend_empty_message);
        noAnswer = (TextView) findViewById(R.id.dog);
        uploadFailed = (TextView) findViewById(R.id.no_network_hint);
        cliclUpload = (TextView) findViewById(R.id.click_upload);
        cliclRePull = (TextView) findViewById(R.id.click_repull_answer);
        mTakePicAgain = (Button) findViewById(R.id.btn_follow_nearby);
        mDivLine = findViewById(R.id.divide_line);
        request_or_take = (LinearLayout) findViewById(R.id.request_or_take);
        mRequTeacherBtn = (Button) findViewById(R.id.request_teacher);
        mRequTeacherBtn.setOnClickListener(mActivity);
        mDivMiddleLine = findViewById(R.id.div_middle_line);
        mTakePhotoAg = (Button) findViewById(R.id.take_photo_ag);
        mTakePhotoStyleBtn = (Button) findViewById(R.id.take_photo_style);
        mTakePhotoAg.setOnClickListener(mActivity);
        mTakePhotoStyleBtn.setOnClickListener(mActivity);
        mQuestionPicIv = (ZnImageView) findViewById(R.id.iv_question_pic);
        mQuestionPicIv.setOnClickListener(mActivity);
        // The share button stays hidden until refreshView knows whether there is an answer.
        mRightBtn.setVisibility(View.GONE);
        if(from ==FROM_CAMERA){
            mQuestionPicIv.setImageBitmap(mBmp);
            scrollToBelowPic(mBelowPicRl, "mBelowPicRl");
            if (!CheckHttpUtil.checkHttpState(QuestionDetailActivity.this)) {
                showNoNetStatus();
            } else {
                showLoadingStatu();
                mPb.setProgress(10);
            }
        }else{

            mQuestionsEmptyStatu.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the answer area for a status. The pager and single-answer stubs are looked up again
     * on each call; once a stub has been inflated that lookup returns null, so each answer area is
     * built at most once.
     */
    private void refreshView(int status) {
        showPic();
        mQuestionsVs = (ViewStub) findViewById(R.id.view_stub_questions);
        mOneQuestionVs = (ViewStub) findViewById(R.id.view_stub_one_question);
        if (from == FROM_HISTORY || from == FROM_NOTIFICATION || from == FROM_CAMERA) {
            mRightBtn.setVisibility(View.VISIBLE);
        } else {
            // Entries without the bottom button bar let the answer panel fill the screen with no
            // bottom margin.
            android.widget.RelativeLayout.LayoutParams params = new
                    android.widget.RelativeLayout.LayoutParams(
                    android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                    android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
            params.bottomMargin = 0;
            mBelowPicRl.setLayoutParams(params);
            mRightBtn.setVisibility(View.GONE);
        }
        if (status == STATUS_NO_NETWORK) {
            mQuestionsEmptyStatu.setVisibility(View.VISIBLE);
            mRightBtn.setVisibility(View.GONE);
            showNoNetStatus();

        } else if (status == STATUS_NO_ANSWER) {
            mHasAnswer = false;
            mQuestionsEmptyStatu.setVisibility(View.VISIBLE);
            showNoRecordStatus();
            updateRightView(mHasAnswer);
        } else {
            // The stored answer count picks the layout. For example, a count of 3 builds a pager
            // with three pages, 1 builds one fragment, and 0 shows no answers and hides share.
            // Interact and exercise-book entries always use the single layout.
            int count = 0;
            if (from == FROM_HISTORY || from == FROM_NOTIFICATION || from == FROM_CAMERA || from == FROM_INTERACT) {
                count = AnswerData.getCount(mAppContext, mImageId);
            }
            if ((from == FROM_HISTORY || from == FROM_NOTIFICATION || from == FROM_CAMERA) && count > 1) {
                showMultipleAnswers(count);
                mHasAnswer = true;
                updateRightView(mHasAnswer);

            } else if (from == FROM_INTERACT || from == FROM_EXERICSE_BOOK || ((from == FROM_HISTORY || from == FROM_NOTIFICATION || from == FROM_CAMERA) && count == 1)) {
                showSingleAnswer();
                mHasAnswer = true;
                updateRightView(mHasAnswer);
            } else if ((from == FROM_HISTORY || from == FROM_NOTIFICATION || from == FROM_CAMERA) && count <= 0) {
                mHasAnswer = false;
                updateRightView(mHasAnswer);
            }
            scrollToBelowPic(mBelowPicRl, "mBelowPicRl");
        }
    }

    /**
     * Counts showPic calls so that a cancelled image load is retried only once.
     */
    private int mShowPicTime = 0;

    /**
     * Loads the question picture and sets which bottom buttons show. Your own photos
     * (notification, camera) get request-teacher and take-again; history gets only the photo-style
     * button; interact shows no bottom buttons here; exercise-book hides the picture.
     */
    private void showPic() {
        mShowPicTime ++;
        if (from == FROM_HISTORY || from == FROM_NOTIFICATION || from == FROM_INTERACT) {
            String url = getImagePath();//会给mImageUrl赋值
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                        Debug.i("loadImage", "started");
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        Debug.i("loadImage", "failed");
                        // On failure a placeholder is shown and the panel still scrolls so it sits
                        // below it.
                        mQuestionPicIv.showEmptyImage();
                        scrollToBelowPic(mBelowPicRl, "mBelowPicRl empty image");
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap bitmap) {
                        if (bitmap != null) {
                            mQuestionPicIv.setImageBitmap(bitmap);
                            Debug.i("loadImage", "complete width : " + bitmap.getWidth() + " height : " + bitmap.getHeight() + " should scroll y : " + mQuestionPicIv.getShowHeight());
                            scrollToBelowPic(mBelowPicRl, "mBelowPicRl");
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        Debug.i("loadImage", "canceled");
                        if (mShowPicTime < 2) {
                            showPic();
                        }
                    }
                });
            }
            if (from == FROM_HISTORY) {
                showRequestOrTakeBtn(false);
            } else if (from == FROM_NOTIFICATION) {
                showRequestOrTakeBtn(true);
            }

        } else if(from ==FROM_CAMERA){
            showRequestOrTakeBtn(true);
        }else {
            mQuestionPicIv.setVisibility(View.GONE);
        }
    }

    /**
     * Top of the visible window frame, measured after layout in scrollToBelowPic; it is public and
     * not read in this class.
     */
    public int statusBarHeight = 0; //状态栏高度

    /**
     * 把图片iv全部show出来
     */
    private void scrollToBelowPic(final View view, final String name) {//mBelowPicRl
        // Moves the answer panel down by the shown picture height so the whole image is visible
        // above it. It is posted so the picture has been laid out. The scrollY == 0 check runs
        // again inside the runnable so the shift is never applied twice.
        if (view != null && view.getScrollY() == 0) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    int scrollY = mQuestionPicIv.getShowHeight();
                    if (view != null && view.getScrollY() == 0 && scrollY > 0) {
                        // Scrolling by a negative y reveals content above the panel. For example,
                        // a shown height of 600 leaves the panel at scrollY -600.
                        view.scrollBy(0, -scrollY);
                    } else {
                        Debug.i(TAG, name + " is null or scrollY is not 0 and height : " + scrollY);
                    }
                    // A zero height would wipe a good earlier measure, so mIvHeight only takes
                    // nonzero values.
                    if (scrollY != 0) {
                        mIvHeight = scrollY;
                    }

                    Rect rectgle = new Rect();
                    Window window = getWindow();
                    window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
                    statusBarHeight = rectgle.top;
                }
            });
        } else {
            Debug.i(TAG, name + " is null or scrollY is not 0");
        }

    }


    /**
     * Whether the camera upload returned an image id. It gates the back key, left button and
     * swipe-back from asking for confirmation.
     */
    public boolean mIsUploadSuc = false; //是否上传成功

    /**
     * Inflates the pager layout once and pairs it with a page indicator. mCurrentFragment tracks
     * the selected page, because event handlers and onPause work only on it.
     */
    private void showMultipleAnswers(int count) {
        if (mQuestionsVs != null) {
            mQuestionsEmptyStatu.setVisibility(View.GONE);
            mQuestionsLl = (LinearLayout) mQuestionsVs.inflate();
            mPager = (ViewPager) findViewById(R.id.pager);
            mAdapter = new AnswerFragmentAdapter(getSupportFragmentManager(), count, objs);
            mCurrentIndex = 0;
            mPager.setAdapter(mAdapter);
            // With a limit of 2 and at most three answers, every page stays alive, so fragments
            // looked up by index keep their state.
            mPager.setOffscreenPageLimit(0x2);
            mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
            mIndicator.setViewPager(mPager);
            // Indicator sizes are in dp scaled by density. At density 2.0 the dots are 16 px, the
            // current dot is 20 px, the gap is 80 px and the text is 24 px.
            float density = getResources().getDisplayMetrics().density;
            mIndicator.setBackgroundColor(getResources().getColor(R.color.white));
            mIndicator.setRadius(8 * density);//indicator半径
            mIndicator.setBigRadius(10 * density);//当前indicator半径

            mIndicator.setPageColor(getResources().getColor(R.color.text_color_gray));
            mIndicator.setFillColor(getResources().getColor(R.color.orange_answer));
            mIndicator.setStrokeColor(getResources().getColor(R.color.text_color_gray));
            mIndicator.setStrokeWidth(0);
            mIndicator.setPaddingBetween(40 * density);//小点间间隔
            mIndicator.setTextSize((int) (12 * density));
            mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    mOffset = positionOffset;
                }

                @Override
                public void onPageSelected(int index) {
                    ((AnswerFragment) mAdapter.getItem(mCurrentIndex)).mediaPause();
                    mCurrentIndex = index;
                    // Swipe-back is allowed only on the first page, so horizontal swipes on later
                    // pages turn pages instead of closing the screen.
                    if (mCurrentIndex == 0) {
                        swipeBackLayout.setEnableGesture(true);
                    } else {
                        swipeBackLayout.setEnableGesture(false);
                    }
                    mCurrentFragment = (AnswerFragment) mAdapter.getItem(index);
                    int scrollY = mBelowPicRl.getScrollY();
                    //webview滚动到顶部， 非home
                    if (scrollY >= -mIvHeight - 5 && scrollY < -(mIvHeight / 2)) {
                        mCurrentFragment.scrollWebviewToTop();
                    }
                }

            });
            mCurrentFragment = (AnswerFragment) mAdapter.getItem(mCurrentIndex);
        }
    }

    /**
     * When set, onResume tells every pager fragment that user info is ready again.
     */
    public boolean isLoginOut = false;
    /**
     * mIsPopup is true while the leave-confirmation dialog is open or after it was confirmed.
     * mIsConfirmclick records the confirmation so dismissing does not clear mIsPopup.
     */
    public boolean mIsPopup = false;
    public  boolean mIsConfirmclick = false;
    /**
     * Builds a single answer fragment inside the one-question stub. For interact entries it picks
     * the stored answer whose questionId matches the one passed in; if none matches, the index
     * stays 0.
     */
    private void showSingleAnswer() {
        if (mOneQuestionVs == null) {
            return;
        }
        mQuestionsEmptyStatu.setVisibility(View.GONE);
        mQuestionsLl = (LinearLayout) mOneQuestionVs.inflate();
        mCurrentFragment = AnswerFragment.newInstance();
        if (from == FROM_INTERACT) {
            int count = AnswerData.getCount(mAppContext, mImageId);
            for (int i = 0; i < count; i++) {
                Answer answer = AnswerData.getAnswer(mAppContext, mImageId, i);
                String id = answer.questionId;
                if (mQuestionIdFromInteract != null && mQuestionIdFromInteract.equals(id)) {
                    mCurrentIndex = i;
                    Debug.e(TAG, "interact question answer index is " + mCurrentIndex);
                    break;
                }
            }
        }
        mCurrentFragment.setData(objs, mCurrentIndex);
        // commitAllowingStateLoss lets the transaction go through when this runs from a network
        // callback after the activity state was saved, where commit would throw.
        getSupportFragmentManager().beginTransaction().add(R.id.ll_one_question, mCurrentFragment).commitAllowingStateLoss();
    }


    /**
     * 显示网络错误
     */
    private void showNoNetwork() {
        // Both helpers route an error state through initData with an empty array, so objs is left
        // alone and only refreshView runs.
        initData(STATUS_NO_NETWORK, new JSONArray());
    }

    /**
     * 空题目
     */
    private void showEmptyQuestion() {
        initData(STATUS_NO_ANSWER, new JSONArray());
    }

    /**
     * Loads the media info for the answer at index and hands it to that answer's fragment. A
     * loaded slot is reused unless force is true. force is also passed as the request's
     * showProgress flag.
     */
    public void updateMediaRelatedInfo(final int index, boolean force) {
        if (from == FROM_HISTORY || from == FROM_CAMERA || from == FROM_NOTIFICATION) {
            if (mMediaV2List.get(index) != null && !force) {
                return;
            }
            Answer answer = AnswerData.getAnswer(mAppContext, mImageId, index);
            if (answer != null) {
                getMediaV2Data(answer.questionId, force, new BaseApi.APIListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        if (mActivity == null || mActivity.isFinishing())
                            return;
                        MediaV2DataModel mediaModel = (MediaV2DataModel) obj;
                        mMediaV2List.set(index, mediaModel);
                        // In the pager layout the fragment for that index gets the data; in the
                        // single layout it goes to mCurrentFragment.
                        AnswerFragment fragment = mAdapter != null ? mAdapter.getAnswerFragmentByIndex(index) : mCurrentFragment;
                        fragment.getMediaRelatedInfo(index, mediaModel);
                    }

                    @Override
                    public void onFailed(Object obj) {
                    }

                });
            }
        }
    }

    /**
     * Collects the stored answers at indices 0 to 2, skipping missing ones, and turns them into
     * one JSON array through Utils.objToJson with the given status.
     */
    private void showHistoryQuestion(int status) {
        ArrayList<Answer> answers = new ArrayList<Answer>();
        for (int i = 0; i < 3; i++) {
            Answer an = AnswerData.getAnswer(mAppContext, mImageId, i);
            if (an != null) {
                answers.add(an);
            }
        }
        JSONArray answ = Utils.objToJson(answers, status);
        initData(status, answ);
    }

    private void updateRightView(boolean hasAnswer) {
        mRightBtn.setBackgroundResource(R.drawable.ic_share_style);
        if (hasAnswer) {
            mRightBtn.setVisibility(View.VISIBLE);
            mRightBtn.setOnClickListener(this);
        } else {
            mRightBtn.setVisibility(View.GONE);
        }
    }

    /**
     * The loading image's drawable has to be an AnimationDrawable, since it is cast and started
     * here.
     */
    private void showLoadingStatu() {
        no_answer_find.setVisibility(View.GONE);
        loading_animation.setVisibility(View.VISIBLE);
        AnimationDrawable anim = (AnimationDrawable) mLoadingAnim.getDrawable();
        anim.start();
    }

    /**
     * 停止音频播放
     */
    @Override
    public void onPause() {
        // Pausing the current fragment's media stops playback when the screen leaves the
        // foreground.
        if (mCurrentFragment != null) {
            mCurrentFragment.mediaPause();
        }
        super.onPause();
    }

    /**
     * Shows the no-network state and removes the bottom button bar. The camera entry offers
     * re-upload, which sends MSG_UPLOAD_IMAGE_AGAIN only when a connection exists. History,
     * notification and interact entries offer a re-fetch through getQuestionDetail. The
     * exercise-book entry gets only the message.
     */
    private void showNoNetStatus() {
        mDivLine.setVisibility(View.GONE);
        request_or_take.setVisibility(View.GONE);
        loading_animation.setVisibility(View.GONE);
        no_answer_find.setVisibility(View.VISIBLE);
        noAnswer.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.bottomMargin = 0;
        mBelowPicRl.setLayoutParams(params);
        if(from ==FROM_CAMERA){
            cliclUpload.setVisibility(View.VISIBLE);
            cliclUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!CheckHttpUtil.checkHttpState(mActivity)){
                        AppUtils.showTextToast(mActivity,"网络未连接，请检查网络设置");
                    }else{
                        Message message = Message.obtain();
                        message.what = MSG_UPLOAD_IMAGE_AGAIN;
                        mHandler.sendMessage(message);
                    }

                }
            });
        }else {
            cliclUpload.setVisibility(View.GONE);
            uploadFailed.setVisibility(View.VISIBLE);
            uploadFailed.setText("网络异常，快检查一下网络设置");
            if (from == FROM_HISTORY || from == FROM_NOTIFICATION || from == FROM_INTERACT) {
                cliclRePull.setVisibility(View.VISIBLE);
                cliclRePull.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!CheckHttpUtil.checkHttpState(mActivity)){
                            AppUtils.showTextToast(mActivity,"网络未连接，请检查网络设置");
                        }else{
                            getQuestionDetail();
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the no-answer state. mHasAsk is refreshed from the image cache first. History and
     * camera entries keep only the take-again button in the bottom bar; other entries hide the bar
     * and show the take-picture button inside the empty view.
     */
    private void showNoRecordStatus() {
        mHasAsk = ImageCacheData.getIsAsked(mAppContext, mImageId) == 1;
        loading_animation.setVisibility(View.GONE);
        no_answer_find.setVisibility(View.VISIBLE);
        if (from == FROM_HISTORY || from == FROM_CAMERA) {
            uploadFailed.setText("未找到相关答案，再拍一张试试吧");
            mTakePicAgain.setVisibility(View.GONE);
            mTakePhotoStyleBtn.setVisibility(View.GONE);
            mDivMiddleLine.setVisibility(View.VISIBLE);
            mRequTeacherBtn.setVisibility(View.GONE);
            mTakePhotoAg.setVisibility(View.VISIBLE);
        } else {
            mDivLine.setVisibility(View.GONE);
            request_or_take.setVisibility(View.GONE);
            uploadFailed.setText("未找到相关答案，再拍一张试试吧");
            mTakePicAgain.setVisibility(View.VISIBLE);
        }
        cliclUpload.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.bottomMargin = 0;
        mBelowPicRl.setLayoutParams(params);
        mTakePicAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Utils.startCameraWithFront(HomeActivity.getInstance(),false);
            }
        });
    }

    /**
     * 轮询answer
     */
    public void pullAnswer(final String image_id) {
        EducationAPI api = new EducationAPI(this);
        api.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object obj) {
                if (mActivity == null || mActivity.isFinishing())
                    return;
                MobclickAgent.onEvent(mActivity, "Sub_Result_OK");
                ps = (PASingleModel) obj;
                mImageUrl = ps.result.question.image_path;
                int statusCode = ProblemData.getStatusCode(mActivity, mImageId);
                mPullAnswerIndex = 0;
                mPb.setProgress(95);
                ApiCaller.getQuestions(mAppContext);
                // A result has come, so the 30-second no-answer timeout set by the upload is
                // cancelled.
                mHandler.removeMessages(MSG_GET_ANSWER_TIMEOUT);
                if (statusCode == Problem.Columns.STATE_CODE_OK || statusCode == -1) {
                    if (all3AnswersEmtpy(mImageId)) {
                        showEmptyQuestion();
                    } else {
                        showHistoryQuestion(STATUS_NET_ANSWER);
                    }
                } else if (statusCode == Problem.Columns.STATE_CODE_NO_DATA || statusCode == Problem.Columns.STATE_CODE_NO_RESULT) {
                    showEmptyQuestion();
                }
            }

            @Override
            public void onFailed(Object obj) {
                String error = (String) obj;
                if ("noanswer".equals(error)) {
                    showEmptyQuestion();
                } else {
                    pullAnswerAgain(image_id);
                }
            }
        });
        Debug.e("search_question", "开始第" + (mPullAnswerIndex + 1) + "次拉取");
        api.getSearchQuestion(image_id);
    }

    /**
     * Schedules the next poll with a delay that grows with the attempt number: attempts 1 to 5
     * wait 600 ms, 6 to 10 wait 1000 ms and 11 to 14 wait 2000 ms. At 15, polling stops. Counting
     * the first call, that is at most 15 polls.
     */
    private void pullAnswerAgain(String image_id) {
        mPullAnswerIndex++;
        if (mPullAnswerIndex >= 15) {
            return;
        }
        // The progress bar moves 5 per attempt from 50, so attempt 1 shows 55 and attempt 9 shows
        // 95.
        mPb.setProgress(mPullAnswerIndex * 5 + 50);
        // An already queued poll means one is pending, so a second is not added.
        if (mHandler.hasMessages(MSG_PULL_ANSWER)) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = MSG_PULL_ANSWER;
        msg.obj = image_id;
        if (mPullAnswerIndex <= 5) {
            mHandler.sendMessageDelayed(msg, 600);
        } else if (mPullAnswerIndex > 5 && mPullAnswerIndex <= 10) {
            mHandler.sendMessageDelayed(msg, 1000);
        } else {
            mHandler.sendMessageDelayed(msg, 2000);
        }

    }

    // 获取数据
    private void getData() {
        if (from == FROM_NOTIFICATION || from == FROM_HISTORY || from == FROM_INTERACT) {
            getQuestionDetail();
        }else if (from == FROM_EXERICSE_BOOK) {
            getExerciseBookDetail();
        }else if (from ==FROM_CAMERA && CheckHttpUtil.checkHttpState(this)){
                mIsUploadSuc = false;
                if(mBmp == null){
                    mBmp = BitmapFactory.decodeFile(mImgPath);
                }
                saveProblemCropped(mBmp,mImgPath,this,mUuid);
        }
    }

    /**
     * Stored answers are shown only when a cached image record exists and at least one answer is
     * stored. Otherwise the question is searched on the server.
     */
    private void getQuestionDetail() {
        boolean imgCacheExits = !TextUtils.isEmpty(ImageCacheData.getImageCacheData(mAppContext, mImageId));
        //判断是否本地已经有数据缓存了
        if (imgCacheExits && (AnswerData.getCount(mAppContext, mImageId) > 0)) {
            showHistoryQuestion(STATUS_HISTORY_ANSWER);
        } else {
            postSearchQuestion(mImageId);
        }
    }


    /**
     * Price, the free flag and the raw response of the exercise-book entry; the price and flag
     * come from the launching extras.
     */
    public int mExercisePrice;
    // 习题本入口
    private JSONObject jsonObj;
    public boolean mIsFreeExercise;

    /**
     * Fetches one exercise-book question for the teacher, question and exercise-book ids. A
     * response with status 0 is converted into objs and shown as a single answer; other statuses
     * only show the server's message.
     */
    private void getExerciseBookDetail() {
        EducationAPI api = new EducationAPI(mActivity);
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object obj) {
                jsonObj = (JSONObject) obj;
                try {
                    if (jsonObj.getInt("status") == 0) {
                        formatExerciseData();
                        refreshView(STATUS_EXERICSE_BOOK_NET_ANSWER);
                    } else {
                        String msg = jsonObj.getString("msg");
                        AppUtils.showTextToast(mActivity, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Object obj) {
                jsonObj = (JSONObject) obj;
            }
        });

        api.getQuestionDetail(false, mTeacherId, mQuestionId, mExerciseBookId);
    }

    /**
     * Maps the exercise-book response into the page model that AnswerFragment reads, with type 2,
     * a "question" object and an "exerciseInfo" object, and inserts it at the head of objs. Only
     * the first answer and first teacher are used, but every audio entry is copied.
     */
    private void formatExerciseData() {
        Gson gson = new Gson();
        InteractQuestionDetail iqd = gson.fromJson(jsonObj.toString(), InteractQuestionDetail.class);
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("type", 2);
            JSONObject question = new JSONObject();
            JSONObject exerciseInfo = new JSONObject();
            InteractQuestionResult interactQuestionResult = iqd.result;
            if (interactQuestionResult != null) {
                ArrayList<InteractQuestionAnswer> interactQuestionAnswers = interactQuestionResult.answers;
                if (interactQuestionAnswers != null && interactQuestionAnswers.size() > 0) {
                    InteractQuestionAnswer iqa = interactQuestionAnswers.get(0);
                    //添加question值
                    question.put("id", iqa.question_id);
                    question.put("status", 0);
                    ClassModel classModel = Utils.getClassModelById(iqa.subject);
                    // The subject is sent as the class id plus 1, or 0 when the subject does not
                    // map to a known class.
                    question.put("subject", classModel != null ? classModel.getClassId() + 1 : 0);
                    question.put("body", iqa.question_body_html);
                    question.put("answer", iqa.question_answer);
                    question.put("analysis", iqa.answer_analysis);
                    question.put("tags", iqa.question_tag);
                }
                //添加exerciseInfo值
                exerciseInfo.put("hasPay", interactQuestionResult.isPay);
                ArrayList<InteractQuestionTeacher> interactQuestionTeachers = interactQuestionResult.teacher;
                JSONObject tObject = new JSONObject();
                if (interactQuestionTeachers != null && interactQuestionTeachers.size() > 0) {
                    InteractQuestionTeacher iqt = interactQuestionTeachers.get(0);
                    tObject.put("id", iqt.id);
                    tObject.put("star", iqt.star);
                    tObject.put("nickname", iqt.nickname);

                }
                exerciseInfo.put("teacher", tObject);
                ArrayList<InteractQuestionAudio> interactQuestionAudios = interactQuestionResult.audios;
                JSONArray audioArray = new JSONArray();
                if (interactQuestionAudios != null && interactQuestionAudios.size() > 0) {
                    for (int i = 0; i < interactQuestionAudios.size(); i++) {
                        InteractQuestionAudio iqa = interactQuestionResult.audios.get(i);
                        JSONObject audioObj = new JSONObject();
                        audioObj.put("id", iqa.id);
                        audioObj.put("hasCommentAudio", iqa.hasCommentAudio);
                        audioObj.put("url", iqa.url);
                        audioObj.put("type", iqa.type);
                        audioObj.put("wb_type", iqa.wb_type);
                        audioObj.put("gold", iqa.gold);
                        audioObj.put("duration", iqa.duration);
                        audioArray.put(audioObj);
                    }
                }
                exerciseInfo.put("medias", audioArray);
            }
            resultJson.put("exerciseInfo", exerciseInfo);
            resultJson.put("question", question);

            objs.add(0, resultJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one server search for image_id when a network is present. The outcome is decided from
     * the stored ProblemData status, as in pullAnswer. A ConnectException shows the no-network
     * state; any other failure shows no answers and sets the upload record's status to 5.
     */
    private void postSearchQuestion(final String image_id) {
        boolean isNetworkAvailable = CheckHttpUtil.checkHttpState(mAppContext);
        if (!isNetworkAvailable) {
            showNoNetwork();
        } else {
            EducationAPI api = new EducationAPI(mActivity);
            api.setAPIListener(new BaseApi.APIListener() {
                @Override
                public void onSuccess(Object obj) {
                    if (mActivity == null || mActivity.isFinishing())
                        return;
                    int statusCode = ProblemData.getStatusCode(mActivity, mImageId);
                    if (statusCode == Problem.Columns.STATE_CODE_OK || statusCode == -1) {
                        if (all3AnswersEmtpy(mImageId)) {
                            showEmptyQuestion();
                        } else {
                            showHistoryQuestion(STATUS_NET_ANSWER);
                        }
                    } else if (statusCode == Problem.Columns.STATE_CODE_NO_DATA || statusCode == Problem.Columns.STATE_CODE_NO_RESULT) {
                        showEmptyQuestion();
                    }
                }

                @Override
                public void onFailed(Object obj) {
                    UploadFilesData.updateStatusByImgId(mAppContext, image_id, 5);
                    if (obj instanceof ConnectException) {
                        showNoNetwork();
                    } else {
                        showEmptyQuestion();
                    }
                }
            });
            // 第一次就没有缓存，不用force刷新缓存
            api.getSearchQuestionNoCache(false, image_id);
        }
    }

    /**
     * Wraps each result into a page object whose type depends on the entry. Camera, history and
     * notification entries get type 1 plus photographInfo (image id and hasAsk). Interact entries
     * get type 3. Others get type 0 with no question. Each one is inserted at index i, ahead of
     * any entries already in objs.
     */
    private void initData(int status, JSONArray jsonArray) {
        mHasAsk = ImageCacheData.getIsAsked(mAppContext, mImageId) == 1;
        if (jsonArray != null && jsonArray.length() > 0) {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject json = new JSONObject();
                    int type = -1;
                    if (from == FROM_HISTORY || from == FROM_NOTIFICATION ||from ==FROM_CAMERA) {
                        type = 1;
                        JSONObject photoInfo = new JSONObject();
                        photoInfo.put("imageId", mImageId);
                        photoInfo.put("hasAsk", mHasAsk);
                        json.put("question", jsonArray.get(i));
                        json.put("photographInfo", photoInfo);
                    } else if (from == FROM_INTERACT) {
                        type = 3;
                        json.put("question", jsonArray.get(i));
                    } else {
                        type = 0;
                    }
                    json.put("type", type);
                    objs.add(i, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        refreshView(status);
    }

    // 判断三个的答案都不存在
    private boolean all3AnswersEmtpy(String image_id) {
        boolean isEmpty = false;
        ArrayList<Answer> answers = new ArrayList<Answer>();
        for (int i = 0; i < 3; i++) {
            Answer an = AnswerData.getAnswer(mAppContext, image_id, i);
            if (an != null) {
                answers.add(an);
            }
        }
        if (answers.size() == 0) {
            isEmpty = true;
        }
        return isEmpty;
    }

    @Override
    public String title() {
        return "题目详情";

    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // 题目照片
        if (mQuestionPicIv == v) {
            openViewPic();
        }
        // 请老师帮忙解答
        else if (mRequTeacherBtn == v || mTakePhotoStyleBtn == v) {
              if(PrefAppStore.getUserLogin(mAppContext)){
                  requestTeachers();
              }else{
                  AppUtils.startLoginActivity(mActivity);
              }
        }
        else if (mTakePhotoAg == v) {
            Utils.startCameraWithFront(HomeActivity.getInstance(),false);
        }
        else if (mRightBtn == v) {
            if(CheckHttpUtil.isNetworkConnected(mAppContext)) {
                dialog_init();
            }else {
                AppUtils.showTextToast(mActivity, getResources().getString(R.string.network_error));
            }
        }
    }

    /**
     * Opens the help request screen for this image after the server confirms the login. It needs
     * both an image id, checked before the request, and an image url, checked in the callback.
     * Server-side logouts go to the login screen.
     */
    public void openHelp() {
        AuthAPI api = new AuthAPI(mActivity);
        api.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object obj) {
                if (mActivity == null || mActivity.isFinishing())
                    return;
                if (TextUtils.isEmpty(mImageUrl)) {
                    AppUtils.showTextToast(mActivity, "图片不存在,请重拍");
                } else {
                    MobclickAgent.onEvent(mAppContext, "Sub_Help");
                    TCAgent.onEvent(mAppContext, "Sub_Help");
                    if (obj instanceof IsUserLoginModel.IsLoginResult) {
                        boolean isLogin = ((IsUserLoginModel.IsLoginResult) obj).is_login;
                        //未登陆
                        if (!isLogin) {
                            MobclickAgent.onEvent(mAppContext, "Sub_Help_Needlogin");
                            TCAgent.onEvent(mAppContext, "Sub_Help_Needlogin");
                           AppUtils.startLoginActivity(mActivity);
                        } else {
                            Intent intent = new Intent(mActivity, SendHelpActivity.class);
                            intent.putExtra("image_url", mImageUrl);
                            intent.putExtra("image_id", mImageId);
                            // CLEAR_TOP reuses an existing help screen in the task. Its
                            // RESULT_CODE_HELP result marks all answers as asked in
                            // onActivityResult.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mActivity.startActivityForResult(intent, REQ_GET_HELP);
                        }
                    }
                }
            }

            @Override
            public void onFailed(Object obj) {

            }
        });
        // 有图片信息才能发送帮助
        if (!TextUtils.isEmpty(mImageId)) {
            api.isUserLogin();
        } else {
            AppUtils.showTextToast(mActivity, "题目不存在。");
        }
    }

    /**
     * Passes the image as a Problem with empty content, and the question id of the answer shown
     * (RequestTeacherActivity reads "question_id"). A user who is not logged in goes to login and
     * nothing else happens.
     */
    public void requestTeachers() {
        if (!PrefAppStore.getUserLogin(this)) {
            AppUtils.startLoginSimple(this, true);
            return;
        } else {
            Intent intent = new Intent(this, RequestTeacherActivity.class);
            Bundle b = new Bundle();
            b.putString("image_id", mImageId);
            // The answer on the current page supplies the question id; with no stored answer an
            // empty id is sent.
            Answer answer = AnswerData.getAnswer(mAppContext, mImageId, mCurrentIndex);
            b.putString("question_id", answer == null ? "" : answer.questionId);
            Problem problem = new Problem();
            problem.imgUuid = mImageId;
            problem.img_url = getmImageUrl();
            problem.content = "";
            problem.qid = answer == null ? "" : answer.questionId;
            b.putParcelable("problem", problem);
            intent.putExtras(b);
            startActivityForResult(intent, MoreMediasActivity.BUY_SUC);
        }
    }

    /**
     * Per-screen media state: audio lists by question id, one audio list and one media model per
     * answer index, and a flag that the next whiteboard return should open evaluation.
     */
    public boolean mIsXxbMember = false;
    public ArrayList<AudioExerciseModel.AudioExercise> audioSetList;
    public HashMap<String, ArrayList<AudioExerciseModel.AudioExercise>> audioSetListMap;
    public ArrayList<ArrayList<AudioExerciseModel.AudioExercise>> modelList;
    public ArrayList<MediaV2DataModel> mMediaV2List = new ArrayList<MediaV2DataModel>();
    public boolean isFirstPlay = false;
    public String mQuestionId;//题目Id
    private ConnectionChangeReceiver myReceiver;

    /**
     * Sends one media request for a question and hands the result to the given listener.
     */
    private void getMediaV2Data(String questionId, boolean showProgress, BaseApi.APIListener listener) {
        EducationAPI api = new EducationAPI(this);
        api.setAPIListener(listener);
        api.getMedisV2Data(questionId, showProgress);
    }

    // 单个题目请求
    private void openRequestTeacherDialog(MediaV2DataModel mediaModel, Answer answer) {
        MediaV2DataModel.MediaV2DataModelItem modelItem = mediaModel.result;
        ArrayList<MediaV2DataModel.AudioItem> audioList = modelItem.audios;
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putBoolean("hasQuest", (modelItem.hasQuest));
        b.putBoolean("hasMedia", (modelItem.audios != null && !modelItem.audios.isEmpty()));
        if (audioList != null && audioList.size() > 0) {
            int length = audioList.size();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < length; i++) {
                builder.append(audioList.get(i).id);
                if (i != length - 1) {
                    builder.append(',');
                }
            }
            b.putString("json", builder.toString());
        } else {
            b.putString("json", "");
        }
        b.putString("image_id", mImageId);
        b.putString("question_id", answer.questionId);//questionId
        intent.putExtras(b);

        RequestTeacherChoiceDialog rb = new RequestTeacherChoiceDialog(mActivity, intent, mActivity);
        rb.setCanceledOnTouchOutside(true);
        rb.show();
    }

    @Override
    public void randomRequestTeacherClicked(Context context, String imageId, String questionId) {
        AppUtils.requestRandomTeacher(context, imageId, questionId, new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object obj) {
            }

            @Override
            public void onFailed(Object obj) {
            }
        });
    }

    /**
     * Plain holder of counts and position for one question's audio exercises.
     */
    public static class AudioExerciseDisplayItem {
        public int exerciseNum;
        public int audioNum;
        public int evaluationNum;
        public int index;
        public String questionId;
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity = this;
        MobclickAgent.onResume(this);
        TCAgent.onResume(this);
        String type = null;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey("type")) {
                type = extras.getString("type");
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("showNewAudio")) {
                        MobclickAgent.onEvent(this, "PushEnter_AudioNew");
                        TCAgent.onEvent(this, "PushEnter_AudioNew");
                    } else if (type.equals("showResult")) {
                        MobclickAgent.onEvent(this, "PushEnter_QuestionNew");
                        TCAgent.onEvent(this, "PushEnter_QuestionNew");
                    }
                    extras.remove("type");
                }
            }
        }
        if(isLoginOut){
            if(mAdapter != null && mAdapter.getCount() > 0){
                for(int i = 0; i < mAdapter.getCount(); i ++){
                    AnswerFragment fragment = mAdapter.getAnswerFragmentByIndex(i);
                    fragment.userInfoReady();
                }
            } else{
                Debug.e(TAG, "onResume login out adapter null or count 0");
            }
        }


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // During a camera upload that has not succeeded, the confirm
        // dialog is shown, and the method returns before super so the screen stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(from ==FROM_CAMERA)
            {
                if (!mIsUploadSuc){
                     showPopDialog();
                     return false;
                }
                // Once the upload has succeeded, the screen closes and the key is still passed to
                // super.
                finish();
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the share dialog with a link built from mImageId and a fixed share text and header
     * image.
     */
    public void dialog_init() {

        String url = "https://webapi.example/api/share/" + mImageId;
        SocialShareDialog dialog = new SocialShareDialog(this, R.style.class_dialog, null, 1, "秒杀难题，豁然开朗！又搞定一道难题，小伙伴速速来围观吧。", "http://static.example/app/imgs/share-header-3.0.png", url);

        if (dialog != null && !isFinishing()) {
            dialog.show();
        }
        dialog.setShareTitle("将题目分享到");
    }


    /**
     * 删除题目
     */
    private void doDeleteProblem() {
        if (!TextUtils.isEmpty(mImageId)) {
            YesNoDialog.DialogListener listener = new YesNoDialog.DialogListener() {
                @Override
                public void onConfirm() {
                    PAApi api = new PAApi(mActivity);
                    api.setAPIListener(new BaseApi.APIListener() {
                        @Override
                        public void onSuccess(Object obj) {
                            if (obj instanceof DeletePAModel) {
                                String imgId = ((DeletePAModel) obj).imageId;
                                ProblemData.deleteDB(mAppContext, imgId);
                                AnswerData.deleteDB(mAppContext, imgId);
                                if (mActivity != null && !mActivity.isFinishing()) {
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void onFailed(Object obj) {
                        }
                    });
                    api.doDeletePA(mImageId);
                }

                @Override
                public void onCancel() {
                }
            };
            YesNoDialog dialog = new YesNoDialog(this, R.style.class_dialog, YesNoDialog.TYPE_YES_NO, getResources().getString(R.string.cancel), getResources().getString(R.string.delete),
                    getResources().getString(R.string.alert_delete), listener);
            if (dialog != null && !isFinishing()) {
                dialog.show();
            }
        }
    }


    /**
     * 获得原图地址
     */
    public String getmImageUrl() {
        if ((from == FROM_INTERACT || from == FROM_HISTORY || from == FROM_NOTIFICATION) && TextUtils.isEmpty(mImageUrl)) {
            Answer answer = AnswerData.getAnswer(mAppContext, mImageId, 0);
            if (answer != null) {
                mImageUrl = answer.imgUrl;
                if (mImageUrl == null)
                    mImageUrl = "";
            }
        }
        return mImageUrl;
    }

    public String getImagePath() {
        if ((from == FROM_INTERACT || from == FROM_HISTORY || from == FROM_NOTIFICATION) && TextUtils.isEmpty(mImageUrl)) {
            Answer answer = AnswerData.getAnswer(mAppContext, mImageId, 0);
            if (answer != null) {
                mImageUrl = answer.imgUrl;
                if (mImageUrl == null)
                    mImageUrl = "";
            }
        }

        String path = mImageUrl;

        if (!TextUtils.isEmpty(mImageUrl)) {// http
            File file = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(mImageUrl, ImageLoader.getInstance().getDiskCache());
            if (file != null && file.exists()) {
                path = "file://" + file.getAbsolutePath();
            } else {
                ImageLoader.getInstance().loadImage(mImageUrl, (ImageSize) null,
                        EDUApplication.options2, (ImageLoadingListener) null);
            }

        } else {// file
            String localPath = UploadFilesData.getLoacalImagePathById(mAppContext, mImageId);
            if (TextUtils.isEmpty(localPath)) {
                Debug.e("QuestionDetailActivity", "getImagePath mImageUrl and local path are all null");
                return "";
            }
            path = "file://" + localPath;

        }
        return path;
    }

    /**
     * Sends the share link by SMS to a picked contact. The contact must have a phone number. Its
     * numbers are read from the phone table by contact id. Nothing is sent when no number or image
     * id is found.
     */
    private void startShareBySms(int resultCode, Intent data) {
        String numStr = null;
        if (resultCode == RESULT_OK) {
            if (data == null || data.getData() == null) {
                AppUtils.showTextToast(mActivity, "未获取到用户手机号");
                return;
            }
            Uri contactData = data.getData();
            String photo_id = null;
            String hasPhone = null;
            Cursor c = mActivity.managedQuery(contactData, null, null, null, null);

            if (c != null && c.moveToFirst()) {
                hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // The contacts provider stores HAS_PHONE_NUMBER as "1" or "0", which is mapped to
                // "true" or "false" for parsing.
                hasPhone = hasPhone.equalsIgnoreCase("1") ? "true" : "false";
                if (Boolean.parseBoolean(hasPhone)) {
                    photo_id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                    Cursor phones = null;
                    try {
                        phones = mActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + photo_id,
                                null,
                                null);
                        // keeps the last number of the contact
                        if (phones != null) {
                            while (phones.moveToNext()) {
                                numStr = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            }
                        }
                    } catch (Throwable t) {
                    } finally {
                        if (phones != null)
                            phones.close();
                    }
                }

            }
        }
        if (numStr == null || TextUtils.isEmpty(mImageId)) {
            Debug.e(TAG, "onActivityResult share numStr null or imageId null");
        } else {
            String url = "https://webapi.example/api/share/" + mImageId;

            Intent send = new Intent();
            send.setData(Uri.parse("smsto:" + numStr));
            send.putExtra("sms_body", "秒杀难题，豁然开朗！又搞定一道难题，小伙伴速速来围观吧。" + url);
            startActivity(send);
        }
    }

    /**
     * Opens the picture full screen, ignoring fast repeated taps. With no url it falls back to the
     * local upload file and stores that path in mImageUrl; with neither nothing opens.
     */
    public void openViewPic() {
        if (!Utils.isFastDoubleClick()) {
            Intent intent = new Intent(this, ShowImageActivity.class);
            if (TextUtils.isEmpty(mImageUrl)) {
                String localPath = UploadFilesData.getLoacalImagePathById(this, mImageId);
                if (TextUtils.isEmpty(localPath)) {
                    Debug.e(TAG, "openView pic mImageUrl and local path are all null");
                    return;
                }
                mImageUrl = "file://" + localPath;
            }
            intent.putExtra("zhaopian","0");
            intent.putExtra("bitmap_url", mImageUrl);
            startActivity(intent);
        }
    }

    /**
     * isMine true shows the request-teacher and take-again pair split by the middle line; false
     * shows only the photo-style button.
     */
    private void showRequestOrTakeBtn(boolean isMine) {
        mDivLine.setVisibility(View.VISIBLE);
        request_or_take.setVisibility(View.VISIBLE);
        if (isMine) {
            mRequTeacherBtn.setVisibility(View.VISIBLE);
            mDivMiddleLine.setVisibility(View.VISIBLE);
            mTakePhotoAg.setVisibility(View.VISIBLE);
            mTakePhotoStyleBtn.setVisibility(View.GONE);
        } else {
            mRequTeacherBtn.setVisibility(View.GONE);
            mDivMiddleLine.setVisibility(View.GONE);
            mTakePhotoAg.setVisibility(View.GONE);
            mTakePhotoStyleBtn.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }



    public boolean mIsPicScrollWithWebview = true;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Constants.isWeibo && !TextUtils.isEmpty(mImageId)) {
            String url = "https://webapi.example/api/share/" + mImageId;
            ShareCenter.getInstance(this).authorizeCallBack(ShareCenter.INVITE_SINA_WEIBO,
                    requestCode, resultCode, data,
                    "秒杀难题，豁然开朗！又搞定一道难题，小伙伴速速来围观吧。" + url);
            Constants.isWeibo = false;
        }
        switch (requestCode) {
            case REQ_CHARGE:// 充值
                Utils.handleChargeResult(this, requestCode, resultCode, data);
                break;
            case REQ_GET_HELP:// 发送求助
                if (resultCode == RESULT_CODE_HELP) {
                    if (data == null || mAdapter == null) {
                        Debug.e(TAG, "onActivityResult get help data null or adapter null");
                    } else {
                        // A sent help request marks every pager answer as asked; in the single
                        // layout mAdapter is null and only mHasAsk is set.
                        for(int i = 0 ; i < mAdapter.getCount(); i ++){
                            AnswerFragment fg = mAdapter.getAnswerFragmentByIndex(i);
                            fg.updateAsked(true);
                        }
                    }
                    mHasAsk = true;
                }
                break;
            case REQ_PAY_AUDIO_LOGIN: // 已经登录成功
                if(mActivity == null || !PrefAppStore.getUserLogin(mAppContext))
                    break;
                break;
            case REQ_REQUET_TEACHER:
            case REQ_REQUET_AUDIO_FREE:
                if (resultCode == MoreMediasActivity.BUY_SUC) {
                    if(mCurrentFragment!= null){
                        mCurrentFragment.updateMedia(false);
                    }else{
                        Debug.e(TAG, "onActivityResult buy success mCurrentFragment is null");
                    }
                }
                break;
            case RESULT_CODE_HELP:// 分享给通讯内好友
                startShareBySms(resultCode, data);
                break;
            case REQ_WB: // 白板和老师交流返回
                // Returning from the whiteboard after the first play of an audio opens its
                // evaluation screen once.
                if (resultCode == RESULT_OK && isFirstPlay) {
                    Intent intent = new Intent(this, EvaluateAudioActivity.class);
                    intent.putExtra("audio_id", mCurrentId);
                    intent.putExtra("image_id", mImageId);
                    this.startActivityForResult(intent, REQ_EVALUATE);
                    this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    isFirstPlay = false;
                }
                break;
        }
    }

    /**
     * Fragment that event handlers, pausing and purchase refreshes act on. It is null until
     * showSingleAnswer or showMultipleAnswers runs.
     */
    public AnswerFragment mCurrentFragment;
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        if(from == FROM_CAMERA) {
            unregisterReceiver(myReceiver);
        }

        super.onDestroy();
    }



    /**
     * Uploads one photo as multipart "files[]". blurVal "1" sends the gray file, "0" sends the
     * original as image/jpeg, and any other value returns without a request. On success the
     * server's image id marks the upload record uploaded, sets progress to 50, arms the 30-second
     * timeout and starts polling one second later.
     */
    private void uploadImage(final String localUUId, String blurVal, String grayPath, String originPath) {
        Debug.e("上传图片前", "准备上传localUuid : " + localUUId + " threadCount : "
                + Thread.activeCount());

        String NETWORK_FILE_PART_NAME_FILE = "files[]";
        File file = null;
        RequestParams params = new RequestParams();
        try {
            if ("1".equals(blurVal)) {
                file = new File(grayPath);
                file.length();
                params.put(NETWORK_FILE_PART_NAME_FILE, file);
            } else if ("0".equals(blurVal)) {
                file = new File(originPath);
                file.length();
                params.put(NETWORK_FILE_PART_NAME_FILE, file, "image/jpeg", "realimg.jpg");
            } else {
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        String tt = PrefAppStore.getPushToken(getApplicationContext());
        params.put("PushToken", tt);
        params.put("blur_val", blurVal + "");
        params.put("pushapi", XMPPSettings.getInstance(this).getXMPPHost());
        params.put("ver_client", "2");
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String responseStr = responseBody == null ? "" : new String(responseBody);
                String result = "";
                try {
                    JSONObject js = new JSONObject(responseStr);
                    String imageId = "";
                    if (js.has("image_id")) {
                        imageId = js.getString("image_id");
                    }
                    if (js.has("msg")) {
                        result = js.getString("msg");
                    } else {
                        result = "上传题目出错,请重拍";
                    }
                    // A response without image_id shows the server message, or a default one when
                    // no message is present, and the upload is not marked done.
                    if (TextUtils.isEmpty(imageId)) {
                        AppUtils.showTextToast(mActivity, result);
                    } else {
                        Debug.e("UploadService uploadImage", "上传答案成功进行 imageId:" + imageId);
                        if (mActivity != null) {
                            long curTime = System.currentTimeMillis();
                            UploadFilesData.updateUploadSuccessByLocalId(mActivity, localUUId, imageId, UploadFiles.Columns.STATE_UPLOADED, curTime, 0);
                            if (!TextUtils.isEmpty(imageId)) {
                                mPb.setProgress(50);
                                mIsUploadSuc = true;
                                Message msg = Message.obtain();
                                msg.what = MSG_GET_ANSWER_TIMEOUT;
                                mHandler.sendMessageDelayed(msg, 30000);
                            }
                        }
                        curUUID = imageId;
                        getDetailByImageId(imageId, 1000, false);
                    }
                } catch (JSONException e) {

                    AppUtils.showTextToast(mActivity, "解析格式出现问题");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Each failure schedules another attempt 500 ms later with the same arguments. The
                // code sets no limit on the number of attempts while the screen is open.
                if (mActivity == null || mActivity.isFinishing())
                    return;
                // The retry carries mUploadRetryToken so a manual re-upload or onDestroy can
                // cancel it.
                mHandler.postAtTime(new Runnable() {

                    @Override
                    public void run() {
                        uploadImage(localUUId, blurVal, grayPath, originPath);
                    }
                }, mUploadRetryToken, SystemClock.uptimeMillis() + 500); // 延迟500ms，去重传

            }
        };
        // The request headers are set only around this one post and removed right after.
        HttpHelper.addHeader(false, blurVal + "", XMPPSettings.getInstance(this).getXMPPHost(), "2");
        HttpHelper.post(null, false, "http://imgapi.example", params, handler, true);
        HttpHelper.removeHeader(false);
    }

    /**
     * Server image id of the photo from the latest successful upload; QuestionEvent pushes are
     * matched against it.
     */
    public String curUUID;

    /**
     * Points the screen at imageUUID and schedules its first poll after delayTime ms. Any queued
     * poll is removed and the attempt count reset, so the backoff in pullAnswerAgain starts again
     * from 600 ms.
     */
    private void getDetailByImageId(final String imageUUID, long delayTime, boolean isRemovePullAnswer) {
        mHandler.removeMessages(MSG_PULL_ANSWER);
        mPullAnswerIndex = 0;
        mImageId = imageUUID;
        Message msg = Message.obtain();
        msg.what = MSG_PULL_ANSWER;
        msg.obj = mImageId;
        Debug.e("search_question", "send Msg PULL_ANSWER after upload files");
        if (isRemovePullAnswer) {
            mHandler.removeMessages(MSG_PULL_ANSWER);
        }
        mHandler.sendMessageDelayed(msg, delayTime);
    }




    /**
     * Records a new upload for the camera photo and starts it. It returns without a record when
     * the gray-bitmap directory is missing. With a usable bitmap, it saves the blur value 0 and
     * both file paths, copies the original into "<uuid>_gray.bin", and reads the record back. Only
     * a five-field row (image id, local uuid, blur value, gray path, origin path) triggers
     * uploadImage.
     */
    public void saveProblemCropped(Bitmap bitmap, String imgPath, Context ct, String mImgUuid) {

        final String imgLocalUuid = mImgUuid;
        EDUApplication mAppctContext = EDUApplication.getInstance();

        String path = Utils.getGrayBitmapDir();

        File grayfile = new File(path);
        if (grayfile == null || !grayfile.exists()) {
            return;
        }
        UploadFiles ET=new UploadFiles();
        ET.imgLocalUuid=imgLocalUuid;
        ET.status=0;
        ET.updateTimestamp=System.currentTimeMillis();
        UploadFilesData.insertDB(mAppctContext,ET);
        if (imgPath != null && bitmap != null && !bitmap.isRecycled()) {
            Debug.e("pic size", "width : " + bitmap.getWidth() + " height : " + bitmap.getHeight());

            File img_original = new File(imgPath); // save_cropped_pic_original_path
            File img_gray = FileUtils2.createUploadFile(imgLocalUuid + "_gray.bin"); // save_cropped_pic_gray_path
            int blur_val = 0;

            ET.blurValue=blur_val;
            ET.imgOriginPath=img_original.getAbsolutePath();
            ET.imgGrayPath=img_gray.getAbsolutePath();
            UploadFilesData.updatePicPath(mAppctContext,ET.imgLocalUuid,ET.imgGrayPath, ET.imgOriginPath,ET.blurValue);
            try {
                FileUtils2.copyFile(img_original, img_gray);

            } catch (IOException e) {
            }
            String[] fileInfo = null;
            if (!TextUtils.isEmpty(imgLocalUuid)) {
                fileInfo = UploadFilesData.getFileDetailById(EDUApplication.getInstance().getApplicationContext(), imgLocalUuid);
                if (fileInfo != null && fileInfo.length == 5) {
                    String imgId = fileInfo[0];
                    String localUUid = fileInfo[1];
                    String blurVal = fileInfo[2];
                    String grayPath = fileInfo[3];
                    String originPath = fileInfo[4];
                    uploadImage(imgLocalUuid, blurVal, grayPath, originPath);
                }
            }

        }
    }

    @Override
    public void onLeftClicked() {
        if(from == FROM_CAMERA && !mIsUploadSuc && !mIsPopup){
            showPopDialog();
        } else{
            super.onLeftClicked();
        }
    }


    /**
     * Asks whether to abandon the upload. Confirming keeps mIsPopup set and finishes. Cancelling,
     * or dismissing without confirming, clears mIsPopup so the swipe and left button can ask
     * again.
     */
    public void showPopDialog(){
        YesNoDialog.DialogListener listener = new YesNoDialog.DialogListener() {
            @Override
            public void onConfirm() {
                mIsPopup = true;
                mIsConfirmclick = true;
                finish();
            }

            @Override
            public void onCancel() {
                mIsPopup = false;
            }
        };
        YesNoDialog dialog = new YesNoDialog(this, R.style.class_dialog, YesNoDialog.TYPE_YES_NO, "取消", "确定返回",
                "<p>图片上传失败</p>" + "返回后将放弃本次上传", listener);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(!mIsConfirmclick){
                    mIsPopup = false;
                }
            }
        });
        if(dialog != null) {
            dialog.show();
        }
    }

    /**
     * Treats the device as connected when the mobile or Wi-Fi network is connected. A disconnect
     * shows the no-network state only while the loading view is visible and after a connected
     * report has been seen.
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean hasConnect = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (mobNetInfo != null) {
                    hasConnect = mobNetInfo.isConnected();
                }
                if (wifiNetInfo != null) {
                    hasConnect = hasConnect || wifiNetInfo.isConnected();
                }
                if (!hasConnect) {
                    if(loading_animation.getVisibility() == View.VISIBLE && mIsNetFirstChange) {
                        mIsNetFirstChange = true;
                        showNoNetStatus();
                    }
                } else {
                    mIsNetFirstChange = true;
                }
            }
        }

    }

    /**
     * Keeps the activity only through a WeakReference, so the handler does not keep it reachable;
     * it defines no message handling.
     */
    class WeakHandler extends Handler {
        WeakReference<Activity> mActivityRef;

        public WeakHandler(Activity activity) {
            mActivityRef = new WeakReference<Activity>(activity);
        }
    }
}
