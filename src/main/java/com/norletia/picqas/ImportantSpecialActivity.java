/*
 * Hosts a LearnCircleRecommemndFragment feed behind a loading text and shares items from it.
 * doShare opens a SocialShareDialog and keeps the title and link in shareMessage and shareUrl.
 * onActivityResult later builds its text from these two and sends it through the Weibo callback or
 * the SMS contact result.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.adapter.IShareListener;
import com.norletia.picqas.fragment.LearnCircleRecommemndFragment;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.ShareCenter;
import com.norletia.picqas.widget.SocialShareDialog;
import com.norletia.picqas.wxapi.WXEntryActivity;
import com.norletia.util.AppUtils;

public class ImportantSpecialActivity extends BaseFragmentActivity implements IShareListener {
    LearnCircleRecommemndFragment mLearnCircleRecommendFragment;
    public String shareUrl;
    public String shareMessage;

    public static void openImportantSpecialActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ImportantSpecialActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame_loading);

        // Posting to the decor view runs setup only after onCreate returns, and the zero-delay
        // post through mHandler defers it once more.
        Runnable showLoading = new Runnable() {
            @Override
            public void run() {
                if (mLearnCircleRecommendFragment == null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.tv_content_loading).setVisibility(View.GONE);
                            // A feed restored with the activity's state is kept, not added twice.
                            mLearnCircleRecommendFragment = (LearnCircleRecommemndFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
                            if (mLearnCircleRecommendFragment == null) {
                                mLearnCircleRecommendFragment = new LearnCircleRecommemndFragment();
                                // commitAllowingStateLoss lets the add go ahead even after state
                                // was saved, though such an add is not kept on a later restore.
                                getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mLearnCircleRecommendFragment).commitAllowingStateLoss();
                            }
                        }
                    }, 0);
                }
            }
        };
        getWindow().getDecorView().post(showLoading);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Constants.isWeibo is global and is cleared after one result, so only the first result
        // after it is set goes to the Weibo callback.
        if (Constants.isWeibo) {
            String result = shareMessage + shareUrl;
            new ShareCenter(this).authorizeCallBack(ShareCenter.INVITE_SINA_WEIBO, requestCode, resultCode, data, result);
            Constants.isWeibo = false;
        }
        // This request code is handled as an SMS contact pick and is sent the title followed by
        // the link.
        if (requestCode == 0x5a) {
            AppUtils.shareToContactSms(resultCode, data, this, shareMessage + shareUrl);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int titleRes() {
        return R.string.important_special;
    }

    @Override
    public void doShare(String image, String title, String id, String abstractTitle) {
        String shareLink = "http://webapi.app.example/api/special/getSpecialContent?specialId=" + id;
        // An empty image falls back to the default logo and a null or empty title becomes an empty
        // string; the id is appended to the link as given.
        String logo = !TextUtils.isEmpty(image) ? image : "http://www.app.example/images/logo.3.0.png";
        String shareTitle = !TextUtils.isEmpty(title) ? title : "";

        UserInfo ui = PrefAppStore.getCurrentUserInfo(getApplication());
        // Stays null when no user is stored.
        String inviteCode = null;
        if(ui != null){
            inviteCode = ui.getInvite_code();
        }

        SocialShareDialog shareDlg = new SocialShareDialog(this, R.style.class_dialog, inviteCode, 4, shareTitle, logo, shareLink);
        shareDlg.setTitle(abstractTitle);

        this.shareMessage = shareTitle;
        this.shareUrl = shareLink;

        shareDlg.setShareType(1);
        // This field is static, so the value stays set for WXEntryActivity after this dialog
        // closes.
        WXEntryActivity.shareType = 1;
        shareDlg.show();
        shareDlg.setShareTitle("好东西要分享，好朋友更亲近");

    }

    @Override
    public void onBackPressed() {
        // The fragment is null until the deferred add runs, so an early Back press goes straight
        // to the activity; once the fragment exists, it can consume Back itself.
        if (mLearnCircleRecommendFragment == null || !mLearnCircleRecommendFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
