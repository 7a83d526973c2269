/*
 * Shows the user's questions for one exercise book, whose id and name come from the fragment
 * arguments under EXCS_ID and EXCS_NAME. getFragmentResource reads the arguments and builds the
 * views. doAfterCreate then creates the API and sends the request. The adapter holds the results
 * and also handles item clicks.
 */
package com.norletia.picqas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.R;
import com.norletia.picqas.adapter.MyQuestionListAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.MyQuestionListApi;
import com.norletia.picqas.model.MyQuestionListModel;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.util.ListViewEmptyUtil;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.picqas.widget.NoScrollListView;

public class MyQuestionListFragment extends FrameFragment implements BaseApi.APIListener {

	public final static String EXCS_ID = "excs_id";
	public final static String EXCS_NAME = "excs_name";

	private NoScrollListView mListView = null;
	private EmptyUtil mEmptyUtil;

	private MyQuestionListAdapter mAdapter;

	private String mBookId;
	private String mBookName;
	private View mLayoutView;
	private TextView mBookLable;
	private MyQuestionListApi myQuestionListApi;

	@Override
	protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayoutView = inflater.inflate(R.layout.fragment_my_question_list, null);
		// With no arguments, the book id and name stay null: the label is set to null and the
		// request is sent with a null id.
		if(getArguments() != null){
			mBookId = getArguments().getString(EXCS_ID);
			mBookName = getArguments().getString(EXCS_NAME);
		}
		initView();
		return mLayoutView;
	}

	@Override
	protected void doAfterCreate() {
		// The API has to exist before getMyQuestionList runs, because that method calls it without
		// a null check.
		myQuestionListApi = new MyQuestionListApi(getActivity());
		myQuestionListApi.setAPIListener(this);
		getMyQuestionList(false,mBookId);
	}

	@Override
	public void onResumeView() {

	}

	private void initView(){
		mListView = (NoScrollListView) mLayoutView.findViewById(R.id.my_question_list);
		mAdapter = new MyQuestionListAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mAdapter);
		mBookLable= (TextView) mLayoutView.findViewById(R.id.tv_lable);
		mBookLable.setText(mBookName);
		// The list starts in the loading empty state.
		mEmptyUtil = new ListViewEmptyUtil(null, mListView, getActivity(), EmptyUtil.SECTION_QUESTION_LIST);
		mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);
	}

	public void getMyQuestionList(Boolean refresNetData,String bookId) {
		// No request is sent when the fragment is detached or CheckHttpUtil reports no network.
		if (getActivity() != null && CheckHttpUtil.checkHttpState(getActivity())) {
			myQuestionListApi.getMyQuestionList(refresNetData,bookId);
		}
	}

	@Override
	public void onSuccess(Object result) {
		//获取数据
		if (result != null && (result instanceof MyQuestionListModel)) {
			MyQuestionListModel myQuestionListModel = (MyQuestionListModel) result;
			// A null or empty result leaves the adapter as it was, and nothing here changes the
			// empty view.
			if (myQuestionListModel != null && myQuestionListModel.result != null && myQuestionListModel.result.size() > 0) {
				mAdapter.setData(myQuestionListModel);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onFailed(Object error) {

	}


}
