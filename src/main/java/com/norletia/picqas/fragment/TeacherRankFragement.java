/*
 * Shows a pull-to-refresh list of recommended teachers, fetched through TeacherApi in pages of ten
 * with this fragment as the reply listener. Pulling down reloads from offset 0 with the update
 * flag set. Pulling up asks for the next ten, starting at the current adapter count, or does a
 * full reload when nothing is loaded yet. onSuccess builds the adapter on the first non-empty page
 * and after that appends, clearing first when the reply is marked as an update. An EmptyUtil
 * switches the placeholder between the loading, no-record and network states.
 */
package com.norletia.picqas.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.R;
import com.norletia.picqas.adapter.TeacherRankAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.TeacherApi;
import com.norletia.picqas.model.FollowModel;
import com.norletia.picqas.model.RecommendTeachers;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.widget.FrameFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class TeacherRankFragement extends FrameFragment implements BaseApi.APIListener {


    private PullToRefreshListView mListView;
    private TeacherRankAdapter adapter = null;
    /**
     * Set only before full reloads from offset 0 and cleared in both onSuccess and onFailed, so a
     * second pull-down is ignored until the pending reply arrives.
     */
    boolean isRefreshing = false;
    private EmptyUtil mEmptyUtil;

    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_teacher_rank, null);
        mListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {

                // With no network, no request is sent, but the refresh indicator is still closed
                // through a short delayed post so the list leaves its refreshing state.
                if (!CheckHttpUtil.isNetworkConnected(getActivity())) {

                    Toast.makeText(getActivity(), "没有网络了，检查一下吧！", Toast.LENGTH_SHORT).show();
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.onRefreshComplete();
                        }
                    }, 100);
                } else {
                    if (!isRefreshing) {
                        isRefreshing = true;
                        // Offset 0 with isUpdate true makes onSuccess drop the current rows before
                        // adding the new page, so the list is replaced rather than duplicated.
                        getTeacherList(false, true, 0, 10);
                    }

                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {


                if (!CheckHttpUtil.isNetworkConnected(getActivity())) {

                    Toast.makeText(getActivity(), "没有网络了，检查一下吧！", Toast.LENGTH_SHORT).show();
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.onRefreshComplete();
                        }
                    }, 100);
                } else {
                    // The offset is the number of rows already shown. With 20 teachers loaded this
                    // calls getTeacherList(false, false, 20, 10), and isUpdate false makes
                    // onSuccess append.
                    if (adapter != null && adapter.getCount() != 0) {
                        getTeacherList(false, false, adapter.getCount(), 10);
                    } else {
                        if (!isRefreshing) {
                            isRefreshing = true;
                            getTeacherList(false, true, 0, 10);
                        }
                    }

                }
            }
        });
        // BOTH enables both the pull-down and the pull-up gesture.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mEmptyUtil = new EmptyUtil<>(mListView, getActivity(), EmptyUtil.SECTION_TEACHER_SEARCH_RESULT);
        // The loading placeholder stays until the first reply switches it.
        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);
        return view;
    }

    @Override
    protected void doAfterCreate() {

        // The initial load uses the same arguments as a pull-down but does not set isRefreshing.
        getTeacherList(false, true, 0, 10);
    }

    @Override
    public void onResumeView() {

    }


    @Override
    public void onSuccess(Object result) {
        // Cleared first, so that any reply, empty or not, lets the next pull-down start a reload.
        isRefreshing = false;
        mListView.onRefreshComplete();
        if (result instanceof RecommendTeachers) {
            RecommendTeachers model = (RecommendTeachers) result;
            if (model != null && model.result != null && model.result.size() != 0) {
                // The first non-empty page creates the adapter and also makes it the handler for
                // row clicks.
                if (adapter == null) {
                    adapter = new TeacherRankAdapter(getActivity(), model);
                    mListView.setAdapter(adapter);
                    mListView.setOnItemClickListener(adapter);
                } else {
                    // A reply carrying the update flag replaces the rows; otherwise its teachers
                    // are appended after the existing ones.
                    if (model.isUpdate)
                        adapter.clearData();
                    adapter.getTeacherListModel().result.addAll(model.result);
                    adapter.notifyDataSetChanged();

                }

            } else {
                // A missing or empty page shows the no-record placeholder, including when a
                // pull-up has gone past the last teacher.
                mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NORECORD);
                if (adapter != null && adapter.getCount() > 0) {

                }
            }
        } else if (result instanceof FollowModel) {

        }
    }

    @Override
    public void onFailed(Object result) {
        isRefreshing = false;
        mListView.onRefreshComplete();
        // Any failure also closes the refresh indicator and shows the network placeholder.
        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
    }

    /**
     * A new TeacherApi is built for each call; isRefresh and isUpdate are passed through, and the
     * reply comes back to this fragment's onSuccess or onFailed.
     */
    public void getTeacherList(boolean isRefresh, boolean isUpdate, int start, int num) {
        TeacherApi api = new TeacherApi(getActivity());
        api.setAPIListener(TeacherRankFragement.this);
        api.getRecommendTeacher(isRefresh, isUpdate, start, num);
    }


    @Override
    public void onDestroy() {
        // Drops the adapter's data before the superclass tears the fragment down.
        if (adapter != null)
            adapter.clearData();
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

}
