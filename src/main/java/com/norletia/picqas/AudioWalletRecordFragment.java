/*
 * Shows one kind of wallet record as an expandable pull-to-refresh list of dated groups with
 * detail rows: purchases when constructed with isPaid true, the other kind otherwise.
 * doAfterCreate creates the AudioWalletApi and requests page one. Responses come back through
 * onSuccess, which appends groups and their details to the groups list and children map handed to
 * the adapter. Pulling to refresh, and expanding a group with no details yet, both go through
 * GetAudioDataTask, which chooses between a page request and a detail request. A failure switches
 * the empty view to its network state.
 */
package com.norletia.picqas;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.adapter.AudioWalletExpandableListAdapter;
import com.norletia.picqas.api.AudioWalletApi;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.model.AudioWalletDetailModel;
import com.norletia.picqas.model.AudioWalletModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.widget.FrameFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class AudioWalletRecordFragment extends FrameFragment implements View.OnClickListener, BaseApi.APIListener {
    public static final int PAGE_COUNT = 10;
    /**
     * Kept for the Runnable posted in onSuccess, which reaches the activity through it when saving
     * the total.
     */
    private AudioWalletRecordFragment instanceFragment = null;
    private View layoutView;
    private PullToRefreshExpandableListView mPullRefreshListView;
    private ExpandableListView expListView;
    private EmptyUtil<PullToRefreshExpandableListView> mEmptyUtil;
    private AudioWalletApi audioWalletApi;

    /**
     * 1 for purchase records and 2 otherwise; sent as the type of every list and detail request.
     */
    private int payType = 1;
    /**
     * Server total taken from the latest page-one response; it is only compared with zero.
     */
    private int totalCount = 0;
    /**
     * Number of groups received since the last page-one load or failure. GetAudioDataTask derives
     * the next page index from it.
     */
    private int totalLocalCount = 0;
    private AudioWalletExpandableListAdapter mAdapter;
    private ArrayList<AudioWalletModel.AudioWalletItem> groups = new ArrayList<>();
    /**
     * Detail rows keyed by the group's position across all loaded pages, so each key matches an
     * index into groups.
     */
    private HashMap<Integer, ArrayList<AudioWalletModel.AudioWalletDetailItem>> children = new HashMap<>();
    private AudioWalletFragment audioWalletFragment;

    /**
     * The no-argument constructor leaves payType at 1 and audioWalletFragment null, so a fragment
     * built that way never updates the coin total.
     */
    public AudioWalletRecordFragment(boolean isPaid, AudioWalletFragment audioWallet) {
        this.payType = isPaid ? 1:2;
        this.audioWalletFragment = audioWallet;
    }

    public AudioWalletRecordFragment() {
    }

    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instanceFragment = this;
        layoutView = inflater.inflate(R.layout.audio_wallet_record, null);
        mPullRefreshListView = (PullToRefreshExpandableListView) layoutView.findViewById(R.id.pull_refresh_expandable_list);
        // Every pull runs GetAudioDataTask with "1", which requests the page after the groups
        // already loaded.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Do work to refresh the list here.
                new GetAudioDataTask().execute("1");
            }
        });
        mAdapter = new AudioWalletExpandableListAdapter(getActivity());

        expListView = mPullRefreshListView.getRefreshableView();
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                Object object = mAdapter.getGroup(groupPosition);
                if(object instanceof AudioWalletModel.AudioWalletItem) {
                    AudioWalletModel.AudioWalletItem item = (AudioWalletModel.AudioWalletItem)object;
                    // A missing key counts as empty. Details are fetched only for a group with no
                    // detail rows yet, so groups whose items already arrived with details make no
                    // request.
                    int size = children.get(groupPosition) != null ? children.get(groupPosition).size() : 0;
                    if(size <= 0) {
                        // The date and the position travel as strings and are parsed back in
                        // doInBackground.
                        new GetAudioDataTask().execute("2", item.date + "", groupPosition + "");
                    }
                }

            }

        });

        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
            }

        });

        // onSuccess only changes these two collections in place and never reassigns them, then
        // relies on notifyDataSetChanged.
        mAdapter.setGroups(groups);
        mAdapter.setChildren(children);
        expListView.setAdapter(mAdapter);
        mEmptyUtil = new EmptyUtil<PullToRefreshExpandableListView>(
                mPullRefreshListView, getActivity(),
                EmptyUtil.SECTION_WALLET);
        // The loading view stays until a response or a failure replaces it.
        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);
        return layoutView;
    }

    @Override
    protected void doAfterCreate() {
        audioWalletApi = new AudioWalletApi(getActivity());
        audioWalletApi.setAPIListener(this);
        // audioWalletApi must exist before getAudioHistoryList runs, so the first request is sent
        // here rather than in getFragmentResource.
        getAudioHistoryList(Boolean.valueOf(false), Integer.valueOf(PAGE_COUNT), Integer.valueOf(1));
    }

    @Override
    public void onResumeView() {

    }

    public void getAudioHistoryList(Boolean isPull2R, int pageSize, int pageIndex) {
        // Nothing happens while the fragment is detached. With no connection, only the empty view
        // changes and no listener callback follows.
        if (getActivity() != null) {
            boolean flag = CheckHttpUtil.checkHttpState(getActivity());

            if (flag) {
                audioWalletApi.getAudioWalletList(isPull2R, payType, pageSize, pageIndex);
            } else {
                mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
            }
        }
    }

    public void getAudioHistoryDetail(Boolean isPull2R, long date, int groupPosition) {
        if (getActivity() != null) {
            // Unlike the list request, this call has no connection check.
            audioWalletApi.getAudioWalletDetail(isPull2R, payType, date, groupPosition);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccess(Object result) {
        if(result == null) return;
        if(result instanceof  AudioWalletModel) {
            AudioWalletModel audioWalletModel = (AudioWalletModel)result;
            AudioWalletModel.AudioWalletList list = audioWalletModel.result.list;

                if(list == null) return;
                // A page-one response sets the server total. A zero total shows the no-record view
                // and returns before the collections are touched.
                if (1 == list.pageno) {
                    totalCount = list.totalcount;
                    //empty view
                    if (totalCount == 0) {
                        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NORECORD);
                        return;
                    }
                }

            ArrayList<AudioWalletModel.AudioWalletItem> data = list.data;

            // A page with no data changes nothing, including the loaded count.
            if (data == null || data.size() == 0) {
                return;
            }
            // Page one replaces everything loaded so far, so a refresh that starts at page one
            // cannot duplicate groups.
            if (1 == list.pageno) {
                groups.clear();
                children.clear();
                totalLocalCount = 0;
            }
            totalLocalCount += data.size();
            //组装数据
            for (AudioWalletModel.AudioWalletItem item : data) {
                groups.add(item);
                ArrayList<AudioWalletModel.AudioWalletDetailItem> details = new ArrayList<AudioWalletModel.AudioWalletDetailItem>();
                // children are keyed by the group's position in the whole list
                children.put(groups.size() - 1, details);
                // Each new group gets a detail list even when item.detail is null, so the expand
                // listener sees size 0 and fetches details later.
                if (item.detail != null) {
                    for (AudioWalletModel.AudioWalletDetailItem detail : item.detail) {
                        details.add(detail);
                    }
                }
            }
            // Only page one posts UI work: for payType 1 it updates the coin total and
            // PrefAppStore, then it refreshes the adapter, ends the pull and expands the first
            // group. Later pages depend on GetAudioDataTask's onPostExecute to refresh the
            // adapter.
            if (1 == list.pageno) {

                final int totalAudios = audioWalletModel.result.count;
                expListView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(payType ==1) {
                            // This return leaves the Runnable, so the adapter refresh, the end of
                            // the pull and the group expansion below are skipped too.
                            if(audioWalletFragment == null) return;
                            audioWalletFragment.SetTotalAudios(totalAudios);
                            //更新总元宝数
                            PrefAppStore.setTotalGold(instanceFragment.
                                    getActivity(), totalAudios);
                        }
                        mAdapter.notifyDataSetChanged();
                        //update pull refresh view
                        mPullRefreshListView.onRefreshComplete();
                        // Group 0 exists here, because a page one with no data returned earlier.
                        expListView.expandGroup(0);
                    }
                });
            }
        } else if(result instanceof  AudioWalletDetailModel) {
            AudioWalletDetailModel detailModel = (AudioWalletDetailModel)result;
            if(detailModel.result != null) {
                // detailModel.groupPosition selects the list created for that group in the loop
                // above. The received rows replace that list's contents.
                ArrayList<AudioWalletModel.AudioWalletDetailItem> details = children.get(detailModel.groupPosition);
                details.clear();
                for (AudioWalletModel.AudioWalletDetailItem detail : detailModel.result) {
                    details.add(detail);
                }
            }
        }
    }

    @Override
    public void onFailed(Object result) {
        // Resetting the count makes the next pull request page 1 again.
        totalLocalCount = 0;
        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent
                .onPageStart(AudioWalletRecordFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(AudioWalletRecordFragment.class
                .getName());
    }

    /**
     * Runs the request on a background thread. "1" means the next list page; any other first
     * argument means a detail request, with the date in params[1] and the group position in
     * params[2].
     */
    private class GetAudioDataTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... params) {
            if (params[0] == "1") {
                // With 15 groups loaded: 15/10+1 = 2, and the remainder 5 adds one, giving page 3.
                // With 20 groups: 20/10+1 = 3 with no remainder, also page 3. With 0 groups the
                // index is forced to 1.
                int pageIndex = totalLocalCount / PAGE_COUNT + 1;
                if (totalLocalCount % PAGE_COUNT > 0) {
                    pageIndex++;
                }
                if (totalLocalCount == 0) {
                    pageIndex = 1;
                }
                getAudioHistoryList(Boolean.valueOf(true), Integer.valueOf(PAGE_COUNT), Integer.valueOf(pageIndex));
            } else {
                getAudioHistoryDetail(Boolean.valueOf(true), Long.valueOf(params[1]), Integer.valueOf(params[2]));
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Runs on the UI thread after the request call returns, refreshing the list and ending
            // the pull indicator whether or not data has arrived.
            mAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }
}
