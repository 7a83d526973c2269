/*
 * Hosts a bridged web view that renders one answer page from a bundled HTML file, and carries
 * messages between that page and the host question-detail activity. The page calls the handlers
 * registered in onCreateView, for data, purchases, playback, navigation and help, and Java pushes
 * results back through callHandler under fixed action names. The page data must be supplied with
 * setData before the page asks for it; otherwise nothing is sent and an error is logged. Purchase
 * requests go through useProduct. A member whose claim succeeds gets the content marked paid at
 * once, and anyone else is sent to a confirm dialog and the pay flow. Media info fetched for the
 * activity is turned into counts and lists, which are stored on the activity and posted to the
 * page.
 */
package com.norletia.picqas.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.AudioCollectionActivity;
import com.norletia.picqas.AudioOwnedExerciseBookActivity;
import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.EvaluateAudioActivity;
import com.norletia.picqas.MyAskListActivity;
import com.norletia.picqas.MySubjectBookActivity;
import com.norletia.picqas.QuestionDetailActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.SendHelpActivity;
import com.norletia.picqas.activity.InteractionStudyDetailActivity;
import com.norletia.picqas.activity.TeacherDetailNewActivity;
import com.norletia.picqas.adapter.ExerciseBookTeacherDetailAdapter;
import com.norletia.picqas.api.ApiCaller;
import com.norletia.picqas.api.AudioApi;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.XxbMemberApi;
import com.norletia.picqas.data.AnswerData;
import com.norletia.picqas.data.AudioBuyData;
import com.norletia.picqas.data.ProblemData;
import com.norletia.picqas.event.EvaluateAudioSuccessEvent;
import com.norletia.picqas.event.PayExerciseEvent;
import com.norletia.picqas.event.UseProductEvent;
import com.norletia.picqas.model.Answer;
import com.norletia.picqas.model.AudioExerciseModel;
import com.norletia.picqas.model.AudioSpecialModel;
import com.norletia.picqas.model.IsUserLoginModel;
import com.norletia.picqas.model.MediaV2DataModel;
import com.norletia.picqas.model.QuestionDetailUserInfo;
import com.norletia.picqas.model.WBDownLoadModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.util.WbDownloadPlayUtil;
import com.norletia.picqas.widget.YesNoDialog;
import com.norletia.util.AppUtils;
import com.norletia.util.JsBridgeDebug;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each API call in this class installs its own anonymous listener, so the APIListener methods
 * implemented here receive nothing from those calls.
 */
public final class AnswerFragment extends Fragment implements BaseApi.APIListener{
    /**
     * Each constant is a bridge handler name. Some are registered below so the page can call them,
     * and the rest are passed to callHandler to push data to the page; both sides must use
     * identical strings.
     */
    public static final String ACTION_POST_RELATE_EXERCISE = "postRelateExercise";
    public static final String ACTION_POST_RELATE_SPECIAL = "postRelateSpecial";
    public static final String ACTION_PAGE_DATA_READY = "pageDataReady";
    /**
     * The numeric types 1 (audio), 2 (board) and 3 (exercise book) noted here are the same codes
     * passed through payAudioOrBoard, useProduct, hasPay and startPayProduct.
     */
    public static final String ACTION_PAY_AUDIO = "payAudio"; // type 1;
    public static final String ACTION_PAY_BOARD = "payBoard"; // type 2;
    public static final String ACTION_PAY_EXERCISE = "payExercise"; // type 3
    public static final String ACTION_REQUEST_MEDIA_FAIL = "requestMediaFail";
    public static final String ACTION_PLAY_NO_VIDEO = "playNoVideo";
    public static final String ACTION_FULL_SCREEN_BOARD = "fullScreenBoard";
    public static final String ACTION_UPDATE_MEDIA = "updateMedia";
    public static final String ACTION_SHOW_TEACHER = "showTeacher";
    public static final String ACTION_MEDIA_PAUSE = "mediaPause";
    public static final String ACTION_EVALUATE_MEDIA = "evaluateMedia";
    public static final String ACTION_USER_INFO_READY = "userInfoReady";
    public static final String ACTION_CANCEL_FULL_SCREEN = "cancelFullScreenBoard";
    public static final String ACTION_CLOSE_BOARD = "closeBoard";
    public static final String ACTION_GET_USER_INFO = "getUserInfo";
    public static final String ACTION_GET_PAGE_DATA = "getPageData";
    public static final String ACTION_INTERACTIVE = "interactive";
    public static final String ACTION_HELP = "seekHelp";
    public static final String ACTION_HELP_SUCCESS = "helpSuccess";
    public static final String ACTION_EVALUATE_SUCCESS = "evaluateSuccess";
    public static final String ACTION_SHOW_RELATE_SPECIAL = "showRelateSpecials";
    public static final String ACTION_SHOW_RELATED_EXERCISES = "showRelateExercises";
    public static final String ACTION_SHOW_DISCUS = "showDiscuss";
    private final String TAG = getClass().getSimpleName();
    /**
     * The handler is bound to the thread that constructs the fragment, so posted runnables run
     * there; onPause clears every pending post.
     */
    private Handler mHandler = new Handler();

    private QuestionDetailActivity mActivity;

    /**
     * Position of this answer in the activity's lists; it is used to look up the Answer and the
     * activity's modelList entry.
     */
    private int mIndex = 0;

    private EDUApplication mAppContext;
    /**
     * Page data for this answer, null until setData succeeds; mInitialRunnable reads it without a
     * null check, so only the getPageData handler, which checks it, should post that runnable.
     */
    private JSONObject object;
    private String mLoadUrl;
    private BridgeWebView mWebView;
    private boolean mHasInitialed = false;
    /**
     * Re-posts itself every 200 ms while the web view is still null and the first delivery has not
     * happened. Otherwise it marks initialisation done, sends the page data under pageDataReady,
     * and asks the activity to refresh media info for this index without refresh.
     */
    final Runnable mInitialRunnable = new Runnable() {
        @Override
        public void run() {
            if (mWebView == null && !mHasInitialed) {
                mHandler.postDelayed(mInitialRunnable, 200);
            } else {
                mHasInitialed = true;
                String message = object.toString();
                Debug.i("initial data", "message : ");
                Utils.debugLongStr("initial data", message);
                if (mWebView != null) {
                    mWebView.callHandler("pageDataReady", message, new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                            Debug.d("pageDataReady onCallBack", data);
                        }
                    });
                    // Skipped when the activity is finishing, so a late delivery does not touch a
                    // closing screen.
                    if (mActivity != null && !mActivity.isFinishing())
                        mActivity.updateMediaRelatedInfo(mIndex, false);
                }
            }
        }
    };

    /**
     * Last set of counts pushed to the page, kept by updateAudioExerciseView.
     */
    QuestionDetailActivity.AudioExerciseDisplayItem mAudioExerciseDisplayItem;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, null);
        mWebView = (BridgeWebView) rootView
                .findViewById(R.id.bridge_webview_answer_detail);

        mWebView.setIDebug(new JsBridgeDebug());
        // The host must be a QuestionDetailActivity; any other host makes this cast throw.
        mActivity = (QuestionDetailActivity) getActivity();
        mAppContext = EDUApplication.getInstance();
        mLoadUrl = "file:///android_asset/www/html/question/index.html";

        // The handlers are registered right after the load call, within the same call, so every
        // name the page can invoke is bound here.
        mWebView.loadUrl(mLoadUrl);

        registerLog();

        registerGetUserInfo();

        registerGetPageData();

        registerPayAudio();

        registerPayBoard();

        registerPayExercise();

        registerRequestMediaFail();

        registerPlayNoVideo();

        registerPlayFullBoard();

        registerShowTeacher();

        registerEvaluateMedia();

        registerInteractive();

        registerSeekHelp();

        registerShowDiscuss();

        registerRelatedExercise();

        registerRelatedSpecials();

        return rootView;
    }

    /**
     * 返回一个实例
     */
    public static AnswerFragment newInstance() {
        // Takes no arguments; the page data arrives later through setData.
        return new AnswerFragment();
    }

    /**
     * Returns 0 before the view exists.
     */
    public int getWebViewScrollY() {
        if (mWebView == null)
            return 0;
        return mWebView.getScrollY();
    }

    public BridgeWebView getmWebView() {
        return mWebView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Dropping all pending posts also stops a queued mInitialRunnable retry. If the fragment
        // pauses first, the page only gets its data when it asks again through getPageData.
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /*****************************
     * js interaction with the page
     ****************/

    public void scrollWebviewToTop() {
        // The scroll is posted rather than run directly, and the web view is checked again inside
        // the runnable because it may be gone by the time it runs.
        if (mWebView != null)
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mWebView != null)
                        mWebView.scrollTo(0, 0);

                }
            });
    }

    /**
     * Only the upper bound is checked, so callers must pass a non-negative index. With a list of
     * 3, index 3 logs an error and keeps the previous object and mIndex unchanged.
     */
    public void setData(final ArrayList<JSONObject> data, int index) {
        if (data == null || data.size() <= index) {
            Debug.e(TAG, "setData data is null or index out of bounds");
        } else {
            object = data.get(index);
            mIndex = index;
        }
    }

    /**
     * Outcome callback for useProduct. At most one method fires per request, and neither fires
     * when the activity is finishing or when the fast-click guard skips the request.
     */
    public interface ICanUseProduct {

        void canUseProduct();

        void canNotUseProduct();
    }

    /**
     * One entry per audio item, keyed by audio id in getMediaRelatedInfo; its type later decides
     * the media_type of the first exercise listed under that audio.
     */
    class AudioJsItem {
        public int type;
        public String audioId;
        public String teacherName;
    }

    /**
     * Only a successful request is reported; the page gets helpSuccess with no payload.
     */
    public void updateAsked(boolean isSuccess) {
        if (isSuccess && mWebView != null) {
            mWebView.callHandler(ACTION_HELP_SUCCESS, null, new CallBackFunction() {

                @Override
                public void onCallBack(String data) {
                    Debug.d("helpSuccess onCallBack", data);
                }
            });
        }

    }

    /**
     * The payload is ignored, and the reply goes out as a separate userInfoReady call instead of
     * through the supplied callback.
     */
    private void registerGetUserInfo() {
        // 1. 用户信息; 2. 页面数据
        mWebView.registerHandler(ACTION_GET_USER_INFO, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                userInfoReady();
            }
        });
    }

    private void registerGetPageData() {
        mWebView.registerHandler(ACTION_GET_PAGE_DATA, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Posting defers delivery to the handler thread and to mInitialRunnable's web-view
                // wait; a null object is only logged, so the page gets no data.
                if (object != null)
                    mHandler.post(mInitialRunnable);
                else
                    Debug.e("zt", "page data ready data object is null");

            }
        });
    }

    /**
     * Malformed JSON is printed and dropped, so requestMediaFail never runs for it.
     */
    private void registerRequestMediaFail() {
        mWebView.registerHandler(ACTION_REQUEST_MEDIA_FAIL, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSONObject result = null;
                try {
                    result = new JSONObject(data);
                    requestMediaFail(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Both statuses default to 0, and a missing httpStatus throws before dataStatus is read.
     */
    private void requestMediaFail(JSONObject data) {
        int httpStatus = 0;
        int dataStatus = 0;
        try {
            httpStatus = data.getInt("httpStatus");
            dataStatus = data.getInt("dataStatus");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only this exact pair triggers the re-bind. {"httpStatus":401,"dataStatus":-3} marks the
        // activity as logged out and binds the device again, while {"httpStatus":401} leaves
        // dataStatus at 0 and does nothing.
        if (httpStatus == 401 && dataStatus == -3) {
            mActivity.isLoginOut = true;
            ApiCaller.bindDevice2(mActivity);
        }
    }

    private void registerShowDiscuss() {
        mWebView.registerHandler(ACTION_SHOW_DISCUS, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Intent intent = new Intent(mActivity, MyAskListActivity.class);
                startActivity(intent);
                // The callback echoes the incoming payload back to the page.
                function.onCallBack("showDiscuss response data from Java " + data);
            }
        });
    }

    private void registerRelatedSpecials() {
        mWebView.registerHandler(ACTION_SHOW_RELATE_SPECIAL, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // A fast repeat tap skips the launch, but the callback below still answers the
                // page.
                if (!Utils.isFastDoubleClick()) {
                    Intent intent = new Intent(mActivity, AudioCollectionActivity.class);
                    // mAudioIds is the comma-joined id list built in getMediaRelatedInfo; it stays
                    // empty until that method has run with at least one audio.
                    intent.putExtra("audioIds", mAudioIds);
                    startActivity(intent);
                }
                function.onCallBack("showRelateSpecials response data from Java " + data);
            }
        });
    }

    private void registerRelatedExercise() {
        mWebView.registerHandler(ACTION_SHOW_RELATED_EXERCISES, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                if (!Utils.isFastDoubleClick()) {
                    Intent intent = new Intent(mActivity, AudioOwnedExerciseBookActivity.class);
                    // The question id comes from the locally stored Answer for this image and
                    // index; no screen opens when none is found.
                    Answer answer = AnswerData.getAnswer(mAppContext, mActivity.mImageId, mIndex);
                    if (answer != null) {
                        intent.putExtra("questionId", answer.questionId);
                        startActivity(intent);
                    }
                }
                function.onCallBack("showRelateExercises response data from Java " + data);
            }
        });
    }

    private void registerEvaluateMedia() {
        mWebView.registerHandler(ACTION_EVALUATE_MEDIA, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // The checks run in order, network then login, and each failure stops the handler
                // before the payload is parsed.
                if (!CheckHttpUtil.checkHttpState(mAppContext)) {
                    AppUtils.showTextToast(
                            (Context) mActivity, getResources().getString(R.string.network_error));
                    return;
                }
                if (!PrefAppStore.getUserLogin(mAppContext)) {
                    AppUtils.startLoginSimple(mActivity, true);
                    return;
                }
                String audioId = "";
                try {
                    JSONObject json = new JSONObject(data);
                    // A payload without "id" throws here, so no evaluation screen opens.
                    audioId = json.getString("id");

                    Intent intent = new Intent(mActivity, EvaluateAudioActivity.class);
                    intent.putExtra("audio_id", audioId);
                    intent.putExtra("image_id", mActivity.mImageId);
                    // The result comes back through the fragment's onActivityResult because the
                    // fragment starts the activity, not the host.
                    startActivityForResult(intent, QuestionDetailActivity.REQ_EVALUATE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void registerPayExercise() {
        mWebView.registerHandler(ACTION_PAY_EXERCISE, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                if (!PrefAppStore.getUserLogin(mAppContext)) {
                    AppUtils.startLoginSimple(mActivity, true);
                    return;
                }
                // The id and price come from the activity, not from the page payload.
                final String exerciseBookId = mActivity.mExerciseBookId;
                // Free books cost 0; otherwise the price is divided by 100 with integer division,
                // so 1990 becomes 19.
                final int goldFinal = mActivity.mIsFreeExercise ?
                        0 : mActivity.mExercisePrice / 100;

                final int type = 3;
                useProduct(mActivity, exerciseBookId, type, new ICanUseProduct() {
                    @Override
                    public void canUseProduct() {
                        hasMediaPaied(type, exerciseBookId);
                    }

                    @Override
                    public void canNotUseProduct() {
                        startPayExercise(type, exerciseBookId, goldFinal);
                    }
                });
            }
        });
    }

    /**
     * Buys the exercise book through Utils.doBuy. On success it posts PayExerciseEvent with the
     * id, shows a result dialog, and tells the page the book is paid once that dialog is
     * dismissed.
     */
    private void startPayExercise(final int type, final String exerciseBookId, final int gold) {
        if (mActivity ==null||mActivity.isFinishing())
            return;
        Utils.doBuy(mActivity, gold, 1,
                3, type, new ExerciseBookTeacherDetailAdapter.BuyListener() {
                    @Override
                    public void onBuyOk() {
                        PayExerciseEvent event = new PayExerciseEvent();
                        event.setId(exerciseBookId);
                        EventBus.getDefault().post(event);
                        YesNoDialog.DialogListener listener = new YesNoDialog.DialogListener() {

                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent(
                                        mActivity, MySubjectBookActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onCancel() {
                            }
                        };

                        final YesNoDialog buyDialog =
                                new YesNoDialog(mActivity, R.style
                                        .class_dialog, 1,
                                        "我知道了", "查看我的习题集", "购买成功",
                                        listener);
                        // The buy callback can arrive after the activity has started finishing, so
                        // the dialog is only shown while it is still alive.
                        if (mActivity == null || mActivity.isFinishing())
                            return;
                        buyDialog.show();
                        // The listener is attached after show, and exercisePaid is sent only when
                        // the dialog later closes.
                        buyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                hasMediaPaied(type, exerciseBookId);
                            }
                        });
                    }
                },exerciseBookId);
    }

    public void registerPayAudio() {
        mWebView.registerHandler(ACTION_PAY_AUDIO, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Audio purchases use type 1; board purchases below use type 2 through the same
                // path.
                payAudioOrBoard(data, 1);
            }
        });
    }

    public void registerPayBoard() {
        mWebView.registerHandler(ACTION_PAY_BOARD, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                payAudioOrBoard(data, 2);
            }
        });
    }

    /**
     * Parses the purchase payload and then tries a member claim through useProduct, falling back
     * to the paid-purchase dialog.
     */
    private void payAudioOrBoard(String data, final int typeFinal) {
        if (!PrefAppStore.getUserLogin(mAppContext)) {
            AppUtils.startLoginSimple(mActivity, true);
            return;
        }
        String id = "";
        String teacherName = "示例错题本名师";
        int gold = 0;
        try {
            JSONObject json = new JSONObject(data);

            // The id key depends on the type: audioId for 1 and boardId for 2; any other type
            // leaves the id empty.
            if (typeFinal == 1) {
                id = json.getString("audioId");

            } else if (typeFinal == 2) {
                id = json.getString("boardId");
            }

            // The keys are read in order id, gold, teacherName. A missing key stops the reads
            // after it, so a payload without gold keeps gold at 0 and the default teacher name.
            gold = json.getInt("gold");
            teacherName = json.getString("teacherName");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // An empty name falls back to the default literal; any other name gets the suffix appended
        // unless it already contains it.
        if (!TextUtils.isEmpty(teacherName)) {
            if (!teacherName.contains("老师")) {
                teacherName = teacherName + "老师";
            }
        } else {
            teacherName = "示例错题本名师";
        }

        // This second login check uses the activity as context. When it reports logged out, the
        // member claim is skipped and the dialog opens directly.
        if (!PrefAppStore.getUserLogin(mActivity)) {
            startPayProduct(teacherName, gold, typeFinal, id);
        } else {
            final String idFinal = id;
            final String teacherNameFinal = teacherName;
            final int goldFinal = gold;
            useProduct(mActivity, id, typeFinal, new ICanUseProduct() {
                @Override
                public void canUseProduct() {
                    hasMediaPaied(typeFinal, idFinal);
                }

                @Override
                public void canNotUseProduct() {
                    startPayProduct(teacherNameFinal, goldFinal, typeFinal, idFinal);
                }
            });
        }
    }

    /**
     * Types 1 to 3 all mark the item paid in the page; any other type, including 4, does nothing.
     */
    private void hasMediaPaied(int type, String id) {
        if (type == 1) {
            hasPay(true, type, id);
        } else if (type == 2) {
            hasPay(true, type, id);
        } else if (type == 3) {
            hasPay(true, type, id);
        }
    }

    /**
     * Builds {"id": id} and sends it as audioPaid or boardPaid; exercisePaid is sent with no
     * payload.
     */
    private void hasPay(boolean hasPay, int type, String id) {
        if (hasPay) {
            JSONObject json = new JSONObject();
            try {
                json.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String message = json.toString();
            if (mWebView != null) {
                if (type == 1) {
                    mWebView.callHandler("audioPaid", message, null);
                } else if (type == 2) {
                    mWebView.callHandler("boardPaid", message, null);
                } else if (type == 3) {
                    mWebView.callHandler("exercisePaid", null, null);
                }
            }
        }
    }

    /**
     * Maps the caller's type to the server product type: 1, 2 and 4 become 1, 3 becomes 2, and
     * anything else keeps the default of 1.
     */
    private void useProduct(final Context mContext,
                            final String productId,
                            final int type,
                            final ICanUseProduct iCanUseProduct) {
        XxbMemberApi api = new XxbMemberApi(mContext);
        int productType = 1;
        if(type == 1 || type == 2
                || type == 4){
            productType = 1;
        }else if(type == 3){
            productType = 2;
        }
        final int finalProductType = productType;
        // Non-members are refused at once without a network request, so they always go to the
        // purchase path.
        if (!Utils.isXxbMember(mContext)) {
            if (iCanUseProduct != null && mActivity != null && !mActivity.isFinishing())
                iCanUseProduct.canNotUseProduct();
            return;
        }
        // The listener is installed before the request is fired, so the response always has a
        // receiver.
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object data) {
                if (iCanUseProduct != null) {
                    if (mActivity != null && !mActivity.isFinishing()) {
                        // Only exercise-book claims post a UseProductEvent carrying the id, and
                        // that event is posted before canUseProduct runs.
                        if(finalProductType == 2){
                            UseProductEvent event = new UseProductEvent();
                            event.exerciseId = productId;
                            EventBus.getDefault().post(event);
                        }
                        iCanUseProduct.canUseProduct();
                    }
                }

            }

            @Override
            public void onFailed(Object data) {
                if (iCanUseProduct != null) {
                    if (mActivity != null && !mActivity.isFinishing()) {
                        iCanUseProduct.canNotUseProduct();
                    }
                }
            }

        });
        // When the fast-click guard trips, no request is made and neither callback ever fires.
        if (!Utils.isFastDoubleClick()) {
            api.useProduct(productId, productType, false);
        }
    }

    /**
     * Shows a confirm dialog with the price and the wallet balance, and on confirm runs
     * Utils.startToPay, then records the purchase and tells the page.
     */
    private void startPayProduct(final String teacherName, final int gold, final int type, final String id) {
        String text = "";
        // The balance is read from preferences before the dialog is built and shown as stored.
        final int totalGold = PrefAppStore.getTotalGold(mAppContext);
        if (mActivity == null || mActivity.isFinishing())
            return;
        // The shown price is gold / 10 with integer division, so gold 25 shows 2; the same value
        // is passed to startToPay.
        final String consumeText = "消费" + "<font color='#3689d5'>" + gold / 10 + "</font>" + "元"
                + "(钱包余额" + "<font color='#3689d5'>" + totalGold + "</font>元)";

        // The dialog text depends on the type. A gold of 0 switches types 1, 2 and 4 to a
        // free-item message and type 3 to a free-purchase question, and any other type leaves the
        // text empty.
        if (type == 1) {
            String str1 = teacherName + "音频讲解";
            text = "<p>" + str1 + "</p>" + consumeText;
            text = gold == 0 ? "<p>" + str1 + "</p>" + "此讲解免费" : text;

        } else if (type == 2) {
            String str1 = teacherName + "白板讲解";
            text = "<p>" + str1 + "</p>" + consumeText;
            text = (gold == 0) ? "<p>" + str1 + "</p>" + "此讲解免费" : text;

        } else if (type == 3) {
            text = "<p>" + mActivity.getResources()
                    .getString(R.string.buy_exercisebook_now) + "</p>" + consumeText;
            text = gold == 0 ? "免费购买该习题集？" : text;
        } else if (type == 4) {
            text = "<p>" + "现在购买该讲解？" + "</p>" + consumeText;
            text = gold == 0 ? "<p>" + "现在购买该讲解？" + "</p>" + "此讲解免费" : text;
        }

        YesNoDialog.DialogListener listener = new YesNoDialog.DialogListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                Utils.startToPay(mActivity, gold / 10, 1,
                        3, type, new ExerciseBookTeacherDetailAdapter.BuyListener() {
                            @Override
                            public void onBuyOk() {
                                MobclickAgent.onEvent(mAppContext, "Sub_BuyAudio_Done");
                                TCAgent.onEvent(mAppContext, "Sub_BuyAudio_Done");
                                // The local purchase record, keyed by the stored token and the id,
                                // and the image's paid flag are only written when an id is
                                // present.
                                if (!TextUtils.isEmpty(id)) {
                                    String token = PrefAppStore.getToken(mAppContext);
                                    AudioBuyData.insertIfNotExist(
                                            mAppContext, token, id);
                                    ProblemData.updateIsPay(mAppContext, mActivity.mImageId, 1);
                                }
                                // The UI steps after this line run only while the activity is
                                // alive; the local records above are written either way.
                                if (mActivity == null || mActivity.isFinishing())
                                    return;
                                AppUtils.showTextToast((Context) mActivity, "购买成功");
                                Utils.updateLocalPrefGold(mActivity);

                                // Sets the activity's first-play flag before the page is told the
                                // item is paid.
                                mActivity.isFirstPlay = true;
                                hasMediaPaied(type, id);
                            }
                        }, id);
            }
        };

        if (mActivity == null || mActivity.isFinishing())
            return;
        new YesNoDialog(mActivity, R.style.class_dialog, 1, "取消", "确定", text,
                listener).show();
    }

    public void registerPlayNoVideo() {
        mWebView.registerHandler(ACTION_PLAY_NO_VIDEO, new BridgeHandler() {

            @Override
            public void handler(final String data, CallBackFunction function) {
                // Parsing and playback run on the handler thread, and the page payload is mapped
                // with Gson onto WBDownLoadModel, whose result is played or downloaded.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WBDownLoadModel item = new Gson().fromJson(data, WBDownLoadModel.class);
                        WbDownloadPlayUtil.playOrDownloadWb(mActivity, item.result, null);
                    }
                });
            }
        });
    }

    public void registerPlayFullBoard() {
        mWebView.registerHandler(ACTION_FULL_SCREEN_BOARD, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(data);
                    openFullScreenPlay(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Needs all four keys. A missing one throws before playMp4, so nothing plays; the state comes
     * back later through innerWebViewPlay.
     */
    public void openFullScreenPlay(JSONObject obj) {
        try {
            String id = obj.getString("id");
            String url = obj.getString("url");
            double currentTime = obj.getDouble("currentTime");
            boolean paused = obj.getBoolean("paused");
            WbDownloadPlayUtil.playMp4(mActivity, url, id, paused, currentTime, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void registerShowTeacher() {
        mWebView.registerHandler(ACTION_SHOW_TEACHER, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                String teacherId = "";
                try {
                    JSONObject json = new JSONObject(data);
                    teacherId = json.getString("id");
                    // The teacher page opens only if the payload has an "id".
                    TeacherDetailNewActivity.jumpToTeacherDetailNewActivity(mActivity, teacherId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void registerInteractive() {
        mWebView.registerHandler(ACTION_INTERACTIVE, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    interactive(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns early without touching mAudioIds when there is no audio or the user is not logged
     * in, so an earlier id list stays in place.
     */
    public void getMediaRelatedInfo(final int index, MediaV2DataModel data) {
        if (data == null || data.result == null
                || data.result.audios == null || data.result.audios.size() == 0
                || !PrefAppStore.getUserLogin(mActivity)) {
            return;
        }

        StringBuilder audioIds = new StringBuilder();
        ArrayList<MediaV2DataModel.AudioItem> audios = data.result.audios;
        // The count covers every entry, including null ones that are skipped below, and is later
        // sent as the audio count.
        final int length = audios.size();
        final HashMap<String, AudioJsItem> map = new HashMap<String, AudioJsItem>();
        for (int i = 0; i < length; i++) {
            MediaV2DataModel.AudioItem item = audios.get(i);
            if (item == null)
                continue;
            AudioJsItem jsItem = new AudioJsItem();
            jsItem.type = item.type;
            // Each id is followed by a comma, and the last one is trimmed below. Ids a and b give
            // "a,b," and then "a,b".
            audioIds.append(item.id).append(",");

            jsItem.audioId = item.id;
            // Audio without teacher info gets the default teacher name.
            jsItem.teacherName = (item.teachItem == null) ? "示例错题本名师"
                    : item.teachItem.name;
            map.put(item.id, jsItem);
        }

        if (audioIds.length() > 0) {
            mAudioIds = audioIds.substring(0, audioIds.length() - 1);
        }

        // The two requests run independently, and each answers the page through its own handler
        // name.
        getAudioOwnedSets(length, mAudioIds, map, index);

        // get audio special, whether audio is in special collection
        getAudioOwnedSpecials(mAudioIds);

    }

    /**
     * Comma-joined audio ids from the most recent getMediaRelatedInfo, used by the
     * related-specials screen.
     */
    private String mAudioIds = "";

    private void getAudioOwnedSpecials(String audioIds) {
        AudioApi audioApi = new AudioApi(mActivity);
        audioApi.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object data) {
                // The host is checked with getActivity here because the response can arrive after
                // the fragment has been detached.
                if (getActivity() == null || getActivity().isFinishing())
                    return;

                if (data instanceof AudioSpecialModel) {
                    AudioSpecialModel item = (AudioSpecialModel) data;
                    if (item.result != null) {
                        final JSONObject jsonObject = new JSONObject();
                        try {
                            // Only the total is sent, as specialNum.
                            jsonObject.put("specialNum", item.result.total);
                            if (mWebView != null) {
                                mWebView.callHandler("postRelateSpecial", jsonObject.toString(),
                                        null);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                            Debug.e("postRelateSpecial throwable", t.toString());
                        }
                    }
                }

            }

            @Override
            public void onFailed(Object data) {
                if(data instanceof String){
                    String string = (String)data;
                }

            }
        });
        audioApi.getAudioSpecialList(audioIds);
    }

    // 获得语音对应的习题集
    private void getAudioOwnedSets(final int audioNum, String audioIds, final HashMap<String,
            AudioJsItem> map, final int index) {
        // On success with a non-null result, the exercise map is converted and pushed; failures
        // change nothing.
        AudioApi audioApi = new AudioApi(mActivity);
        audioApi.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object data) {
                if (data instanceof AudioExerciseModel) {
                    AudioExerciseModel item = (AudioExerciseModel) data;
                    // 成功获得习题集
                    if (item.result != null) {
                        formatAudioExerciseData(audioNum, item, map, index);
                    }
                }
            }

            @Override
            public void onFailed(Object data) {
                if(data instanceof String){
                    String string = (String)data;
                }
            }
        });
        audioApi.getAudioExerciseSets(audioIds);
    }

    /**
     * Rebuilds the activity's exercise list for this index from a map of audio id to exercises,
     * and totals the exercise and comment counts.
     */
    private void formatAudioExerciseData(int audioNum, AudioExerciseModel item,
                                         HashMap<String, AudioJsItem> map
            , int index) {
        int audioIndex = 0;
        int exerciseNum = 0;
        int evaluationNum = 0;
        Set<String> keys = item.result.keySet();
        ArrayList<AudioExerciseModel.AudioExercise> returnedSetList = mActivity.modelList.get(index);
        // The list stored at this index in the activity's modelList is cleared and refilled in
        // place, so every holder of it sees the new contents.
        returnedSetList.clear();
        // Keys are taken in the key set's iteration order. audioIndex grows for every key, even
        // one with no exercises, so the index reflects the key's position.
        for (String key : keys) {
            ArrayList<AudioExerciseModel.AudioExercise> audioExerciseList;
            audioExerciseList = item.result.get(key);
            if (audioExerciseList != null && audioExerciseList.size() > 0) {
                exerciseNum += audioExerciseList.size();
                AudioExerciseModel.AudioExercise audioExercise;
                for (int j = 0; j < audioExerciseList.size(); j++) {
                    audioExercise = audioExerciseList.get(j);
                    // The first exercise of each audio takes the audio index and the media type of
                    // the matching item (1 or 2), and later ones get 3. With keys A [e1, e2], B []
                    // and C [e3], e1 gets index 0, e2 gets type 3, and e3 gets index 2.
                    if (j == 0) {
                        audioExercise.auidio_index = audioIndex;
                        if (map != null) {
                            // The lookup assumes every result key is an audio id that was put in
                            // the map by getMediaRelatedInfo.
                            AudioJsItem audioItem = map.get(key);
                            if (audioItem.type == 1)
                                audioExercise.media_type = 1;
                            else if (audioItem.type == 2)
                                audioExercise.media_type = 2;
                        } else {
                            audioExercise.media_type = 1;
                        }
                    } else
                        audioExercise.media_type = 3;
                    returnedSetList.add(audioExercise);
                    // The comment total adds each exercise's comment_count across all audios.
                    evaluationNum = evaluationNum + audioExercise.comment_count; // 评论总数
                }
            }
            audioIndex++;
        }
        // The same list becomes the activity's current audio set and its modelList entry for this
        // index.
        mActivity.audioSetList = returnedSetList;
        mActivity.modelList.set(index, returnedSetList);
        String questId = "";
        Answer item2 = AnswerData.getAnswer(mActivity, mActivity.mImageId, index);
        // The per-question map is filled only when a stored Answer exists, and otherwise the
        // question id sent on is empty.
        if (item2 != null) {
            questId = item2.questionId;
            mActivity.audioSetListMap.put(questId, returnedSetList);
        }

        QuestionDetailActivity.AudioExerciseDisplayItem audioExerciseDisplayItem =
                new QuestionDetailActivity.AudioExerciseDisplayItem();
        audioExerciseDisplayItem.audioNum = audioNum;
        audioExerciseDisplayItem.evaluationNum = evaluationNum;
        audioExerciseDisplayItem.exerciseNum = exerciseNum;
        audioExerciseDisplayItem.index = index;
        audioExerciseDisplayItem.questionId = questId;
        updateAudioExerciseView(audioExerciseDisplayItem);
    }


    /**
     * Keeps the counts and sends the exercise count and comment count to the page as
     * postRelateExercise.
     */
    private void updateAudioExerciseView(QuestionDetailActivity.AudioExerciseDisplayItem item) {
        mAudioExerciseDisplayItem = item;
        final JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("exerciseNum", mAudioExerciseDisplayItem.exerciseNum);
            jsonObject.put("commentNum", mAudioExerciseDisplayItem.evaluationNum);
            if (mWebView != null)
                mWebView.callHandler("postRelateExercise", jsonObject.toString(), null);

        } catch (Throwable t) {
            t.printStackTrace();
            Debug.e("postRelateExercise throwable", t.toString());
        }
    }

    /**
     * Opens the interaction screen for one teacher media. Logged-out users are sent to login
     * instead.
     */
    public void interactive(JSONObject data) {
        if (!PrefAppStore.getUserLogin(mActivity)) {
            AppUtils.startLoginSimple(mActivity, true);
            return;
        }
        String teacherId = "";
        String mediaId = "";
        Integer questionId = 0;
        int mediaType = 0;
        // A missing key stops the parse, and every field after it keeps its default; for example,
        // a payload missing questionId leaves it at 0, so the question id becomes "0".
        try {

            teacherId = data.getString("teacherId");
            mediaId = data.getString("mediaId");
            mediaType = data.getInt("mediaType");
            questionId = data.getInt("questionId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String qid = "";
        // -1 asks for the stored Answer's question id, but only when the activity's from value is
        // 1 or 4; otherwise the id stays empty.
        if (questionId == -1) {
            if (mActivity.from == 1 ||
                    mActivity.from == 4) {
                Answer item = AnswerData.getAnswer(mActivity, mActivity.mImageId, mIndex);
                qid = (item != null) ? item.questionId : "";
            }
        } else {
            qid = "" + questionId;
        }
        String studentId = PrefAppStore.getUserId(mActivity);

        // The interaction type is 1 unless from is 3, which gives 2.
        int interactive = 1;

        if (mActivity.from == 1 ||
                mActivity.from == 4) {

        } else if (mActivity.from == 3) {
            interactive = 2;
        }

        Intent intent = new Intent(mActivity, InteractionStudyDetailActivity.class);

        intent.putExtra("teacherId", teacherId);

        intent.putExtra("teacherOfferId", mediaId);

        intent.putExtra("studentId", studentId);
        intent.putExtra("question_id", qid);

        intent.putExtra("type", interactive);

        // The media type is passed as a string extra, while the other ids keep their parsed form.
        intent.putExtra("teacherOfferType", String.valueOf(mediaType));

        if (mActivity.mImageId != null)
            intent.putExtra("image_id", mActivity.mImageId);

        startActivity(intent);

    }

    private void registerSeekHelp() {
        mWebView.registerHandler(ACTION_HELP, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // The payload is ignored; openHelp does its own checks.
                openHelp();
            }
        });
    }

    private void registerLog() {
        mWebView.registerHandler("log", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object = new JSONObject(data);
                    String name = object.getString("name");
                    String log = object.getString("log");
                    // Page logs are written at error level under the JSBridge tag, and the
                    // callback below echoes the payload even when parsing fails.
                    Debug.e("JSBridge", "name : " + name + ", log : " + log);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack("log response data from Java " + data);
            }
        });
    }

    /**
     * Sends isFirstLoad to the page and then asks the activity to refresh media info for this
     * index with refresh set, even when the web view is null.
     */
    public void updateMedia(boolean refresh) {
        JSONObject json = new JSONObject();
        try {
            json.put("isFirstLoad", refresh);
            if (mWebView != null) {
                mWebView.callHandler(ACTION_UPDATE_MEDIA, json.toString(), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        Debug.d("updateMedia onCallBack", data);
                    }
                });
            }
            if (mActivity != null) {
                mActivity.updateMediaRelatedInfo(mIndex, true);
            }
        } catch (Throwable t) {
            Debug.e("updateMedia", "isFirstLoad " + refresh + " " + t.toString());
        }
    }

    public void mediaPause() {
        if (mWebView != null) {
            mWebView.callHandler(ACTION_MEDIA_PAUSE, null, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    Debug.d("mediaPause onCallBack", data);
                }
            });
        }
    }

    /**
     * Collects the stored agent, token, cookie and mobile plus the activity's member flag, and
     * sends them as Gson JSON under userInfoReady.
     */
    public void userInfoReady() {
        QuestionDetailUserInfo userInfo = new QuestionDetailUserInfo();
        String userAgent = PrefAppStore.getUserAgent(mAppContext);
        String token = PrefAppStore.getToken(mAppContext);
        String cookie = PrefAppStore.getCookie(mAppContext);
        String mobile = PrefAppStore.getUserMobile(mAppContext);
        userInfo.userAgent = userAgent;
        userInfo.token = token;
        userInfo.cookie = cookie;
        userInfo.mobile = mobile;
        userInfo.isMember = mActivity.mIsXxbMember;
        if (mWebView != null) {
            String str = new Gson().toJson(userInfo);
            mWebView.callHandler(ACTION_USER_INFO_READY, str, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    Debug.d("userInfoReady onCallBack", data);
                }
            });
        }
    }

    /**
     * Sends the id, position and pause state returned by the full-screen player back to the page.
     * Missing extras default to paused false and time 0.
     */
    public void innerWebViewPlay(Intent data) {
        // 从全屏页面返回时，传入视频ID、当前播放时刻和暂停状态
        if (data != null && mWebView != null) {
            JSONObject json = new JSONObject();
            String url = data.getStringExtra("board_url");
            String id = data.getStringExtra("board_id");
            boolean paused = data.getBooleanExtra("paused", false);
            double currentTime = data.getDoubleExtra("board_current_time", 0);
            try {
                json.put("id", id);
                json.put("currentTime", currentTime);
                json.put("paused", paused);
                mWebView.callHandler(ACTION_CANCEL_FULL_SCREEN, json.toString(), null);
            } catch (Throwable t) {
                t.printStackTrace();
                Debug.e("cancelFullScreenBoard throwable", t.toString());
            }

        }
    }

    /**
     * Does nothing for a null id or before the view exists.
     */
    public void closeBoard(String boardId) {
        if (boardId != null && mWebView != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("id", boardId);
                if (mWebView != null)
                    mWebView.callHandler(ACTION_CLOSE_BOARD, json.toString(), null);
            } catch (Throwable t) {
                t.printStackTrace();
                Debug.e("closeBoard throwable", t.toString());
            }
        }
    }


    /**
     * Blocks repeat help requests: it is false while the login check is in flight and reset by
     * either outcome.
     */
    private boolean isOnLoading = true;

    /**
     * Starts a login check only when the activity has an image id, then opens the help form for
     * logged-in users.
     */
    public void openHelp() {
        if (isOnLoading) {
            AuthAPI authApi = new AuthAPI(mActivity);
            authApi.setAPIListener(new BaseApi.APIListener() {
                @Override
                public void onSuccess(Object data) {
                    isOnLoading = true;
                    if (mActivity == null || mActivity.isFinishing())
                        return;
                    // A missing image URL stops the flow with a toast before any analytics event
                    // is sent.
                    if (TextUtils.isEmpty(mActivity.getmImageUrl())) {
                        AppUtils.showTextToast((Context) mActivity, "图片不存在,请重拍");
                        return;
                    } else {
                        // 友盟统计
                        MobclickAgent.onEvent(mAppContext, "Sub_Help");
                        TCAgent.onEvent(mAppContext, "Sub_Help");
                    }
                    if (data instanceof IsUserLoginModel.IsLoginResult) {
                        IsUserLoginModel.IsLoginResult loginResult = (IsUserLoginModel.IsLoginResult) data;
                        // Logged-out users get a needs-login event and the login screen, and
                        // logged-in users open the help form, whose result goes to the activity as
                        // REQ_GET_HELP.
                        if (!loginResult.is_login) {
                            // 友盟统计
                            MobclickAgent.onEvent(mAppContext, "Sub_Help_Needlogin");
                            TCAgent.onEvent(mAppContext, "Sub_Help_Needlogin");
                            AppUtils.startLoginActivity(mActivity);
                        } else {
                            Intent intent = new Intent(mActivity,
                                    SendHelpActivity.class);
                            intent.putExtra("image_url", mActivity.getmImageUrl());
                            intent.putExtra("image_id", mActivity.mImageId);
                            mActivity.startActivityForResult(intent, QuestionDetailActivity.REQ_GET_HELP);
                        }
                    }
                }

                @Override
                public void onFailed(Object data) {
                    isOnLoading = true;
                }
            });
            // Without an image id only a toast is shown, and the guard stays open.
            if (!(TextUtils.isEmpty(mActivity.mImageId))) {
                isOnLoading = false;
                authApi.isUserLogin(); // 检查是否登录
            } else
                AppUtils.showTextToast((Context) mActivity, "题目不存在。");
        }
    }

    @Override
    public void onSuccess(Object data) {
    }

    @Override
    public void onFailed(Object data) {
    }

    /**
     * Only a successful evaluation is forwarded, with the audio id as "id".
     */
    public void evaluateAudioWbSuccess(EvaluateAudioSuccessEvent event) {
        if (event.isSuccess) {
            JSONObject json = new JSONObject();
            try {
                json.put("id", event.audioId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mWebView != null) {
                mWebView.callHandler(ACTION_EVALUATE_SUCCESS, json.toString(), new CallBackFunction() {
                    @Override
                    public void onCallBack(String value) {
                        Debug.d("evaluateSuccess onCallBack", value);
                    }
                });
            }
        }
    }
}
