/*
 * Shows a teacher's detail page in TeacherDetailNewFragment and shares that teacher through a
 * SocialShareDialog. The teacher id arrives as the "teacher_id" extra set by
 * jumpToTeacherDetailNewActivity. doShare keeps the share text and link in shareMessage and
 * shareUrl, which onActivityResult later joins into the content for the Weibo authorization
 * callback and for the SMS share on request code 90.
 */
package com.norletia.picqas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.adapter.IShareListener;
import com.norletia.picqas.fragment.TeacherDetailNewFragment;
import com.norletia.picqas.model.TeacherDetailWhole;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.ShareCenter;
import com.norletia.picqas.widget.SocialShareDialog;
import com.norletia.picqas.wxapi.WXEntryActivity;
import com.norletia.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class TeacherDetailNewActivity extends BaseFragmentActivity implements IShareListener {

    private static String TAG = TeacherDetailNewActivity.class.getName();
    public static void jumpToTeacherDetailNewActivity(Activity activity, String teacherId) {
        Intent intent = new Intent(activity, TeacherDetailNewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("teacher_id", teacherId);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
    private TeacherDetailNewFragment teacherDetailNewFragment;
    public String shareMessage, shareUrl;
    public TeacherDetailWhole teacherDetailWhole;
    public String teacherId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // remove default acitonBar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        teacherId = getIntent().getStringExtra("teacher_id");
        initFragments();
    }

    @Override
    public boolean showActionBarLayout() {
        return false;
    }

    private void initFragments() {
        setContentView(R.layout.teacher_detail_activity);
        // The fragment is created only after a post to the decor view and a second post through
        // mHandler; the inner null check keeps a repeated run from committing a second fragment.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (teacherDetailNewFragment == null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (teacherDetailNewFragment == null) {
                                teacherDetailNewFragment = new TeacherDetailNewFragment();
                                getSupportFragmentManager().beginTransaction().replace(R.id.teacher_detail_activity, teacherDetailNewFragment).commitAllowingStateLoss();
                            }
                        }
                    }, 0);
                }
            }
        });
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
    public void doShare(String picUrl, String desc, String teacherId, String shareTitle) {
        // The link is built from the teacherId parameter, not the field of the same name.
        String url = "http://webapi.sample.example/api/special/getSpecialContent?teacherId=" + teacherId;
        // An empty or null picture URL or description is replaced with a fixed default.
        if (TextUtils.isEmpty(picUrl)) {
            picUrl = "http://www.sample.example/images/logo.3.0.png";
        }
        if (TextUtils.isEmpty(desc)) {
            desc = "神贴！强势围观。";
        }
        // With no current user stored, the invite code stays null.
        String invite = null;
        UserInfo local = PrefAppStore.getCurrentUserInfo(this.getApplication());
        if (local != null) {
            invite = local.getInvite_code();
        }
        SocialShareDialog dialog = new SocialShareDialog(this, R.style.class_dialog, invite, 4, desc, picUrl, url);
        dialog.setTitle(shareTitle);
        // Kept for onActivityResult, which appends shareUrl to shareMessage.
        shareMessage = desc;
        shareUrl = url;
        dialog.setShareType(1);
        // The static WXEntryActivity.shareType is set to match the dialog's share type.
        WXEntryActivity.shareType = 1;
        dialog.show();
        dialog.setShareTitle("好东西要分享，好朋友更亲近");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Constants.isWeibo is a global flag that is reset after one callback, so later results
        // skip Weibo handling.
        if (Constants.isWeibo) {
            String content = shareMessage + shareUrl;
            new ShareCenter(this).authorizeCallBack(ShareCenter.INVITE_SINA_WEIBO, requestCode, resultCode, data, content);
            Constants.isWeibo = false;
        }
        // Request 90 passes the result to the SMS share with the same joined text.
        if (requestCode == 90)
            AppUtils.shareToContactSms(resultCode, data, this, shareMessage + shareUrl);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
