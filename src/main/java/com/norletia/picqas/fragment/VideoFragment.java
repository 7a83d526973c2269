/*
 * Lists videos from a local store through a cursor loader. The type argument selects recommended
 * videos or one chapter's videos, the chapter given by its id. On creation it deletes stored rows
 * of that type and then starts loader 16. Each cursor delivered gets a new VideoListAdapter and
 * triggers a VideoApi request. onSuccess never touches the adapter, so rows reach the list only
 * through the loader's cursor; the network reply only sets the no-record or network placeholder.
 */
package com.norletia.picqas.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norletia.picqas.R;
import com.norletia.picqas.adapter.VideoListAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.VideoApi;
import com.norletia.picqas.cursorloader.VideoCursorLoader;
import com.norletia.picqas.data.VideoData;
import com.norletia.picqas.model.VideoListModel;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.widget.FrameFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class VideoFragment extends FrameFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, BaseApi.APIListener {
    private PullToRefreshListView mListView;
    private EmptyUtil mEmptyUtil;

    /**
     * Argument key for the list type, either TYPE_RECOMMEND_VIDEO or TYPE_CHPTER_VIDEO.
     */
    public static final String KEY_BG_TYPE = "bg_type";

    public static final int TYPE_RECOMMEND_VIDEO = 0;
    public static final int TYPE_CHPTER_VIDEO = 1;
    public static final String KEY_CHAPTER_ID = "chapter_id";

    private VideoCursorLoader loader = null;
    int[] toViews = {
            R.id.iv_video_photo,
            R.id.tv_video_name,
            R.id.tv_video_time,
            R.id.tv_video_comment_num,
            R.id.tv_video_description,
            R.id.video_comment_ll
    };
    private VideoListAdapter adapter = null;
    private int type = TYPE_RECOMMEND_VIDEO;
    /**
     * Stays -1 unless the type is the chapter type, in which case it is read from the arguments.
     */
    private long chapterId = -1;

    public static VideoFragment newInstance(int type, long chapterId) {
        VideoFragment f = new VideoFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_BG_TYPE, type);
        args.putLong(VideoFragment.KEY_CHAPTER_ID, chapterId);
        f.setArguments(args);
        return f;
    }

    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, null);
        mListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);

        // With arguments present, the type is read from them and both pull gestures are disabled.
        // Without arguments, the type stays recommended and the pull mode is left as the layout
        // sets it.
        if (getArguments() != null) {
            Bundle data = getArguments();
            type = data.getInt(KEY_BG_TYPE);
            if (type == TYPE_CHPTER_VIDEO) {
                chapterId = data.getLong(KEY_CHAPTER_ID);
            }
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        // Stored rows of this type are deleted before the loader starts, so the list begins empty
        // under the loading placeholder.
        VideoData.deleteType(getActivity(), type);

        if (type == TYPE_CHPTER_VIDEO) {
            mEmptyUtil = new EmptyUtil<>(mListView, getActivity(), EmptyUtil.SECTION_VIDEO_CHAPTER);
        } else {
            mEmptyUtil = new EmptyUtil<>(mListView, getActivity(), EmptyUtil.SECTION_VIDEO_RECOMMEND);
        }

        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);

        return view;
    }

    @Override
    protected void doAfterCreate() {
        // Loader id 16 must match the id destroyed in onDestroy.
        getLoaderManager().initLoader(16, null, this);
    }

    @Override
    public void onResumeView() {

    }

    @Override
    public void onSuccess(Object result) {
        if (result instanceof VideoListModel) {
            VideoListModel newReturn = (VideoListModel) result;
            // An empty or missing list shows the no-record placeholder; a non-empty reply leaves
            // the placeholder unchanged.
            if (newReturn == null || newReturn.result == null || newReturn.result.size() <= 0) {
                mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NORECORD);
            }
        }
    }

    @Override
    public void onFailed(Object result) {
        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Uses the application context and the fragment's type to choose which stored videos the
        // cursor returns.
        loader = new VideoCursorLoader(getActivity().getApplicationContext(), type);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A fresh adapter is built for every cursor delivered, with a background color chosen by
        // the list type.
        adapter = new VideoListAdapter(getActivity(), R.layout.video_item, data,
                VideoCursorLoader.mContactProjection, toViews);
        if (type == TYPE_CHPTER_VIDEO) {
            adapter.setBackgroundResource(R.color.pressed);
        } else if (type == TYPE_RECOMMEND_VIDEO) {
            adapter.setBackgroundResource(R.color.W1);
        }

        mListView.setAdapter(adapter);

        // Each cursor delivery sends a new list request for the current chapter and type.
        getVideoList(false, false, chapterId, type);
    }


    public void getVideoList(boolean isRefresh, boolean isUpdate, long chapterId, int type) {
        VideoApi api = new VideoApi(getActivity());
        api.setAPIListener(this);
        // Only isRefresh, chapterId and type reach VideoApi; isUpdate is accepted but not passed
        // on.
        api.getVideoList(isRefresh, chapterId, type);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the loader's cursor from the adapter when the loader is reset.
        adapter.swapCursor(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys loader 16 after the superclass teardown, matching the id that doAfterCreate
        // started.
        getLoaderManager().destroyLoader(16);
    }
}
