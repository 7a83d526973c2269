/*
 * Shows the user's collected items page by page, filtered by one subject picked in a popup.
 * Requests go through getMyCollectionList or reLoadList with the committed selectedSubjectId and
 * return to onSuccess or onFailed, which grow or replace the adapter's list and advance pageNo.
 * isRefreshing blocks pull gestures while a request started by a pull or by doAfterCreate is
 * pending. The popup edits only the tmp fields; onBtnOkClicked commits them and reloads if the
 * subject changed, and closing the popup without OK reverts them. The fragment registers with
 * EventBus in onCreate and unregisters in onDestroy, reloading page 1 on DealWithCollectionEvent.
 */
package com.norletia.picqas.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.R;
import com.norletia.picqas.adapter.MyCollectonAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.ExerciseGetSubjectApi;
import com.norletia.picqas.event.DealWithCollectionEvent;
import com.norletia.picqas.model.MyCollectionModel;
import com.norletia.picqas.model.SubjectItem;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.widget.FilterPopupWindow;
import com.norletia.picqas.widget.FrameFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MyCollectionFragment extends FrameFragment implements View.OnClickListener,BaseApi.APIListener,FilterPopupWindow.FilterListener  {

	private PullToRefreshListView mListView = null;
	private EmptyUtil<PullToRefreshListView> mEmptyUtil;
	private boolean isRefreshing = false;
	private MyCollectonAdapter adapter = null;
	/**
	 * Next page to request: starts at 1, is reset to 1 on reloads, and goes up by one after each
	 * non-empty page arrives.
	 */
	private int pageNo = 1;
	//筛选栏
	private LinearLayout filterLayout; //筛选栏布局
	private TextView filterConditionTv; //显示筛选条件文字
	private ImageView filterSlideTv; //显示筛选条件的滑动方向图片
	//学科名称
	private String[] subjectArray = { "数学", "语文", "英语", "政治", "历史", "地理", "物理",
		"化学", "生物", "全部" };
	private String selectedSubjectName = "";// 筛选页面中学科已选项
	/**
	 * The default is the last entry, the one produceData gives an empty id, which matches the
	 * empty selectedSubjectId below.
	 */
	private int selectedSubjectPos = subjectArray.length - 1;
	/**
	 * Nine ids for the first nine subjects, in order; the last subject has none.
	 */
	private int[] subjectValueArray = { 1, 2, 3, 4, 5, 6,7,8,9};
	private String selectedSubjectId = "";

	private FilterPopupWindow filtePopupWindow;// 筛选框popWindow
	/**
	 * Picks made in the open popup, held apart from the committed selected fields until OK is
	 * pressed.
	 */
	private String tmpSelectedSubjectName = "";// 筛选页面中:临时的内容
	private int tmpSelectedSubjectPos = subjectArray.length - 1;
	private String tmpSelectedSubjectId = "";
	
	private LayoutInflater mLayoutInflater;// popWindow的加载
	private ArrayList<SubjectItem> subjectList; 
	
	PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			// Acts only while the popup field is set. It restores the tmp picks from the committed
			// values, so an unconfirmed choice is dropped, and resets the header look.
			if (filtePopupWindow != null) {
				filtePopupWindow = null;
				tmpSelectedSubjectId = selectedSubjectId;
				tmpSelectedSubjectPos = selectedSubjectPos;
				tmpSelectedSubjectName = selectedSubjectName;
				filterConditionTv.setTextColor(getResources().getColor(R.color.learn_circle_tab_font));
				filterSlideTv.setBackgroundResource(R.drawable.slide_down);
			}
		}
	};

	@Override
	protected View getFragmentResource(LayoutInflater inflater,	ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.exercise_my_collection, null);
		mListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		// 设置上下拉刷新监听器
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Without network the pull is ended 100 ms later through a post to the list, and
				// no request is made.
				if (!CheckHttpUtil.isNetworkConnected(getActivity())) {
					mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mListView.onRefreshComplete();
						}
					}, 100);
					return;
				}
				if(!isRefreshing){
	        		isRefreshing = true;
	        		pageNo = 1;
	        		getMyCollectionList(pageNo);
	        	}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if (!CheckHttpUtil.isNetworkConnected(getActivity())) {
					mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mListView.onRefreshComplete();
						}
					}, 100);
					return;
				}
				// An empty or missing adapter restarts from page 1. Otherwise pageNo already
				// points past the last loaded page, so it is requested as it is.
				if (adapter == null || adapter.getCount() == 0) {
					if(!isRefreshing){
		        		isRefreshing = true;
		        		pageNo = 1;
		        		getMyCollectionList(pageNo);
		        	}
				}else {
					if(!isRefreshing){
		        		isRefreshing = true;
		        		getMyCollectionList(pageNo);
		        	}
				}
			}
		});
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mEmptyUtil = new EmptyUtil<PullToRefreshListView>(mListView, getActivity(), EmptyUtil.SECTION_COLLECTIONS);
		mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);

		if (!CheckHttpUtil.isNetworkConnected(getActivity())) {
			mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
		}
		initSortSelectView(view);
		produceData();
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}
	
	// 初始化筛选栏
	private void initSortSelectView(View view) {
		filterLayout = (LinearLayout) view.findViewById(R.id.filter_layout);
		filterConditionTv = (TextView) view.findViewById(R.id.chooseGradeSubject);
		filterSlideTv = (ImageView) view.findViewById(R.id.filter_slide);
		filterConditionTv.setText("全部学科");
		filterLayout.setOnClickListener(this);
	}

	@Override
	public void onSuccess(Object object) {
		// Cleared before the attach check, so later pulls still work if the reply arrives after
		// the fragment has left its activity.
		isRefreshing = false;
		if(getActivity() == null){
			return;
		}
		if(object instanceof MyCollectionModel){
			mListView.onRefreshComplete();
			MyCollectionModel result = (MyCollectionModel) object;
			
			// A null or empty result shows the no-record view. The list is emptied only when the
			// reply is marked as a refresh, so an empty later page keeps the rows already shown.
			if(result.result == null || result.result.size() == 0){
				mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NORECORD);
				
				if(result.isRefresh && adapter != null){
					adapter.getCollections().clear();
					adapter.notifyDataSetChanged();
				}
				
			}else {
				// The first non-empty reply creates the adapter with its list; later replies
				// replace the list on refresh or append to it.
				if(adapter == null){
					adapter = new MyCollectonAdapter(getActivity(), result.result,true);
					mListView.setAdapter(adapter);
				}else{
					if(result.isRefresh){
						adapter.getCollections().clear();
						adapter.getCollections().addAll(result.result);
					}else {
						adapter.getCollections().addAll(result.result);
					}
				}
				adapter.notifyDataSetChanged();
				// Example: once page 1 arrives pageNo becomes 2, which the next pull-up requests.
				pageNo ++;
			}
		}
	}

	@Override
	public void onFailed(Object error) {
		isRefreshing = false;
		mListView.onRefreshComplete();
		mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
	}

	@Override
	protected void doAfterCreate() {
		// Marks a request as pending before the first page-1 fetch, so pulls are ignored until its
		// reply arrives.
		isRefreshing = true;
		getMyCollectionList(1);
	}

	@Override
	public void onResumeView() {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported under the class name, paired across onResume and
		// onPause.
		MobclickAgent.onPageStart(MyCollectionFragment.class.getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MyCollectionFragment.class.getName());
	}

	/**
	 * EventBus calls this on the main thread; it reloads from page 1 with the committed subject.
	 */
	public void onEventMainThread(DealWithCollectionEvent event) {
		pageNo = 1;
		getMyCollectionList(pageNo);
	}
	
	// 产生学科数据
	private void produceData() {
		int count = subjectArray.length;
		subjectList = new ArrayList<SubjectItem>();
		for (int i = 0; i < count; i++) {
			SubjectItem data;
			// The last entry gets an empty id. Every other entry takes its id from
			// subjectValueArray at the same index; for example, index 0 gives "1".
			if ((count - 1) == i) {
				data = new SubjectItem("", subjectArray[i]);
			} else {
				data = new SubjectItem("" + subjectValueArray[i],
						subjectArray[i]);
			}
			subjectList.add(data);
		}
	}
	
	private void showFilterWindow(View parent) {
		if (mLayoutInflater == null) {
			mLayoutInflater = (LayoutInflater) getActivity()
					.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		}
		// Copies the committed selection into the tmp fields so the popup starts from it.
		tmpSelectedSubjectId = selectedSubjectId;
		tmpSelectedSubjectPos = selectedSubjectPos;
		tmpSelectedSubjectName = selectedSubjectName;

		produceData();
		View view = mLayoutInflater.inflate(R.layout.filter_popup_window,null);
		filtePopupWindow = new FilterPopupWindow(view, getActivity(),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, null,
				subjectList, 0, selectedSubjectPos);
		// Only the subject list is used here: the grade part is hidden and grade clicks are
		// ignored.
		filtePopupWindow.hideGradeWindow();
		filtePopupWindow.setFilterListener(this);
		filtePopupWindow.setOnDismissListener(dismissListener);
		// 显示在parent的底部
		filtePopupWindow.setFocusable(true);
		// PopupWindow needs a background for outside touches to dismiss it, so one is set before
		// showing; it is then replaced by a fully transparent color.
		filtePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		filtePopupWindow.setOutsideTouchable(true);
		filtePopupWindow.showAsDropDown(parent);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		filtePopupWindow.setBackgroundDrawable(dw);
	}
	
	public void getMyCollectionList(int pageNo){
		ExerciseGetSubjectApi api = new ExerciseGetSubjectApi(getActivity());
		api.setAPIListener(this);
		api.getCollectionList(selectedSubjectId, pageNo);
	}
	
	//加载数据(筛选后)
	public void reLoadList(){
		pageNo = 1;
		ExerciseGetSubjectApi api = new ExerciseGetSubjectApi(getActivity());
		api.setAPIListener(this);
		api.getCollectionList(selectedSubjectId, pageNo);
	}
	
	// 设置筛选条件
	private void setFilterText(String selectedSubjectName) {
		// An empty name, as stored for the all-subjects entry, shows the default label.
		String subjectName = (("".equals(selectedSubjectName)) ? "全部学科": selectedSubjectName);
		filterConditionTv.setTextColor(getResources().getColor(R.color.learn_circle_tab_font));
		filterSlideTv.setBackgroundResource(R.drawable.slide_down);
		filterConditionTv.setText(subjectName);
	}
	
	/**
	 * The parameters are not read; the choice comes from the tmp fields set by onSubjectItemClick.
	 * Example: with committed position 9, a tap on position 6 differs, so subject id "7" is
	 * committed, the label is updated and page 1 is reloaded. A tap on the same position only
	 * closes the popup.
	 */
	@Override
	public void onBtnOkClicked(String selectedSubjectName,int selectedSubjectPos, String selectedSubjectId,int selectedGradePos) {
		if (null != filtePopupWindow) {
			// 如果学科筛选结果是未选的话，以初始为准
			boolean isChangeSubject = (tmpSelectedSubjectPos != this.selectedSubjectPos);
			if (isChangeSubject) {
				this.selectedSubjectName = tmpSelectedSubjectName;
				this.selectedSubjectPos = tmpSelectedSubjectPos;
				this.selectedSubjectId = tmpSelectedSubjectId;
				setFilterText(this.selectedSubjectName);
				reLoadList();
			}
			// dismiss runs dismissListener while the field is still set, which copies the values
			// just committed back into tmp; the field is cleared afterwards.
			filtePopupWindow.dismiss();
			filtePopupWindow = null;
		}
	}
	@Override
	public void onSubjectItemClick(String subjectName, int subjectPos,
			String subjectId) {
		// The all-subjects entry is stored as an empty name, which setFilterText turns into the
		// default label.
		if (("全部").equals(subjectName)) {
			tmpSelectedSubjectName = "";
		} else {
			tmpSelectedSubjectName = subjectName;
		}
		tmpSelectedSubjectId = subjectId;
		tmpSelectedSubjectPos = subjectPos;
	}
	@Override
	public void onGradeItemClick(String gradeName, int gradePos, String gradeId) {
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.filter_layout:
				// Opens the popup under the filter bar and highlights the bar; dismissListener
				// restores the normal look.
				showFilterWindow(filterLayout);
				filterConditionTv.setTextColor(getResources().getColor(R.color.yellow_publish));
				filterSlideTv.setBackgroundResource(R.drawable.ic_intro_arrow_collapse);
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
