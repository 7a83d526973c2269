/*
 * Shows a paged, pull-to-refresh list of exercise books that the user narrows by grade, subject
 * and sort order through drop-down popups. The three filter keys gradeKey, subjectKey and sortKey
 * are sent with every list request, and every API object created here reports back to this
 * fragment's onSuccess and onFailed, which branch on the response type. On startup the grade comes
 * from stored user info, either a default or a server lookup, and that in turn fetches the grade's
 * subject list; doAfterCreate then loads page one. Choosing a popup item updates one key and
 * reloads from page one. Paging state, pageNo and isRefreshing, is shared between the pull
 * handlers and the callbacks.
 */
package com.norletia.picqas.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.ExerciseBookDetailActivity;
import com.norletia.picqas.MyExerciseActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.SpotQuestionDetailActivity;
import com.norletia.picqas.adapter.ExerciseBookAdapter;
import com.norletia.picqas.adapter.ExerciseGradeSubjectAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.CircleApi;
import com.norletia.picqas.api.ExerciseGetSubjectApi;
import com.norletia.picqas.api.VideoApi;
import com.norletia.picqas.event.PayExerciseEvent;
import com.norletia.picqas.model.BdExerciseBookModel;
import com.norletia.picqas.model.CircleSubjectItem;
import com.norletia.picqas.model.CircleSubjectMode;
import com.norletia.picqas.model.GradeIdMode;
import com.norletia.picqas.model.GradeItem;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.widget.FilterPopupWindow;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.picqas.widget.GrideViewPopup;
import com.norletia.picqas.widget.ListViewPopup;
import com.norletia.util.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.utils.i;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Acts as click handler for the filter bars, as the single listener for every API call it starts,
 * and as a FilterPopupWindow listener.
 */
public class ExerciseExplainFragment extends FrameFragment implements
		View.OnClickListener, BaseApi.APIListener, FilterPopupWindow.FilterListener {

	private LayoutInflater mLayoutInflater;
	private EmptyUtil<PullToRefreshListView> mEmptyUtil;

	public static final int PAGE_COUNT = 20;
	private PullToRefreshListView mListView;
	private ExerciseBookAdapter adapter = null;
	/**
	 * Set before each list request from the pull handlers and doAfterCreate, and cleared in both
	 * onSuccess and onFailed; while it is true, further pull gestures send nothing, so only one
	 * list request is in flight from a pull.
	 */
	boolean isRefreshing = false;
	private boolean mIsFirst = true;
	private Activity activity;
	/**
	 * Next page to ask for: starts at 1, is incremented only after a non-empty page arrives, and
	 * is reset to 1 on pull-down or reload.
	 */
	int pageNo = 1;

	private TextView filterTv, filterConditionTv, sortTv;
	private View tabLine;
	private ImageView sortSlideIv, filterSlideTv;
	private RelativeLayout sortLayout, filterLayout;
	private FilterPopupWindow filtePopupWindow;
	/**
	 * View id of the filter layout whose popup was opened last; the item and dismiss listeners
	 * switch on it to know which filter they serve.
	 */
	private int filterFocusId;
	private TextView tvGradeValue, tvSubjectValue, tvSortValue;
	private ExerciseGradeSubjectAdapter exerciseGradeSubjectAdapter;
	/**
	 * Popup currently on screen; each showPopup replaces it, and picking an item dismisses it and
	 * sets it to null.
	 */
	private PopupWindow popup = null;
	/**
	 * Filled once with the sort choices on the first sort click; the size check there keeps
	 * reopening from adding duplicates.
	 */
	ArrayList<GradeItem> sortList = new ArrayList<GradeItem>();
	private ArrayList<String> gradeList;
	private ArrayList<CircleSubjectItem> subjectList;
	private String gradeValue, sortValue, subjectValue;

	private String selectedSortType = "销量从高到低";
	/**
	 * Parallel to sortIds: entry i's name pairs with sortIds[i], so picking index 1 sets sortKey
	 * to 3.
	 */
	String sortNames[] = { "综合排序", "价格从高到低", "价格从低到高", "星级从高到低" };
	String sortIds[] = { "1", "3", "4", "2" };

	// 年级
	private LinearLayout llGradeLayout, llSortLayout;
	private ImageView ivGradeSlide, ivSortSlide, ivMyExerciseList, ivSubjectSlide;
	private LinearLayout llSubjectLayout;

	private int selectedSortId = 1;

	private String selectedGradeName = "";

	private String selectedGradeId = "";

	private String[] subjectArray = new String[] { "数学", "语文", "英语", "政治",
			"历史", "地理", "物理", "化学", "生物", "全部" };

	private String selectedSubjectName = "";

	/**
	 * Starts on the last subject entry, index 9.
	 */
	private int selectedSubjectPos = subjectArray.length - 1;
	private int[] subjectValueArray = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };
	private String selectedSubjectId = "";

	// 记录临时变量
	private String tmpSelectedGradeName = "";

	private String tmpSelectedGradeId = "";
	private String tmpSelectedSubjectName = "";
	private int tmpSelectedSubjectPos = subjectArray.length - 1;
	private String tmpSelectedSubjectId = "";

	/**
	 * Parallel to gradeArrayKey, where entry i has key 12 - i, for example index 3 has key 9;
	 * setDefaultGrade relies on this relation.
	 */
	private String[] gradeValueArray = { "高三", "高二", "高一", "初三", "初二", "初一",
			"六年级", "五年级", "四年级", "三年级", "二年级", "一年级" };
	private int[] gradeArrayKey = { 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1 };
	/**
	 * Defaults to gradeArrayKey[0]; later replaced by the server's grade id or by the user's pick.
	 */
	private int gradeKey = 12;
	private int subjectKey = 1;
	private int sortKey = 1;

	@Override
	protected View getFragmentResource(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent; the base class receives the detached root.
		View rootView = inflater.inflate(R.layout.fragment_exercise_explain,
				null);
		initView(rootView);
		addListenerToView();

		// The grade label text comes from stored user info and stays null when no user is stored.
		UserInfo userInfo = PrefAppStore
				.getCurrentUserInfo(EDUApplication.getInstance());
		if (userInfo != null) {
			gradeValue = userInfo.getEdu_grade();
		}

		tvGradeValue.setText(gradeValue);

		// Must be set before setGrade(), because the API objects it starts are built with this
		// activity field.
		activity = getActivity();
		setGrade();

		// The empty view starts in the loading state and switches to the network state at once
		// when offline.
		mEmptyUtil = new EmptyUtil<PullToRefreshListView>(mListView,
				getActivity(), EmptyUtil.SECTION_KNOWLEDGE);
		mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);

		if (!CheckHttpUtil.isNetworkConnected(getActivity())) {
			mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
		}

		return rootView;
	}

	private void addListenerToView() {
		// Pull-down always restarts at page 1; pull-up continues from pageNo, or restarts at page
		// 1 when nothing is loaded yet.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
				// Offline: only a toast and a delayed call on the list view after 100 ms; no
				// request is sent and isRefreshing is left unchanged.
				if (!CheckHttpUtil.isNetworkConnected(getActivity())) {
					Toast.makeText(getActivity(), "没有网络了，检查一下吧！",
							Toast.LENGTH_SHORT).show();
					mListView.postDelayed(new Runnable() {

						@Override
						public void run() {
							mListView.f();
						}
					}, 100);
				} else if (!isRefreshing) {
					// The isRefreshing guard drops a second pull while a request is outstanding.
					isRefreshing = true;
					pageNo = 1;
					getBdExerciseList(pageNo);

				}
			}

			@Override
			public void onPullUpToRefresh(
					com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
				if (!CheckHttpUtil.isNetworkConnected(getActivity())) {
					Toast.makeText(getActivity(), "没有网络了，检查一下吧！",
							Toast.LENGTH_SHORT).show();
					mListView.postDelayed(new Runnable() {

						@Override
						public void run() {
							mListView.f();
						}
					}, 100);
				} else if (adapter == null || adapter.getCount() == 0) {
					// With no items shown there is nothing to append to, so this path restarts
					// from page 1.
					if (!isRefreshing) {
						isRefreshing = true;
						pageNo = 1;
						getBdExerciseList(pageNo);

					}
				} else {
					if (!isRefreshing) {
						isRefreshing = true;
						// pageNo already points past the last loaded page, so this asks for the
						// next one.
						getBdExerciseList(pageNo);

					}
				}
			}
		});

		// Enables both pull directions, one for refresh and one for loading more.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private void initView(View rootView) { 
		mListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_refresh_list);

		tvGradeValue = (TextView) rootView.findViewById(R.id.grade_value);
		ivGradeSlide = (ImageView) rootView.findViewById(R.id.grade_slide);
		llGradeLayout = (LinearLayout) rootView.findViewById(R.id.grade_layout);
		tvSubjectValue = (TextView) rootView.findViewById(R.id.subject_value);
		ivSubjectSlide = (ImageView) rootView.findViewById(R.id.subject_slide);
		llSubjectLayout = (LinearLayout) rootView.findViewById(R.id.subject_layout);
		tvSortValue = (TextView) rootView.findViewById(R.id.sort_value);
		ivSortSlide = (ImageView) rootView.findViewById(R.id.sort_slide);
		llSortLayout = (LinearLayout) rootView.findViewById(R.id.sort_layout);

		ivMyExerciseList = (ImageView) rootView.findViewById(R.id.my_exercise_list);
		ivMyExerciseList.setOnClickListener(this);

		llGradeLayout.setOnClickListener(this);
		llSubjectLayout.setOnClickListener(this);
		llSortLayout.setOnClickListener(this);
	}

	@Override
	protected void doAfterCreate() {
		// Registration lets onEventMainThread receive payment events; onDestroy unregisters.
		EventBus.getDefault().register(this);
		isRefreshing = true;
		pageNo = 1;
		getBdExerciseList(pageNo);
	}

	@Override
	public void onResumeView() {
		// Marks the next list response as the first one seen after resuming.
		mIsFirst = true;
	}

	@Override
	public void onSuccess(Object object) {
		// Every API call started here lands in this method, so the branches below tell list,
		// subject and grade-id responses apart by type.
		isRefreshing = false;
		if (getActivity() != null) {
			if (object instanceof BdExerciseBookModel) {
				mListView.f();
				BdExerciseBookModel result = (BdExerciseBookModel) object;
				// An empty page shows the no-record view and, when the response is a refresh,
				// clears the items already shown; pageNo is not advanced, so the next pull-up asks
				// for the same page again.
				if (result.result == null
						|| result.result.data == null
						|| result.result.data.size() == 0) {
					if (mIsFirst) {
						if (sortLayout != null) {
							sortLayout.setVisibility(View.INVISIBLE);
						}
						if (tabLine != null) {
							tabLine.setVisibility(View.INVISIBLE);
						}
					}
					mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NORECORD);

					if (result.isRefresh && adapter != null) {
						adapter.getExercises().clear();
						adapter.notifyDataSetChanged();
					}
					mIsFirst = false;
				} else {
					if (adapter == null) {
						// The adapter and the item click listener are created once, on the first
						// non-empty page; later pages reuse them.
						adapter = new ExerciseBookAdapter(getActivity(),
								result.result.data);
						mListView.setAdapter(adapter);
						initOnItemListener(adapter.getExercises());
					} else {
						// A refresh response replaces the shown items; any other response appends
						// to them.
						if (result.isRefresh) {
							adapter.getExercises().clear();
							adapter.getExercises().addAll(result.result.data);

						} else {
							adapter.getExercises().addAll(result.result.data);
						}
					}
					mIsFirst = false;
					adapter.notifyDataSetChanged();
					// Example: after page 1 arrives, pageNo becomes 2, so the next pull-up
					// requests page 2.
					pageNo++;
				}
			} else if (object instanceof CircleSubjectMode) {
				CircleSubjectMode result = (CircleSubjectMode) object;
				if (result != null) {
					// Kept for the subject popup, which shows whatever list arrived last.
					subjectList = result.result;
				}
			} else if (object instanceof GradeIdMode) {
				GradeIdMode result = (GradeIdMode) object;
				if (result != null && result.result != null) {
					// The server's grade id replaces the default key and then drives the subject
					// fetch for that grade.
					gradeKey = result.result.edu_grade_id;
					getSubjectListByID(gradeKey);
				}
			}
		}
	}

	@Override
	public void onFailed(Object error) {
		// Clears the guard so the user can pull again, and shows the network empty view.
		isRefreshing = false;
		mListView.f();
		if (mEmptyUtil != null) {
			mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
		}
	}

	public void setApiParams(String sUbjectId, String gradeId) {
		selectedSubjectId = sUbjectId;
		selectedGradeId = gradeId;
	}

	/**
	 * The parameter shadows the field; the subject and grade keys are sent as strings and the sort
	 * key as an int.
	 */
	public void getBdExerciseList(int pageNo) {
		VideoApi videoApi = new VideoApi(getActivity());
		videoApi.setAPIListener(this);
		videoApi.getBdExerciseBookList(sortKey, pageNo, "" + subjectKey, ""
				+ gradeKey);
	}

	/**
	 * Restarts at page 1 with the current filter keys; every popup pick calls this.
	 */
	public void reLoadList() {
		pageNo = 1;
		VideoApi videoApi = new VideoApi(getActivity());
		videoApi.setAPIListener(this);
		videoApi.getBdExerciseBookList(sortKey, pageNo, "" + subjectKey, ""
				+ gradeKey);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * A payment event asks the adapter to refresh the single item with the event's id; nothing
	 * happens before the first page has created the adapter.
	 */
	public void onEventMainThread(Object obj) {
		if (obj instanceof PayExerciseEvent) {
			PayExerciseEvent event = (PayExerciseEvent) obj;
			if (adapter != null) {
				adapter.reFresh(event.getId());
			}
		}
	}

	/**
	 * Captures the list object returned by getExercises(), so the clear and addAll calls in
	 * onSuccess are seen here.
	 */
	private void initOnItemListener(final ArrayList<BdExerciseBookModel.ExerciseBookItem> data) {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are offset by one for the list's header row, so position 1 maps to
				// data index 0.
				BdExerciseBookModel.ExerciseBookItem bookItem = data.get(position - 1);

				// Type 2 items open the spot-question detail screen; every other type opens the
				// exercise-book detail screen.
				if (bookItem.type == 2) {
					SpotQuestionDetailActivity.openSpotQuestionDetailActivity(
							getActivity(), bookItem.id, false);
					return;
				}

				ExerciseBookDetailActivity.openExerciseBookDetailActivity(
						getActivity(), bookItem.id, false);

			}
		});
	}

	/**
	 * true marks the filter as open, with highlight color and collapse arrow; false restores the
	 * normal color and the down arrow.
	 */
	private void setFilterFocusState(TextView tv, ImageView imageView,
			boolean sortState) {
		if (sortState) {
			tv.setTextColor(getResources().getColor(R.color.yellow_publish));
			imageView
					.setBackgroundResource(R.drawable.ic_intro_arrow_collapse);
		} else {
			tv.setTextColor(getResources().getColor(
					R.color.learn_circle_tab_font));
			imageView.setBackgroundResource(R.drawable.slide_down);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sort_layout:
			// Being offline only shows a toast; the popup still opens.
			if (!CheckHttpUtil.checkHttpState(getActivity())) {
				AppUtils.showTextToast(getActivity(), "网络不给力，请检查网络");
			}
			setFilterFocusState(tvSortValue, ivSortSlide, true);
			if (sortList.size() == 0) {
				for (int i = 0; i < sortNames.length; i++) {
					GradeItem obj = new GradeItem();
					obj._id = sortIds[i];
					obj.name = sortNames[i];
					sortList.add(obj);
				}
			}

			showPopup(getActivity(), llSortLayout, sortList, selectedSortType,
					listener, dismissListener);
			break;
		case R.id.grade_layout:
			setFilterFocusState(tvGradeValue, ivGradeSlide, true);
			// The grade and subject popups receive sortList and selectedSortType too, but
			// showPopup passes childData only to the sort popup and uses the title for the other
			// two.
			showPopup(getActivity(), llGradeLayout, sortList, selectedSortType,
					listener, dismissListener);

			break;
		case R.id.subject_layout:
			setFilterFocusState(tvSubjectValue, ivSubjectSlide, true);
			showPopup(getActivity(), llSubjectLayout, sortList,
					selectedSortType, listener, dismissListener);
			break;
		case R.id.my_exercise_list:
			MyExerciseActivity.jumpToMyExerciseActivity(getActivity());
			break;
		}
	}

	private void setFilterText(Boolean flag, String sortString,
			String filterConditionString, String subjectString) {
		if (flag) {
			sortTv.setText(sortString);
			sortTv.setTextColor(getResources().getColor(
					R.color.learn_circle_tab_font));
			sortSlideIv.setBackgroundResource(R.drawable.slide_down);
		} else {
			String contidionString = "";
			if ("".equals(filterConditionString)
					&& "".equals(subjectString)) {
				contidionString = "";
			} else {
				contidionString = filterConditionString + " " + subjectString;
			}

			filterConditionTv.setTextColor(getResources().getColor(
					R.color.learn_circle_tab_font));
			filterSlideTv.setBackgroundResource(R.drawable.slide_down);
			filterConditionTv.setText(contidionString);
			if (filterConditionString.length() == 0
					&& subjectString.length() == 0) {
				filterConditionTv.setText("全部年级学科");
			}

		}
	}
	
	@Override
	public void onBtnOkClicked(String gradeName, int gradeId,
			String gradeType, int secondType) {
	}

	@Override
	public void onGradeItemClick(String gradeName, int gradeId, String gradeType) {
	}

	/**
	 * A "全部" pick is stored as an empty name; only the tmp fields change here, and no reload is
	 * started.
	 */
	@Override
	public void onSubjectItemClick(String subject_name, int subjectId,
			String subject_id) {
		if ("全部".equals(subject_name)) {
			tmpSelectedSubjectName = "";
		} else {
			tmpSelectedSubjectName = subject_name;
		}
		tmpSelectedSubjectId = subject_id;
		tmpSelectedSubjectPos = subjectId;
	}
	
	
	  /**
	   * Shared item handler for all three popups: it closes the popup, stores the picked value and
	   * key for the filter in filterFocusId, and reloads from page 1.
	   */
	  AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		  @Override
		  public void onItemClick(AdapterView<?> adapterView, View view,
				  int posi, long id) {
			  if (popup != null) {
				  tvSortValue.setTextColor(getResources().getColor(
							R.color.learn_circle_tab_font));
					ivSortSlide.setBackgroundResource(R.drawable.slide_down);
				  popup.dismiss();
				  popup = null;
			  }

			  switch (filterFocusId) {
			  case R.id.sort_layout:
				  setFilterFocusState(tvSortValue, ivSortSlide, false);
				  sortValue = sortList.get(posi).name;
				  // The sort id is stored as a string and parsed to the int sortKey sent with each
				  // list request.
				  sortKey = Integer.valueOf(sortList.get(posi)._id);
				  tvSortValue.setText(sortValue);
				  break;
			  case R.id.grade_layout:
				  setFilterFocusState(tvGradeValue, ivGradeSlide, false);

				  gradeValue = (String) exerciseGradeSubjectAdapter.getItem(posi);
				  // Grade rows are built from gradeValueArray, so the same index in gradeArrayKey
				  // gives the key; posi 2 gives key 10.
				  gradeKey = gradeArrayKey[posi];
				  tvGradeValue.setText(gradeValue);
				  // Also refetches the subject list for the new grade.
				  setGrade(gradeKey, gradeValue);

				  break;
			  case R.id.subject_layout:
				  setFilterFocusState(tvSubjectValue, ivSubjectSlide, false);
				  CircleSubjectItem subjectItem = (CircleSubjectItem) exerciseGradeSubjectAdapter
				  	.getItem(posi);
				  subjectValue = subjectItem.name;
				  // The subject's own id becomes subjectKey, not its row index.
				  subjectKey = subjectItem.subject_id;
				  tvSubjectValue.setText(subjectValue);
				  break;
			  }

			  reLoadList();
		  }
	  };

	  /**
	   * Restores normal styling for whichever filter was open when the popup closes without a
	   * pick.
	   */
	  PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		  @Override
		  public void onDismiss() {
			  switch (filterFocusId) {
			  case R.id.sort_layout:
				  setFilterFocusState(tvSortValue, ivSortSlide, false);
				  break;
			  case R.id.grade_layout:
				  setFilterFocusState(tvGradeValue, ivGradeSlide, false);
				  break;
			  case R.id.subject_layout:
				  setFilterFocusState(tvSubjectValue, ivSubjectSlide, false);
				  break;
			  }
		  }

	  };
	  
	  /**
	   * The response arrives in onSuccess as a CircleSubjectMode and fills subjectList.
	   */
	  private void getSubjectListByID(int grade_id) {
		  ExerciseGetSubjectApi exerciseGetSubjectApi = new ExerciseGetSubjectApi(activity);
		  exerciseGetSubjectApi.setAPIListener(this);
		  exerciseGetSubjectApi.getSubjectListByGradeId(false, grade_id);
	  }
	  
	  /**
	   * The response arrives in onSuccess as a GradeIdMode and sets gradeKey.
	   */
	  private void getLocalGradeId() {
		  CircleApi circleApi = new CircleApi(activity);
		  circleApi.setAPIListener(this);
		  circleApi.getGradeId(false);
	  }
	  
	  /**
	   * Turns an index into both label and key; index 0 gives gradeValueArray[0] and key 12 - 0 =
	   * 12, matching gradeArrayKey[0].
	   */
	  private void setDefaultGrade(int default_grade) {
		   gradeValue = gradeValueArray[default_grade];
		   setGrade(gradeValueArray.length - default_grade, gradeValue);
	  }
	  
	  /**
	   * With no stored user, an empty grade, or a grade id of -1 or 37, the first grade is used as
	   * the default; otherwise the user's grade id is fetched from the server.
	   */
	  private void setGrade() {
		  UserInfo userinfo = PrefAppStore.getCurrentUserInfo(EDUApplication
					.getInstance());
		  // 没有年级时第一次给默认值并显示，
		  if (userinfo == null || i.e(userinfo.getEdu_grade())
					|| userinfo.getEdu_grade_id() == -1
					|| userinfo.getEdu_grade_id() == 37) {
				setDefaultGrade(0);
			} else {

				// 获取当前用户的年级ID
				getLocalGradeId();
			}
	  }
	  
	  /**
	   * Updates the label and gradeKey; with a stored user it fetches the subjects for the grade,
	   * and when that user's grade is empty, -1 or 37 it also sends gradeKey to the server first.
	   */
	  private void setGrade(int key, String value) {
			tvGradeValue.setText(value);
			gradeKey = key;
			UserInfo userinfo = PrefAppStore.getCurrentUserInfo(activity);
			if (userinfo != null) {
				// 没有年级时，当前选项为服务器做修改，
				if (i.e(PrefAppStore.getCurrentUserInfo(activity)
						.getEdu_grade())
						|| PrefAppStore.getCurrentUserInfo(activity)
								.getEdu_grade_id() == -1
						|| PrefAppStore.getCurrentUserInfo(activity)
								.getEdu_grade_id() == 37) {
					CircleApi cApi = new CircleApi(activity);
					cApi.setAPIListener(this);
					cApi.modifyUserGrade(false, gradeKey);
				}
				// 设置年级的时候根据年级ID获取学科列表
				getSubjectListByID(gradeKey);

			}
		}
	  
	  /**
	   * Grade rows always come from the fixed gradeValueArray, shown by an adapter in mode 1.
	   */
	  private void setGradePopup(String title,
				AdapterView.OnItemClickListener itemClickListener) {
			View v = mLayoutInflater.inflate(R.layout.grideview_popup_layout,
					null);

			exerciseGradeSubjectAdapter = new ExerciseGradeSubjectAdapter(activity,
					1);
			
			gradeList = new ArrayList<String>();
			int len = gradeValueArray.length;
			for (int i = 0; i < len; i++) {
				gradeList.add(gradeValueArray[i]);
			}

			exerciseGradeSubjectAdapter.setGradeList(gradeList);

			popup = new GrideViewPopup(v, activity, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, title, itemClickListener,
					exerciseGradeSubjectAdapter);
		}

		/**
		 * Mode 2 adapter over subjectList as last received from the subject API.
		 */
		private void setSubjectPopup(String title,
				AdapterView.OnItemClickListener itemClickListener) {
			View v = mLayoutInflater.inflate(R.layout.grideview_popup_layout,
					null);

			exerciseGradeSubjectAdapter = new ExerciseGradeSubjectAdapter(activity,
					2);

			exerciseGradeSubjectAdapter.setSubjectList(subjectList);

			popup = new GrideViewPopup(v, activity, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, title, itemClickListener,
					exerciseGradeSubjectAdapter);
		}

		/**
		 * The sort popup always uses the shared listener rather than a passed-in one.
		 */
		private void setSortPopup(ArrayList<GradeItem> childData, String title) {
			View v = mLayoutInflater.inflate(R.layout.list_popup_layout, null);
			popup = new ListViewPopup(v, activity, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, childData, title,
					listener);
		}
		
		/**
		 * Builds the popup that matches the clicked layout, records that layout in filterFocusId
		 * for the listeners, and shows the popup below the layout.
		 */
		private void showPopup(Activity context, View view,
				ArrayList<GradeItem> childData, String title,
				AdapterView.OnItemClickListener itemClickListener,
				PopupWindow.OnDismissListener dismissListener) {
			// The inflater is created lazily from the application context on the first popup.
			if (mLayoutInflater == null) {
				mLayoutInflater = (LayoutInflater) context
						.getApplicationContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
			}
			filterFocusId = view.getId();

			switch (filterFocusId) {
			case R.id.sort_layout:
				setSortPopup(childData, title);
				break;
			case R.id.grade_layout:
				setGradePopup(title, itemClickListener);
				break;
			case R.id.subject_layout:
				setSubjectPopup(title, itemClickListener);
				break;
			default:
				break;
			}

			popup.setOnDismissListener(dismissListener);
			popup.setFocusable(true);
			// 点击外部消失
			popup.setBackgroundDrawable(new BitmapDrawable());
			popup.setOutsideTouchable(true);
			popup.showAsDropDown(view);

			// After the popup is shown, the background is swapped for a transparent one.
			ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
			popup.setBackgroundDrawable(cd);
		}
}
