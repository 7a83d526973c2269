/*
 * Shows the "learn" tab of a friend's page: a pull-to-refresh list of the friend's exercises,
 * fetched 10 per page through RankListAPI. The first request waits until the fragment is prepared
 * and visible, and is made only once. Each response is paired with the detail model that
 * FriendDetailNewFragment stored on the host activity. The page is shown only when both the
 * response and that model have status "0". pageNo holds the next page to fetch. Scrolling posts
 * ScrollEvent so the parent header can react. Item positions 1 and 2 are fixed rows, and positions
 * from 3 onward are exercises.
 */
package com.norletia.picqas.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norletia.picqas.ExerciseBookDetailActivity;
import com.norletia.picqas.FriendFollowedTeacherActivity;
import com.norletia.picqas.MyTeacherActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.SpotQuestionDetailActivity;
import com.norletia.picqas.activity.FriendDetailNewActivity;
import com.norletia.picqas.adapter.FriendExerciseListAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.RankListAPI;
import com.norletia.picqas.event.PayExerciseEvent;
import com.norletia.picqas.event.ScrollEvent;
import com.norletia.picqas.model.ExerciseItem;
import com.norletia.picqas.model.FriendDetailModel;
import com.norletia.picqas.model.FriendExerciseModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.LayzyFragment;
import com.norletia.util.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FriendLearnFragment extends LayzyFragment implements AdapterView.OnItemClickListener, BaseApi.APIListener {

    private PullToRefreshListView exercise_list;
    private RankListAPI rankListAPI;
    private FriendDetailNewActivity friendDetailNewActivity;
    private String friendId;
    /**
     * A copy of the activity's detail model, refreshed on each exercise response; onItemClick
     * reads its counts.
     */
    public FriendDetailModel friendDetailComprehensive;
    private ArrayList<ExerciseItem> friendExerciseList;
    private FriendExerciseListAdapter friendExerciseListAdapter;
    /**
     * The next page to request. It starts at 1, is reset to 1 by pull-down or PayExerciseEvent,
     * and advances only when a page returns items.
     */
    private int pageNo;
    /**
     * isPrepared is set once the view exists; mHasLoadedOnce keeps lazyLoad from fetching more
     * than once.
     */
    private boolean isPrepared;
    private boolean mHasLoadedOnce = false;

    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.friend_learn_fragment, null);
        initView(rootView);
        // The refresh listeners attached in initView read friendId only when they fire, after it
        // is assigned below.
        EventBus.getDefault().register(this);
        friendDetailNewActivity = (FriendDetailNewActivity) getActivity();
        friendId = friendDetailNewActivity.friendId;
        pageNo = 1;
        return rootView;
    }

    @Override
    protected void doAfterCreate() {
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public void onResumeView() {

    }

    private void initView(View rootView) {
        exercise_list = (PullToRefreshListView) rootView.findViewById(R.id.exercise_list);
        exercise_list.setOnItemClickListener(this);
        exercise_list.setMode(PullToRefreshBase.Mode.BOTH);
        exercise_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Going back to page 1 makes displayExercieList build a new adapter instead of
                // appending.
                pageNo = 1;
                getFriendExerciseList(friendId, pageNo + "", "10");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // pageNo has already moved past the last page loaded: after a first page with
                // items it is 2, so this asks for page 2.
                getFriendExerciseList(friendId, pageNo + "", "10");

            }
        });

        exercise_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The event fires on every scroll callback, and FriendDetailNewFragment forwards
                // its first-item flag to the drag header.
                ScrollEvent scrollEvent = new ScrollEvent(Utils.isListViewFirstDisplay(view));
                EventBus.getDefault().post(scrollEvent);
            }
        });
    }

    /**
     * The API is created once, with this fragment as listener, and then reused for every page
     * request.
     */
    public void getFriendExerciseList(String friend_id, String page, String size) {
        if (rankListAPI == null) {
            rankListAPI = new RankListAPI(getActivity(), 0);
            rankListAPI.setAPIListener(this);
        }
        rankListAPI.getFriendExerciesList(friend_id, page, size);
    }

    /**
     * PayExerciseEvent reloads the list from page 1.
     */
    public void onEventMainThread(PayExerciseEvent payExerciseEvent) {
        pageNo = 1;
        getFriendExerciseList(friendId, pageNo + "", "10");

    }

    @Override
    public void onSuccess(Object obj) {
        // The refresh indicator stops for every response, before the type and status checks.
        exercise_list.onRefreshComplete();
        if (obj instanceof FriendExerciseModel) {
            // If the activity has no detail model yet, the page is not shown and pageNo stays
            // unchanged.
            friendDetailComprehensive = friendDetailNewActivity.friendDetailComprehensive;
            FriendExerciseModel friendExerciseModel = (FriendExerciseModel) obj;
            FriendDetailModel friendDetailComprehensiveModel = friendDetailComprehensive;
            if (friendExerciseModel != null && "0".equals(friendExerciseModel.status) && friendDetailComprehensiveModel != null && "0".equals(friendDetailComprehensiveModel.status)) {
                displayExercieList(friendExerciseModel);
                if (friendExerciseListAdapter != null) {
                    friendExerciseListAdapter.setFriendDetalModel(friendDetailComprehensiveModel);
                }
            }

        }
    }

    private void displayExercieList(FriendExerciseModel friendExerciseModel) {
        // On page 1, a non-empty list creates the adapter and moves pageNo to 2. A non-null empty
        // list matches neither branch, and the list is left as it was.
        if (1 == pageNo) {
            if (friendExerciseModel != null && friendExerciseModel.result != null
                    && friendExerciseModel.result.data != null && friendExerciseModel.result.data.size() > 0) {
                pageNo = pageNo + 1;
                if (friendDetailNewActivity != null) {
                    friendExerciseListAdapter = new FriendExerciseListAdapter(friendDetailNewActivity, friendExerciseModel.result.totalcount, false);
                    friendExerciseListAdapter.setFriendExerciseList(friendExerciseModel.result.data);
                    friendExerciseListAdapter.setFriendDetalModel(friendDetailComprehensive);
                    exercise_list.setAdapter(friendExerciseListAdapter);
                }
            } else if (friendExerciseModel != null && friendExerciseModel.result != null
                    && friendExerciseModel.result.data == null && getActivity() != null) {
                // A result with no data list still gets an adapter built from totalcount, with no
                // items set.
                friendExerciseListAdapter = new FriendExerciseListAdapter(getActivity(), friendExerciseModel.result.totalcount, false);
                exercise_list.setAdapter(friendExerciseListAdapter);
            }
        } else {
            // Later pages are appended. An empty page leaves pageNo unchanged, so the next pull-up
            // asks for the same page again.
            if (friendExerciseModel != null && friendExerciseModel.result != null && friendExerciseModel.result.data != null && friendExerciseModel.result.data.size() > 0) {
                pageNo = pageNo + 1;
                friendExerciseListAdapter.addFriendExerciseList(friendExerciseModel.result.data);
            }
        }
    }

    @Override
    public void onFailed(Object obj) {
        // A failure only stops the refresh indicator; pageNo is unchanged.
        exercise_list.onRefreshComplete();
    }

    /**
     * 打开好友主页老师列表
     */
    private void openFriendTeacherActivity() {
        // Logged-out users go to the login screen. Their own id opens their own teacher list;
        // another id opens the followed-teacher list, with the id passed under "studentId".
        if (PrefAppStore.getUserLogin(getActivity())) {
            if (Utils.isMeLogin(friendId, getActivity())) {
                //自己的老师列表
                Intent compatibleIntent = new Intent(getActivity(), MyTeacherActivity.class);
                startActivity(compatibleIntent);
            } else {
                Intent compatibleIntent = new Intent(getActivity(), FriendFollowedTeacherActivity.class);
                compatibleIntent.putExtra("studentId", friendId);
                startActivity(compatibleIntent);
            }

        } else {
            AppUtils.startLoginActivity(getActivity());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
        // These counts come from the detail model copied in onSuccess.
        String topicCount = friendDetailComprehensive.result.topicCount;
        String followCount = friendDetailComprehensive.result.followCount;
        // Position 1 opens the teacher list unless followCount is "0", and position 2 does
        // nothing. Exercise rows are indexed with p - 3, so position 3 is the first exercise.
        switch (p) {
            case 1:
                if (!"0".equals(followCount)) {
                    openFriendTeacherActivity();
                }
                break;
            case 2:

                break;
            default:
                friendExerciseList = friendExerciseListAdapter.getFriendExerciseList();
                String exercise_id = friendExerciseList.get(p - 3).id;
                // Type 2 opens the spot-question detail; any other type opens the exercise-book
                // detail.
                if (friendExerciseList.get(p - 3).type == 2) {//表示是拍答问题
                    SpotQuestionDetailActivity.openSpotQuestionDetailActivity(getActivity(), exercise_id, false);
                } else {
                    ExerciseBookDetailActivity.openExerciseBookDetailActivity(getActivity(), exercise_id, false);
                }
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void lazyLoad() {
        // Returns early unless the view is prepared, the inherited isVisible flag is set and
        // nothing has been loaded yet.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }

        // The flag is set before the request, so it counts as the one load even if the request
        // fails.
        mHasLoadedOnce = true;
        getFriendExerciseList(friendId, pageNo + "", "10");
    }
}
