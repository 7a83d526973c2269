/*
 * Shows one special's detail page in a bridged WebView and connects the page's JavaScript with
 * native screens in both directions. onCreate reads the launch extras and builds the page URL with
 * the stored token. It then loads the page, registers the JS-callable handlers, pushes user info
 * into the page and asks the server whether the special is collected. Calls from the page open
 * teacher, exercise, comment and video screens, run the member-or-buy flow for exercises, and show
 * the share dialog. Native results arrive as EventBus events and are forwarded to the page with
 * callHandler and to the special list with SpecialListFresh. The activity is also the API listener
 * for collect and share-count requests, and isCollect is the state that drives the overflow menu.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.activity.TeacherDetailNewActivity;
import com.norletia.picqas.activity.VideoCommentActivity;
import com.norletia.picqas.adapter.ExerciseBookTeacherDetailAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.LearnCircleAPI;
import com.norletia.picqas.api.SpecialApi;
import com.norletia.picqas.api.XxbMemberApi;
import com.norletia.picqas.event.CloseWb;
import com.norletia.picqas.event.DealWithCollectionEvent;
import com.norletia.picqas.event.InnerPlayEvent;
import com.norletia.picqas.event.ShareCountEvent;
import com.norletia.picqas.event.SpecialCommentCountEvent;
import com.norletia.picqas.event.SpecialListFresh;
import com.norletia.picqas.fragment.AnswerFragment;
import com.norletia.picqas.model.BaseModel;
import com.norletia.picqas.model.CollectResultModel;
import com.norletia.picqas.model.JsBridgeUserInfo;
import com.norletia.picqas.model.JsRequestFailModel;
import com.norletia.picqas.model.JsShareModel;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.ShareCenter;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.util.WbDownloadPlayUtil;
import com.norletia.picqas.widget.PopupView;
import com.norletia.picqas.widget.PubllishDynamicDialog;
import com.norletia.picqas.widget.SocialShareDialog;
import com.norletia.picqas.widget.YesNoDialog;
import com.norletia.picqas.wxapi.WXEntryActivity;
import com.norletia.util.AppUtils;
import com.norletia.util.BridgeDebugLogger;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.tencent.utils.i;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BaseApi.APIListener so that the SpecialApi and LearnCircleAPI requests started here
 * report back to onSuccess and onFailed.
 */
public class JsBridgeActivity extends BaseFragmentActivity implements
        BaseApi.APIListener {
    private final String TAG = "JsBridgeActivity";
    /**
     * Sent to the server through Integer.parseInt in getIsCollect and collectSpecial, so it must
     * hold a decimal int.
     */
    private String specialId;
    /**
     * Optional extra; when present it is appended to the page URL as the fragment after '#'.
     */
    private String otherId;
    private BridgeWebView webView;
    private Context mContext;
    private Activity mActivity;
    private String loadUrl;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread, so posted runnables run there; onDestroy clears its queue.
     */
    private Handler mHandler = new Handler();
    private String shareContent;
    private String title;
    private String banner;
    private String description;
    /**
     * Share data built from the launch extras and used by the toolbar share button, while the
     * page's own share call supplies a separate model.
     */
    private JsShareModel shareMode;
    /**
     * Last shared link and title, set in doShare and joined as title followed by link for the
     * Weibo and SMS paths in onActivityResult.
     */
    public String shareUrl;
    public String shareMessage;
    /**
     * Position of this special in the launching list, passed in every SpecialListFresh so the list
     * can update that row.
     */
    private int pos;
    /**
     * Collect state: set from the server's hasCollect answer, flipped on each toggle success, and
     * read by showPop and itemListener.
     */
    private boolean isCollect;
    private PopupView popup;

    @Override
    public String title() {
        return "专题详情";
    }

    @Override
    public void onRightClicked() {
        showPop();
    }

    @Override
    public int rightBtnRes() {
        return R.drawable.selector_msg;
    }

    @Override
    public int rightInnerBtnRes() {
        return R.drawable.ic_share_style;
    }

    /**
     * Shares with the model built from the intent extras, not with whatever the page last sent.
     */
    @Override
    public void onRightInnerClicked() {
        doShare(shareMode);
    }

    /**
     * Stops page media before the base class handles the back arrow.
     */
    @Override
    public void onLeftClicked() {
        closeBoard();
        super.onLeftClicked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        // Registered before any handler can post events, and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_js_bridge);
        mActivity = this;
        webView = (BridgeWebView) findViewById(R.id.bridge_webview_special_detail);
        // DefaultHandler answers JS messages that name no registered handler.
        webView.setDefaultHandler(new DefaultHandler());

        webView.setIDebug(new BridgeDebugLogger());

        swipeBackLayout.setEnableGesture(true);

        Intent intent = getIntent();
        specialId = intent.getStringExtra("specialId");
        otherId = intent.getStringExtra("otherId");
        title = intent.getStringExtra("title");
        banner = intent.getStringExtra("banner");
        description = intent.getStringExtra("description");
        // Defaults to 0 when the caller passed no position.
        pos = intent.getIntExtra("specialListPos", 0);
        shareMode = new JsShareModel();
        shareMode.id = specialId;
        shareMode.description = description;
        shareMode.title = title;
        shareMode.banner = banner;

        // The token is read once and placed in the page URL; the share URL built later in doShare
        // does not include it.
        String token = PrefAppStore.getToken(this);
        // All loading and registration happen in the else branch; when this check on specialId
        // passes, the activity finishes with no page loaded and no handlers registered.
        if (i.e(specialId)) {
            finish();
        } else {
            // For example, specialId 12 with otherId 5 gives a URL ending in '&specialId=12#5';
            // without otherId the fragment is left off.
            if (!i.e(otherId)) {
                loadUrl = "http://webapi.study-app.example/api/special/getSpecialContent" + "?token=" + token + "&specialId="
                        + specialId + "#" + otherId;
            } else {
                loadUrl = "http://webapi.study-app.example/api/special/getSpecialContent" + "?token=" + token + "&specialId=" + specialId;

            }
            webView.loadUrl(loadUrl);

            // Handlers are registered after loadUrl in the same main-thread pass of onCreate, so
            // they exist before any page call can be dispatched.
            registerGotoTeacherDetail();
            registerGotoExerciseBookDetail();
            registerFullScreenBoard();
            registerShare();
            registerEvaluate();
            registerPraiseChange();
            registerRequestFail();
            registerLog();
            setUserInfoJs();

            registerBuyExercises();

            registerShowMoreExercises();
            // Starts the async collect-state query; its answer reaches onSuccess, which sets
            // isCollect when the answer is a CollectResultModel.
            getIsCollect();
        }

    }

    /**
     * Sends the page its session data as one Gson-serialised JSON object through the
     * 'userInfoReady' JS handler. isAfter3point4 is always true here, and the callback only logs
     * the page's reply.
     */
    private void setUserInfoJs() {
        JsBridgeUserInfo jsUserInfo = new JsBridgeUserInfo();
        jsUserInfo.userAgent = PrefAppStore.getUserAgent(this);
        jsUserInfo.token = PrefAppStore.getToken(this);
        jsUserInfo.cookie = PrefAppStore.getCookie(this);
        jsUserInfo.isMember = Utils.isXxbMember(this);
        jsUserInfo.isAfter3point4 = true;
        webView.callHandler("userInfoReady", new Gson().toJson(jsUserInfo), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                Debug.e("setUserInfo onCallBack", data);
            }
        });
    }

    /**
     * Pushes a new comment count to the page as {"count": n}. With a non-null key, put does not
     * throw; the catch only satisfies the checked exception.
     */
    private void setEvaluateCount(int count) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.callHandler("evaluateSuccess", jsonObject.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                Debug.e("evaluateSuccess onCallBack", data);
            }
        });
    }

    /**
     * Sends the same payload shape as setEvaluateCount, but to 'shareSuccess', and is skipped once
     * onDestroy has set webView to null.
     */
    private void setShareCount(int count) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != webView) {
            webView.callHandler("shareSuccess", jsonObject.toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    Debug.e("shareSuccess" + " onCallBack", data);
                }
            });
        }
    }

    /**
     * Handles the page's request to see every question of an exercise set. A paid set opens the
     * question screen at once. Otherwise the posted runnable sends a member straight to
     * doUseProduct, and shows a non-member a dialog whose confirm button also calls doUseProduct.
     * A missing key makes a getX call throw JSONException, so nothing opens, but the page still
     * gets its reply.
     */
    private void registerShowMoreExercises() {
        webView.registerHandler("showMoreExercises", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    final String exerciseId = jsonObject.getString("exercisesId");
                    final boolean isFree = jsonObject.getBoolean("isFree");
                    final int price = jsonObject.getInt("price");
                    String teacherId = jsonObject.getString("teacherId");
                    final boolean isPay = jsonObject.getBoolean("isPay");
                    if (isPay) {
                        SpotQuestionDetailActivity.openSpotQuestionDetailActivity(mActivity, exerciseId, false);
                    } else {
                        // Dialog work is posted so it runs as its own main-looper task, and it is
                        // skipped if the activity is finishing by then.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mActivity != null && !mActivity.isFinishing()) {
                                    if (Utils.isXxbMember(mActivity)) {
                                        doUseProduct(exerciseId, isFree, price);
                                    } else {
                                        // For a non-member, confirming leads through useProduct's
                                        // non-member branch to canNotUseProduct and then doBuy, so
                                        // the purchase flow opens.
                                        YesNoDialog yesNoDialog = new YesNoDialog(mActivity,
                                                4,
                                                "购买或成为会员，<br>就能查看全部题目哦~", "我知道了", "立即购买", new YesNoDialog.DialogListener() {
                                            @Override
                                            public void onConfirm() {
                                                doUseProduct(exerciseId, isFree, price);
                                            }

                                            @Override
                                            public void onCancel() {

                                            }
                                        });
                                        yesNoDialog.show();
                                    }
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The reply echoes the received data and is sent whether parsing succeeded or not.
                function.onCallBack("showMoreExercises response data from Java " + data);
            }
        });
    }

    /**
     * Works like showMoreExercises without the paid or member checks: every request that parses
     * goes to doUseProduct.
     */
    private void registerBuyExercises() {
        webView.registerHandler("buyExercises", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    final String exerciseId = jsonObject.getString("exercisesId");
                    final boolean isFree = jsonObject.getBoolean("isFree");
                    final int price = jsonObject.getInt("price");
                    String teacherId = jsonObject.getString("teacherId");

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            doUseProduct(exerciseId, isFree, price);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack("buyExercises response data from Java " + data);
            }
        });
    }

    /**
     * Tries to use the product; success opens the question screen, and failure starts the purchase
     * with the same id, free flag and price.
     */
    private void doUseProduct(final String exerciseId, final boolean isFree, final int
            price) {
        useProduct(mActivity, exerciseId, new AnswerFragment.ICanUseProduct() {
            @Override
            public void canUseProduct() {
                SpotQuestionDetailActivity.openSpotQuestionDetailActivity(mActivity, exerciseId, false);
            }

            @Override
            public void canNotUseProduct() {
                doBuy(isFree, price, exerciseId);
            }
        });
    }

    /**
     * Members ask the server through XxbMemberApi.useProduct, with onSuccess routed to
     * canUseProduct and onFailed to canNotUseProduct. Non-members get canNotUseProduct
     * immediately, without a request. Each callback is dropped if the activity is gone or
     * finishing.
     */
    private void useProduct(Context context, final String exerciseId, final AnswerFragment.ICanUseProduct iCanUseProduct) {
        XxbMemberApi xxbMemberApi = new XxbMemberApi(context);
        if (Utils.isXxbMember(context)) {
            xxbMemberApi.setAPIListener(new BaseApi.APIListener() {
                @Override
                public void onSuccess(Object data) {
                    if (iCanUseProduct != null && mActivity != null && !mActivity.isFinishing()) {
                        iCanUseProduct.canUseProduct();
                    }
                }

                @Override
                public void onFailed(Object data) {
                    if (iCanUseProduct != null && mActivity != null && !mActivity.isFinishing()) {
                        iCanUseProduct.canNotUseProduct();
                    }
                }
            });
            // When isFastDoubleClick reports a repeat tap, no request is sent and neither callback
            // ever runs, so that tap does nothing.
            if (!Utils.isFastDoubleClick()) {
                xxbMemberApi.useProduct(exerciseId, 2, false);
            }
        } else {
            if (iCanUseProduct != null && mActivity != null && !mActivity.isFinishing()) {
                iCanUseProduct.canNotUseProduct();
            }
        }
    }

    /**
     * The price is divided by 100 with integer division, so 1990 becomes 19 and 250 becomes 2. A
     * free set passes 0 whatever its price.
     */
    private void doBuy(boolean isFree, int price, final String exerciseId) {
        Utils.doBuy(this, isFree ? 0 : price / 100, 1
                , 3, 3, new ExerciseBookTeacherDetailAdapter.BuyListener() {
            @Override
            public void onBuyOk() {
                // After a successful purchase, a dialog is shown while the activity is alive; its
                // confirm button opens the question screen for the bought set.
                if (JsBridgeActivity.this != null && !JsBridgeActivity.this.isFinishing()) {
                    // 提示对话框
                    PubllishDynamicDialog pdd = new PubllishDynamicDialog(
                            JsBridgeActivity.this, 53,
                            exerciseId, "购买成功", "保存到“讲解宝典”",
                            new PubllishDynamicDialog.PubllishDynamicDialogListener() {
                                @Override
                                public void confirm() {
                                    SpotQuestionDetailActivity.openSpotQuestionDetailActivity(mActivity, exerciseId, false);
                                }
                            });

                    pdd.show();
                }
            }
        }, exerciseId);
    }

    /**
     * Stops page media first, records the analytics event, then opens the teacher screen with the
     * page's teacherId as the 'teacher_id' extra; a missing teacherId skips the navigation.
     */
    private void registerGotoTeacherDetail() {
        webView.registerHandler("toTeacherDetail", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                closeBoard();
                try {
                    MobclickAgent.onEvent(JsBridgeActivity.this, "The_Open_Teacher");
                    JSONObject jsonObject = new JSONObject(data);
                    String teacherId = jsonObject.getString("teacherId");
                    Intent intent = new Intent(mContext, TeacherDetailNewActivity.class);
                    intent.putExtra("teacher_id", teacherId);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack("toTeacherDetail response data from Java " + data);

            }
        });
    }

    /**
     * mContext is this activity, so the cast to Activity always holds here; page media is stopped
     * before the exercise screen opens.
     */
    private void registerGotoExerciseBookDetail() {
        webView.registerHandler("toExercises", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                closeBoard();
                try {
                    MobclickAgent.onEvent(JsBridgeActivity.this, "The_Open_Exercise");
                    JSONObject jsonObject = new JSONObject(data);
                    String exercisesId = jsonObject.getString("exercisesId");
                    ExerciseBookDetailActivity.openExerciseBookDetailActivity((Activity) mContext, exercisesId, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                function.onCallBack("toExercises response data from Java " + data);
            }
        });
    }

    /**
     * praiseStatus 0 and 1 record different analytics events, and any other value records none but
     * is still passed on as loveState. For example, 1 posts SpecialListFresh with shareNum 0,
     * loveState 1 and evaluateNum 0.
     */
    private void registerPraiseChange() {
        webView.registerHandler("praiseChange", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int praiseStatus = jsonObject.getInt("praiseStatus");
                    if (praiseStatus == 0) {
                        MobclickAgent.onEvent(JsBridgeActivity.this, "The_Unfavour");
                    } else if (praiseStatus == 1) {
                        MobclickAgent.onEvent(JsBridgeActivity.this, "The_Favour");
                    }
                    refreshSpecialList(pos, 0, praiseStatus, 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                function.onCallBack("praiseChange response data from Java " + data);
            }
        });
    }

    /**
     * Parses the failure report with Gson and then replies. There is no try block here, so a
     * payload Gson cannot parse throws before the reply is sent.
     */
    private void registerRequestFail() {
        webView.registerHandler("requestFail", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                final JsRequestFailModel jsRequestFailModel = new Gson().fromJson(data, JsRequestFailModel.class);

                function.onCallBack("share response data from Java " + data);

            }
        });
    }

    /**
     * The page's share request carries its own id, title, description and banner, and these
     * replace the toolbar's model for this share.
     */
    private void registerShare() {
        webView.registerHandler("share", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                final JsShareModel jsShareModel = new Gson().fromJson(data, JsShareModel.class);

                doShare(jsShareModel);

                function.onCallBack("share response data from Java " + data);

            }
        });
    }

    /**
     * Posted to mHandler so the dialog is built on the main looper. The shared link is the special
     * content URL with only specialId. shareUrl and shareMessage are kept for onActivityResult.
     * WXEntryActivity.shareType is static, so the value 2 set here stays for every later reader
     * until something changes it.
     */
    private void doShare(final JsShareModel jsShareModel) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String imgUrl = jsShareModel.banner;
                String shareTitle = jsShareModel.title;
                shareContent = jsShareModel.description;
                String shareDescription = jsShareModel.description;
                // An empty or null banner falls back to a fixed logo image.
                if (TextUtils.isEmpty(imgUrl)) {
                    imgUrl = "http://www.study-app.example/images/logo.3.0.png";//默认的分享图片
                }
                String inviteCode = "";
                UserInfo userInfo = PrefAppStore.getCurrentUserInfo(mContext);
                if (userInfo != null) {
                    inviteCode = userInfo.getInvite_code();
                }

                String url = "http://webapi.study-app.example/api/special/getSpecialContent" + "?specialId=" + jsShareModel.id;
                shareUrl = url;
                shareMessage = shareTitle;
                SocialShareDialog socialShareDialog = new SocialShareDialog(mContext, R.style.class_dialog, 4,
                        shareTitle, shareContent, imgUrl, url);
                socialShareDialog.setShareType(2);
                socialShareDialog.setTitle(shareTitle);
                WXEntryActivity.shareType = 2;
                socialShareDialog.show();
                socialShareDialog.setShareTitle("好东西要分享，好朋友更亲近");
            }
        });
    }

    /**
     * mContext must be an Activity because it is cast to start the new screen. The extra keys
     * written here must match the ones onCreate reads.
     */
    public static void jumpToJsBridgeActivity(Context mContext,
                                              int pos, String id, String otherId, String des, String title, String banner) {
        Activity activity = (Activity) mContext;
        Intent intent = new Intent(activity, JsBridgeActivity.class);
        intent.putExtra("specialListPos", pos);
        intent.putExtra("specialId", id);
        intent.putExtra("description", des);
        intent.putExtra("title", title);
        intent.putExtra("banner", banner);
        intent.putExtra("otherId", otherId);
        activity.startActivity(intent);
    }

    /**
     * Opens the comment screen for the id given by the page and passes pos along; a missing id
     * opens nothing.
     */
    private void registerEvaluate() {
        webView.registerHandler("evaluate", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String id = jsonObject.getString("id");
                    VideoCommentActivity.jumpToVideoCommentActivity(mContext, id, pos, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack("evaluate response data from Java " + data);
            }
        });
    }

    /**
     * Lets page scripts write to the native debug log. Both the name and log keys are required, or
     * nothing is logged.
     */
    private void registerLog() {
        webView.registerHandler("log", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    Debug.e("JSBridge", "name : " + jsonObject.getString("name") + ", log : " + jsonObject.getString("log"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack("log response data from Java " + data);
            }
        });
    }

    /**
     * Starts full-screen playback of the page's board video with its paused flag and position.
     * currentTime is read as a long, so a fractional position such as 12.7 becomes 12.
     */
    private void registerFullScreenBoard() {
        webView.registerHandler("fullScreenBoard", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String id = jsonObject.getString("id");
                    String url = jsonObject.getString("url");
                    boolean paused = jsonObject.getBoolean("paused");
                    long currentTime = jsonObject.getLong("currentTime");
                    WbDownloadPlayUtil.playMp4(JsBridgeActivity.this, url, id, paused, currentTime, 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack("fullScreenBoard response data from Java " + data);
            }
        });
    }

    /**
     * EventBus delivers onEventMainThread methods on the main thread. An InnerPlayEvent without an
     * intent is ignored.
     */
    public void onEventMainThread(InnerPlayEvent event) {
        if (event.intent != null)
            innerWebViewPlay(event.intent);
    }

    /**
     * Forwards the close request to the page's closeBoard handler.
     */
    public void onEventMainThread(CloseWb cwb) {
        notifyCloseWB();
    }

    /**
     * Updates the page's count, then posts the same count to the list with shareNum 0 and
     * loveState -1.
     */
    public void onEventMainThread(SpecialCommentCountEvent specialCommentCountEvent) {
        setEvaluateCount(specialCommentCountEvent.count);
        refreshSpecialList(pos, 0, -1, specialCommentCountEvent.count);
    }

    /**
     * A finished share updates three places in order: the page gets count 1, the server gets an
     * increment request, and the list gets shareNum 1 with loveState -1. The analytics event is
     * recorded last.
     */
    public void onEventMainThread(ShareCountEvent shareCountEvent) {
        setShareCount(1);
        notifyShareNumAdd();
        refreshSpecialList(pos, 1, -1, 0);
        MobclickAgent.onEvent(JsBridgeActivity.this, "The_Share");
    }

    /**
     * Its result comes back to this activity's onSuccess, the same as the collect requests.
     */
    private void notifyShareNumAdd() {
        LearnCircleAPI api = new LearnCircleAPI(mContext, -1);
        api.setAPIListener(this);
        api.addSpecialShareCount(specialId);
    }

    /**
     * Sends playback state back to the page through 'cancelFullScreenBoard'. Missing extras give
     * paused false and a time of 0.0. The time stays a double here, unlike the long read in
     * fullScreenBoard.
     */
    public void innerWebViewPlay(Intent intent) {
        JSONObject jsonObject = new JSONObject();
        String url = intent.getStringExtra("board_url");
        String id = intent.getStringExtra("board_id");
        boolean paused = intent.getBooleanExtra("paused", false);
        double currentTime = intent.getDoubleExtra("board_current_time", 0.0);
        Debug.e("innerWebViewPlay", "currentTime" + currentTime);
        try {
            jsonObject.put("id", id);
            jsonObject.put("url", url);
            jsonObject.put("paused", paused);
            jsonObject.put("currentTime", currentTime);
            webView.callHandler("cancelFullScreenBoard", jsonObject.toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    Debug.e("cancelFullScreenBoard" + " onCallBack", data);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Debug.e("playPoint throwable", throwable.toString());
        }
    }

    /**
     * Sends '{}' to the page's closeBoard handler and ignores the reply.
     */
    private void notifyCloseWB() {
        JSONObject jsonObject = new JSONObject();

        webView.callHandler("closeBoard", jsonObject.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });
    }

    /**
     * Sends '{}' to the page's abortMedia handler. It runs before leaving the page: on the back
     * key, on the toolbar back arrow, and in the teacher and exercise handlers.
     */
    private void closeBoard() {
        JSONObject jsonObject = new JSONObject();

        webView.callHandler("abortMedia", jsonObject.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });
    }

    /**
     * super.onDestroy runs first. Then pending mHandler runnables are dropped so no dialog is
     * built for a dead activity, EventBus stops delivering, and the WebView is destroyed and
     * nulled, which setShareCount checks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * The Weibo flag is checked for every result before routing by request code, and is cleared
     * after one use. Request code 90 is handled entirely here and never reaches super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Constants.isWeibo) {
            String shareConetnt = shareMessage + shareUrl;
            ShareCenter.getInstance(this).authorizeCallBack(ShareCenter.INVITE_SINA_WEIBO, requestCode, resultCode, data, shareConetnt);
            Constants.isWeibo = false;
        }

        if (90 == requestCode) {
            String content = shareMessage + shareUrl;
            String number = null;
            if (resultCode == Activity.RESULT_OK) {
                // Reads the picked contact; HAS_PHONE_NUMBER equal to '1' means the contact has
                // numbers.
                Uri contactData = data.getData();
                Cursor cursor = managedQuery(contactData, null, null, null, null);
                if (cursor.moveToFirst()) {
                    String HasPhone = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    boolean has_phone = Boolean.parseBoolean(HasPhone.equalsIgnoreCase("1") ? "true"
                            : "false");
                    if (has_phone) {
                        // Phone._ID and the contact row's id share the column name '_id', so this
                        // reads the picked contact's id for the CONTACT_ID filter.
                        String contactId = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                        Cursor phones = getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{contactId}, null);
                        // The loop overwrites number on each row, so a contact with two numbers is
                        // sent to the second.
                        while (phones.moveToNext()) {
                            number = phones
                                    .getString(phones
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }
                        phones.close();
                    }
                }
            }
            // With no number, after a cancelled pick or a contact without phones, nothing is sent.
            // If starting the SMS screen throws, a toast is shown instead.
            if (null != number) {
                try {
                    Intent it = new Intent();
                    it.setData(Uri.parse("smsto:" + number));
                    it.putExtra("sms_body", content);
                    startActivity(it);
                } catch (Exception e) {
                    AppUtils.showTextToast(this, "分享失败，请检查权限设置");
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Receives results from getIsCollect, collectSpecial and notifyShareNumAdd. A
     * CollectResultModel sets isCollect from the server's value. Any other BaseModel flips
     * isCollect and shows the collected dialog or the cancelled toast for the new state. Every
     * success, of any type, posts DealWithCollectionEvent.
     */
    @Override
    public void onSuccess(Object data) {
        if (data instanceof CollectResultModel) {
            isCollect = ((CollectResultModel) data).result.collect;
        } else if (data instanceof BaseModel) {
            isCollect = !isCollect;
            if (isCollect) {
                MobclickAgent.onEvent(JsBridgeActivity.this, "The_Collect");
                PubllishDynamicDialog dialog = new PubllishDynamicDialog(mContext, 55,
                        specialId, "收藏成功", getResources().getString(R.string.special_collect_tip),
                        new PubllishDynamicDialog.PubllishDynamicDialogListener() {
                            @Override
                            public void confirm() {

                            }
                        });
                // The dialog is always built, but shown only while the activity is alive.
                if (mActivity != null && !mActivity.isFinishing()) {
                    dialog.show();
                }
            } else {
                MobclickAgent.onEvent(JsBridgeActivity.this, "The_Uncollect");
                AppUtils.showTextToast(this, "取消收藏");
            }
        }
        DealWithCollectionEvent event = new DealWithCollectionEvent();
        EventBus.getDefault().post(event);
    }

    /**
     * Failures are ignored, so isCollect keeps its last value.
     */
    @Override
    public void onFailed(Object data) {

    }

    /**
     * Asks the server for the collect state of this special; the answer is handled in onSuccess.
     */
    private void getIsCollect() {
        SpecialApi specialApi = new SpecialApi(this);
        specialApi.setAPIListener(this);
        specialApi.hasCollect(false, Integer.parseInt(specialId));
    }

    /**
     * Status 1 collects and 2 uncollects, as chosen in itemListener; the result comes back to
     * onSuccess, which flips isCollect.
     */
    private void collectSpecial(int status) {
        SpecialApi specialApi = new SpecialApi(this);
        specialApi.setAPIListener(this);
        specialApi.specialCollect(false, Integer.parseInt(specialId), status);
    }

    /**
     * The menu has one entry whose label depends on isCollect; the drawable list is empty and the
     * popup is anchored to the right toolbar button.
     */
    private void showPop() {
        ArrayList<String> strings = new ArrayList<String>();
        if (isCollect) {
            strings.add("取消收藏");
        } else {
            strings.add("收藏");
        }

        ArrayList<Integer> drawable = new ArrayList<Integer>();
        popup = PopupView.getPopupViewAndShow(JsBridgeActivity.this,
                itemListener, strings, drawable, 0, mRightBtn, R.drawable.bg_pull, true);
    }

    /**
     * Broadcasts a row update for the list at pos. Callers pass -1 for loveState when the praise
     * state did not change, and 0 for counts they do not update.
     */
    private void refreshSpecialList(int pos, int shareNum, int loveState, int evaluateNum) {
        SpecialListFresh event = new SpecialListFresh();
        event.p = pos;
        event.shareNum = shareNum;
        event.loveState = loveState;
        event.evaluateNum = evaluateNum;
        EventBus.getDefault().post(event);
    }

    /**
     * Closes the popup first, then handles position 0, the only entry showPop adds: a collected
     * special sends 2, otherwise 1. isCollect is not changed here; it changes in onSuccess.
     */
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            if (popup != null) {
                popup.dismiss();
                popup = null;
            }

            switch (position) {
                case 0:
                    if (isCollect) {
                        collectSpecial(2);
                    } else {
                        collectSpecial(1);
                    }
                    break;
            }
        }
    };

    /**
     * The back key also stops page media before the base class handles the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeBoard();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Analytics session tracking here pairs with the call in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
