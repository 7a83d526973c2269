package com.norletia.picqas.fragment.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norletia.picqas.AudioWalletActivity;
import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.EnterCircleActivityNew;
import com.norletia.picqas.FindFriendActivity;
import com.norletia.picqas.MyDynamicActivity;
import com.norletia.picqas.PersonalDetailActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.RankListActivity;
import com.norletia.picqas.SettingActivity;
import com.norletia.picqas.StoreActivity;
import com.norletia.picqas.activity.AnswerEarnScoresActivity;
import com.norletia.picqas.activity.InteractionStudyListActivity;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.MessageListApi;
import com.norletia.picqas.api.RankListAPI;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.model.UserInfoModel;
import com.norletia.picqas.model.WhoAddAmountModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.picqas.widget.SocialShareDialog;
import com.norletia.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the "mine" tab. It shows the user's name and avatar from cached prefs or the server, and
 * routes to child screens whose results decide how the view refreshes.
 */
@SuppressWarnings("ConstantConditions")
public class TabMineFragment extends FrameFragment implements View.OnClickListener {

    /**
     * These request codes are unique from 101 to 109 so onActivityResult can tell which child
     * screen returned.
     */
    public static final int REQ_TO_BIND_MOBILE = 101;
    public static final int REQ_TO_USER = 102;
    public static final int REQ_TO_MY_ASK = 103;
    public static final int REQ_TO_MY_ANSWER = 104;
    public static final int REQ_TO_MY_WALLET = 105;
    public static final int REQ_STORE = 106;
    public static final int REQ_TO_VISIT = 107;
    public static final int REQ_STUDY_INTERACTION = 108;
    public static final int REQ_FIND_FRIEND = 109;
    protected static final int LOGIN_REQ = 0;
    protected static final int PICK_CONTACT = 90;

    private CircleImageView ivUserIcon;

    private TextView tvName;

    private View mView;
    private UserInfo info = null;
    SocialShareDialog mNoInviteDialog = null;

    private boolean isFromPrefCached = true;
    private int totalGold = PrefAppStore.getTotalGold(getActivity());
    private int mAddFriendCount;
    private int mPraiseMeCount;

    /**
     * The fragment is created with no arguments.
     */
    public static Fragment getInstance() {
        return new TabMineFragment();
    }

    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        // Inflating with a null root ignores the layout params of the root view. mView is kept so
        // doAfterCreate can check that inflation happened.
        mView = inflater.inflate(R.layout.personal_new_settting, null);
        return mView;
    }

    public void updateUnreadMessageCountFromHttp() {
        // A detached fragment skips the refresh. Otherwise the request is posted to the UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUnreadMessageCount(3);
                }
            });
        }

    }

    public void updateUnreadMessageCount(final int unreadmessage) {
        MessageListApi api = new MessageListApi(getActivity());
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object pRes) {

                JSONObject obj = (JSONObject) pRes;
                try {
                    JSONObject res = obj.getJSONObject("result");
                    int count =
                            res.getInt("count");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Object pError) {
            }
        });
        api.getUnreadMsgCount(unreadmessage);
    }

    @Override
    protected void doAfterCreate() {
        if (mView != null) {
            findViewById(R.id.tv_enter).setOnClickListener(this);
            findViewById(R.id.tv_my_friend).setOnClickListener(this);
            findViewById(R.id.tv_rank).setOnClickListener(this);
            findViewById(R.id.tv_setting).setOnClickListener(this);
            findViewById(R.id.tv_wallet).setOnClickListener(this);

            ivUserIcon = (CircleImageView) findViewById(R.id.iv_user_icon);
            ivUserIcon.setOnClickListener(this);
            findViewById(R.id.tv_edit_user).setOnClickListener(this);
            tvName = (TextView) findViewById(R.id.tv_user_name);
            tvName.setOnClickListener(this);
            // The friend and praise counts are requested before the first draw so they can be
            // ready for the find-friend screen.
            getWhoAddAmount();
            // This must be cleared before isNeededUpdateView so the first draw also triggers the
            // unread-count refresh.
            isFromPrefCached = false;
            isNeededUpdateView();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_user_name:
            case R.id.tv_edit_user:
            case R.id.iv_user_icon:
                // A user who is not logged in is sent away: a re-login toast is shown and the host
                // activity is closed.
                if (PrefAppStore.getUserLogin(getActivity())) {
                    info = PrefAppStore.getCurrentUserInfo(getActivity());
                    // Stored info opens the detail page at once. Without it, the detail page opens
                    // only after a successful fetch.
                    if (info != null) {
                        openDetailActivity();
                    } else {
                        getUserInfo();
                    }
                } else {
                    Utils.showToast(getActivity(), "请重新登录");
                    getActivity().finish();
                }
                break;
            case R.id.tv_enter:
                startActivityForResult(new Intent(getActivity(), EnterCircleActivityNew.class), REQ_TO_VISIT);
                break;
            case R.id.tv_my_friend:
                openFindFriendActivity();
                break;
            case R.id.tv_rank:
                RankListActivity.jumpToRankListActivity(getActivity());
                break;
            case R.id.tv_wallet:
                openMyWalletActivity();
                break;
            case R.id.tv_setting:
                openSettingActivity();
                break;
        }
    }

    private void getUserInfo() {
        AuthAPI authAPI = new AuthAPI(getActivity());
        authAPI.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object pRes) {
                openDetailActivity();
            }

            @Override
            public void onFailed(Object pError) {
                // A failed fetch does nothing, so the click has no visible effect.
                if (getActivity() == null) {
                    return;
                }
            }
        });
        authAPI.getUserInfoApi(true);
    }

    private void openSettingActivity() {
        startActivityForResult(new Intent(getActivity(), SettingActivity.class), REQ_TO_USER);
    }

    private void openStoreActivity() {
        startActivityForResult(new Intent(getActivity(), StoreActivity.class), REQ_STORE);
    }

    private void openDetailActivity() {
        Intent intent = new Intent(getActivity(), PersonalDetailActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("userInfo", info);
        intent.putExtras(b);
        startActivityForResult(intent, REQ_TO_USER);
    }

    private void openInteractionStudyListActivity() {
        Activity pActivity = getActivity();
        startActivityForResult(new Intent(pActivity, InteractionStudyListActivity.class),
                REQ_STUDY_INTERACTION);
        // This must follow startActivityForResult so the slide animation applies to that
        // transition. It needs an attached activity.
        pActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 打开我的钱包页面
     */
    private void openMyWalletActivity() {
        Intent intent = new Intent(getActivity(), AudioWalletActivity.class);
        // These flags reuse a wallet activity already in the back stack and drop any screens above
        // it instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQ_TO_MY_WALLET);
    }

    private void openFindFriendActivity() {
        Intent intent = new Intent(getActivity(), FindFriendActivity.class);
        intent.putExtra("addNum", mAddFriendCount);
        intent.putExtra("praiseNum", mPraiseMeCount);
        startActivityForResult(intent, REQ_FIND_FRIEND);
    }

    private void openAnswerEarnScoresActivity() {

        // The analytics event is logged before launching. No result is expected back.
        MobclickAgent.onEvent(getActivity(), "Pre_Enter_Mine");

        Intent intent = new Intent(getActivity(), AnswerEarnScoresActivity.class);
        startActivity(intent);
    }

    private void updateViews(UserInfo pInfo) {
        if (pInfo != null) {
            // A null login name leaves whatever text is already shown.
            if (pInfo.getLoginname() != null) {
                String name = pInfo.getLoginname();
                tvName.setText(name);
            }
            if (!TextUtils.isEmpty(pInfo.getProfile_image_url())) {
                ImageLoader.getInstance().displayImage(pInfo.getProfile_image_url(),
                        ivUserIcon, EDUApplication.options_GGHead, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        if (ivUserIcon != null) {
                            ivUserIcon.setImageBitmap(loadedImage);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            } else if (pInfo.getGender() == 1) {
                ivUserIcon.setImageResource(R.drawable.ic_boy);
            } else if (pInfo.getGender() == 2) {
                ivUserIcon.setImageResource(R.drawable.ic_girl);
            } else {
                ivUserIcon.setImageResource(R.drawable.ic_gray);
            }
        }
        // When isFromPrefCached is false, a view drawn from stored user info is also followed by a
        // server refresh. onActivityResult sets it back to true, so returning from a child screen
        // redraws from prefs only.
        if (!isFromPrefCached) {
            UpdateViewFromHttp();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This is reset before the switch so every branch below redraws from cached prefs without
        // a server refresh. REQ_TO_VISIT is the exception: it asks the server directly.
        isFromPrefCached = true;
        switch (requestCode) {
            case REQ_TO_USER:
                // Here the child's result code is compared with the request code. A settings or
                // detail screen that returns 102 clears the user, flags a refresh and closes the
                // host activity.
                if (resultCode == REQ_TO_USER) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                info = null;
                                cleanView();
                                getActivity().finish();
                            }
                        });
                    }
                } else {
                    isNeededUpdateView();
                }
                break;
            case REQ_TO_MY_ASK:
            case REQ_STUDY_INTERACTION:
                isNeededUpdateView();
                break;
            case REQ_TO_MY_ANSWER:
                isNeededUpdateView();
                break;
            case REQ_TO_MY_WALLET:
                // The wallet screen may change the balance, so it is re-read from prefs before
                // redrawing.
                totalGold = PrefAppStore.getTotalGold(getActivity());
                isNeededUpdateView();
                break;
            case REQ_STORE:
                break;
            case REQ_TO_VISIT:
                UpdateViewFromHttp();
                break;
            case REQ_FIND_FRIEND:
                Debug.e("zt", "REQ_FIND_FRIEND");
                // The counts arrive asynchronously, so the redraw is scheduled separately through
                // the handler.
                getWhoAddAmount();
                // refresh the view once the friend counts have had time to load
                handler.sendEmptyMessageDelayed(FINDFRIENDCOUNT, 500);
                break;
            default:
                // Request codes not handled above, such as LOGIN_REQ and PICK_CONTACT, go to the
                // base class.
                super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onResume() {
        // A global refresh flag, set for example by cleanView, makes the next draw go to the
        // server as well as prefs.
        if (Constants.isNeedRefresh) {
            isFromPrefCached = false;
        }

        if (PrefAppStore.getUserLogin(getActivity())) {
            // The profile is fetched only while logged in and while no user is held in memory.
            if (info == null) {
                getUserInfoUpdate();
            }
        }
        super.onResume();
        // This is paired with onPageEnd in onPause under the same page name, so the page time is
        // measured between resume and pause.
        MobclickAgent.onPageStart(TabMineFragment.class.getName());
    }

    public void UpdateViewFromHttp() {
        updateUnreadMessageCountFromHttp();
    }

    /**
     * This is the message code for the delayed redraw. It only needs to be unique within this
     * handler.
     */
    private final int FINDFRIENDCOUNT = 100;
    private String tipMsg;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // This fires 500 ms after returning from the find-friend screen.
                case FINDFRIENDCOUNT:
                    isNeededUpdateView();
                    break;
            }
        }
    };

    public void isNeededUpdateView() {
        if (PrefAppStore.getUserLogin(getActivity())) {
            info = PrefAppStore.getCurrentUserInfo(getActivity());
            if (info != null) {
                updateViews(info);
            } else {
                getUserInfoUpdate();
            }
        }
    }

    public void getUserInfoUpdate() {
        AuthAPI authAPI = new AuthAPI(getActivity());
        authAPI.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object pRes) {
                UserInfoModel userInfo = (UserInfoModel) pRes;
                // The view is redrawn only when the fetched profile differs, by equals, from the
                // one held. When nothing is held, the first result is always drawn.
                if (info != null) {
                    if (!info.equals(userInfo.result)) {
                        info = userInfo.result;
                        updateViews(info);
                    }
                } else {
                    info = userInfo.result;
                    updateViews(info);
                }

            }

            @Override
            public void onFailed(Object pError) {

            }
        });
        authAPI.getUserInfoApi(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TabMineFragment.class.getName());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    public void cleanView() {
        // This marks the next onResume to refresh from the server and zeroes the stored message
        // count.
        Constants.isNeedRefresh = true;
        PrefAppStore.setGGMsgCount(getActivity(), 0);
    }

    private void openMyDynamicActivity() {
        // A logged-out user is sent to login instead of the dynamics page.
        if (PrefAppStore.getUserLogin(getActivity())) {
            MyDynamicActivity.jumpToMyDynamicActivity(getActivity(), true, null);
        } else {
            AppUtils.startLoginActivity(getActivity());
        }
    }

    @Override
    public void onResumeView() {

    }

    public void getWhoAddAmount() {

        RankListAPI rankListAPI = new RankListAPI(getActivity(), 0);
        rankListAPI.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object pRes) {

                WhoAddAmountModel model = (WhoAddAmountModel) pRes;
                // These counts are passed to FindFriendActivity as "addNum" and "praiseNum". They
                // stay 0 until the first success, and a failed call leaves the previous values in
                // place.
                mAddFriendCount = model.result.requestCount;
                mPraiseMeCount = model.result.supportCount;
                tipMsg = model.result.message;
            }

            @Override
            public void onFailed(Object pError) {
            }
        });
        rankListAPI.getAddAndPraiseAmount();
    }
}
