/*
 * Teacher search screen: a search box in the action bar, a list of past searches, and a
 * TeacherFragment that shows the results. Past searches are kept in a private SharedPreferences
 * file as one comma-joined string, with the newest term last and at most ten terms. Empty box text
 * shows the history and hides the results. Submitting a term, with the right-hand button or the
 * keyboard's next action, saves it to the history, hides the history and asks TeacherApi for page
 * 1 with the fragment as listener. Later pages go through the ITeacherListener callbacks using the
 * stored searchName.
 */
package com.norletia.picqas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.adapter.TeacherListAdapter;
import com.norletia.picqas.api.TeacherApi;
import com.norletia.picqas.event.TeacherFollowEvent;
import com.norletia.picqas.fragment.TeacherFragment;
import com.norletia.picqas.model.TeacherListModel;
import com.norletia.picqas.util.BaseEmptyUtil;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.util.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

public class SearchTeacherActivity extends BaseFragmentActivity implements
	View.OnClickListener, TeacherFragment.ITeacherListener {
private TeacherFragment tFragment;
private View layout;
private ListView lv;
private TextWatcher watcher;
public EditText etSearch;

public ImageView ivSearchCancel;
/**
 * True only while the box holds text; the cancel icon clears the box only when this is set.
 */
private boolean showCancel;
private FrameLayout historyLayout;
private SearchHisAdapter adapter;
private FrameLayout fragmentLayout;
private Context mContext = null;
/**
 * The last submitted trimmed term; the paging callbacks reuse it, so they keep searching that term
 * after the box is edited.
 */
String searchName = "";

public FrameLayout searchLayout;

/**
 * Returned when no history is stored; both history readers treat it as meaning "no entries", not
 * as a real term.
 */
private final String DEFAULT_HISTORY = "暂时没有搜索记录";
private final String SEARCH_HISTORY_PREF = "search_history";
private final String SEARCH_HISTORY_PREF_KEY = "history";

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);

}

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	etSearch = (EditText) mCustomView.findViewById(R.id.et_search);
	ivSearchCancel = (ImageView) mCustomView.findViewById(R.id.iv_search_cancel);
	searchLayout = (FrameLayout) mCustomView.findViewById(R.id.actionbar_searchlayout);
	
	mContext = this;
	setContentView(R.layout.activity_search);
	
	searchLayout.setVisibility(View.VISIBLE);
	
	rightTv.setVisibility(View.VISIBLE);
	rightTv.setBackgroundResource(R.drawable.selector_egde_black_default_white_pressed);
	ColorStateList colorText = this.getResources().getColorStateList(R.color.selector_text_normal_black_pressed_w1);
	rightTv.setTextColor(colorText);
	
	watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Non-empty text only reveals the cancel icon. Clearing the text shows the history
			// list again and hides the results.
			if (!TextUtils.isEmpty(s.toString())) {
				showCancel = true;
				ivSearchCancel.setVisibility(View.VISIBLE);
				return;
			}
			showCancel = false;
			historyLayout.setVisibility(View.VISIBLE);
			showHistory();
			fragmentLayout.setVisibility(View.GONE);
			ivSearchCancel.setVisibility(View.GONE);
			ivSearchCancel.setImageResource(R.drawable.close);
			return;
		}
	};

	etSearch.addTextChangedListener(watcher);
	etSearch.requestFocus();
	// historyLayout is assigned after the watcher is attached; the watcher reads it only when the
	// text changes.
	historyLayout = (FrameLayout) findViewById(R.id.layout_search_list);
	lv = (ListView) findViewById(android.R.id.list);
	layout = findViewById(android.R.id.empty);
	lv.setEmptyView(layout);
	showHistory();

	// 取消搜索按钮
	ivSearchCancel.setVisibility(View.GONE);
	ivSearchCancel.setOnClickListener(this);

	fragmentLayout = (FrameLayout) findViewById(R.id.fragment_teacher_search_result);

	// The result fragment is added once here; each search resets its paging and reuses it rather
	// than replacing it.
	tFragment = TeacherFragment.newInstance(1);
	tFragment.setITeacherListener(this);
	getSupportFragmentManager()
	.beginTransaction()
	.add(R.id.fragment_teacher_search_result, tFragment)
	.commitAllowingStateLoss();

	AppUtils.showSoftInput(SearchTeacherActivity.this, etSearch);
	etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only IME_ACTION_NEXT starts a search; other editor actions fall through to default
			// handling.
			if (actionId == EditorInfo.IME_ACTION_NEXT) {
				rightTextViewClick();
				return true;
			}
			return false;
		}
	});
}

@Override
public int getLayout() {
	return R.layout.search_teacher_actionbar;
}


public class ViewHolder {
public TextView historyTv;
public View view;
public Button clearBtn;
}

/**
 * Shows history terms in the order given, which showHistory passes newest first.
 */
public class SearchHisAdapter extends BaseAdapter {

private Context context;
private String[] array;

public SearchHisAdapter(Context context, String[] array) {
	this.context = context;
	this.array = array;
}

/**
 * Swaps in an empty array so getCount returns 0 after notifyDataSetChanged.
 */
public void clearArray() {
	array = new String[0];
}

@Override
public int getCount() {
	return array.length;
}

@Override
public Object getItem(int position) {
	return array[position];
}

@Override
public long getItemId(int position) {
	return position;
}

@Override
public View getView(final int position, View convertView, ViewGroup parent) {
	ViewHolder holder;
	View view;
	// Recycled rows keep their ViewHolder in the view tag, so the lookups run only for new rows.
	if (convertView == null) {
		holder = new ViewHolder();
		view = LayoutInflater.from(context).inflate(
				R.layout.search_item, null);
		holder.historyTv = (TextView) view
				.findViewById(R.id.tv_search_history);
		holder.view = view
				.findViewById(R.id.gap_search_history);
		holder.clearBtn = (Button) view
				.findViewById(R.id.btn_search_his_clear);
		view.setTag(holder);
	} else {
		view = convertView;
		holder = (ViewHolder) view.getTag();
	}
	holder.historyTv.setText(array[position]);
	// Tapping a term puts it in the box with the caret at its end; the non-empty text then makes
	// the watcher show the cancel icon.
	holder.historyTv.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			etSearch.setText(array[position]);
			etSearch.setSelection(array[position].length());
		}
	});

	// The gap and clear button are shown only on the last row, so one clear button appears under
	// the list.
	if (position == array.length - 1) {
		holder.view.setVisibility(View.VISIBLE);
		holder.clearBtn.setVisibility(View.VISIBLE);
	} else {
		holder.view.setVisibility(View.GONE);
		holder.clearBtn.setVisibility(View.GONE);
	}
	holder.clearBtn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// After the preferences are wiped, showHistory reads the default string and empties
			// the adapter.
			clearHistory();
			showHistory();
		}
	});

	return view;
}
}

@Override
public void rightTextViewClick() {
	searchName = etSearch.getText().toString().trim();
	// Trimming means a box holding only spaces counts as empty and shows a toast instead of
	// searching.
	if (TextUtils.isEmpty(searchName)) {
		AppUtils.showTextToast(this, "请输入关键词，不能仅包含空格哦~~");
	}else {
		historyLayout.setVisibility(View.GONE);
		saveHistory();
		AppUtils.hideSoftInput(this, rightTv);
		
		TeacherApi api = new TeacherApi(SearchTeacherActivity.this);
		// Paging is reset before page 1 of size 10 is requested, so the fragment starts a fresh
		// result list.
		tFragment.resetPageNo();
		api.setAPIListener(tFragment);
		api.getSearchTeacherList(false, true, searchName, 1, 10);
		fragmentLayout.setVisibility(View.VISIBLE);
	}
}

@Override
public String rightTextView() {
	return "搜索";
}

private void showHistory() {
	SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY_PREF,
			MODE_PRIVATE);
	// A stored string such as "a,b,c," splits to {a, b, c}, because split drops the trailing empty
	// piece.
	String history = sp.getString(SEARCH_HISTORY_PREF_KEY, DEFAULT_HISTORY);
	String[] array = history.split(",");

	// Bails out when nothing is stored, that is when the array is empty or holds only the default
	// text; any single real term is still shown.
	if (array.length <= 1
			&& !(array.length == 1 && !array[0].equals(DEFAULT_HISTORY))) {
		if (adapter != null) {
			adapter.clearArray();
			adapter.notifyDataSetChanged();
		}
		return;
	}
	// Reverses the stored order so the newest term, kept last, is the first row; for example, {a,
	// b, c} becomes {c, b, a}.
	String[] reserverArray = new String[array.length];
	for (int i = 0; i < array.length; i++) {
		reserverArray[i] = array[array.length - i - 1];
	}
	adapter = new SearchHisAdapter(this, reserverArray);
	lv.setAdapter(adapter);
}

private void saveHistory() {
	String text = etSearch.getText().toString().trim();
	if (TextUtils.isEmpty(text)) {
		return;
	}

	SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY_PREF, MODE_PRIVATE);
	String oldText = sp.getString(SEARCH_HISTORY_PREF_KEY, DEFAULT_HISTORY);
	StringBuilder builder = new StringBuilder();

	if (!oldText.equals(DEFAULT_HISTORY)) {
		// 历史列表
		String[] array = oldText.split(",");
		// With ten or more stored terms, only the last nine are kept. For example, terms 0 to 9
		// give endIndex 9 and a start of 1, so terms 1 to 9 survive, and the new one makes ten.
		if (array.length >= 10) {
			// 如果历史列表数据达到10条
			int endIndex = array.length - 1;
			int forStartIndex = endIndex - 8; // 从末尾开始，获取总共9条记录
			for (int i = forStartIndex; i <= endIndex; i++) {
				// A term equal to the new one is dropped, so repeating a search moves it to the
				// newest end instead of storing it twice.
				if (!array[i].equals(text)) {
					builder.append(array[i] + ",");
				}
			}
		} else {
			for (int i = 0; i <= array.length - 1; i++) {
				if (!array[i].equals(text)) {
					builder.append(array[i] + ",");
				}
			}
		}
	}

	// Every term, the new one included, ends with a comma; the reader relies on split dropping
	// that trailing empty piece.
	builder.append(text + ",");

	SharedPreferences.Editor edit = sp.edit();
	edit.putString(SEARCH_HISTORY_PREF_KEY, builder.toString());
	edit.commit();
	lv.setVisibility(View.GONE);
}

public void clearHistory() {
	SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY_PREF,
			MODE_PRIVATE);
	SharedPreferences.Editor edit = sp.edit();
	// clear() wipes every key in the search_history file, not just the history entry.
	edit.clear();
	edit.commit();

	showCancel = false;
	ivSearchCancel.setVisibility(View.GONE);
}

@Override
public void onClick(View v) {
	if (v == ivSearchCancel) {
		if (showCancel) {
			etSearch.setText("");
			ivSearchCancel.setVisibility(View.GONE);
		}
	}
}

@Override
public BaseEmptyUtil initView(PullToRefreshListView pullRefreshListView) {
	// Pulling from the end only loads more results; there is no pull-down refresh on this list.
	pullRefreshListView.setMode(PullToRefreshBase.b.PULL_FROM_END);
	return new EmptyUtil<>(pullRefreshListView,
			SearchTeacherActivity.this,
			EmptyUtil.SECTION_TEACHER_SEARCH_RESULT);
}

@Override
public void onGetListDataSuccess(PullToRefreshListView pullRefreshListView,
		TeacherListModel result) {
}

@Override
public void onTeacherFollow(TeacherListAdapter adapter,
		TeacherFollowEvent event) {
}

@Override
public void getFristPageData(boolean isRefresh) {
	// Page 1 is refetched only when the call is not a refresh.
	if (!isRefresh) {
		TeacherApi api = new TeacherApi(SearchTeacherActivity.this);
		api.setAPIListener(tFragment);
		api.getSearchTeacherList(false, true, searchName, 1, 10);
	}
}

@Override
public void getNextPageData(int pageNum) {
	TeacherApi api = new TeacherApi(SearchTeacherActivity.this);
	api.setAPIListener(tFragment);
	// Later pages use the same page size of 10 as the first request.
	api.getSearchTeacherList(false, false, searchName, pageNum, 10);
}

@Override
public void onResume() {
	super.onResume();
	MobclickAgent.onResume(this);
}

@Override
public void onPause() {
	super.onPause();
	MobclickAgent.onPause(this);
}

}
