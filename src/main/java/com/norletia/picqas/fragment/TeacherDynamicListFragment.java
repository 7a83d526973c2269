/*
 * Shows one teacher's posts in a pull-to-refresh list. The first page loads as soon as the view is
 * built, pull-down reloads from the top, and pull-up fetches more, using the id of the last loaded
 * item as the cursor. isDownRefresh records which kind of request is outstanding, so onSuccess
 * knows whether to replace or append. Every scroll posts a ScrollEvent that the teacher detail
 * fragment passes to its drag layout. Tapping an item opens the post's detail screen, and an empty
 * result shows an empty-state message.
 */
package com.norletia.picqas.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.norletia.picqas.R;
import com.norletia.picqas.activity.DynamicTeacherDetailActivity;
import com.norletia.picqas.activity.TeacherDetailNewActivity;
import com.norletia.picqas.adapter.LearnCircleDynamicListAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.LearnCircleAPI;
import com.norletia.picqas.event.ScrollEvent;
import com.norletia.picqas.data.DynamicItem;
import com.norletia.picqas.data.DynamicMode;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.FrameFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class TeacherDynamicListFragment extends FrameFragment implements BaseApi.APIListener {

    private TeacherDetailNewActivity teacherDetailNewActivity;
    private PullToRefreshListView dyanmicListView;
    private LearnCircleDynamicListAdapter learnCircleDynamicListAdapter;
    private LearnCircleAPI learnCircleAPI;
    /**
     * Number of items asked for in each request.
     */
    private int pageSize = 30;
    private View view;
    /**
     * true for the initial load and for pull-down, which replace the list; false for pull-up,
     * which appends. The first load relies on this starting value.
     */
    private boolean isDownRefresh = true;
    private String teacherId;
    public static final String TEACHER_ID = "teacher_id";
    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.learn_circle_dynamic_fragment, null);
        teacherDetailNewActivity = (TeacherDetailNewActivity) getActivity();
        teacherId = teacherDetailNewActivity.teacherId;
        initViews(view);
        getListOfDynamic(null);
        return view;
    }

    @Override
    protected void doAfterCreate() {

    }

    @Override
    public void onResumeView() {

    }

    private void initViews(View view) {
        // The shared layout's top bar and empty message are hidden until a result says the list is
        // empty.
        view.findViewById(R.id.top_layout).setVisibility(View.GONE);
        view.findViewById(R.id.friend_teacher_empty_message).setVisibility(View.GONE);
        dyanmicListView = (PullToRefreshListView) view.findViewById(R.id.learn_circle_dynamic_list);
        learnCircleDynamicListAdapter = new LearnCircleDynamicListAdapter(getActivity(), true);
        // An empty list is set first so getCount is safe before any response.
        learnCircleDynamicListAdapter.setDynamicList(new ArrayList<DynamicItem>());
        dyanmicListView.setAdapter(learnCircleDynamicListAdapter);
        // BOTH allows pull-down and pull-up.
        dyanmicListView.setMode(PullToRefreshBase.Mode.BOTH);

        dyanmicListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isDownRefresh = true;
                getListOfDynamic(null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isDownRefresh = false;
                DynamicItem item = null;
                // With nothing loaded there is no cursor, so pull-up ends the refresh at once
                // without a request.
                if (learnCircleDynamicListAdapter.getCount() != 0) {
                    item = (DynamicItem) learnCircleDynamicListAdapter.getItem(learnCircleDynamicListAdapter
                            .getCount() - 1);
                }
                if (item != null)
                    getListOfDynamic(item.getDynamicItemCommon().getId());
                else
                    dyanmicListView.onRefreshComplete();
            }
        });
        dyanmicListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Posted on every scroll callback with the result of Utils.isListViewFirstDisplay.
                ScrollEvent scrollEvent = new ScrollEvent(Utils.isListViewFirstDisplay(view));
                EventBus.getDefault().post(scrollEvent);
            }
        });

        dyanmicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (learnCircleDynamicListAdapter == null || learnCircleDynamicListAdapter.getCount() == 0) {
                    // 如果还没有获取数据，直接返回
                } else {
                    // The click position is one ahead of the adapter index; for example, position
                    // 1 opens item 0.
                    DynamicItem item = (DynamicItem) learnCircleDynamicListAdapter.getItem(position - 1);
                    if (item != null) {
                        // 跳转
                        Intent intent = new Intent(teacherDetailNewActivity, DynamicTeacherDetailActivity.class);
                        // The detail screen receives the post's teacher_trend_id under the key
                        // "dynamic_id".
                        intent.putExtra("dynamic_id", item.getDynamicItemCommon().teacher_trend_id);
                        startActivity(intent);
                    }
                }
            }
        });
    }


    private void getListOfDynamic(String  id) {
        // A new API object is made for each request, with this fragment as its listener.
        learnCircleAPI = new LearnCircleAPI(teacherDetailNewActivity, 1);
        learnCircleAPI.setAPIListener(this);
        // A null id asks for the first page; otherwise the id of the last item already shown.
        learnCircleAPI.getTeacherDynamicList(pageSize, teacherId, id);
    }

    @Override
    public void onSuccess(Object obj) {
        // The refresh indicator is stopped first, whatever type the result has.
        dyanmicListView.onRefreshComplete();
        if (obj instanceof DynamicMode) {
            DynamicMode mode = (DynamicMode) obj;
            // Pull-down replaces the list. Pull-up adds the new items to the adapter's current
            // list; for example, 30 shown plus 30 returned gives 60.
            if (isDownRefresh || learnCircleDynamicListAdapter == null)
                learnCircleDynamicListAdapter.setDynamicList(mode.getDynamicList());
            else {
                ArrayList<DynamicItem> list = learnCircleDynamicListAdapter.getDynamicList();
                list.addAll(mode.getDynamicList());
                learnCircleDynamicListAdapter.setDynamicList(list);
            }
            learnCircleDynamicListAdapter.notifyDataSetChanged();
            // When the list is still empty, the message is shown, the follow-teacher button
            // becomes a text label with an empty click handler, and the other two buttons are
            // hidden.
            if (learnCircleDynamicListAdapter != null
                    && (learnCircleDynamicListAdapter.getDynamicList() == null || learnCircleDynamicListAdapter
                    .getDynamicList().size() == 0)) {
                view.findViewById(R.id.friend_teacher_empty_message).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btn_follow_student).setVisibility(View.INVISIBLE);
                ((Button)view.findViewById(R.id.btn_follow_teacher)).setText("该老师还没有动态哦");
                ((Button) view.findViewById(R.id.btn_follow_teacher)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                ((Button) view.findViewById(R.id.btn_follow_nearby)).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.friend_teacher_empty_message).setVisibility(View.GONE);
            }
        }
        // The loading page is hidden after any success, as it is after a failure.
        view.findViewById(R.id.loading_page).setVisibility(View.GONE);
    }

    @Override
    public void onFailed(Object obj) {
        // A failure keeps the current list and only ends the loading states.
        view.findViewById(R.id.loading_page).setVisibility(View.GONE);
        dyanmicListView.onRefreshComplete();
    }


}
