/*
 * Builds a three-tab learning-circle screen (a tab strip over a fragment pager) and creates the
 * tab fragments only after the window is set up, so a loading text can show first. The top-right
 * button opens a popup menu, and its item clicks start other activities through onItemClick.
 * doShare opens a share dialog and stores the message and URL in fields. onActivityResult later
 * reuses those fields for the Weibo authorization callback and for SMS sharing to a picked
 * contact, and onResponse turns Weibo share results into toasts.
 */
package com.norletia.picqas.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.FindFriendActivity;
import com.norletia.picqas.NearbyPeopleActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.RecommendTeacherActivity;
import com.norletia.picqas.adapter.IShareListener;
import com.norletia.picqas.adapter.LearnCirclePageViewAdapter;
import com.norletia.picqas.fragment.LearnCircleDynamicFragment;
import com.norletia.picqas.fragment.LearnCircleRecommemndFragment;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.ShareCenter;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.picqas.widget.PopupView;
import com.norletia.picqas.widget.SocialShareDialog;
import com.norletia.picqas.widget.TabPageViewLearnCircle;
import com.norletia.picqas.wxapi.WXEntryActivity;
import com.norletia.util.AppUtils;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 学习圈
 */
public class LearnCircleActivity extends BaseFragmentActivity implements
        AdapterView.OnItemClickListener, IShareListener, IWeiboHandler.Response {
    public static final String TAG = LearnCircleActivity.class.getName();
    public ViewGroup layoutView;
    public LinearLayout tabLayout;
    private TabPageViewLearnCircle tab;
    private LearnCirclePageViewAdapter viewPagerAdapter;
    /**
     * The order matches the order in which onCreate adds the fragments: the recommend fragment,
     * then the dynamic fragment of type 1, then the one of type 2.
     */
    private String[] tabTitle = { "推荐", "我的老师","好友" };
    /**
     * Starts empty and is filled by the delayed runnables in onCreate; each add is followed by
     * notifyDataSetChanged so the pager sees the new page.
     */
    private ArrayList<FrameFragment> mFragmentList;
    LearnCircleRecommemndFragment mLearnCircleRecommendFragment;
    LearnCircleDynamicFragment mTeacherDynamicFragment;
    LearnCircleDynamicFragment mStudentDynamicFragment;
    public static int REQ_CODE_SELECT_KNOWLEDGE = 0x02;
    private ShareCenter shareInstance;
    /**
     * shareMessage and shareUrl are written by doShare and read in onActivityResult, where they
     * are joined into the Weibo or SMS text.
     */
    public String shareMessage;
    public String shareUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated frame holds the view with id tv_content_loading, which is hidden once the
        // first fragment is scheduled.
        layoutView = (ViewGroup) View.inflate(this, R.layout.content_frame_loading, null);
        mFragmentList = new ArrayList<FrameFragment>();

        viewPagerAdapter = new LearnCirclePageViewAdapter(
                getSupportFragmentManager(), this, mFragmentList);
        tab = new TabPageViewLearnCircle(this, tabTitle, viewPagerAdapter);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 puts the tab layout first in the child order, so the frame's existing children
        // draw above it.
        layoutView.addView(tab.getLayout(), 0, rp);

        setContentView(layoutView);
        tabLayout = (LinearLayout) layoutView.findViewById(R.id.tab_layout);

        mTitleTv.setText("学习圈");
        // Selects the first tab while the fragment list is still empty; pages appear as the
        // runnables below fill it.
        tab.changeTab(0);
        
        // Posting to the decor view queues this work on the UI thread after the current setup, so
        // the content view is in place before any fragment is built.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // The outer null checks skip scheduling work that is already done, and the inner
                // checks stop a second add if a fragment was created in the meantime.
                if (mLearnCircleRecommendFragment == null) {
                    // Delays of 0, 100 and 200 ms spread fragment creation over separate messages
                    // and keep the add order equal to the tab title order.
                    LearnCircleActivity.this.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.tv_content_loading).setVisibility(View.GONE);
                            if (mLearnCircleRecommendFragment == null) {
                                mLearnCircleRecommendFragment = new LearnCircleRecommemndFragment();
                                mFragmentList.add(mLearnCircleRecommendFragment);
                                viewPagerAdapter.notifyDataSetChanged();
                            }
                        }
                    }, 0);
                }

                if (mTeacherDynamicFragment == null) {
                    LearnCircleActivity.this.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mTeacherDynamicFragment == null) {
                                mTeacherDynamicFragment = new LearnCircleDynamicFragment();
                                mTeacherDynamicFragment
                                        .setFragmentType(1);
                                mFragmentList.add(mTeacherDynamicFragment);
                                viewPagerAdapter.notifyDataSetChanged();
                            }
                        }
                    }, 100);
                }

                if (mStudentDynamicFragment == null) {
                    LearnCircleActivity.this.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mStudentDynamicFragment == null) {
                                mStudentDynamicFragment = new LearnCircleDynamicFragment();
                                mStudentDynamicFragment
                                        .setFragmentType(2);
                                mFragmentList.add(mStudentDynamicFragment);
                                viewPagerAdapter.notifyDataSetChanged();
                            }
                        }
                    }, 200);
                }
            }
        });

    }

    /**
     * The context must be an Activity, because the cast throws ClassCastException for any other
     * Context.
     */
    public static void jumpToLearnCircleActivity(Context context) {
        Activity a = (Activity) context;
        Intent intent = new Intent(a, LearnCircleActivity.class);
        a.startActivity(intent);
    }

    @Override
    public int rightBtnRes() {
        return R.drawable.friend_add;
    }

    @Override
    public void onRightClicked() {
        openPopList();
    }

    /**
     * Kept so onItemClick can dismiss the menu before it starts the chosen screen.
     */
    private PopupView popup = null;

    private void openPopList() {
        ArrayList<String> titles = new ArrayList<String>();
        titles.add("找名师");
        titles.add("找好友");
        titles.add("附近的人");
        // Passing this as the click listener routes menu picks to onItemClick, where positions 0,
        // 1 and 2 follow the order of the titles added above.
        popup = PopupView.getPopupViewAndShow(this, this, titles, new ArrayList<>(),
                0, mRightBtn, R.drawable.bg_pull, true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // While the flag is set, any activity result, whatever its request code, is handed to the
        // Weibo authorize callback with the current share text. Clearing the flag stops later
        // results from being forwarded.
        if (Constants.isWeibo) {
            String shareText = shareMessage + shareUrl;
            shareInstance = ShareCenter.getInstance(this);
            shareInstance.authorizeCallBack(ShareCenter.INVITE_SINA_WEIBO, requestCode, resultCode, data, shareText);
            Constants.isWeibo = false;
        }

        String phone = null;
        // contact picked for sharing by SMS
        if (requestCode == 90) {
            String shareText = shareMessage + shareUrl;

            if (resultCode == RESULT_OK) {
                Uri resultUri = data.getData();
                // Only the first row of the picked contact is read.
                Cursor cursor = managedQuery(resultUri, null, null, null, null);
                boolean hasPhone = false;
                if (cursor.moveToFirst()) {
                    String hasPhoneRaw = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    // HAS_PHONE_NUMBER comes back as the string "1" or "0", so "1" maps to true
                    // and anything else to false.
                    hasPhone = Boolean.parseBoolean(hasPhoneRaw
                            .equalsIgnoreCase("1") ? "true" : "false");

                    if (hasPhone) {
                        String id = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.Contacts._ID));
                        // Looks up the phone rows whose CONTACT_ID equals the picked contact's
                        // _ID.
                        Cursor phones = this.getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[] { id }, null);

                        // Each pass overwrites phone, so a contact with several numbers ends up
                        // with the last row returned.
                        while (phones.moveToNext()) {
                            phone = phones
                                    .getString(phones
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }

                        phones.close();
                    }
                }
            }

            // phone stays null when the pick was cancelled, the contact has no number, or no phone
            // row matched, and then no SMS screen opens.
            if (phone != null) {
                try {
                    Intent i = new Intent();
                    Uri u = Uri.parse("smsto:" + phone);
                    i.setData(u);
                    i.putExtra("sms_body", shareText);
                    startActivity(i);
                } catch (Exception e) {
                    AppUtils.showTextToast((Context) this, "分享失败，请检查权限设置");
                }
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the views and drops the references to the layout, adapter and tab helper once
        // the activity is destroyed.
        layoutView.removeAllViewsInLayout();
        layoutView = null;
        viewPagerAdapter = null;
        tab = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
        // The positions follow the popup title order: find a teacher, find friends, people nearby.
        switch (position) {
            case 0:
                RecommendTeacherActivity.jumpToRecommendTeacherActivity(this);
                break;
            case 1:
                FindFriendActivity.jumpToFindFriendActivity(this);
                break;
            case 2:
                NearbyPeopleActivity.jumpToNearbyPeopleActivity(this);
                break;
        }
    }

    @Override
    public void onResponse(BaseResponse response) {
        Debug.e(TAG, "onResponse  baseResp is null");

        if (response != null) {
            Debug.e(TAG, "onResponse " + response.errCode);
            // Codes 0, 1 and 2 produce success, cancel and failure toasts; any other code shows
            // nothing.
            switch (response.errCode) {
                case 0: {
                    AppUtils.showTextToast((Context) this, "分享成功");
                }
                    break;
                case 1: {

                    AppUtils.showTextToast((Context) this, "取消分享");
                }
                    break;
                case 2: {

                    AppUtils.showTextToast((Context) this, "分享失败");
                }

                    break;
            }
        }

    }

    @Override
    public void doShare(String picUrl, String desc, String sid, String title) {
        String shareUrl = "https://webapi.example/api/special/getSpecialContent?specialId=" + sid;
        String thumb = "http://static.example/images/logo.3.0.png";
        String shareMessage = "神贴！强势围观。";

        if (!TextUtils.isEmpty(picUrl)) {
            thumb = picUrl;
        }
        if (!TextUtils.isEmpty(desc)) {
            shareMessage = desc;
        }

        String inviteCode = null;
        // inviteCode stays null when no current user is stored.
        UserInfo userInfo = PrefAppStore.getCurrentUserInfo(getApplication());
        if (userInfo != null) {
            inviteCode = userInfo.getInvite_code();
        }

        SocialShareDialog chatDialog = new SocialShareDialog(
                this,
                R.style.class_dialog,
                inviteCode,
                4,
                shareMessage,
                thumb,
                shareUrl);

        chatDialog.setTitle(title);

        // Copying into the fields lets a later onActivityResult build the same text for the Weibo
        // or SMS share.
        this.shareMessage = shareMessage;
        this.shareUrl = shareUrl;

        chatDialog.setShareType(1);
        // The static share type is set before show, so anything that reads
        // WXEntryActivity.shareType during this share sees 1.
        WXEntryActivity.shareType = 1;
        chatDialog.show();
        chatDialog.setShareTitle("好东西要分享，好朋友更亲近");
    }

}
