/*
 * Shows one section of the message list, read through MessageListCursorLoader, and fetches pages
 * from the server with MessageListApi. doAfterCreate registers a content observer on the message
 * table URI and then starts the loader. Each finished load builds a new adapter, hands it to the
 * observer and requests page 1 with a reset. Pull-down and pull-up run GetDataTask, which asks for
 * either a reload or a next page keyed on the last row's createtime. API replies drive the
 * empty-state view, and a success also clears the unread counter and notification of the current
 * section.
 */
package com.norletia.picqas.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norletia.picqas.R;
import com.norletia.picqas.adapter.MessageListAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.MessageListApi;
import com.norletia.picqas.data.MessageListContentObserver;
import com.norletia.picqas.data.MessageListCursorLoader;
import com.norletia.picqas.model.MessageListModel;
import com.norletia.picqas.model.MessageListTable;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.picqas.xmpp.PushService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MessageListFragment extends FrameFragment implements LoaderManager.LoaderCallbacks<Cursor>, BaseApi.APIListener {

	private PullToRefreshListView mListView = null;
	private MessageListAdapter mAdapter;
	private MessageListContentObserver mObserver;
	private boolean isRefreshing = false;
	
	/**
	 * Target views for the adapter, passed with MessageListCursorLoader.mProjection in
	 * onLoadFinished.
	 */
	int[] toViews = new int[] {
			R.id.img_photo,
			R.id.tv_nickname,
			R.id.tv_msg,
			R.id.tv_content,
			R.id.tv_time };
	
	private String[] mStrings= {"Good", "Day"};
	
	/**
	 * Page size for next-page requests, and also the id under which doAfterCreate starts the
	 * loader.
	 */
	private final int PAGE_COUNT = 10;
	private NotificationManager mNM;
	
	private EmptyUtil<PullToRefreshListView> mEmptyUtil;
	
	/**
	 * Sent with every request; onSuccess uses the values 1, 2 and 3 to choose which unread count
	 * to clear, and any other value clears none.
	 */
	private int section;
	
	public void setSectionType(int section){
		this.section = section;
	}
	
	public MessageListFragment() {
	}

	/**
	 * When isReload is set and an adapter exists, Reset is called on it first; with no adapter yet
	 * the request still goes out. The reply comes back to onSuccess or onFailed on this fragment.
	 */
	public void getMessageList(boolean isLoading, int sectionType,int pageNo, long timestamp, int pageSize, boolean isReload) {
		if(isReload && mAdapter != null){
			mAdapter.Reset();
		}
		
		MessageListApi api = new MessageListApi(getActivity());
		api.setAPIListener(this);
		api.getMessageList(isLoading, sectionType, pageNo, timestamp, pageSize, isReload);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		// Removes the observer that doAfterCreate registered, using the same application-context
		// resolver it was registered on.
		getActivity().getApplicationContext().getContentResolver()
		.unregisterContentObserver(mObserver);
		super.onDestroy();
	}

	@Override
	protected View getFragmentResource(LayoutInflater inflater,	ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_list_main, null);
		mListView = (PullToRefreshListView) view.findViewById(R.id.message_list);
		mEmptyUtil = new EmptyUtil<PullToRefreshListView>(mListView, getActivity(), EmptyUtil.SECTION_MESSAGE);
		mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);
		// 设置上下拉刷新监听器
		final Long[] params = new Long[2];
		// Both callbacks share one params array and set only index 0: 0 asks GetDataTask for a
		// reload from page 1, 1 for the next page. Index 1 is never set.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				params[0] = 0L;
				new GetDataTask().execute(params);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				params[0] = 1L;
				new GetDataTask().execute(params);
			}
		});
		 // 设置滚动到底部的监听事件
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				com.norletia.picqas.util.Debug.d("circlefragment", "onLastitemVisible");
			}
        });
        // BOTH turns on pull-down and pull-up, the two cases GetDataTask handles.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
		return view;
	}

	@Override
	protected void doAfterCreate() {
		// Kept for onSuccess, which cancels a section's notification through it.
		mNM = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		mObserver = new MessageListContentObserver(getActivity());
		getActivity().getApplicationContext().getContentResolver()
				.registerContentObserver(MessageListTable.Columns.URI, true, mObserver);
		getLoaderManager().initLoader(PAGE_COUNT, null, this);
		
	}

	@Override
	public void onResumeView() {
	}

	@Override
	public void onSuccess(Object object) {
		mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_CLEAR);
		
		// Each known section resets its stored count and PushService's cached count under one id,
		// then cancels the notification with that same id.
		if(1 == section ){
			PrefAppStore.setAskMsgCount(getActivity(), 0);
			PushService.setCacheCountById(10041, 0);
			mNM.cancel(10041);
		}else if(2 == section){
			PrefAppStore.setAnswerMsgCount(getActivity(), 0);
			PushService.setCacheCountById(10040, 0);
			mNM.cancel(10040);
		}else if(3 == section){
			PrefAppStore.setGGMsgCount(getActivity(), 0);
			PushService.setCacheCountById(10070, 0);
			mNM.cancel(10070);
		}
		
		if(object instanceof MessageListModel){
			MessageListModel messageListModel = (MessageListModel) object;
			// Only a non-null, empty message list switches to the no-record view; a null list
			// leaves the view cleared above.
			if(null != messageListModel.messages && messageListModel.messages.size() == 0 && (null != getActivity())){
				mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NORECORD);
			}
		}
	}

	@Override
	public void onFailed(Object object) {
		// Skips the view change once the fragment is no longer attached to an activity.
		if(null != getActivity()){
			mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new MessageListCursorLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A new adapter is built for every load result, and the observer is pointed at it so later
		// table changes reach the adapter in use.
		mAdapter = new MessageListAdapter(getActivity(),
				R.layout.message_list_item, data,
				MessageListCursorLoader.mProjection, toViews);
		//设置消息类型
		mAdapter.setSection(section);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mAdapter);
		mObserver.setListener(mAdapter);
		// Each load result also requests page 1 with a reset, timestamp 0 and page size 10.
		getMessageList(false, section,1,0, 10, true);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}
	
	/**
	 * Issues a refresh request off the UI thread and ends the pull animation afterwards.
	 * isRefreshing stops a second pull from issuing a request until onPostExecute runs.
	 */
	private class GetDataTask extends AsyncTask<Long, Void, String[]> {
        @Override
        protected String[] doInBackground(Long... params) {
        	if(!isRefreshing){
        		isRefreshing = true;
        		if(params[0] == 0){
                	getMessageList(true, section,1,0, 10, true);
                }else if(params[0] == 1 && mAdapter != null && mAdapter.getCount() >= 10){
                	int lastItem = mAdapter.getCount() - 1;
        			Cursor cursor = (Cursor) mAdapter.getItem(lastItem);
        			long createtime = cursor.getLong(cursor
        					.getColumnIndex("createtime"));
        			getMessageList(true, section,2, createtime,
        					PAGE_COUNT, false);
                }
        	}
            // onPostExecute does nothing with the returned array beyond passing it to super.
            return mStrings;
        }

        @Override
        protected void onPostExecute(String[] result) {
        	// Cleared here whether or not a request was made, so the next pull can start one.
        	isRefreshing = false;
            // Call onRefreshComplete when the list has been refreshed.
            mListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }


}
