/*
 * Lists one teacher's posts in a pull-to-refresh list, paging by the id of the last item shown.
 * The launcher passes the teacher id as an extra, and onCreate loads the first page. A pull-down
 * reloads from the start, while a pull-up asks for the items after the last one. Each result
 * reaches onSuccess, which replaces or appends depending on the gesture that started the request,
 * and which shows an empty-state panel when the list ends up empty. Tapping a row opens the detail
 * screen for that post.
 */
package com.norletia.picqas.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.adapter.LearnCircleDynamicListAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.LearnCircleAPI;
import com.norletia.picqas.data.DynamicItem;
import com.norletia.picqas.data.DynamicMode;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DynamicTeacherListActivity extends BaseFragmentActivity implements BaseApi.APIListener {


    private PullToRefreshListView dyanmicListView;
    private LearnCircleDynamicListAdapter learnCircleDynamicListAdapter;
    private LearnCircleAPI learnCircleAPI;
    /**
     * Number of items asked for in each page request.
     */
    private int pageSize = 30;
    private String teacherId;
    /**
     * Set by the gesture before each request and read in onSuccess: true replaces the list, false
     * appends to it. It starts true, so the first load from onCreate replaces.
     */
    private boolean isDownRefresh = true;
    public static final String TEACHER_ID = "teacher_id";

    /**
     * The context is cast to Activity, so callers must pass an Activity; the id is read back into
     * teacherId in onCreate.
     */
    public static void openDynamicTeacherListActivity(Context context, String id) {
        Activity activity = (Activity) context;
        Intent intent = new Intent(activity, DynamicTeacherListActivity.class);
        intent.putExtra(TEACHER_ID,id);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleTv.setText("老师动态");
        setContentView(R.layout.learn_circle_dynamic_fragment);
        teacherId = getIntent().getStringExtra(TEACHER_ID);
        initViews();
        // A null dynamic id asks for the first page.
        getListOfDynamic(null);
    }

    private void initViews() {

        // The empty-message panel starts hidden and is shown again only by onSuccess when no items
        // are left.
        findViewById(R.id.top_layout).setVisibility(View.GONE);
        findViewById(R.id.friend_teacher_empty_message).setVisibility(View.GONE);
        dyanmicListView = (PullToRefreshListView) findViewById(R.id.learn_circle_dynamic_list);
        learnCircleDynamicListAdapter = new LearnCircleDynamicListAdapter(this);
        learnCircleDynamicListAdapter.setDynamicList(new ArrayList<DynamicItem>());

        dyanmicListView.setAdapter(learnCircleDynamicListAdapter);
        // BOTH turns on the pull-down and pull-up gestures together.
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
                DynamicItem dynamicItem = null;
                // With an empty list there is no last item to page from, so the indicator is
                // closed without sending a request.
                int count = learnCircleDynamicListAdapter.getCount();
                if (count != 0) {
                    dynamicItem = (DynamicItem) learnCircleDynamicListAdapter.getItem(learnCircleDynamicListAdapter.getCount() - 1);
                }
                if (dynamicItem != null) {
                    getListOfDynamic(dynamicItem.getDynamicItemCommon().getId());
                } else {
                    dyanmicListView.onRefreshComplete();
                }

            }
        });
        dyanmicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (learnCircleDynamicListAdapter == null || learnCircleDynamicListAdapter.getCount() == 0) {
                    return;
                }

                // List positions run one ahead of adapter indices here, so i - 1 maps a tapped row
                // to its item; for example, the first post is tapped at position 1 and read from
                // index 0.
                DynamicItem item = (DynamicItem) learnCircleDynamicListAdapter.getItem(i - 1);

                if (item != null) {
                    Intent intent = new Intent(DynamicTeacherListActivity.this, DynamicTeacherDetailActivity.class);
                    // The detail screen is keyed by teacher_trend_id, while paging uses getId() of
                    // the same common part.
                    intent.putExtra("dynamic_id", item.getDynamicItemCommon().teacher_trend_id);
                    startActivity(intent);
                }
            }
        });
    }

    private void getListOfDynamic(String dynamicId) {
        // A new API object is made for each request, with this activity as its listener.
        learnCircleAPI = new LearnCircleAPI(this, 1);
        learnCircleAPI.setAPIListener(this);
        learnCircleAPI.getTeacherDynamicList(pageSize, teacherId, dynamicId);
    }

    @Override
    public void onSuccess(Object obj) {
        // The refresh indicator is closed first, whatever type of result arrived.
        dyanmicListView.onRefreshComplete();

        if (obj instanceof DynamicMode) {
            DynamicMode dynamicMode = (DynamicMode) obj;
            // A pull-down result replaces the list; a pull-up result is appended to the adapter's
            // current list and set back on the adapter.
            if (isDownRefresh || learnCircleDynamicListAdapter == null) {
                learnCircleDynamicListAdapter.setDynamicList(dynamicMode.getDynamicList());
            } else {
                ArrayList<DynamicItem> dynamic_list = learnCircleDynamicListAdapter.getDynamicList();
                dynamic_list.addAll(dynamicMode.getDynamicList());
                learnCircleDynamicListAdapter.setDynamicList(dynamic_list);
            }
            learnCircleDynamicListAdapter.notifyDataSetChanged();
            // Empty state: shows the message panel, hides two of its buttons and turns the third
            // into a notice that goes back when tapped.
            if (learnCircleDynamicListAdapter != null && (learnCircleDynamicListAdapter.getDynamicList() == null || learnCircleDynamicListAdapter.getDynamicList().size() == 0)) {
                findViewById(R.id.friend_teacher_empty_message).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_follow_student).setVisibility(View.INVISIBLE);
                ((Button) findViewById(R.id.btn_follow_teacher)).setText("该老师还没有动态哦");
                ((Button) findViewById(R.id.btn_follow_teacher)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        onBackPressed();
                    }
                });
                findViewById(R.id.btn_follow_nearby).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.friend_teacher_empty_message).setVisibility(View.GONE);
            }
        }

        // The loading overlay is hidden after both success and failure.
        findViewById(R.id.loading_page).setVisibility(View.GONE);
    }

    @Override
    public void onFailed(Object obj) {

        findViewById(R.id.loading_page).setVisibility(View.GONE);
        // A failure keeps the current list and only ends the refresh.
        dyanmicListView.onRefreshComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported to the analytics agent here and in onPause.
        MobclickAgent.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
