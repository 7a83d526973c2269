/*
 * Shows a pull-to-refresh list of interaction-study messages, loaded page by page through
 * FamousTeacherCoursewareAPI, and opens a detail screen for a tapped row. The page field holds the
 * next page to request: a pull down resets it to 1, a pull up asks for it as it stands, and
 * onSuccess advances it only after a non-empty page arrives. A result of type
 * InteractionStudyMessageUpdate makes the whole list reload from page 1. Each tap copies the row's
 * teacher fields into the public fields and into the detail Intent.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norletia.picqas.activity.InteractionStudyDetailActivity;
import com.norletia.picqas.activity.InteractionStudyListActivity;
import com.norletia.picqas.adapter.InteractionStudyListAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.FamousTeacherCoursewareAPI;
import com.norletia.picqas.model.InteractionStudyListItem;
import com.norletia.picqas.model.InteractionStudyListWhole;
import com.norletia.picqas.model.InteractionStudyMessageUpdate;
import com.norletia.picqas.util.EmptyHDUtil;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.widget.FrameFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class InteractionStudyListFragment extends FrameFragment implements AdapterView.OnItemClickListener,
        BaseApi.APIListener {

    private FamousTeacherCoursewareAPI famousTeacherCoursewareAPI;
    private PullToRefreshListView interaction_study_list_fragment;
    private InteractionStudyListActivity interactionStudyListActivity;
    private EmptyHDUtil<PullToRefreshListView> mEmptyUtil;
    private InteractionStudyListWhole interactionStudyListWhole = null;
    private InteractionStudyListAdapter interactionStudyListAdapter;
    private int page;
    public String teacherOfferType;
    public String teacherOfferId;
    public String teacherId;
    public int teacherIdentity;
    public int teacherStar;

    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.interaction_study_list_fragment, null);
        // The cast needs an InteractionStudyListActivity host and throws ClassCastException under
        // any other activity; the host is then told this fragment is the current one.
        interactionStudyListActivity = (InteractionStudyListActivity) getActivity();
        interactionStudyListActivity.setCurrentFragment(this);
        interaction_study_list_fragment = (PullToRefreshListView) view.findViewById(R.id.interaction_study_list_fragment);
        interaction_study_list_fragment.setMode(PullToRefreshBase.b.BOTH);
        mEmptyUtil = new EmptyHDUtil<PullToRefreshListView>(interaction_study_list_fragment, getActivity(), 0);
        mEmptyUtil.setEmptyView(4);
        interaction_study_list_fragment.setOnItemClickListener(this);
        interaction_study_list_fragment.setOnRefreshListener(new PullToRefreshBase.g<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                getInteractionListRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Asks for page as it stands, which already points one past the last page shown
                // because onSuccess incremented it.
                getInteractionStudyList(page + "");
            }
        });
        return view;
    }

    public void getInteractionListRefresh() {
        page = 1;
        getInteractionStudyList(page + "");
    }

    public void getInteractionStudyList(String pageNumber) {
        // Each request makes a new API object and replaces the field, so messageUpdate uses the
        // object from the latest load; the field stays null until the first load starts.
        famousTeacherCoursewareAPI = new FamousTeacherCoursewareAPI(getActivity());
        famousTeacherCoursewareAPI.setAPIListener(this);
        famousTeacherCoursewareAPI.getInteractionStudyList(pageNumber);
    }

    @Override
    protected void doAfterCreate() {
        getInteractionListRefresh();
    }

    @Override
    public void onResumeView() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSuccess(Object data) {
        interaction_study_list_fragment.f();
        if (data instanceof InteractionStudyListWhole) {
            interactionStudyListWhole = (InteractionStudyListWhole) data;
            if (interactionStudyListWhole != null && interactionStudyListWhole.result != null) {
                if (interactionStudyListWhole.result.size() != 0) {
                    // Page 1 replaces the adapter, dropping old rows after a refresh, while later
                    // pages append. Trace: a refresh sets page to 1, ten rows arrive, the adapter
                    // is replaced and page becomes 2; the next pull up asks for "2", and an empty
                    // reply there leaves page at 2 and the list unchanged.
                    if (1 == page) {
                        interactionStudyListAdapter = new InteractionStudyListAdapter(getActivity(), interactionStudyListWhole.result);
                        interaction_study_list_fragment.setAdapter(interactionStudyListAdapter);
                    } else {
                        interactionStudyListAdapter.addInteractionStudyList(interactionStudyListWhole.result);
                        interactionStudyListAdapter.notifyDataSetChanged();
                    }
                    page++;
                } else {
                    // Only an empty first page disables both pull gestures and shows empty view 2,
                    // and nothing in this fragment turns them back on.
                    if (1 == page) {
                        interaction_study_list_fragment.setMode(PullToRefreshBase.b.DISABLED);
                        mEmptyUtil.setEmptyView(2);
                    }
                }
            }
        } else if (data instanceof InteractionStudyMessageUpdate) {
            getInteractionListRefresh();
        }

    }

    @Override
    public void onFailed(Object data) {
        // Shown for a failed request of any page, whatever rows are already listed.
        mEmptyUtil.setEmptyView(1);
    }

    /**
     * Precondition: a list load must have started first, because famousTeacherCoursewareAPI is
     * only created in getInteractionStudyList.
     */
    public void messageUpdate(String messageId, String isRead, String messageType) {
        famousTeacherCoursewareAPI.messageUpdate(messageId, isRead, messageType);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Activity act = getActivity();
        Intent intent = new Intent(act, InteractionStudyDetailActivity.class);

        // A tap before the first page loads, or on an empty list, does nothing.
        if (interactionStudyListAdapter != null) {
            ArrayList<InteractionStudyListItem> list = interactionStudyListAdapter.getInteractionStudyList();
            if (list != null && list.size() != 0) {
                // The adapter index is position - 1, so list position 0 is treated as a row that
                // holds no item.
                InteractionStudyListItem item = list.get(position - 1);
                String teacherOfferDesc = item.teacherOfferDesc;
                String type = item.dialogType;
                teacherId = item.teacherId;
                teacherOfferType = item.teacherOfferType;
                teacherOfferId = item.teacherOfferId;
                teacherIdentity = item.teacherIdentify;         //获取老师标记
                teacherStar = item.teacherStar;
                int types = 0;
                // An empty dialogType becomes 0, while a non-numeric one makes Integer.parseInt
                // throw NumberFormatException.
                if (!StringUtils.isEmpty(type)) {
                    types = Integer.parseInt(type);
                }
                intent.putExtra("teacherId", teacherId);
                intent.putExtra("teacherOfferType", teacherOfferType);
                intent.putExtra("teacherOfferId", teacherOfferId);
                intent.putExtra("teacherOfferDesc", teacherOfferDesc);
                intent.putExtra("type", types);
                intent.putExtra("teacherIdentify", teacherIdentity);
                intent.putExtra("teacherStar", teacherStar);
                // Started from the activity, so result code 99 comes back to the activity's
                // onActivityResult and not to this fragment's.
                act.startActivityForResult(intent, 99);
                act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause mark the span in which this page is visible
        // for Umeng analytics.
        MobclickAgent.onPageStart(InteractionStudyListFragment.class.getName());
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(InteractionStudyListFragment.class.getName());
    }
}
