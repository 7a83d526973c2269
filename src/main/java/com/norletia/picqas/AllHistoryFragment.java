/*
 * Shows a pull-to-refresh list of problem records read through a cursor loader, while PAApi
 * network fetches update the underlying data. Building the view starts a first fetch.
 * doAfterCreate registers a content observer on the problem URI and starts the loader, and
 * onLoadFinished then builds the adapter and hooks it and a notifier into that observer. When
 * fragmentType is 0, the fragment toggles an empty view or a camera button and reports the stored
 * record count to mListner. The selected flag suppresses that reporting and limits pulling to
 * loading more.
 */
package com.norletia.picqas;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.adapter.EducationListAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.PAApi;
import com.norletia.picqas.data.EducationCursorLoader;
import com.norletia.picqas.data.FavoriteContentObserver;
import com.norletia.picqas.data.ProblemData;
import com.norletia.picqas.model.Problem;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.util.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public class AllHistoryFragment extends FrameFragment implements  LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, BaseApi.APIListener {

    private RelativeLayout mEmptyRl;
    private ImageView mEmptyTakeIv;
    private ImageView mCameraImageViewBlow;
    private PAApi mPAApi;
    /**
     * Gets the record count through onSuccess(Integer), and onFailed(null) when data changes while
     * selected.
     */
    private BaseApi.APIListener mListner;
    private EmptyUtil<PullToRefreshListView> mEmptyUtil;


    /**
     * View ids matched by position to the columns of EducationCursorLoader.mContactProjection
     * inside the adapter.
     */
    int[] toViews = new int[]{
            R.id.name,
            R.id.subject_text,
            R.id.body,
            R.id.photo
    };
    /**
     * Modes for doRefresh: DOWN reloads from the start, and UP loads rows after the last one
     * shown.
     */
    private static int DOWN = 1;
    private static int UP = 2;
    private PullToRefreshListView mListView;
    /**
     * Passed to every fetch. setClass changes it only for later fetches, and the loader is built
     * with a literal 9 whatever this holds.
     */
    private int mClassFilter = 9;
    private EducationListAdapter mAdapter;
    private EducationCursorLoader mEducationCursorLoader;
    private FavoriteContentObserver mObserver;
    private FavoriteContentObserver.DBNotifier notify;
    /**
     * The value 0 enables the empty view, the camera button and count reporting; other values show
     * the list alone.
     */
    private int fragmentType;
    private boolean selected = false;

    public void setmListner(BaseApi.APIListener mListner) {
        this.mListner = mListner;
    }


    public void setFragmentType(int fragmentType) {
        this.fragmentType = fragmentType;
    }

    /**
     * Needs onLoadFinished to have run first, since mAdapter is created there. mListView may still
     * be null, in which case the mode change is skipped. Selected mode allows pulling only from
     * the end.
     */
    public void manageSubject(Boolean selected) {

        if (selected) {
            if(mListView != null) {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        } else {
            if(mListView != null) {
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }

        this.selected = selected;
        mAdapter.setSelected(selected);
        mAdapter.notifyDataSetChanged();
    }

    public void refresh() {
        getList(false, true, null, mClassFilter);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Reached through loader id 3 from doAfterCreate; the cursor is read through the
        // application context, not the activity.
        this.mEducationCursorLoader = new EducationCursorLoader(getActivity().getApplicationContext(),9);
        return this.mEducationCursorLoader;
    }

    /**
     * Needs doAfterCreate to have created mObserver, which it dereferences. Each finished load
     * builds a new adapter and replaces the observer's listener and notifier.
     */
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        this.mAdapter = new EducationListAdapter(getActivity(), R.layout.favorite_item, data,
                EducationCursorLoader.mContactProjection, this.toViews);
        this.mListView.setAdapter(this.mAdapter);
        this.mObserver.setListener(this.mAdapter);
        this.notify = new FavoriteContentObserver.DBNotifier() {
            public void onNotify() {
                // A data change while selected is reported to the listener as onFailed(null), with
                // no count.
                if ((selected) && (mListner != null)) {
                    mListner.onFailed(null);
                }
                if (AllHistoryFragment.this.fragmentType == 0) {
                    AllHistoryFragment.this.isEmpty();
                    AllHistoryFragment.this.doEmptyViewShow();
                }
            }
        };
        this.mObserver.setHost(this.notify);
        if (this.fragmentType == 0) {
            doEmptyViewShow();
            isEmpty();
        }
    }

    /**
     * There are three outcomes. With no stored records and checkHttpState false, EmptyUtil shows
     * view 1. With no records but checkHttpState true, mEmptyRl is shown and the camera hidden.
     * With any records, mEmptyRl is hidden and the camera shown, plus a toast when checkHttpState
     * is false.
     */
    protected void doEmptyViewShow() {
        if (selected) {
            return;
        }
        if (getActivity() != null && ProblemData.getCount(getActivity()) <= 0) {
            if (!CheckHttpUtil.checkHttpState(getActivity())) {
                mEmptyUtil.setEmptyView(1);
            } else {
                mEmptyRl.setVisibility(View.VISIBLE);
                mCameraImageViewBlow.setVisibility(View.GONE);
            }
        } else {
            if (!CheckHttpUtil.checkHttpState(getActivity())) {
                AppUtils.showTextToast((Context) getActivity(), "没有网络了，检查一下吧！");
            }
            mEmptyRl.setVisibility(View.GONE);
            mCameraImageViewBlow.setVisibility(View.VISIBLE);
        }

    }

    public void onLoaderReset(Loader<Cursor> loader) {
        this.mAdapter.swapCursor(null);
    }

    /**
     * The first pull-down fetch starts here, before the loader has delivered any cursor.
     */
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history, null);
        this.mEmptyRl = ((RelativeLayout)view.findViewById(R.id.empty));
        this.mListView = ((PullToRefreshListView)view.findViewById(R.id.pull_refresh_list));
        mListView.getRefreshableView().setVerticalScrollBarEnabled(true);

        this.mEmptyTakeIv = ((ImageView)view.findViewById(R.id.empty_take_iv));
        this.mCameraImageViewBlow = ((ImageView)view.findViewById(R.id.camera_ib));
        this.mCameraImageViewBlow.setOnClickListener(this);
        this.mEmptyTakeIv.setOnClickListener(this);
        this.mListView.setMode(PullToRefreshBase.Mode.BOTH);
        this.mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                AllHistoryFragment.this.doRefresh(DOWN);
            }

            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                AllHistoryFragment.this.doRefresh(UP);
            }
        });

        mEmptyUtil = new EmptyUtil<PullToRefreshListView>(this.mListView, getActivity(), EmptyUtil.SECTION_HISTORY);

        if (this.fragmentType == 0) {
            this.mCameraImageViewBlow.setVisibility(View.VISIBLE);
        } else {
            this.mCameraImageViewBlow.setVisibility(View.GONE);
        }
        doRefresh(DOWN);
        return view;
    }


    /**
     * For UP, the id column of the adapter's last row becomes lastId; with 20 rows, row 19 is
     * read. An empty adapter sends null, and mAdapter must already exist.
     */
    private void doRefresh(int refreshModel) {
        if (refreshModel == DOWN) {
            getList(false, true, null, this.mClassFilter);
        } else if (refreshModel == UP) {
            String lastId = null;
            int ml = this.mAdapter.getCount();
            if (ml >= 1) {
                Cursor item = (Cursor) this.mAdapter.getItem(ml - 1);
                lastId = item.getString(item.getColumnIndex("id"));
            }
            getList(false, false, lastId, this.mClassFilter);
        }

    }

    /**
     * Must run before onLoadFinished, because mObserver is created here; the observer also watches
     * URIs below Problem.Columns.URI.
     */
    protected void doAfterCreate() {
        this.mObserver = new FavoriteContentObserver(getActivity());
        getActivity().getApplicationContext().getContentResolver().registerContentObserver(Problem.Columns.URI,
                true, this.mObserver);
        getLoaderManager().initLoader(3, null, this);
    }

    /**
     * Does nothing without an attached activity. Each call makes a new PAApi, and both outcomes
     * call mListView.f() and, for type 0, report the count.
     */
    public void getList(boolean isPrefetch, boolean isRefresh, String lastId, int classFilter) {
        if (getActivity() != null) {
            this.mPAApi = new PAApi(getActivity());
            this.mPAApi.setAPIListener(new BaseApi.APIListener() {
                public void onSuccess(Object result) {
                    mListView.f();
                    if (fragmentType == 0) {
                        isEmpty();
                    }

                }

                public void onFailed(Object result) {
                    mListView.f();
                    if (fragmentType == 0) {
                        isEmpty();
                    }
                }
            });
            this.mPAApi.getSolvedProblemList(isPrefetch, isRefresh, lastId, classFilter, true, this.fragmentType);
        }
    }


    /**
     * Returns nothing and tests nothing: unless selected, it reads the stored count through the
     * application context and hands it to mListner.onSuccess.
     */
    protected void isEmpty() {
        if (!selected) {
            Integer is = ProblemData.getCount(EDUApplication.getInstance());
            if (this.mListner != null)
                this.mListner.onSuccess(is);
        }
    }

    @Override
    public void onSuccess(Object result) {

    }

    @Override
    public void onFailed(Object result) {

    }

    public void onResumeView() {


    }

    /**
     * Ends the page record that onResume starts under the class name.
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(AllHistoryFragment.class.getName());
    }

    public void setClass(int mClassFilter) {
        this.mClassFilter = mClassFilter;
    }

    /**
     * Unregisters only while still attached, using the application context's resolver it was
     * registered on.
     */
    public void onDestroy() {
        if (getActivity() != null) {
            getActivity().getApplicationContext().getContentResolver().unregisterContentObserver(this.mObserver);
        }
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(AllHistoryFragment.class.getName());
    }

    /**
     * Both the empty-state image and the camera button call takePhoto, each guarded by
     * Utils.isFastDoubleClickLong.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_take_iv:
                if (!Utils.isFastDoubleClickLong()) {
                    takePhoto();
                }
                break;
            case R.id.camera_ib:
                if (!Utils.isFastDoubleClickLong()) {
                    takePhoto();
                }
                break;
        }
    }

    /**
     * Does nothing when HomeActivity has no instance. Otherwise it logs Sub_Cam_Open to both
     * analytics agents before calling Utils.startCameraWithFront with false.
     */
    private void takePhoto() {

        if (HomeActivity.getInstance() != null) {
            MobclickAgent.onEvent(HomeActivity.getInstance(), "Sub_Cam_Open");
            TCAgent.onEvent(HomeActivity.getInstance(), "Sub_Cam_Open");
            Utils.startCameraWithFront(HomeActivity.getInstance(), false);
        }
    }

    /**
     * Only valid once the view exists, since mCameraImageViewBlow is set in getFragmentResource.
     */
    public void showCamera(boolean show) {
        if (show) {
            this.mCameraImageViewBlow.setVisibility(View.VISIBLE);
        } else {
            this.mCameraImageViewBlow.setVisibility(View.GONE);
        }


    }


}
