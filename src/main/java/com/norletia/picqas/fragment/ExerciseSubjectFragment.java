/*
 * Lets a user see the exercise subjects offered for a school grade and open one, or pick the grade
 * first. Each time the fragment resumes, setGrade() reads the stored user. With a usable grade it
 * shows the subject panel and asks for the grade id, and the reply to that triggers a subject
 * request; otherwise it shows the grade picker. Picking a grade from the grid or a grade button
 * calls setGrade(int, String), which may send the grade to the server and then requests subjects.
 * All replies come back to onSuccess or onFailed, which fill the subject grid or show a hint;
 * tapping a subject opens the list activity with grade and subject in a Bundle.
 */
package com.norletia.picqas.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.databases.dao.UserInfoDao;
import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.ExerciseSubjectListActivity;
import com.norletia.picqas.MyExerciseActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.adapter.SelectExerciseGradeAdapter;
import com.norletia.picqas.adapter.SelectExerciseSubjectAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.CircleApi;
import com.norletia.picqas.api.ExerciseGetSubjectApi;
import com.norletia.picqas.model.CircleSubjectMode;
import com.norletia.picqas.model.GradeIdMode;
import com.norletia.picqas.model.GradeMode;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.widget.FrameFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.utils.i;

import java.util.ArrayList;

public class ExerciseSubjectFragment extends FrameFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, BaseApi.APIListener {
	
	/**
	 * Subject icons are indexed by subject id minus one. onSuccess picks images[subject_id - 1]
	 * and ItemClickListener maps each drawable back to that id, so this order must match both:
	 * subject id 3 gives index 2, the English selector, which maps back to id 3.
	 */
	private int[] images = { R.drawable.selector_math, R.drawable.selector_chinese, R.drawable.selector_english,
			R.drawable.selector_political, R.drawable.selector_history, R.drawable.selector_geography,
			R.drawable.selector_physics, R.drawable.selector_chemistry, R.drawable.selector_biological, };
	
	private SelectExerciseGradeAdapter gradeAdapter;
	/** 选择科目 */
	private GridView gridview;
	/** 年级九宫格 */
	private GridView gradeEnumeration;
	/** 年级九宫格中Button */
	private Button[] btnList = new Button[12];
	/** 年级名称列表 */
	private ArrayList<String> gradeList;
	/**
	 * Button ids, gradeidList and gradeArray are parallel arrays ordered from the highest grade
	 * down, so idList[0], senior_three, pairs with grade id 12 and idList[11], junior_one, pairs
	 * with 1.
	 */
	private int[] idList = new int[] { R.id.senior_three, R.id.senior_two, R.id.senior_one,
			R.id.middle_three, R.id.middle_two, R.id.middle_one, R.id.junior_six,
			R.id.junior_five, R.id.junior_four, R.id.junior_three, R.id.junior_two,
			R.id.junior_one, };
	private int[] gradeidList = new int[] { 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1 };
	/** 年级总数组 */
	private String[] gradeArray = new String[] { "高三", "高二", "高一", "初三", "初二", "初一", "六年级", "五年级", "四年级", "三年级", "二年级",
			"一年级" };
	
	private RelativeLayout showGrade;
	private RelativeLayout showSubject;
	private RelativeLayout getDataEmpty;

	private View view = null;
	
	/** 切换年级 */
	private Button tvBtn;
	private TextView tvTips;
	/** 进入我的练习本 */
	private Button btnExercise;
	private SelectExerciseSubjectAdapter adapter;
	private int gradeId;
	/**
	 * Name shown on the grade button and in the empty-subject hint. initView replaces it with the
	 * stored user's grade, and every grade pick overwrites it.
	 */
	private String gradeName = "高三";
	
	private Context context;
	private EmptyUtil<PullToRefreshListView> mEmptyUtil;
	/**
	 * Timestamps for the debug log. startTime is set when the grade-id request starts, and each
	 * reply logs the time since startTime. The grade-id reply moves startTime forward, so the
	 * subject reply measures only its own request.
	 */
	private long startTime = 0L;
	private long endTime = 0L;
	
	@Override
	protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		view = inflater.inflate(R.layout.exercise_select_subject, null);
		initView(view);
		return view;
	}
	
	@Override
	protected void doAfterCreate() {
		
	}
	
	/**
	 * Binds views and listeners and builds both grids. It runs from getFragmentResource, so every
	 * view field is set once the layout is returned. The subject grid starts from an empty
	 * lstImageItem until a subject reply fills it.
	 */
	public void initView(View view) {
		showGrade = (RelativeLayout) view.findViewById(R.id.show_grade);
		showSubject = (RelativeLayout) view.findViewById(R.id.show_subject);
		getDataEmpty = (RelativeLayout) view.findViewById(R.id.empty_subject);
		gridview = (GridView) view.findViewById(R.id.subject_gv);
		gradeEnumeration = (GridView) view.findViewById(R.id.grade_gv);
		tvBtn = (Button) view.findViewById(R.id.modify_btn);
		btnExercise = (Button) view.findViewById(R.id.btn_exercise);
		tvTips = (TextView) view.findViewById(R.id.no_friend_hint);
		
		tvBtn.setOnClickListener(this);
		btnExercise.setOnClickListener(this);
		
		// A stored user's grade replaces the default name; without a stored user the button keeps
		// the default.
		UserInfo user = PrefAppStore.getCurrentUserInfo(EDUApplication.getInstance());
		if (user != null) {
			gradeName = user.getEdu_grade();
		}
		tvBtn.setText(gradeName);
		
		// The adapter gets the same list object that onSuccess later clears and refills, and it
		// learns of each change through setSubjectList and notifyDataSetChanged.
		adapter = new SelectExerciseSubjectAdapter(context, lstImageItem);
		
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new ItemClickListener());
		gradeList = new ArrayList<String>();
		
		// Copies gradeArray so the grade grid lists grades from highest to lowest; onItemClick
		// relies on this order to derive the grade id.
		int len = gradeArray.length;
		for (int i = 0; i < len; i++) {
			gradeList.add(gradeArray[i]);
		}
		gradeAdapter = new SelectExerciseGradeAdapter(context, gradeList);
		gradeEnumeration.setAdapter(gradeAdapter);
		gradeEnumeration.setOnItemClickListener(this);
	}

	/**
	 * Re-reads the stored user on every resume, so the choice between grade picker and subject
	 * panel follows whatever grade is stored at that moment.
	 */
	@Override
	public void onResumeView() {
		setGrade();
	}

	@Override
	public void onSuccess(Object result) {
		// Every request reports to this one listener, so replies are told apart only by their
		// type.
		if (result instanceof GradeIdMode) {
			gradeId = ((GradeIdMode) result).result.edu_grade_id;
			endTime = System.currentTimeMillis();
			Debug.e("", "first last time is " + (endTime - startTime));
			// The subject request starts only after the grade id has arrived, so gradeId is
			// already set when it is used.
			startTime = endTime;
			getSubjectListByID(gradeId);
		} else if (result instanceof CircleSubjectMode) {
			endTime = System.currentTimeMillis();
			Debug.e("", "second last time is " + (endTime - startTime));
			CircleSubjectMode bean = (CircleSubjectMode) result;
			
			// A null or empty result list counts as no subjects: the grid is emptied and the hint
			// names the current gradeName.
			if (bean.result != null && bean.result.size() != 0) {
				getDataEmpty.setVisibility(View.GONE);
				
				lstImageItem.clear();
				
				// Keeps the server's order. A subject_id outside 1 to images.length matches no
				// index and adds nothing, so the grid can hold fewer items than the reply. For
				// subject ids 2 and 7, the list becomes images[1] then images[6].
				for (int i = 0; i < bean.result.size(); i++) {
					for (int j = 0; j < images.length; j++) {
						if (j == bean.result.get(i).subject_id - 1) {
							lstImageItem.add(images[j]);
						}
					}
				}
				adapter.setSubjectList(lstImageItem);
				adapter.notifyDataSetChanged();
			} else {
				lstImageItem.clear();
				
				adapter.setSubjectList(lstImageItem);
				adapter.notifyDataSetChanged();
				
				tvTips.setText("很遗憾，暂时没有" + gradeName + "习题集");
				getDataEmpty.setVisibility(View.VISIBLE);
			}
		} else if (result instanceof GradeMode) {
			// A non-null grade in the reply is copied, name and id, into the stored user and saved
			// through UserInfoDao.
			GradeMode gradeMode = (GradeMode) result;
			if (gradeMode.result.edu_grade != null) {
				
				UserInfo userInfo = PrefAppStore.getCurrentUserInfo(context);
				userInfo.setEdu_grade(gradeMode.result.edu_grade);
				userInfo.setEdu_grade_id(gradeMode.result.edu_grade_id);
				UserInfoDao.saveUserInfo(context, userInfo);
				
				UserInfoDao.saveUserInfo(context, userInfo);
			}
		}
	}

	/**
	 * Any failed request hides both the grade picker and the subject panel and shows the network
	 * hint in the empty view.
	 */
	@Override
	public void onFailed(Object errorMsg) {
		showGrade.setVisibility(View.GONE);
		showSubject.setVisibility(View.GONE);
		
		tvTips.setText("网络不给力，请稍后重试");
		getDataEmpty.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the subject panel only for a stored user whose grade passes the test below. Every
	 * other case, including no stored user, shows the grade picker and sends no request.
	 */
	private void setGrade() {
		UserInfo user = PrefAppStore.getCurrentUserInfo(EDUApplication.getInstance());
		if (user != null) {
			if (!i.e(user.getEdu_grade()) && user.getEdu_grade_id() != -1 && user.getEdu_grade_id() != 0x25) {
				
				showGrade.setVisibility(View.GONE);
				showSubject.setVisibility(View.VISIBLE);
				
				// Starts the timing that onSuccess logs for the grade-id reply.
				startTime = System.currentTimeMillis();
				getLocalGradeId();
			} else {
				showGrade.setVisibility(View.VISIBLE);
				showSubject.setVisibility(View.GONE);
			}
		} else {
			showGrade.setVisibility(View.VISIBLE);
			showSubject.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Asks the server for the grade id. The reply comes back to onSuccess, where a GradeIdMode
	 * result leads to the subject request.
	 */
	private void getLocalGradeId() {
		CircleApi api = new CircleApi(context);
		api.setAPIListener(this);
		api.getGradeId(false);
	}
	
	/**
	 * 选择年级后执行方法获取题库内容
	 */
	private void setGrade(final int id, final String grade) {
		showGrade.setVisibility(View.GONE);
		showSubject.setVisibility(View.VISIBLE);
		
		// runOnUiThread runs the text update at once when already on the UI thread and posts it
		// otherwise.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tvBtn.setText(grade);
				
			}
		});
		
		// gradeId must be set before the requests below and before a subject tap, which passes it
		// on to the next activity.
		gradeId = id;
		
		UserInfo userInfo = PrefAppStore.getCurrentUserInfo(context);
		
		// This is the exact opposite of the test in setGrade(). The stored grade is sent to the
		// server only when a user is stored and that test would have shown the grade picker, so a
		// grade that is already set is changed only on this screen. Keep both tests in step.
		if (userInfo != null && (i.e(userInfo.getEdu_grade()) || userInfo.getEdu_grade_id() == -1 || userInfo.getEdu_grade_id() == 0x25)) {
			CircleApi api = new CircleApi(context);
			api.setAPIListener(this);
			api.modifyUserGrade(false, gradeId);
		}
		
		// Subjects are requested whether or not the grade was sent to the server.
		getSubjectListByID(gradeId);
	}
	
	private void getSubjectListByID(int id) {
		ExerciseGetSubjectApi api = new ExerciseGetSubjectApi(context);
		api.setAPIListener(this);
		api.getSubjectListByGradeId(false, id);
	}

	/**
	 * Grade buttons pass fixed ids from 1 for 一年级 up to 12 for 高三, matching gradeidList.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.junior_one:
			gradeName = "一年级";
			setGrade(1, gradeName);
			break;
		case R.id.junior_two:
			gradeName = "二年级";
			setGrade(2, gradeName);
			break;
		case R.id.junior_three:
			gradeName = "三年级";
			setGrade(3, gradeName);
			break;
		case R.id.junior_four:
			gradeName = "四年级";
			setGrade(4, gradeName);
			break;
		case R.id.junior_five:
			gradeName = "五年级";
			setGrade(5, gradeName);
			break;
		case R.id.junior_six:
			gradeName = "六年级";
			setGrade(6, gradeName);
			break;
		
		case R.id.middle_one:
			gradeName = "初一";
			setGrade(7, gradeName);
			break;
		case R.id.middle_two:
			gradeName = "初二";
			setGrade(8, gradeName);
			break;
		case R.id.middle_three:
			gradeName = "初三";
			setGrade(9, gradeName);
			break;
		
		case R.id.senior_one:
			gradeName = "高一";
			setGrade(10, gradeName);
			break;
		case R.id.senior_two:
			gradeName = "高二";
			setGrade(11, gradeName);
			break;
		case R.id.senior_three:
			gradeName = "高三";
			setGrade(12, gradeName);
			break;
		
		case R.id.modify_btn:
			showGrade.setVisibility(View.VISIBLE);
			showSubject.setVisibility(View.GONE);
			changeUi(gradeId);
			break;
		
		case R.id.btn_exercise:
			goMyExerciseActivity();
			break;
		
		default:
			
			break;
		}
		// Runs after every branch, including the modify and exercise buttons and the default case,
		// with whatever gradeId is current. For a grade button it follows the request already made
		// in setGrade(int, String).
		getSubjectListByID(gradeId);
	}
	
	private void changeUi(int gradeId) {
	}
	
	/**
	 * Holds Integer drawable ids from images, in display order. It is created with the fragment,
	 * so it exists before initView passes it to the adapter.
	 */
	ArrayList lstImageItem = new ArrayList();
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		gradeName = gradeArray[position];
		// The grade grid lists gradeArray from highest down, so the id is length minus position:
		// position 0 gives 高三 with id 12, and position 11 gives 一年级 with id 1.
		setGrade(gradeArray.length - position, gradeName);
	}
	
	/**
	 * Maps a tapped subject icon back to its name and id, the inverse of the images lookup in
	 * onSuccess. The position indexes lstImageItem, the list the grid shows.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			String itemName = "";
			// If the drawable matches no case, these defaults stand: an empty name and id 1.
			int id = 1;
			switch ((Integer) lstImageItem.get(position)) {
			case R.drawable.selector_math:
				itemName = "数学";
				id = 1;
				break;
			case R.drawable.selector_chinese:
				itemName = "语文";
				id = 2;
				break;
			case R.drawable.selector_english:
				itemName = "英语";
				id = 3;
				break;
			case R.drawable.selector_political:
				itemName = "政治";
				id = 4;
				break;
			case R.drawable.selector_history:
				itemName = "历史";
				id = 5;
				break;
			case R.drawable.selector_geography:
				itemName = "地理";
				id = 6;
				break;
			case R.drawable.selector_physics:
				itemName = "物理";
				id = 7;
				break;
			case R.drawable.selector_chemistry:
				itemName = "化学";
				id = 8;
				break;
			case R.drawable.selector_biological:
				itemName = "生物";
				id = 9;
				break;
			}
			goExerciseSubjectActivity(itemName, id, gradeName, gradeId);
		}
	}
	
	/**
	 * Passes grade name, grade id, subject name and subject id under the keys grade, gradeId,
	 * subject and subjectId.
	 */
	private void goExerciseSubjectActivity(String subject, int subjectId, String gradeName, int gradeId) {
		Intent intent = new Intent(getActivity(), ExerciseSubjectListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("grade", gradeName);
		bundle.putInt("subjectId", subjectId);
		bundle.putString("subject", subject);
		bundle.putInt("gradeId", gradeId);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Starts MyExerciseActivity with no extras.
	 */
	private void goMyExerciseActivity() {
		startActivity(new Intent(getActivity(), MyExerciseActivity.class));
	}
}
