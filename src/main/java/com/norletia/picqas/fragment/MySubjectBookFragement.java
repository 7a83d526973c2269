/*
 * Shows a paged list of subject books in a pull-to-refresh list, PAGE_COUNT items per request.
 * Pulling down reloads from page 1. Pulling up or reaching the last item requests page pageNo, and
 * onSuccess replaces or appends rows by the page number the server returns, then advances pageNo.
 * isRefreshing is set before each request and cleared in onSuccess or onFailed, so requests never
 * overlap. The fragment registers with EventBus in doAfterCreate and unregisters in onDestroy.
 */
package com.norletia.picqas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.R;
import com.norletia.picqas.adapter.MySubjectBookAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.MyQuestionListApi;
import com.norletia.picqas.event.ExerciseEvaluateEvent;
import com.norletia.picqas.model.MySubjectBookModel;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.widget.FrameFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

public class MySubjectBookFragement extends FrameFragment implements BaseApi.APIListener {

	public final static int PAGE_COUNT = 20;
	private EmptyUtil<PullToRefreshListView> mEmptyUtil;
	private PullToRefreshListView mListView = null;
	private MySubjectBookAdapter mAdapter;
	private View mView;
	private MyQuestionListApi myQuestionListApi;
	private int pageNo = 1;
	private boolean isRefreshing = false;

	@Override
	protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_my_subject_book, null);
		initView();
		return mView;
	}

	@Override
	protected void doAfterCreate() {
		myQuestionListApi = new MyQuestionListApi(getActivity());
		myQuestionListApi.setAPIListener(this);
		pageNo = 1;
		isRefreshing = true;
		getMySubjectBookList(false, PAGE_COUNT, pageNo);
		EventBus.getDefault().register(this);
	}

	/**
	 * EventBus delivers onEventMainThread on the main thread. The event's id, type and comment are
	 * passed on to update the matching adapter row.
	 */
	public void onEventMainThread(ExerciseEvaluateEvent event) {
		mAdapter.updateHasEvaluateData(event.getExercise_id(), event.getType(), event.getComment());
	}

	private void initView() {
		mListView = (PullToRefreshListView) mView.findViewById(R.id.subjectBook);
		mEmptyUtil = new EmptyUtil<PullToRefreshListView>(mListView, getActivity(), EmptyUtil.SECTION_SUBJECT_BOOK);
		mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<PullToRefreshListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<PullToRefreshListView> refreshView) {
				// Without network it shows a toast, calls mListView.f() after 100 ms, shows the
				// network empty view and sends no request.
				if (!CheckHttpUtil.checkHttpState(getActivity())) {
					Toast.makeText(getActivity(), "\u6ca1\u6709\u7f51\u7edc\u4e86\uff0c\u68c0\u67e5\u4e00\u4e0b\u5427\uff01", Toast.LENGTH_SHORT).show();
					mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mListView.f();
						}
					}, 100);
					mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
				} else {
					if (!isRefreshing) {
						isRefreshing = true;
						pageNo = 1;
						getMySubjectBookList(false, PAGE_COUNT, pageNo);
					}
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<PullToRefreshListView> refreshView) {
				if (!CheckHttpUtil.checkHttpState(getActivity())) {
					Toast.makeText(getActivity(), "\u6ca1\u6709\u7f51\u7edc\u4e86\uff0c\u68c0\u67e5\u4e00\u4e0b\u5427\uff01", Toast.LENGTH_SHORT).show();
					mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mListView.f();
						}
					}, 100);
					mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
				} else if (mAdapter != null && mAdapter.getCount() != 0) {
					if (!isRefreshing) {
						isRefreshing = true;
						getMySubjectBookList(false, PAGE_COUNT, pageNo);
					}
				} else {
					if (!isRefreshing) {
						isRefreshing = true;
						pageNo = 1;
						getMySubjectBookList(false, PAGE_COUNT, pageNo);
					}
				}
			}
		});
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Same branches as pull-up, but without the toast or the delayed call.
				if (!CheckHttpUtil.checkHttpState(getActivity())) {
					mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
				} else if (mAdapter != null && mAdapter.getCount() != 0) {
					if (!isRefreshing) {
						isRefreshing = true;
						getMySubjectBookList(false, PAGE_COUNT, pageNo);
					}
				} else {
					if (!isRefreshing) {
						isRefreshing = true;
						pageNo = 1;
						getMySubjectBookList(false, PAGE_COUNT, pageNo);
					}
				}
			}
		});
		// BOTH enables both pull-down and pull-up.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new MySubjectBookAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mAdapter);
	}

	@Override
	public void onResumeView() {

	}

	public void getMySubjectBookList(Boolean refresNetData, int count, int page) {
		myQuestionListApi.getMySubjectBookList(refresNetData, count, page);
	}

	@Override
	public void onSuccess(Object result) {
		//获取数据
		if (result instanceof MySubjectBookModel) {
			// Cleared for every MySubjectBookModel result, empty ones included, so the next pull
			// can send a request.
			isRefreshing = false;
			mListView.f();
			MySubjectBookModel houseListItems = (MySubjectBookModel) result;
			if (houseListItems != null && houseListItems.result != null) {
				if (houseListItems.result.data != null && houseListItems.result.data.size() != 0) {
					// The page number comes from the server, not from pageNo. Page 1 with 20 items
					// replaces the rows and sets pageNo to 2; the next pull-up gets pageno 2,
					// appends it and sets pageNo to 3.
					if (1 == houseListItems.result.pageno) {
						if (mAdapter.getData() != null) {
							mAdapter.getData().clear();
						}
						mAdapter.setData(houseListItems.result.data);
					} else {
						mAdapter.getData().addAll(houseListItems.result.data);
					}
					mAdapter.notifyDataSetChanged();
					pageNo++;
				} else {
					// An empty page clears the rows only when pageNo is 1. pageNo is not advanced,
					// so the next pull-up asks for the same page again.
					if (pageNo == 1 && mAdapter.getData() != null) {
						mAdapter.getData().clear();
						mAdapter.notifyDataSetChanged();
					}
					mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NORECORD);
				}
			} else {
				mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NORECORD);
			}
		}
	}

	@Override
	public void onFailed(Object error) {
		// pageNo is left unchanged, so a retry requests the same page.
		isRefreshing = false;
		mListView.f();
		mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in doAfterCreate, so no events are delivered after
		// destruction.
		EventBus.getDefault().unregister(this);
	}
}
