/*
 * Shows recommended teachers inside an ExtendedTeacherFragment in one of two modes, taken from the
 * teacher_batch_follow extra: batch follow (type 3) with a visible batch-follow bar, or unfollowed
 * teachers (type 0). The fragment calls back through ITeacherListener. initView supplies its
 * empty-state helper, getFristPageData and getNextPageData load pages of 10 through TeacherApi,
 * and onGetListDataSuccess shows the top bar. A BatchFollowTeacherEmptyEvent received on the main
 * thread switches the batch-follow button on or off. For that reason the activity stays registered
 * on EventBus from onCreate until onDestroy.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.adapter.TeacherListAdapter;
import com.norletia.picqas.api.TeacherApi;
import com.norletia.picqas.event.BatchFollowTeacherEmptyEvent;
import com.norletia.picqas.event.TeacherFollowEvent;
import com.norletia.picqas.fragment.ExtendedTeacherFragment;
import com.norletia.picqas.fragment.TeacherFragment;
import com.norletia.picqas.model.TeacherListModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.util.Utils;
import com.norletia.util.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 推荐名师
 */

public class RecommendTeacherActivity extends BaseFragmentActivity implements View.OnClickListener, TeacherFragment.ITeacherListener {

    private Button batchFollowBtn;
    /**
     * Points at this same activity once onCreate runs; the event handler reads resources through
     * it.
     */
    private Context mContext;
    // 0: unfollowed teachers, 3: batch follow
    private int type = 3;
    private LinearLayout mBatchFollowLayout;
    private ExtendedTeacherFragment mExtendedFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Registration here is paired with EventBus.getDefault().unregister(this) in onDestroy; keep both calls together.
        EventBus.getDefault().register(this);
        initView();
        // Grade and subject lists are fetched only when the stored counts are zero or less, so
        // screens opened later do not reload data already held.
        if (Utils.getTeacherGradeCount(this) <= 0) {
            TeacherApi api = new TeacherApi(this);
            api.getTeacherGradeList();
        }
        if (Utils.getSubjectCount(this) <= 0) {
            EDUApplication.getInstance().getSubjectList();
        }

    }

    private void initView() {
        setContentView(R.layout.activity_recommend);
        batchFollowBtn = (Button) findViewById(R.id.btn_batch_follow);
        mBatchFollowLayout = (LinearLayout) findViewById(R.id.layout_batch_follow);
        rightTv.setVisibility(View.GONE);
        // A missing extra reads as false and gives type 0. jumpToRecommendTeacherActivity always
        // passes false, so only callers that set the extra themselves get batch mode.
        boolean isFromBatch = getIntent().getBooleanExtra("teacher_batch_follow", false);
        if (isFromBatch) {
            type = 3;
            mBatchFollowLayout.setVisibility(View.VISIBLE);
        } else {
            type = 0;
            mBatchFollowLayout.setVisibility(View.GONE);
        }
        // A recreated activity keeps the fragment that its manager restored, so that one gets the
        // listener below and no second list is added.
        Object restored = getSupportFragmentManager().findFragmentById(R.id.fragment_extended_teacher);
        if (restored instanceof ExtendedTeacherFragment) {
            mExtendedFragment = (ExtendedTeacherFragment) restored;
        } else {
            mExtendedFragment = ExtendedTeacherFragment.newInstance(type);
            // commitAllowingStateLoss adds the fragment without throwing when the activity's state
            // has already been saved.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_extended_teacher, mExtendedFragment).commitAllowingStateLoss();
        }
        // This is set after both branches, so a restored fragment and a new one both call back
        // into this activity.
        mExtendedFragment.setITeacherListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

    }


    public void onEventMainThread(BatchFollowTeacherEmptyEvent event) {
        // When the event reports an empty list, the button is greyed and made unclickable. Any
        // listener attached earlier stays on it but cannot fire.
        if (event.isEmpty) {
            batchFollowBtn.setClickable(false);
            batchFollowBtn.setTextColor(mContext.getResources().getColor(R.color.grade_subject_text_color));
            batchFollowBtn.setBackgroundResource(R.drawable.radius_grays_border);
        } else {
            batchFollowBtn.setClickable(true);
            batchFollowBtn.setBackgroundResource(R.drawable.selector_w1_default_yellow_pressed);
            ColorStateList colorStateList = mContext.getResources().getColorStateList(R.color.selector_yellow_default_white_pressed);
            batchFollowBtn.setTextColor(colorStateList);
            // A new listener replaces the previous one on each non-empty event. Before the first
            // such event the button has no click action at all.
            batchFollowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExtendedFragment.batchFollowTeachers();
                }
            });
        }
    }

    public static void jumpToRecommendTeacherActivity(Context context) {
        // Only a logged-in user reaches the teacher list; anyone else is sent to log in, or shown
        // a toast when there is no network.
        if (PrefAppStore.getUserLogin(context)) {
            Intent intent = new Intent(context, RecommendTeacherActivity.class);
            // startActivityForResult and the fade transition need an Activity. With any other
            // context nothing opens, and the failure is only logged.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                intent.putExtra("teacher_batch_follow", false);
                // Request code 102 lets the calling activity recognize the result coming back from
                // this screen.
                activity.startActivityForResult(intent, 102);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                Debug.e("recommendTeacherAc", "can not use not activity context to startActivityForResult");
            }

        } else {
            if (CheckHttpUtil.checkHttpState(context)) {
                AppUtils.startLoginActivity(context);
            } else {
                AppUtils.showTextToast(context, "没有网络了，检查一下吧！");
            }
        }
    }

    @Override
    public String title() {
        return "找名师";
    }

    @Override
    public int rightBtnRes() {
        return R.drawable.search_click;
    }
    @Override
    public int rightInnerBtnRes() {
        return R.drawable.selector_qr_btn;
    }
    @Override
    public void onRightClicked() {
        // The fast double-click guard stops two rapid taps from opening two search screens.
        if (Utils.isFastDoubleClick())
            return;
        Intent intent = new Intent(this, SearchTeacherActivity.class);
        startActivity(intent);
    }
    @Override
    public void onRightInnerClicked() {
        if (Utils.isFastDoubleClick())
            return;
        Intent intent = new Intent(this, QRCodeActivity.class);
        startActivity(intent);
    }
    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy ends event delivery before the views that the
        // handler touches are torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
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
    public EmptyUtil<PullToRefreshListView> initView(PullToRefreshListView view) {
        view.setMode(PullToRefreshBase.Mode.BOTH);
        EmptyUtil<PullToRefreshListView> mgr = null;
        // type is only ever 0 or 3 here, and both use the unfollowed-teacher empty section, so mgr
        // is never returned as null.
        if (3 == type) {
            mgr = new EmptyUtil<PullToRefreshListView>(view, this,
                    EmptyUtil.SECTION_TEACHER_UNFOLLOWED);
        } else if (type == 0) {
            mgr = new EmptyUtil<PullToRefreshListView>(view, this,
                    EmptyUtil.SECTION_TEACHER_UNFOLLOWED);
        }
        return mgr;
    }

    @Override
    public void onGetListDataSuccess(PullToRefreshListView mTeacherList, TeacherListModel model) {
        mExtendedFragment.showTopBar(true);
    }

    @Override
    public void onTeacherFollow(TeacherListAdapter mAdapter, TeacherFollowEvent event) {

    }

    @Override
    public void getFristPageData(boolean isResume) {
        TeacherApi mTeacherApi = new TeacherApi(this);
        // Responses go straight to the object returned by getTFragment, not to this activity, so
        // that object fills the list.
        mTeacherApi.setAPIListener(mExtendedFragment.getTFragment());
        if (0 == type) {
            // The first page is always page 1 with size 10, filtered by the fragment's current
            // subject, grade and sort. Compared with the next-page call, only the second flag and
            // the page number differ.
            mTeacherApi.getUnFollowedTeacherList(false, true, mExtendedFragment.getSubjectId(), mExtendedFragment.getGradeId(), mExtendedFragment.getSortId(), 1, 10);
        } else if (3 == type) {
            mTeacherApi.getBatchFollowTeacherList(false, true, mExtendedFragment.getSubjectId(), mExtendedFragment.getGradeId(), mExtendedFragment.getSortId(), 1, 10);
        }
    }

    @Override
    public void getNextPageData(int currentPage) {
        TeacherApi mTeacherApi = new TeacherApi(this);
        mTeacherApi.setAPIListener(mExtendedFragment.getTFragment());
        if (0 == type) {
            mTeacherApi.getUnFollowedTeacherList(false, false, mExtendedFragment.getSubjectId(), mExtendedFragment.getGradeId(), mExtendedFragment.getSortId(), currentPage, 10);
        } else {
            mTeacherApi.getBatchFollowTeacherList(false, false, mExtendedFragment.getSubjectId(), mExtendedFragment.getGradeId(), mExtendedFragment.getSortId(), currentPage, 10);
        }
    }
}
