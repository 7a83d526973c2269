/*
 * Shows a pull-to-refresh list of posts in one of three modes picked by fragmentType: 1 is the
 * general post list filtered by grade, subject and reply status kept in shared preferences, 2 is
 * the user's answers fetched by page number, and 3 is the user's own questions fetched by
 * timestamp. A cursor loader over the local post table supplies the rows; each time it delivers, a
 * new adapter is bound to the list, the content observer is pointed at it, and a first-page
 * request goes out through GetPostListApi. Server replies arrive in onSuccess or onFailed, which
 * only update the refresh indicator and empty states. setType must be called before the view is
 * built, because layout setup, preference loading and the loader all branch on the type.
 */
package com.norletia.picqas.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norletia.picqas.MyAnswerListActivity;
import com.norletia.picqas.MyAskListActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.activity.SubjectDetailActivity;
import com.norletia.picqas.adapter.MyAskListAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.GetPostListApi;
import com.norletia.picqas.data.PostContentObserver;
import com.norletia.picqas.data.PostCursorLoader;
import com.norletia.picqas.data.PostListAdapter;
import com.norletia.picqas.model.MyAskPostWhole;
import com.norletia.picqas.model.PostTable;
import com.norletia.picqas.model.PostWhole;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.widget.FrameFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One instance serves a single mode; it handles the local cursor, row taps, and server callbacks
 * for that mode.
 */
public class AnswerEarnScoreFragment extends FrameFragment implements
		LoaderManager.LoaderCallbacks<Cursor> , AdapterView.OnItemClickListener, BaseApi.APIListener{
	private static final String TAG = AnswerEarnScoreFragment.class.getName();
	private PullToRefreshListView post_list;
	private PostListAdapter adapter;
	private MyAskListAdapter myAskListAdapter;
	private GetPostListApi getSubjectListApi;
	private PostCursorLoader postLoader;
	private PostContentObserver observer;
	/**
	 * These filters start as "0" and are sent with every type-1 request; only type 1 reloads them
	 * from preferences.
	 */
	private String grade="0",subject="0",replyStatus="0";
	/**
	 * Expected to be 1, 2 or 3; any other value makes every switch below do nothing.
	 */
	public int fragmentType;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String filterChange="notchange";
	/**
	 * Used only by type 2: reset to 1 on a fresh load and incremented after each successful reply,
	 * so the next pull-up asks for the following page.
	 */
	private int page;
	/**
	 * 1 means load from the start and 2 means load more; onSuccess uses it so that only an empty
	 * first load shows the empty screen.
	 */
	private int requestType=1;
	/**
	 * These timestamps only feed debug logs measuring the time from a type-1 load finishing to the
	 * server reply.
	 */
	private long startTime;
	private long endTime;
	private long lastTime;
	private String wheatherIsAuthor="false";
	private EmptyUtil mEmptyUtil;
	/**
	 * Matched by position to the columns of PostCursorLoader.postProjection when building
	 * PostListAdapter, so the order must follow that projection.
	 */
	int[] toViews = {
			R.id.set_top,
			R.id.special_post_notify,
			R.id.author_poster,
			R.id.author_name,
			R.id.post_time, 
	        R.id.grade_subject, 
	        R.id.post_description, 
	        R.id.post_score,
	        R.id.post_content_picture,
	        R.id.answer_count
	        };
	/**
	 * Same positional pairing with PostCursorLoader.postProjection, for the type-3 row layout.
	 */
	int[] myAskToView = {
			R.id.my_ask_answer_count,
			R.id.my_ask_post_time, 
	        R.id.my_ask_post_description,
	        R.id.my_ask_post_content_picture,
	        R.id.my_ask_grade_subject,
	        R.id.my_ask_post_score
	        };
	@Override
	protected View getFragmentResource(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View subjectListView=inflater.inflate(R.layout.answerearnscorelist, null);
		post_list=(PullToRefreshListView) subjectListView.findViewById(R.id.post_list);
		mEmptyUtil=new EmptyUtil<PullToRefreshListView>(post_list, getActivity(), EmptyUtil.SECTION_QIANGDA);
		//筛选设置
		if(1==fragmentType)
		{
			// preferences is assigned only for type 1; onResume and onDestroy read it only in
			// their type-1 branches.
			preferences=getActivity().getSharedPreferences("grade_subject", Context.MODE_PRIVATE);
			grade=preferences.getString("grade", "0");
			subject=preferences.getString("subject", "0");
		}

		// BOTH enables pull-down for a full reload and pull-up for the next chunk.
		post_list.setMode(PullToRefreshBase.Mode.BOTH);
		post_list.setOnItemClickListener(this);
		post_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down always restarts: types 1 and 3 send request type 1 with timestamp 0,
				// and type 2 resets page to 1.
				switch (fragmentType) {
				case 1:
				case 3:
					getServerData(1, 10, 0L);
					break;
					
				case 2:
					page = 1;
					getMyAnswerList(1, page, 10);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView){	
				Debug.e(TAG, "test");
				switch (fragmentType) {
				case 1: //在线抢答
				{
					// The last row's createtime marks where the next chunk starts; for example,
					// with 10 rows it reads row index 9 and sends that time. An empty cursor sends
					// nothing.
					Cursor cursor = adapter.getCursor();
					int count =cursor.getCount();
					if (count < 1)
					{
					}
					else
					{
						cursor.moveToPosition(count - 1);
						long timestamp = cursor.getLong(cursor.getColumnIndex("createtime"));
						getServerData(2, 10,timestamp);
					}
				}
					break;
				case 3:
				{
					// Type 3 pages by the last row's lastmodify column rather than createtime.
					Cursor cursor = myAskListAdapter.getCursor();
					int count =cursor.getCount();
					if (count < 1)
					{
					}
					else
					{
						cursor.moveToPosition(count - 1);
						long timestamp = cursor.getLong(cursor.getColumnIndex("lastmodify"));
						getServerData(2, 10,timestamp);
					}

				}
					break;
				case 2:
					// Type 2 pages by the page counter, which onSuccess has already advanced.
					getMyAnswerList(2, page, 10);
					break;
				default:
					break;
				}

						
			}

		});
		// Reaching the last row runs the same load-more logic as a pull-up, so either gesture can
		// request the next chunk.
		post_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				switch (fragmentType) {
				case 1: //在线抢答
					{
						Cursor cursor = adapter.getCursor();
						int count =cursor.getCount();
						if (count < 1)
						{
						}
						else
						{
							cursor.moveToPosition(count - 1);
							long timestamp = cursor.getLong(cursor.getColumnIndex("createtime"));
							getServerData(2, 10,timestamp);
						}
					}
					
					break;
				case 3: //我的问
				{
					Cursor cursor = myAskListAdapter.getCursor();
					int count =cursor.getCount();
					if (count < 1)
					{
					}
					else
					{
						cursor.moveToPosition(count - 1);
						long timestamp = cursor.getLong(cursor.getColumnIndex("lastmodify"));
						getServerData(2, 10,timestamp);
					}
				}
					break;
				case 2: //我的答
					getMyAnswerList(2, page, 10);
					break;
				default:
					break;
				}
			}
		});
		post_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses during a fling and resumes when scrolling stops; a
				// touch-scroll state change leaves it as it is.
				if (SCROLL_STATE_IDLE == scrollState || SCROLL_STATE_FLING == scrollState) {
					if (SCROLL_STATE_FLING == scrollState) {
						ImageLoader.getInstance().pause();
					}  else {
						ImageLoader.getInstance().resume();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		return subjectListView;
	}
	
	/**
	 * Opens the detail screen with isMyAskType false.
	 */
	private void startSubjectDetail(String id,String author){
		startSubjectDetail(id, false ,author);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// uid is the current user's id, falling back to the stored user id when that is empty;
		// with no user info it stays "".
		String uid = "";
		UserInfo info = PrefAppStore.getCurrentUserInfo(getActivity());
		if(null != info) {
			uid = info.getUser_id();
			if(StringUtils.isEmpty(uid)) {
				uid = PrefAppStore.getUserId(getActivity());
			}
		}
		Cursor cursor;
		switch (fragmentType) {
		case 1:
			//抢答部分
		case 2: //我的答
			// Case 1 falls through to here. The position is shifted by one to skip the
			// pull-to-refresh header row.
			cursor=(Cursor) adapter.getItem(position - 1);
			String author_user_id = cursor.getString(cursor.getColumnIndex("author_id"));
			String type_id = cursor.getString(cursor.getColumnIndex("_id"));
			// The author extra is "true" only when the post's author_id equals the current uid.
			if(!author_user_id.equals(uid))
			{
				wheatherIsAuthor="false";
				startSubjectDetail(type_id, wheatherIsAuthor);
			}
			else 
			{
				wheatherIsAuthor="true";
				startSubjectDetail(type_id, wheatherIsAuthor);
			}
			break;
		case 3: //我的问
			//我提问的详情
			cursor = (Cursor)myAskListAdapter.getItem(position-1);
			String type_id1 = cursor.getString(cursor.getColumnIndex("_id"));
			wheatherIsAuthor="true";
			startSubjectDetail(type_id1, wheatherIsAuthor);
			break;
		default:
			break;
		}
		
	}

	
	private void startSubjectDetail(String id ,boolean isMyAskType,String author) {
		Intent intent=new Intent(getActivity(),SubjectDetailActivity.class);
		intent.putExtra("_id", id);
		intent.putExtra("author", author);
		// isMyAskType is a static field, so the value stays set for every later detail screen
		// until it is reassigned.
		SubjectDetailActivity.isMyAskType = isMyAskType;
		getActivity().startActivity(intent);
		// 进入动画
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only type 1 reacts to filter changes, so the inner switch always takes its first case.
		if(1==fragmentType)
		{
			filterChange=preferences.getString("filterchange", "notchange");
			if(filterChange.equals("change"))
			{
				grade=preferences.getString("grade", "0");
				subject=preferences.getString("subject", "0");
				replyStatus=preferences.getString("replystatus", "0");
				switch (fragmentType) {
				case 1:
				case 3:
					getServerData(1, 10, 0L);
					break;
					
				case 2:
					page = 1;
					getMyAnswerList(1, page, 10);
					break;
				default:
					break;
				}
				
				// Clearing the flag after reloading stops the next resume from reloading again.
				editor=preferences.edit();
				editor.putString("filterchange", "notchange");
				editor.commit();
			}
		}
		
		
	}

	/**
	 * Must run before the view is created and before the loader starts, since both read
	 * fragmentType.
	 */
	public void setType(int type){
		this.fragmentType = type;
	}
	public void getPosttList(int requestType, int number, String grade, String subject, String answer, long createTime){
		
		// Each request builds a new API object and registers this fragment as its listener, so
		// replies reach onSuccess or onFailed.
		getSubjectListApi = new GetPostListApi(getActivity(),fragmentType);
		getSubjectListApi.setAPIListener(this);
		getSubjectListApi.getSubjectList(requestType, number, grade, subject, answer, createTime);
	}
	
	public void getMyAnswerList(int requestType, int page, int entry) {
		this.requestType = requestType;
		mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);
		getSubjectListApi = new GetPostListApi(getActivity(),fragmentType);
		getSubjectListApi.setAPIListener(this);
		getSubjectListApi.getMyAnswerListNew(requestType, page, entry);
	}
	
	public void getMyAskList(int requestType, int number, long createTime) {
		getSubjectListApi = new GetPostListApi(getActivity(),fragmentType);
		getSubjectListApi.setAPIListener(this);
		getSubjectListApi.getMyAskList(requestType, number, createTime);
	}
	
	/**
	 * Handles types 1 and 3 only; type 2 goes through getMyAnswerList. The loading view is shown
	 * before the request goes out.
	 */
	public  void getServerData(int requestType, int number, long timeStamp) {
		this.requestType = requestType;
		mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);
		switch (fragmentType) {
		case 1:
			getPosttList(requestType, number, grade,subject, replyStatus, timeStamp);
			break;
		case 3:
			getMyAskList(requestType, number, timeStamp);
			break;
		}
	}

	@Override
	protected void doAfterCreate() {
		observer = new PostContentObserver(getActivity());
		// The observer watches the post list URI and all its descendants; it is unregistered in
		// onDestroy.
		getActivity().getApplicationContext().getContentResolver().registerContentObserver(PostTable.PostColumns.POSTLISTURI, true, observer);
		getLoaderManager().initLoader(8, null, this);

	}

	@Override
	public void onResumeView() {

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The loader gets fragmentType as a string to pick which posts it queries.
		postLoader = new PostCursorLoader(getActivity(),fragmentType+"");
		return postLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		cursor.getCount();
		switch (fragmentType) {
		case 1:
		case 2:
			// A new adapter is built on every delivery, and the observer is pointed at it so
			// changes refresh the current adapter.
			adapter = new PostListAdapter(fragmentType,getActivity(), R.layout.post_item, cursor, PostCursorLoader.postProjection, toViews, true);
			post_list.setAdapter(adapter);
			observer.setListener(adapter);
			 startTime=System.currentTimeMillis();
			 Debug.e(TAG, "onLoadFinished startTime is "+startTime);
			
			break;
			
		case 3:
			myAskListAdapter = new MyAskListAdapter(getActivity(), R.layout.my_ask_post_item, cursor, PostCursorLoader.postProjection, myAskToView, true);
			post_list.setAdapter(myAskListAdapter);
			observer.setListener(myAskListAdapter);
			break;
		}
		
		// Every loader delivery also sends a fresh first-page request to the server.
		switch (fragmentType) {
		case 1:
		case 3:
			getServerData(1, 10, 0L);
			
			break;
		
		case 2:
			page = 1;
			getMyAnswerList(1, page, 10);
			break;
		}
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (fragmentType) {
		case 1:
		case 2:
			// Releases the old cursor so the adapter no longer holds it after the loader resets.
			adapter.swapCursor(null);
			break;
		
		case 3:
			myAskListAdapter.swapCursor(null);
			break;
		}
		
	}

	@Override
	public void onSuccess(Object data) {
		post_list.f();
		// Replies do not fill the list here; a first load (request type 1) with no topics switches
		// to the empty state for each mode.
		switch (fragmentType) {
		case 1:
			Debug.e(TAG, "ANSWEREARNSCORELIST");
			PostWhole subject = (PostWhole) data;
			endTime=System.currentTimeMillis();
			lastTime=endTime-startTime;
			 Debug.e(TAG, "onSuccess endTime is  "+endTime);
			 Debug.e(TAG, "lastTime is "+lastTime);
			if(requestType == 1 && subject.result.topics.size() == 0) {
				mEmptyUtil.setEmptyView(2);
			}
				
			
			 adapter.getCount();
			break;
		case 2:
			PostWhole	mySubject = (PostWhole) data;
			if(requestType == 1 && mySubject.result.topics.size() == 0) {
				// Type 2 assumes its host is MyAnswerListActivity and drives that activity's
				// empty-state views directly.
				MyAnswerListActivity myAnswerActivity=(MyAnswerListActivity) getActivity();
				myAnswerActivity.whetherFromNoAnswerList=true;
				myAnswerActivity.my_answer_empty.setVisibility(View.VISIBLE);
				myAnswerActivity.my_answer_list.setVisibility(View.GONE);
				ColorStateList csl=getActivity().getResources().getColorStateList(R.color.selector_yellow_default_white_pressed);
				myAnswerActivity.answerNow.setTextColor(csl);
				myAnswerActivity.answerNow.setBackgroundResource(R.drawable.selector_w1_default_yellow_pressed);
			}
			// page advances after every successful type-2 reply, even one with no topics.
			page++;
			break;
			
		case 3:
			MyAskPostWhole myAskSubject = (MyAskPostWhole) data;
			if(requestType == 1 && myAskSubject.result.topics.size() == 0) {
				// Type 3 assumes its host is MyAskListActivity.
				MyAskListActivity activity = (MyAskListActivity) getActivity();
				activity.my_ask_empty.setVisibility(View.VISIBLE);
				activity.my_ask_list.setVisibility(View.GONE);
			}
			break;
		}
		
			
	}

	@Override
	public void onFailed(Object data) {
		post_list.f();
		// Any failure sets the same empty-view state for every type.
		mEmptyUtil.setEmptyView(1);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in doAfterCreate.
		getActivity().getApplicationContext().getContentResolver().unregisterContentObserver(observer);
		
		switch (fragmentType) {
		case 1:
			// For type 1 the filter preferences are reset to their defaults, so the next time this
			// list is created it starts unfiltered.
			editor=preferences.edit();
			if(editor!=null)
			{
				editor.putString("grade", "0");
				editor.putString("subject", "0");
				editor.putString("replystatus", "0");
				editor.putString("answerState", "0");
				editor.putInt("gradePosition2", 0);
				editor.putInt("subjectPosition2", 0);
				editor.putString("filter", "false");
				editor.commit();
			}
			break;
		case 2:
			MyAnswerListActivity myAnswerActivity=(MyAnswerListActivity) getActivity();

			break;

		default:
			break;
		}

	}
	
}
