/*
 * Shows a paged pull-to-refresh list of comments for the id passed as the "specialId" argument
 * through newInstance. Pages of ten are requested through VideoCommentApi, keyed by a page counter
 * that starts at 1. Page 1 replaces the adapter's comments and later pages append. Pull-down and
 * SpecialCommentSuccessEvent reset to page 1, while pull-up asks for whatever page the counter
 * holds. Without an id, it shows a toast and finishes the host activity instead of building the
 * list.
 */
package com.norletia.picqas.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norletia.picqas.R;
import com.norletia.picqas.adapter.VideoCommentListAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.VideoCommentApi;
import com.norletia.picqas.event.SpecialCommentSuccessEvent;
import com.norletia.picqas.model.SpecialCommentListMode;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.widget.InputView;
import com.norletia.util.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

public class VideoCommentFragment extends Fragment implements AdapterView.OnItemClickListener, BaseApi.APIListener{
    private PullToRefreshListView mListView;
    private String specialId;
    /**
     * The number of the next page to request; onSuccess increments it only after applying a page.
     */
    private int page;
    private VideoCommentListAdapter mAdapter;
    private InputView inputViewBar;
    private boolean isRefreshing = false;
    private EmptyUtil mEmptyUtil;
    /**
     * Static, so it holds the time of the most recent onCreateView across instances; it is only
     * logged here.
     */
    public static long time = 0;
    private int DOWN = 1;
    private int UP = 2;
    CursorLoader loader;
    int[] toViews = {
            R.id.iv_comment_video_avatar,
            R.id.tv_comment_video_name,
            R.id.tv_comment_video_content,
            R.id.tv_comment_video_time,
            R.id.tv_comment_video_gender
    };


    public String[] mContactProjection = {
            "_id",
            "postId",
            "postContent",
            "postCreateTime",
            "videoId",
            "userAvatar",
            "userGender",
            "userName",
            "userid"
    };

    /**
     * The id is stored under "specialId", the same key onCreateView reads back.
     */
    public static VideoCommentFragment newInstance(String specialId) {
        VideoCommentFragment fragment = new VideoCommentFragment();
        Bundle args = new Bundle();
        args.putString("specialId", specialId);
        fragment.setArguments(args);
        return fragment;
    }

    private String videoId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        time = System.currentTimeMillis();
        Debug.e("VideoCommentFragment", "onCreateView() " + time);
        View view = inflater.inflate(R.layout.fragment_video_comment, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            specialId = bundle.getString("specialId");
        }

        // An empty or missing id means no adapter, listener or request is set up; the host
        // activity is finished.
        if (TextUtils.isEmpty(specialId)) {
            AppUtils.showTextToast((Context) getActivity(), "specialId null");
            getActivity().finish();
        } else {
            mAdapter = new VideoCommentListAdapter(getActivity());

            EventBus.getDefault().register(this);

            mListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
            mEmptyUtil = new EmptyUtil<>(mListView, getActivity(), EmptyUtil.SECTION_KNOWLEDGE_COMMENT);
            mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);

            mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                    // Resetting to 1 makes onSuccess replace the list instead of appending.
                    page = 1;
                    isRefreshing = true;
                    getCommentList(specialId, page + "", "10");
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                    isRefreshing = true;
                    // The counter already points past the last applied page: after page 1 loads it
                    // holds 2, so this requests page 2.
                    getCommentList(specialId, page + "", "10");
                }
            });

            mListView.setMode(PullToRefreshBase.Mode.BOTH);
            mAdapter = new VideoCommentListAdapter(getActivity());
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);

            page = 1;
            // The initial load starts at page 1, so its reply fills the list through the replace
            // branch.
            getCommentList(specialId, page + "", "10");
        }


        return view;
    }

    /**
     * After a comment is posted, the list reloads from the first page.
     */
    public void onEventMainThread(SpecialCommentSuccessEvent event) {
        page = 1;
        getCommentList(specialId, page + "", "10");
    }

    /**
     * The special id is sent as the post id, and page and page size are sent as strings.
     */
    private void getCommentList(String postId, String page, String pageSize) {
        VideoCommentApi api = new VideoCommentApi(getActivity());
        api.setAPIListener(this);
        api.getCommentList(postId, page, pageSize);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onSuccess(Object result) {
        // Every reply closes the pull indicator, including the initial load, which did not start
        // one.
        mListView.onRefreshComplete();
        if (result instanceof SpecialCommentListMode) {
            SpecialCommentListMode specialCommentList = (SpecialCommentListMode) result;
            if (specialCommentList != null) {
                if (specialCommentList.result == null) {
                } else {
                    // Example: page 1 with 10 comments sets the list and moves the counter to 2,
                    // and the next pull-up appends page 2 and moves it to 3. An empty page 1 shows
                    // the no-record placeholder and leaves the counter at 1.
                    if (1 == page) {
                        if (specialCommentList == null || specialCommentList.result == null || specialCommentList.result.size() == 0) {
                            mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NORECORD);
                        } else {
                            if (mAdapter != null) {
                                mAdapter.setSpecialCommentList(specialCommentList.result);
                                mListView.setAdapter(mAdapter);
                                page++;
                            }
                        }
                    } else {
                        // Pages after the first are appended and advance the counter even when
                        // they are empty.
                        if (mAdapter != null) {
                            mAdapter.addSpecialCommentList(specialCommentList.result);
                            mAdapter.notifyDataSetChanged();
                            page++;
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onFailed(Object result) {
        // isRefreshing is set only by the pull gestures, so only those failures close the
        // indicator here.
        if (isRefreshing) {
            mListView.onRefreshComplete();
            isRefreshing = false;
        }

        mEmptyUtil.setEmptyView(1);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * A callback carrying a comment id and the special id; a host supplies it through
     * setInputListener.
     */
    public interface InputListener {
        void onItemClicked(String commentId, String specialId);
    }

    private InputListener listener;

    public void setInputListener(InputListener listener) {
        this.listener = listener;
    }
}
