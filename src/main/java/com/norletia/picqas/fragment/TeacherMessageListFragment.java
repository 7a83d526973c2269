/*
 * Shows a short summary of a teacher's messages inside the teacher detail screen. The teacher id
 * comes from the host TeacherDetailNewActivity, and the summary is requested while the view is
 * built. It is requested again whenever a MessageAddRemoveEvent arrives on EventBus, such as the
 * one TeacherMessageFragment posts after a message is added. A successful result fills or clears
 * the list and the popularity line, and the button opens the full message screen; every scroll is
 * rebroadcast as a ScrollEvent.
 */
package com.norletia.picqas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.TeacherMessageActivity;
import com.norletia.picqas.activity.TeacherDetailNewActivity;
import com.norletia.picqas.adapter.TeacherMessageNewAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.LearnCircleAPI;
import com.norletia.picqas.api.TeacherApi;
import com.norletia.picqas.event.ScrollEvent;
import com.norletia.picqas.model.MessageAddRemoveEvent;
import com.norletia.picqas.model.TeacherDetailWhole;
import com.norletia.picqas.model.TeacherMessageModel;
import com.norletia.picqas.util.EmptyHDUtil;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.FrameFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

public class TeacherMessageListFragment extends FrameFragment implements View.OnClickListener, BaseApi.APIListener {
    public static final String TEACHER_ID = "teacher_id";
    private String teacherId;
    private PullToRefreshListView teacherMessageList;
    private TeacherMessageNewAdapter teacherMessageAdapter;
    private TextView checkTeacherAllMessage;
    private View view;
    private EmptyHDUtil<PullToRefreshListView> mEmptyUtil;
    private View horizontal_line;
    private TextView teacherPopularityHint;
    private int page;
    private LearnCircleAPI learnCircleAPI;
    private TeacherDetailNewActivity teacherDetailNewActivity;
    public TeacherDetailWhole teacherDetailWhole;
    private boolean isDownRefresh = true;

    @Override
    protected View getFragmentResource(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        view = layoutInflater.inflate(R.layout.teacher_detail_message_list_fragment, null);
        // The host must be a TeacherDetailNewActivity; any other host makes this cast throw.
        teacherDetailNewActivity = (TeacherDetailNewActivity) getActivity();
        teacherId = teacherDetailNewActivity.teacherId;
        initViews(view);
        page = 0;
        getLeaveTeacherMeassage(true, teacherId);
        // Registered here and unregistered in onDestroy, so events reach the fragment for as long
        // as it exists.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    protected void doAfterCreate() {
    }


    @Override
    public void onResumeView() {

    }

    /**
     * Every caller passes true, so each request, reloads included, asks for the loading indicator.
     */
    private void getLeaveTeacherMeassage(boolean isShowLoading, String teacherId) {
        TeacherApi teacherApi = new TeacherApi(getActivity());
        teacherApi.setAPIListener(this);
        teacherApi.getSummaryTeacherMessage(isShowLoading, teacherId);
    }

    /**
     * The event's contents are ignored; any add or remove triggers a full reload of the summary.
     */
    public void onEventMainThread(MessageAddRemoveEvent messageAddRemove) {
        reloadTeacherMessage(teacherId);
    }

    public void reloadTeacherMessage(String teacherId) {
        getLeaveTeacherMeassage(true, teacherId);
    }

    private void initViews(View view) {
        teacherMessageList = (PullToRefreshListView) view.findViewById(R.id.teacher_detail_message_list);
        checkTeacherAllMessage = (TextView) view.findViewById(R.id.check_teacher_all_message);
        teacherPopularityHint = (TextView) view.findViewById(R.id.teacher_popularity_hint);
        horizontal_line = view.findViewById(R.id.horizontal_line);
        checkTeacherAllMessage.setOnClickListener(this);
        mEmptyUtil = new EmptyHDUtil<PullToRefreshListView>(teacherMessageList, getActivity(), 0);
        mEmptyUtil.setEmptyView(5);
        teacherMessageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Runs on every scroll callback, posting whether the list is showing from its
                // start so the host screen can react to the list's position.
                ScrollEvent SE = new ScrollEvent(Utils.isListViewFirstDisplay(absListView));
                EventBus.getDefault().post(SE);
            }
        });
    }

    @Override
    public void onSuccess(Object result) {
        if (result instanceof TeacherMessageModel) {
            TeacherMessageModel teacherMessageModel = (TeacherMessageModel) result;
            // A result with at least one message shows the list; anything else falls through to
            // the empty branch.
            if (teacherMessageModel.result != null && teacherMessageModel.result.messages.size() > 0) {
                teacherPopularityHint.setVisibility(View.VISIBLE);
                if (teacherMessageAdapter == null) {
                    teacherMessageAdapter = new TeacherMessageNewAdapter(teacherDetailNewActivity, 0, false, true, teacherId, true, true);
                    teacherMessageAdapter.setMsgData(teacherMessageModel.result.messages);
                    teacherMessageList.setAdapter(teacherMessageAdapter);
                } else {
                    teacherMessageAdapter.setMsgData(teacherMessageModel.result.messages);
                    teacherMessageAdapter.notifyDataSetChanged();
                }
                // Fills the hint from a string resource with the replyer count and the message
                // count.
                teacherPopularityHint.setText(teacherDetailNewActivity.getString(R.string.teacher_popularity,
                        teacherMessageModel.result.countReplyer, teacherMessageModel.result.countMessage));

            } else {
                teacherPopularityHint.setVisibility(View.GONE);
                // The adapter is detached and dropped, so the next non-empty result builds a fresh
                // one, and the button text changes to invite a reply.
                if (teacherMessageAdapter != null) {
                    teacherMessageList.setAdapter(null);
                    teacherMessageAdapter = null;
                }
                checkTeacherAllMessage.setText("点击前去回复");
            }
        }

    }

    /**
     * Failures are ignored, so whatever was shown before stays.
     */
    @Override
    public void onFailed(Object error) {
    }

    @Override
    public void onClick(View v) {
        if (checkTeacherAllMessage == v) {
            // Opens the full message screen for this teacher.
            TeacherMessageActivity.startTeacherMessageActivity(teacherDetailNewActivity, teacherId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
