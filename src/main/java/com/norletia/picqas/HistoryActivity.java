/*
 * Shows the question history in a fragment and runs a batch-delete mode around it. The right title
 * button has three states: with records it opens a popup whose only item enters delete mode, in
 * delete mode it cancels that mode, and with no records it is hidden. A listener handed to the
 * fragment reports the record count through onSuccess and selection changes through onFailed; the
 * delete button sends the marked ids to the server and, on success, clears them locally and
 * refetches. A static instance, set in onCreate and cleared in onDestroy, is the context for
 * ProblemData calls, and each resume clears answer notifications.
 */
package com.norletia.picqas;

import android.app.NotificationManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.api.ApiCaller;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.PAApi;
import com.norletia.picqas.data.ProblemData;
import com.norletia.picqas.widget.PopupView;
import com.norletia.picqas.xmpp.PushService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class HistoryActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final int STATUS_HAS_ANSWER_MORE = 0;
    private static final int STATUS_HAS_ANSWER_CANCEL = 1;
    private static final int STATUS_NO_ANSWER = -1;
    /**
     * onRightClicked and onBackPressed branch on this; in STATUS_NO_ANSWER a right click does
     * nothing.
     */
    private int mRightBtnStatus = STATUS_HAS_ANSWER_MORE;
    private PopupView popup;
    private LinearLayout mLayoutDelete;
    private Button mDeleteBt;
    private AllHistoryFragment fragment;
    /**
     * Null before onCreate and after onDestroy; ProblemData calls in this class pass it as their
     * context.
     */
    private static HistoryActivity _instance = null;

    public static HistoryActivity getInstance() {
        return _instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = this;

        setContentView(R.layout.education2);

        setTitleStr("拍题记录");

        fragment = new AllHistoryFragment();
        fragment.setFragmentType(0);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_education_2, fragment)
                .commitAllowingStateLoss();


        BaseApi.APIListener mListner = new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object result) {
                // The result is cast to Integer, so the fragment must pass the count as an int;
                // zero or less hides the right button.
                int count = (Integer) result;
                if (count <= 0) {
                    mRightBtn.setVisibility(View.GONE);
                    mRightBtnStatus = STATUS_NO_ANSWER;
                    mRightBtn.setBackgroundResource(R.drawable.selector_msg);
                } else {
                    mRightBtn.setVisibility(View.VISIBLE);
                    mRightBtnStatus = STATUS_HAS_ANSWER_MORE;
                    mRightBtn.setBackgroundResource(R.drawable.selector_msg);
                }
            }

            @Override
            public void onFailed(Object result) {
                mRightBtnStatus = STATUS_HAS_ANSWER_CANCEL;
                if (ProblemData.getDeleteCounts(HistoryActivity.getInstance()) == 0) {
                    mDeleteBt.setTextColor(getResources().getColor(R.color.grade_subject_text_color));
                    mDeleteBt.setBackgroundResource(R.drawable.radius_grays_border);
                } else {
                    ColorStateList csl = HistoryActivity.this.getResources().getColorStateList(R.color.selector_yellow_default_white_pressed);
                    mDeleteBt.setTextColor(csl);
                    mDeleteBt.setBackgroundResource(R.drawable.selector_w1_default_yellow_pressed);
                }
            }
        };
        // The fragment transaction above runs later, so the listener is in place before the
        // fragment's lifecycle starts.
        fragment.setmListner(mListner);
        mLayoutDelete = (LinearLayout) findViewById(R.id.layout_batch_delete);
        mDeleteBt = (Button) findViewById(R.id.delete_bt);
        mDeleteBt.setOnClickListener(this);
        // The delete button starts in the grey look because nothing is marked yet.
        mDeleteBt.setTextColor(getResources().getColor(R.color.grade_subject_text_color));
        mDeleteBt.setBackgroundResource(R.drawable.radius_grays_border);
        // Uses the locally stored count to hide the right button before the fragment reports its
        // own count.
        if (ProblemData.getCount(this) <= 0) {
            mRightBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every resume, so answer counters and notifications are cleared each time the
        // screen comes to the front.
        delNotification();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        if (mDeleteBt == v) {
            // A null list skips the request; an empty list is still sent, as an empty string.
            ArrayList<String> ids = ProblemData.getDeleteIds(HistoryActivity.getInstance());
            if (ids != null) {
                doBulkDelete(ids);
            }
        }
    }

    @Override
    public void onRightClicked() {
        if (mRightBtnStatus == STATUS_HAS_ANSWER_MORE) {
            showPop();
        } else if (mRightBtnStatus == STATUS_HAS_ANSWER_CANCEL) {
            cancelSelect();
        }
    }

    /**
     * Leaves delete mode: hides the delete bar, restores the camera and both title buttons, resets
     * the marks through ProblemData.updateSelected and returns the delete button to its grey look.
     */
    private void cancelSelect() {
        mLayoutDelete.setVisibility(View.GONE);
        fragment.showCamera(true);
        mLeftBtn.setVisibility(View.VISIBLE);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setBackgroundResource(R.drawable.selector_msg);
        mRightBtnStatus = STATUS_HAS_ANSWER_MORE;
        ProblemData.updateSelected(HistoryActivity.getInstance());
        mDeleteBt.setTextColor(getResources().getColor(R.color.grade_subject_text_color));
        mDeleteBt.setBackgroundResource(R.drawable.radius_grays_border);
        if (fragment != null) {
            fragment.manageSubject(false);
        }
    }

    @Override
    public void onBackPressed() {
        // In delete mode, back leaves the mode instead of closing the screen.
        if (mRightBtnStatus == STATUS_HAS_ANSWER_CANCEL) {
            cancelSelect();
        } else {
            super.onBackPressed();
        }
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The popup is dismissed and cleared before acting, so the next showPop builds a new
            // one.
            if (popup != null) {
                popup.dismiss();
                popup = null;
            }
            switch (position) {
                // Position 0 is the only item showPop offers; it enters delete mode with the
                // camera and left button hidden, the delete bar shown and the right button turned
                // into cancel.
                case 0:
                    fragment.showCamera(false);
                    mLayoutDelete.setVisibility(View.VISIBLE);
                    mLeftBtn.setVisibility(View.GONE);
                    mRightBtn.setBackgroundResource(R.drawable.selector_cancel);
                    mRightBtnStatus = STATUS_HAS_ANSWER_CANCEL;
                    if (fragment != null) {
                        fragment.manageSubject(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void showPop() {
        // A single menu item with no icons, anchored to the right button.
        ArrayList<String> items = new ArrayList<>();
        items.add("管理题目");
        ArrayList<Integer> iconRes = new ArrayList<>();
        popup = PopupView.getPopupViewAndShow(this, itemListener, items, iconRes, 2, mRightBtn, R.drawable.bg_pull, true);
    }

    @Override
    public int rightBtnRes() {
        return R.drawable.ic_msg_unpressed;
    }

    @Override
    public int rightBtnClickRes() {
        return R.drawable.ic_msg_pressed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs before _instance is cleared and passes HomeActivity's instance as the context.
        ProblemData.updateSelected(HomeActivity.getInstance());
        _instance = null;
    }

    private void doBulkDelete(ArrayList<String> ids) {
        PAApi api = new PAApi(this);
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object result) {
                // On success the marked ids are dropped locally, questions are refetched, delete
                // mode is left and the right button state is recomputed from the new local count.
                ProblemData.deleteSelectedIds(EDUApplication.getInstance());
                ApiCaller.getQuestions(EDUApplication.getInstance());
                fragment.showCamera(true);
                mLayoutDelete.setVisibility(View.GONE);
                mLeftBtn.setVisibility(View.VISIBLE);
                mDeleteBt.setTextColor(getResources().getColor(R.color.grade_subject_text_color));
                mDeleteBt.setBackgroundResource(R.drawable.radius_grays_border);
                int count = ProblemData.getCount(EDUApplication.getInstance());
                if (fragment != null) {
                    fragment.manageSubject(false);
                }
                if (count <= 0) {
                    mRightBtn.setVisibility(View.GONE);
                    mRightBtn.setBackgroundResource(R.drawable.selector_msg);
                    mRightBtnStatus = STATUS_NO_ANSWER;
                } else {
                    mRightBtn.setVisibility(View.VISIBLE);
                    mRightBtn.setBackgroundResource(R.drawable.selector_msg);
                    mRightBtnStatus = STATUS_HAS_ANSWER_MORE;
                }
            }

            @Override
            public void onFailed(Object result) {
                // On failure only the left button comes back; the delete bar and the marked items
                // stay as they were.
                mLeftBtn.setVisibility(View.VISIBLE);
            }
        });
        // List.toString gives "[a, b, c]"; removing the brackets and spaces leaves "a,b,c", the
        // comma-separated string passed to doBulkDelete.
        String idsstring = ids.toString();
        idsstring = idsstring.replaceAll("\\[", "");
        idsstring = idsstring.replaceAll("\\]", "");
        idsstring = idsstring.replaceAll(" ", "");
        api.doBulkDelete(idsstring);
    }

    /**
     * 清空消息（包括通知栏）
     */
    private void delNotification() {
        // Each push id keys both a cached counter and a posted notification, so all five are
        // zeroed here and cancelled below.
        PushService.setCacheCountById(PushService.PUSH_QUESTION_ANSWER, 0);
        PushService.setCacheCountById(PushService.PUSH_AUDIO_ANSWER, 0);
        PushService.setCacheCountById(PushService.PUSH_AUDIO_TEACHER_ANSWER, 0);
        PushService.setCacheCountById(PushService.PUSH_BOARD_ANSWER, 0);
        PushService.setCacheCountById(PushService.PUSH_BOARD_TEACHER_ANSWER, 0);
        // 清空所有的消息
        NotificationManager notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notifManager.cancel(PushService.PUSH_QUESTION_ANSWER);
        notifManager.cancel(PushService.PUSH_AUDIO_ANSWER);
        notifManager.cancel(PushService.PUSH_AUDIO_TEACHER_ANSWER);
        notifManager.cancel(PushService.PUSH_BOARD_ANSWER);
        notifManager.cancel(PushService.PUSH_BOARD_TEACHER_ANSWER);
    }
}
