/*
 * Shows a pull-to-refresh list of VIP history rows read through a cursor loader, and asks the
 * server for that history. doAfterCreate registers a content observer and starts the loader. Each
 * onLoadFinished builds a fresh adapter from the cursor, hands it to the observer and requests
 * page 1. Pull gestures run GetDataTask with the page size and index stored in the shared params
 * array. API replies arrive in onSuccess or onFailed, which only change the empty-state view; the
 * rows themselves come from the cursor.
 */
package com.norletia.picqas.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.R;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.VipApi;
import com.norletia.picqas.data.VipAdapter;
import com.norletia.picqas.data.VipCursorLoader;
import com.norletia.picqas.data.VipObserver;
import com.norletia.picqas.model.VipHistoryModel;
import com.norletia.picqas.model.VipTable;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.widget.FrameFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class VipFragment extends FrameFragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener,
        BaseApi.APIListener{

    private View              layoutView;
    private PullToRefreshListView vip_list;
    private VipCursorLoader   dataloader;
    private VipAdapter adapter;
    private VipObserver observer;
    private EmptyUtil mEmptyUtil;
    /**
     * Page size used by both pull directions and by the first request after each load.
     */
    public static final int PAGE_COUNT = 10;


    /**
     * One buffer shared by both refresh callbacks: index 0 holds the page size and index 1 the
     * page index, both as strings that doInBackground parses back to ints.
     */
    private final String[] params = new String[2];

    /**
     * Empty target view-ID list passed to the adapter.
     */
    private int[] toViews = new int[] {};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getFragmentResource(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.vip, null);
        vip_list = (PullToRefreshListView) layoutView.findViewById(R.id.vip_list);
        // BOTH turns on the pull-down and pull-up callbacks below.
        vip_list.setMode(PullToRefreshBase.Mode.BOTH);
        vip_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                params[0] = String.valueOf(PAGE_COUNT);
                // Pull-down always asks for the first page.
                params[1] = String.valueOf(1);
                new GetDataTask().execute(params);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // adapter is only assigned in onLoadFinished, so this depends on a load having
                // finished first.
                int count = adapter.getCount();
                params[0] = String.valueOf(PAGE_COUNT);
                // Next page is the one after the last loaded row, using integer division: 10 rows
                // gives 19/10+1 = 2, 25 rows gives 34/10+1 = 4, and 0 rows gives 9/10+1 = 1.
                params[1] = String.valueOf((count + PAGE_COUNT - 1) / PAGE_COUNT + 1);
                new GetDataTask().execute(params);
            }
        });

        mEmptyUtil = new EmptyUtil<PullToRefreshListView>(vip_list,getActivity(), EmptyUtil.SECTION_VIP);
        // The loading state stays until the network check or an API reply replaces it.
        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);
        return layoutView;
    }

    @Override
    protected void doAfterCreate() {
        observer = new VipObserver(this.getActivity());
        // Registered on the application context with descendant notification on; onDestroy
        // unregisters the same observer.
        this.getActivity().getApplicationContext().getContentResolver()
                .registerContentObserver(VipTable.Columns.VIPURL,true, observer);
        // Id 13 identifies this loader in the fragment's LoaderManager; there are no args.
        getLoaderManager().initLoader(13, null,this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        dataloader = new VipCursorLoader(getActivity());
        return dataloader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int count = cursor.getCount();
        // Every finished load builds a new adapter rather than swapping the cursor into the old
        // one.
        adapter = new VipAdapter(getActivity(),
                R.layout.vip_item,
                cursor,
                VipCursorLoader.vipProjection,
                toViews,
                true);
        vip_list.setAdapter(adapter);
        // The observer is pointed at the newest adapter each time.
        observer.setListener(adapter);
        // A non-pull request for page 1 follows every finished load.
        getVipHistoryList(false,PAGE_COUNT,1);

        // With no connection the network empty view replaces the loading view.
        if(!CheckHttpUtil.checkHttpState(getActivity())) {
            mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
        }else if(adapter.getCount()>0) {
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the cursor reference when the loader is reset.
        adapter.swapCursor(null);
    }

    @Override
    public void onResumeView() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The activity may already be detached here, so both are checked before unregistering.
        if (observer != null && getActivity() != null) {
            getActivity().getApplicationContext().getContentResolver()
                    .unregisterContentObserver(observer);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
    }

    public void getVipHistoryList(Boolean pullToRefresh,int pageSize,int pageIndex) {
        // Once the fragment is detached the request is silently dropped.
        if (getActivity() != null){
            VipApi api = new VipApi(getActivity());
            api.setAPIListener(this);
            api.getVipHistoryList( pullToRefresh, pageSize, pageIndex);
        }
    }

    @Override
    public void onSuccess(Object obj) {
        // Clears the empty view first, then shows the no-record view when the server reports zero
        // total rows.
        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_CLEAR);
        if (obj != null && obj instanceof VipHistoryModel) {
            VipHistoryModel model = (VipHistoryModel) obj;
            if (model != null && model.result.totalcount == 0) {
                mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NORECORD);
            }
        }
    }

    @Override
    public void onFailed(Object obj) {
        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
    }

    /**
     * Runs the request off the UI thread, then stops the pull indicator back on the UI thread.
     */
    private class GetDataTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... params) {
            // Always returns null, so onPostExecute gets no result to use.
            getVipHistoryList(true, Integer.valueOf(params[0]),Integer.valueOf(params[1]));
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            vip_list.onRefreshComplete();
            super.onPostExecute(result);
        }
    }
}
