/*
 * Hosts the answer detail page for an interactive study item as one fragment, and feeds cropped
 * images and activity results to that fragment's input bar. onCreate reads ids and offer details
 * from the intent into public fields and builds a folder on external storage for each student and
 * offer. It then adds the fragment and registers for bus events. The static _instance points at
 * the live screen from onCreate to onDestroy. Leaving through back or the left button calls
 * setCacheInput on the input bar before finishing.
 */
package com.norletia.picqas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.event.CropEvent;
import com.norletia.picqas.fragment.InteractionStudyDetailFragment;
import com.norletia.picqas.model.ReplyItemNew;
import com.norletia.picqas.util.ReportUtils;
import com.norletia.picqas.util.Utils;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;

// 互动学习解答面板（解答详情）
public class InteractionStudyDetailActivity extends BaseFragmentActivity implements BaseApi.APIListener {


    public String studentId;
    public String teacherId;
    public String teacherOfferId;
    public String teacherOfferType;
    public String teacherOfferDesc;
    public int teacherIdentity;
    public int star;
    public ReplyItemNew replyItemNew;
    public String tag = "0";
    public String folder;
    public String fileName;
    public String type = "2";
    public String dialogType;
    public InteractionStudyDetailFragment interactionStudyDetailFragment;
    public String imageId;
    public String reportTopicId;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no detail screen is alive.
     */
    public static InteractionStudyDetailActivity _instance = null;

    public static InteractionStudyDetailActivity getInstance() {
        return _instance;
    }

    public void setCurrentFragment(InteractionStudyDetailFragment interactionStudyDetailFragment) {
        this.interactionStudyDetailFragment = interactionStudyDetailFragment;
    }

    public InteractionStudyDetailFragment getInteractionStudyDetailFragment() {
        return interactionStudyDetailFragment;
    }

    /**
     * Runs on the main thread for each posted CropEvent and needs the fragment's inputViewBar to
     * exist. The file is named with the current time in milliseconds, and folder already ends in a
     * separator, so folder + fileName is the full path.
     */
    public void onEventMainThread(CropEvent event) {
        fileName = "" + System.currentTimeMillis();

        Utils.saveBitmapToFilePath(event.bitmap, folder,
                fileName);
        interactionStudyDetailFragment.inputViewBar.setFilePath(folder + fileName);
        interactionStudyDetailFragment.inputViewBar.setInputBar(event.bitmap);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        Intent intent = getIntent();
        // Extras are read before super.onCreate. teacherIdentify and teacherStar fall back to -1,
        // and the int type extra becomes the string "0" when it is absent.
        _instance = this;
        studentId = intent.getStringExtra("studentId");
        teacherId = intent.getStringExtra("teacherId");
        teacherOfferType = intent.getStringExtra("teacherOfferType");
        teacherOfferId = intent.getStringExtra("teacherOfferId");
        teacherOfferDesc = intent.getStringExtra("teacherOfferDesc");
        teacherIdentity = intent.getIntExtra("teacherIdentify", -1);
        star = intent.getIntExtra("teacherStar", -1);
        dialogType = intent.getIntExtra("type", 0) + "";
        imageId = intent.getStringExtra("image_id");

        super.onCreate(savedInstanceState);
        // The path is external storage root, a fixed directory, studentId and teacherOfferId,
        // ending in a separator.
        folder = Environment.getExternalStorageDirectory() + File.separator
                + "xuexibaointeraction" + File.separator + studentId
                + File.separator + teacherOfferId + File.separator;

        initFragments();

        replyItemNew = new ReplyItemNew();
        // Stays registered until onDestroy; events then arrive in onEventMainThread.
        EventBus.getDefault().register(this);


    }

    public void getSubjectList() {
    }

    @Override
    public void onSuccess(Object obj) {
    }

    @Override
    public void onFailed(Object obj) {

    }

    private void initFragments() {
        setContentView(R.layout.interaction_study_detail);
        interactionStudyDetailFragment = new InteractionStudyDetailFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.interaction_study_detail,
                        interactionStudyDetailFragment).commitAllowingStateLoss();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the input bar, whatever the requestCode.
        interactionStudyDetailFragment.inputViewBar.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        _instance = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int rightBtnRes() {
        return 0;
    }

    @Override
    public void onRightClicked() {
        // Double taps are ignored; the report is sent with "1" and reportTopicId.
        if (!Utils.isFastDoubleClick()) {
            new ReportUtils(this, "1", reportTopicId).report();
        }
    }


    @Override
    public void onResume() {

        MobclickAgent.onResume(this);
        super.onResume();
        //友盟日志
        Intent intent = getIntent();
        // A type extra marks entry from a push. It is logged to both analytics agents and then
        // removed from the intent, so later resumes do not log it again.
        if (intent != null && intent.hasExtra("type")) {
            MobclickAgent.onEvent(this, "PushEnter_PreAnswer");
            TCAgent.onEvent(this, "PushEnter_PreAnswer");

            intent.removeExtra("type");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    public void onLeftClicked() {

        onReturnBack();

    }

    @Override
    public void onBackPressed() {
        onReturnBack();
    }

    /**
     * Both back paths end here, so the input bar's setCacheInput always runs before finish.
     */
    private void onReturnBack() {
        interactionStudyDetailFragment.inputViewBar.setCacheInput();
        finish();
    }


}
