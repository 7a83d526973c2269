package com.norletia.picqas;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.activity.FriendDetailNewActivity;
import com.norletia.picqas.adapter.CircleListAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.CircleApi;
import com.norletia.picqas.data.CircleCursorLoader;
import com.norletia.picqas.event.GotoTopItem;
import com.norletia.picqas.event.ScrollEvent;
import com.norletia.picqas.model.TopicList;
import com.norletia.picqas.model.TopicListModel;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.picqas.widget.SocialShareDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * Shows a pull-to-refresh list of posts from a Cursor supplied by CircleCursorLoader, and requests
 * new pages through CircleApi with the fragment itself as the listener. The "ismine" argument and
 * the tab type together choose a numeric status filter, which both the loader and each request
 * use. When the loader delivers, the fragment builds the adapter and at once runs a pull-down
 * refresh. Pulling down reloads page 1, while pulling up or reaching the last item asks for posts
 * older than the last row's postCreateTime. onSuccess only updates paging and the empty view, not
 * the adapter. One mIsRefreshing flag lets a single request run at a time, and EventBus carries
 * scroll events out and GotoTopItem in.
 */
public class CircleFragment extends FrameFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, BaseApi.APIListener {
    /**
     * Target view ids for the adapter, matched by position with the columns in
     * CircleCursorLoader.mContactProjection.
     */
    int[] toViews = {R.id.avatar,
            R.id.name, R.id.grade, R.id.content, R.id.photo,
            R.id.post_time_content};
    public String TAG = CircleFragment.class.getName();
    /**
     * NETWORK_ERROR is also the error state handed to EmptyUtil and onFailed, and LOADING doubles
     * as the loader id for initLoader and restartLoader.
     */
    public static final int NETWORK_ERROR = 0x01;
    // 没有记录
    public static final int NO_RECORD = 0x02;
    // 正在加载
    public static final int LOADING = 0x04;
    public static final int PICTURE = 1023;
    public static final int CAMERA = 1024;
    protected static final int PICK_CONTACT = 90;
    /**
     * Select the branch in doRefresh: DOWN restarts at page 1 and UP asks for older posts.
     */
    private int DOWN = 1;
    private int UP = 2;
    /**
     * Next page to request: reset to 1 on each pull-down and incremented on each TopicListModel
     * success, so a failed request leaves it unchanged.
     */
    int mPage = 1;
    /**
     * Static, so the last URL built by doShare is shared by every instance and returned by
     * getTargetUrl.
     */
    public static String targetUrl;

    CircleCursorLoader loader;

    /**
     * Tag id sent with every topic-list request; defaults to "2" unless the "tag_id" argument
     * overrides it.
     */
    private String tag_new = "2";
    /**
     * Status filter computed by setStatus. It starts at 0, and setStatus leaves the previous value
     * when isMine or the tab type matches none of its cases.
     */
    private int mStatus = 0;
    private View view;
    private RelativeLayout parent_view;
    private CircleListAdapter mAdapter;
    private PullToRefreshListView mListView;
    private EmptyUtil<PullToRefreshListView> mEmptyUtil;
    private CircleFragment mCircleFragmet;
    private boolean isInStudentDetail = false;// 是否在学生详细页面的帖子
    /**
     * Read from the "ismine" argument. Per setStatus: 0 all posts, 1 own posts, 2 favorites, 3
     * comments on own posts, 4 praised posts.
     */
    private int isMine = 0;
    private String friendId;
    private boolean isMyPost;
    /***
     * 1热门帖子 2新的帖子
     */
    private int mTabType;   //说明是那个页面的内容
    private CircleListener listener;
    public static int mHotTopic = 1;
    public static int mNewTopic = 2;
    public static int mLittleStar = 3;
    /**
     * Guards getList so only one request is in flight; it is cleared only in the listener
     * callbacks, and only when the message is a TopicListModel.
     */
    private boolean mIsRefreshing = false;
    /**
     * Lets onSuccess set the empty view from the first successful response only; later pages never
     * change it.
     */
    private boolean isFirst = true;

    public String getTargetUrl() {
        return targetUrl;
    }

    public int getIsMine() {
        return isMine;
    }

    public void setIsMine(int isMine) {
        this.isMine = isMine;
    }

    public int getmTabType() {
        return mTabType;
    }

    public void setmTabType(int mTabType) {
        this.mTabType = mTabType;
    }

    public void setIsMyPost(boolean isMyPost) {
        this.isMyPost = isMyPost;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public void setInStudentDetail(boolean isInStudentDetail) {
        this.isInStudentDetail = isInStudentDetail;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Built with the current mStatus and kept in a field, because restartLoader changes its
        // filter before restarting.
        loader = new CircleCursorLoader(getActivity().getApplicationContext(), mStatus, null);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The adapter is rebuilt for each cursor the loader delivers, and each delivery also
        // triggers a page-1 refresh. Any isMine other than 0 gives the adapter true.
        mAdapter = new CircleListAdapter(getActivity(),mCircleFragmet,R.layout.circle_item, data,CircleCursorLoader.mContactProjection, toViews,isMine==0 ?false :true,parent_view,isInStudentDetail);
        mAdapter.setIsMine(isMine);
        mListView.setOnItemClickListener(mAdapter);
        mAdapter.setmListner(listener);
        mListView.setAdapter(mAdapter);
        doRefresh(DOWN);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }


    /**
     * Order matters: setStatus computes the filter, setStatusFilter applies it, and only then does
     * the restart query with it. The loader must already exist from onCreateLoader. Example:
     * isMine 0 and tab type 2 give status 2.
     */
    public void restartLoader(int tabType) {
        this.mTabType=tabType;
        setStatus();
        loader.setStatusFilter(mStatus);
        getLoaderManager().restartLoader(LOADING, null, this);

    }

    /**
     * Examples: isMine 1 gives 3 whatever the tab; isMine 0 with tab 3 gives 7; isMine 0 with an
     * unset tab of 0 matches nothing and keeps the old value.
     */
    private void setStatus() {
        if(isMine==1) {  //我的  我发的
            mStatus=3;
        }else if(isMine==0) {   //全部帖子
            if(mTabType == mHotTopic) {
                mStatus=1;   //热门
            }else if(mTabType == mNewTopic) {
                mStatus=2;   //最新
            }else if(mTabType == mLittleStar) {
                mStatus=7;   //我的小星星
            }
        }else if(isMine==2) {  //收藏的
            mStatus=6;
        }else if(isMine==3) {  //我的帖子的评论
            mStatus=5;
        }else if(isMine==4) {  //我表扬下的帖子
            mStatus=8;
        }
    }

    @Override
    protected View getFragmentResource(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.circle, null);
        // The check keeps repeated view creation from registering twice; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Bundle bundle = getArguments();
        if (null != bundle) {
            if (bundle.containsKey("tag_id")) {
                tag_new = bundle.getString("tag_id");
            }
            if (bundle.containsKey("ismine")) {
                isMine = bundle.getInt("ismine");
            }
        }
        // Runs after the arguments are read, because the bundle's isMine decides the status.
        setStatus();
        listener = new CircleListener() {

            @Override
            public void onConfirm(Bundle bundle) {
                doShare(bundle);

            }
        };
        mListView = ((PullToRefreshListView) view.findViewById(R.id.pull_refresh_list));
        mCircleFragmet = this;
        mEmptyUtil = new EmptyUtil<PullToRefreshListView>(mListView, getActivity(), NETWORK_ERROR);
        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Each scroll callback, which fires often, posts a ScrollEvent built from
                // Utils.isListViewFirstDisplay.
                ScrollEvent scrollEvent = new ScrollEvent(Utils.isListViewFirstDisplay(view));
                EventBus.getDefault().post(scrollEvent);

            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                doRefresh(DOWN);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                doRefresh(UP);
            }
        });

        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Reaching the last item asks for the next older page as a pull-up does; the
                // mIsRefreshing guard drops it if a request is already running.
                doRefresh(UP);

            }
        });
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        // parent_view comes from whichever host activity type matches. For other hosts, or isMine
        // 1 outside a student detail, it stays null and the adapter receives null. With isMine 1
        // and isInStudentDetail true, the host must be FriendDetailNewActivity or the cast throws.
        if (isMine == 0) {
            if (getActivity() instanceof EnterCircleActivityNew) {
                parent_view = ((EnterCircleActivityNew) getActivity()).parentView;
            } else if (getActivity() instanceof FriendDetailNewActivity) {
                parent_view = ((FriendDetailNewActivity) getActivity()).parentView;
            } else if (getActivity() instanceof YouthAgeActivity) {
                parent_view = ((YouthAgeActivity) getActivity()).parentView;
            }
        } else if (1 == isMine) {
            if (isInStudentDetail) {
                parent_view = ((FriendDetailNewActivity) getActivity()).parentView;
            }
        }
        // Started last because onLoadFinished uses the list, the listener and parent_view set up
        // above.
        getLoaderManager().initLoader(LOADING, null, this);

        return view;

    }

    /**
     * UP needs at least one row: the last row's postCreateTime becomes the cutoff date, and mPage
     * is passed too. With an empty adapter a pull-up sends nothing.
     */
    private void doRefresh(int whichRefresh) {
        if (whichRefresh == DOWN) {
            mPage = 1;
            getList(false, true, 0, isMine, mPage, mTabType);
        } else if (whichRefresh == UP) {
            if (mAdapter != null && mAdapter.getCount() >= 1) {
                int pos = mAdapter.getCount() - 1;
                Cursor cursor = (Cursor) mAdapter.getItem(pos);
                getList(false, false,
                        cursor.getLong(cursor.getColumnIndex("postCreateTime")), isMine, mPage, mTabType);
            }
        }
    }

    /**
     * Only the newest-posts tab reacts. It reloads page 1 with isMine fixed at 0, not the field,
     * and scrolls to the top.
     */
    public void onEventMainThread(GotoTopItem topItem) {
        if (mTabType == mNewTopic) {
            mPage = 1;
            getList(false, true, 0, 0, mPage, mTabType);
            mListView.getRefreshableView().setSelection(0);
        }
    }

    @Override
    protected void doAfterCreate() {

    }

    /**
     * Without a connection, no request is sent and mIsRefreshing is untouched; only mListView.f()
     * is scheduled 100 ms later. The isMine and mTabType parameters shadow the fields, while
     * tag_new, mStatus, isMyPost and friendId come from fields.
     */
    private void getList(boolean cache, boolean isRefresh, long date, int isMine, int page, int mTabType) {
        if (getActivity() != null) {
            if (!CheckHttpUtil.checkHttpState(getActivity())) {
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.f();
                    }
                }, 100);
            } else {
                if (!mIsRefreshing) {
                    mIsRefreshing = true;
                    CircleApi api = new CircleApi(getActivity(), isInStudentDetail);
                    api.setAPIListener(this);
                    api.getTopicList(tag_new, cache, isRefresh, date, isMine, mStatus, mTabType, page, isMyPost,
                            friendId);
                }
            }
        }
    }


    @Override
    public void onResumeView() {
        Debug.v("CircleFragment", "onResumeView() " + System.currentTimeMillis());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The adapter exists only after the loader has delivered, hence the null check before its
        // timer is cancelled.
        if (mAdapter != null) {
            mAdapter.cancleTimer();
        }

        Debug.v("CircleFragment", "onDestroy() " + System.currentTimeMillis());
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(CircleFragment.class.getName());
        Debug.v("CircleFragment", "onResume() " + System.currentTimeMillis());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(CircleFragment.class.getName());
        Debug.v("CircleFragment", "onPause() " + System.currentTimeMillis());
    }

    public void resetEmptyView() {
        // Switches to the no-record view only when the adapter holds exactly one row.
        if (mAdapter.getCount() == 1) {
            mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NORECORD);
        }
    }

    @Override
    public void onSuccess(Object message) {
        // Any TopicListModel advances mPage, even when its result is null or empty. Example: a
        // first response with 0 topics shows the no-record view for the current isMine, while a
        // later empty page leaves the view as it is.
        if (message instanceof TopicListModel) {
            mListView.f();
            mIsRefreshing = false;
            TopicListModel model = (TopicListModel) message;
            mPage++;
            TopicList list = model.result;
            if (null != list) {
                if (isFirst) {

                    if (list.topics.size() <= 0) {
                        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NORECORD,
                                isMine);
                    } else {
                        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_CLEAR);
                    }
                    isFirst = false;
                }

            }
        }
    }

    @Override
    public void onFailed(Object message) {
        Debug.i("zt", "onFailed");
        if (message instanceof TopicListModel) {
            mListView.f();
            mIsRefreshing = false;
        }
        // The network-error view is set for every failure, whatever the message type, while the
        // refresh guard resets only for TopicListModel.
        mEmptyUtil.setEmptyView(NETWORK_ERROR);
    }

    public void reloadCircleTag(String tag) {
        if (mAdapter != null) {
            mAdapter.setCircleShow(false);
        }
        // The tag argument is not used. The reload sends the current isMine and page 1.
        mPage = 1;
        getList(false, true, 0, isMine, mPage, mTabType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request 222 is the new-post screen started from onClick; any result code, including
            // a cancel, triggers a page-1 reload.
            case 222:
                reloadCircleTag("2");
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.post_iv:
                Intent postNew = new Intent(getActivity(), NewPostActivity.class);
                postNew.putExtra("tag_id", "2");
                startActivityForResult(postNew, 222);
                break;
            default:
                break;
        }
    }

    public void setFirstPosition() {
        if (mListView != null) {
            mListView.getRefreshableView().setSelection(0);
        }
    }

    protected void doShare(Bundle bundle) {

        String pic = bundle.getString("image_url");
        String title = bundle.getString("content");
        targetUrl = "http://webapi.sharehost.example/api/share_topic/" + bundle.getString("topic_id");

        // A default image and title fill in when the bundle lacks them. The invite code stays null
        // when no user is stored, and targetUrl is written to the static field before the dialog
        // is built.
        if (TextUtils.isEmpty(pic)) {
            pic = "http://www.sharehost.example/images/logo.3.0.png";
        }

        if (TextUtils.isEmpty(title)) {
            title = "神贴！强势围观。";
        }
        UserInfo activeUser = PrefAppStore.getCurrentUserInfo(getActivity());
        String invite_code = null;
        if (activeUser != null) {
            invite_code = activeUser.getInvite_code();
        }

        SocialShareDialog dialog = new SocialShareDialog(getActivity(), R.style.class_dialog, invite_code,3, title,
                pic, targetUrl);
        dialog.show();
        dialog.setShareTitle("将帖子分享到");
        MobclickAgent.onEvent(getActivity(), "Cir_Share");
    }

    /**
     * Implemented in getFragmentResource and handed to the adapter. The bundle passed to onConfirm
     * must carry topic_id and may carry image_url and content, which doShare reads.
     */
    public interface CircleListener {
        void onConfirm(Bundle bundle);
    }


}
