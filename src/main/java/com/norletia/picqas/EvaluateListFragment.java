/*
 * Fragment that fetches a list of evaluations through FamousTeacherCoursewareAPI and shows them in
 * a pull-to-refresh list. doAfterCreate starts the first request, and onSuccess builds the adapter
 * from the result. The requestType field links a request to how its response is handled, so it
 * must be set before the asynchronous reply arrives. It reports page start and end to Umeng
 * analytics.
 */
package com.norletia.picqas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norletia.picqas.adapter.EvaluateListAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.FamousTeacherCoursewareAPI;
import com.norletia.picqas.model.EvaluateList;
import com.norletia.picqas.widget.FrameFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

public class EvaluateListFragment extends FrameFragment implements BaseApi.APIListener {

    private PullToRefreshListView evaluate_list_fragment;

    private FamousTeacherCoursewareAPI famousTeacherCoursewareAPI;

    private EvaluateListAdapter evaluateListAdapter;

    /**
     * Remembers the kind of the latest request; a newer call overwrites it before earlier replies
     * arrive.
     */
    private int requestType = 1;

    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.evaluate_list_fragment, null);
        evaluate_list_fragment = (PullToRefreshListView) view.findViewById(R.id.evaluate_list_fragment);
        // BOTH enables the pull gesture at the top and at the bottom of the list.
        evaluate_list_fragment.setMode(PullToRefreshBase.Mode.BOTH);
        evaluate_list_fragment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        return  view;
    }

    /**
     * Each call builds a new API object with this fragment as its listener, then requests the list
     * for the given uid, timestamp and limit.
     */
    public void getEvaluateList(int request_type,String uid,String timestamp,String limit)
    {
        requestType = request_type;
        famousTeacherCoursewareAPI = new FamousTeacherCoursewareAPI(getActivity());
        famousTeacherCoursewareAPI.setAPIListener(this);
        famousTeacherCoursewareAPI.getCoursewareEvaluateList(uid,timestamp,limit);
    }

    @Override
    protected void doAfterCreate() {
        String uid = "1";
        // First load uses request type 1 with fixed arguments, so its reply builds a fresh
        // adapter.
        getEvaluateList(1,uid,"1427731200012","10");
    }

    @Override
    public void onResumeView() {

    }

    @Override
    public void onSuccess(Object object) {
        evaluate_list_fragment.f();
        // Other payload types are ignored, and so are replies for request types other than 1.
        if(object instanceof EvaluateList)
        {
            EvaluateList evaluateList = (EvaluateList) object;
            if(1 == requestType)
            {
                // Replaces the adapter with the new result rather than appending to the list
                // already shown.
                evaluateListAdapter = new EvaluateListAdapter(getActivity(),evaluateList.result);
                evaluate_list_fragment.setAdapter(evaluateListAdapter);
            }
        }
    }

    @Override
    public void onFailed(Object object) {

    }

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart(EvaluateListFragment.class.getName());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(EvaluateListFragment.class.getName());
    }
}
