/*
 * Shows a pull-to-refresh feed of dynamic items for one of several list kinds selected by
 * fragmentType, requesting pages of ten through LearnCircleAPI and handling the replies in this
 * class's APIListener callbacks. View creation wires the refresh, last-item and scroll listeners
 * and then sends the first request for the kind. For kind 1 a followed-teacher count is fetched
 * first, and the feed is loaded only when that count is positive or the count request fails.
 * Paging is driven by two shared fields: an empty time with isDownRefresh true asks for the newest
 * page and replaces the adapter, while the last item's time with isDownRefresh false appends the
 * next page. fragmentType, friendDetail and friendId are read during view creation, so their
 * setters have to run before then.
 */
package com.norletia.picqas.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.FindFriendActivity;
import com.norletia.picqas.MyFriendListActivity;
import com.norletia.picqas.MyTeacherActivity;
import com.norletia.picqas.NearbyPeopleActivity;
import com.norletia.picqas.RecommendTeacherActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.activity.FriendDetailNewActivity;
import com.norletia.picqas.adapter.LearnCircleDynamicListAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.LearnCircleAPI;
import com.norletia.picqas.event.RemoveFriendEvent;
import com.norletia.picqas.event.ScrollEvent;
import com.norletia.picqas.model.AllFriendsCountModel;
import com.norletia.picqas.data.DynamicItem;
import com.norletia.picqas.data.DynamicMode;
import com.norletia.picqas.model.RankListItem;
import com.norletia.picqas.model.TotalFollowedTeacherModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.EmptyCircleTeacherUtil;
import com.norletia.picqas.util.EmptyFindFriendUtil;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.util.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 一个页面一个LearnCircleDynamicFragment实例，通过fragmentType区分。
 *
 * 每个fragment创建之后，一定要调用setFragmentType(fragmentType)方法，赋值。
 */
public class LearnCircleDynamicFragment extends FrameFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, BaseApi.APIListener {

    /**
     * Static, so every instance shares this value and setFriendNum changes it for all of them.
     */
    public static int friendNum=0;
    private PullToRefreshListView learnCircleDynamicList;
    private LearnCircleDynamicListAdapter learnCircleDynamicListAdapter;
    /**
     * Paging cursor holding the time of the last loaded item; an empty string asks for the newest
     * page, and onFailed uses its emptiness to choose between the full error layout and a toast.
     */
    private String time = "";
    private String friendId;
    private RankListItem friendDetail;
    /**
     * True means the next DynamicMode reply replaces the list, false means it is appended.
     * onSuccess reads this when the reply arrives, so it reflects the most recently issued
     * request.
     */
    private boolean isDownRefresh = true;
    private Context context;
    private RelativeLayout loadingLayout;
    private RelativeLayout topFollowTeacherll;
    private TextView topFollowTeachertv;
    private Button btn_follow_teacher;
    private Button btn_follow_student;
    private Button btn_follow_nearby;
    private TextView no_friend_hint;
    /**
     * Filled from the followed-teacher count reply; an empty first page for kind 1 picks empty
     * view 2 when this is zero or less, otherwise empty view 1.
     */
    public int followedTeacherNum=0;
    private RelativeLayout getDataErrorRl;

    /**
     * Selects the requests, empty views and navigation; the switches in this class handle the
     * values 1 to 7.
     */
    private int fragmentType;
    private View view;
    private EmptyCircleTeacherUtil<PullToRefreshListView> mEmptyTeacherUtil;
    private ImageView mLoadingAnim;
    private EmptyFindFriendUtil<PullToRefreshListView> mEmptyFriendUtil;
    private int knowledgeId;
    private String friendCount;

    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Inflated with a null parent, so the root's layout params are not resolved against the
        // container; the view is returned as the fragment's content.
        view = inflater.inflate(R.layout.learn_circle_dynamic_fragment,
                null);
        // Registration lets onEventMainThread receive RemoveFriendEvent; it is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        learnCircleDynamicList = (PullToRefreshListView) view.findViewById(R.id.learn_circle_dynamic_list);
        learnCircleDynamicList.setOnItemClickListener(this);
        // BOTH enables pull-down, which restarts from the newest page, and pull-up, which loads
        // the next older page.
        learnCircleDynamicList.setMode(PullToRefreshBase.Mode.BOTH);
        learnCircleDynamicList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView>refreshView) {
                // Resetting the cursor and the flag makes the reply replace the current list
                // rather than append to it.
                isDownRefresh = true;
                time = "";
                switch (fragmentType) {
                    // 找老师
                    case 1:
                        // Teachers go through the count request first; its listener decides
                        // whether to load the feed.
                        getTotalFollowedByUserId();
                        break;
                    // 找朋友
                    case 2:
                        // The count and the feed are separate requests, so their replies can reach
                        // onSuccess in either order.
                        getAllFriendCount();
                        getDynamicList(fragmentType, "10", time, friendId, knowledgeId);
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        getDynamicList(fragmentType, "10", time, friendId, knowledgeId);
                        break;
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The cursor is the time of the adapter's last item; for example, if the tenth
                // item carries time T, the request asks for the ten items that follow T.
                isDownRefresh = false;
                DynamicItem nearestDynamicItem = null;
                if (learnCircleDynamicListAdapter != null && learnCircleDynamicListAdapter.getCount() != 0) {
                    nearestDynamicItem = (DynamicItem) learnCircleDynamicListAdapter
                            .getItem(learnCircleDynamicListAdapter
                                    .getCount() - 1);
                    time = nearestDynamicItem.getDynamicItemCommon().getTime();
                }
                // With no items there is no cursor, so no request is sent and only the refresh
                // state is finished.
                if (nearestDynamicItem == null) {
                    learnCircleDynamicList.f();
                } else {
                    switch (fragmentType) {
                        // 找老师
                        case 1:
                            // 找朋友
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            getDynamicList(fragmentType, "10", time, friendId, knowledgeId);
                            break;
                    }
                }
            }
        });
        // Repeats the pull-up logic so that scrolling to the end loads the next page without a
        // pull gesture.
        this.learnCircleDynamicList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
            public void onLastItemVisible() {
                isDownRefresh = false;
                DynamicItem nearestDynamicItem = null;
                if (learnCircleDynamicListAdapter != null && learnCircleDynamicListAdapter.getCount() != 0) {
                    nearestDynamicItem = (DynamicItem)learnCircleDynamicListAdapter.getItem(learnCircleDynamicListAdapter.getCount() - 1);
                    time = nearestDynamicItem.getDynamicItemCommon().getTime();
                }
                if (nearestDynamicItem == null) {
                    learnCircleDynamicList.f();
                }
                else {
                    switch (fragmentType) {
                        // 找老师
                        case 1:
                            // 找朋友
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            getDynamicList(fragmentType, "10", time, friendId, knowledgeId);
                            break;
                    }
                }
            }
        });
        learnCircleDynamicList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            // Posts on every scroll callback whether the list is showing its first item, for any
            // EventBus subscriber to react to.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ScrollEvent scrollEvent= new ScrollEvent(Utils.isListViewFirstDisplay(view));
                EventBus.getDefault().post(scrollEvent);
            }
        });
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_page);
        topFollowTeachertv = (TextView) view.findViewById(R.id.top_follow_text);
        topFollowTeacherll = (RelativeLayout) view.findViewById(R.id.top_layout);
        topFollowTeacherll.setOnClickListener(this);
        getDataErrorRl = (RelativeLayout)view.findViewById(R.id.net_error_message_new);
        no_friend_hint=(TextView)view.findViewById(R.id.no_friend_hint);
        // This check depends on setFragmentType having been called before the view is created.
        if (fragmentType==3){
            no_friend_hint.setText("没有推荐内容，换个条件看看吧");
        }
        btn_follow_teacher=(Button)view.findViewById(R.id.btn_follow_teacher);
        btn_follow_student=(Button)view.findViewById(R.id.btn_follow_student);
        btn_follow_nearby=(Button)view.findViewById(R.id.btn_follow_nearby);
        mLoadingAnim=(ImageView)view.findViewById(R.id.iv_loading);
        btn_follow_teacher.setOnClickListener(this);
        btn_follow_student.setOnClickListener(this);
        btn_follow_nearby.setOnClickListener(this);
        // The cast requires the iv_loading drawable to be an AnimationDrawable; the animation
        // keeps running until a reply hides loadingLayout.
        AnimationDrawable anim = (AnimationDrawable) mLoadingAnim.getDrawable();
        anim.start();
        // Initial load. For kind 2 the feed is requested before the count here, the reverse of the
        // pull-down order.
        switch (fragmentType) {
            // 找老师
            case 1:
                getTotalFollowedByUserId();
                break;
            // 找朋友
            case 2:
                getDynamicList(fragmentType, "10", time, friendId, knowledgeId);
                getAllFriendCount();
                break;
            case 4:
            case 5:
            case 7:
                getDynamicList(fragmentType, "10", time, friendId, knowledgeId);
                break;
            case 6:
                getDynamicList(fragmentType, "10", time, friendId, knowledgeId);
                break;
        }
        return view;
    }



    @Override
    protected void doAfterCreate() {

    }

    @Override
    public void onResumeView() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Restarts from the newest page and replaces the list.
     */
    public void onEventMainThread(RemoveFriendEvent removeFriendEven) {
        // Only the friend kinds 2 and 4 reload when a friend is removed.
        switch (fragmentType) {
            // 找朋友
            case 2:
            case 4:
                isDownRefresh = true;
                time = "";
                getDynamicList(fragmentType, "10", time, friendId, knowledgeId);
                break;
        }
    }

    public void setFragmentType(int fragmentType) {
        this.fragmentType = fragmentType;
    }

    public void setFriendDetail(RankListItem friendDetail) {
        this.friendDetail = friendDetail;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    /**
     * The fragmentType parameter shadows the field, but the API object and the switch both use the
     * field. For kind 4 the passed friendId is replaced by friendDetail.user_id when friendDetail
     * is set. Kind 7 casts the context, so it works only when hosted by FriendDetailNewActivity. A
     * new API object is built for each call, with this fragment as its listener.
     */
    private void getDynamicList(int fragmentType, String count, String time, String friendId, int knowledgeId) {
        LearnCircleAPI api = new LearnCircleAPI(getActivity(), this.fragmentType);
        api.setAPIListener(this);
        switch (this.fragmentType) {
            case 4:
                if (this.friendDetail != null) {
                    friendId = this.friendDetail.user_id;
                    api.setFriendDetail(this.friendDetail);
                }
                break;
            case 7:
                api.setFriendId(((FriendDetailNewActivity) context).friendId);
                break;
        }
        api.getDynamicList(fragmentType, count, time, friendId, knowledgeId);
    }

    public static void setFriendNum(int _friendNum){
        friendNum=_friendNum;
    }

    public void setFollowedTeacherNum(int followedTeacherNum){
        this.followedTeacherNum = followedTeacherNum;
    }

    @Override
    public void onSuccess(Object data) {
        // onDestroy nulls the list, so replies that arrive after destruction are ignored.
        if (learnCircleDynamicList == null) {
            return;
        }
        if (data instanceof DynamicMode) {
            learnCircleDynamicList.f();
            loadingLayout.setVisibility(View.GONE);
            DynamicMode dynamicModel = (DynamicMode) data;
            // An appended page is merged into the adapter's current list. If no adapter exists yet
            // because no first page has loaded, the page is dropped.
            if (!isDownRefresh) {
                if (learnCircleDynamicListAdapter != null) {
                    ArrayList<DynamicItem> dynamicList = learnCircleDynamicListAdapter.getDynamicList();
                    dynamicList.addAll(dynamicModel.getDynamicList());
                    learnCircleDynamicListAdapter.setDynamicList(dynamicList);
                    learnCircleDynamicListAdapter.notifyDataSetChanged();
                }
            } else {
                // An empty first page clears any items still shown, then chooses an empty view by
                // kind.
                if (dynamicModel.getDynamicList().size() == 0) {
                    if (learnCircleDynamicListAdapter != null) {
                        if (learnCircleDynamicListAdapter.getDynamicList() != null) {
                            learnCircleDynamicListAdapter.getDynamicList().clear();
                            learnCircleDynamicListAdapter.notifyDataSetChanged();
                        }
                    }
                    // For example, a user who follows 3 teachers but whose feed is empty gets
                    // empty view 1, while a user who follows none gets empty view 2.
                    if (fragmentType == 1) {
                        if (followedTeacherNum <= 0) {
                            // The helper is created once and reused for later empty replies.
                            if (mEmptyTeacherUtil == null) {
                                mEmptyTeacherUtil = new EmptyCircleTeacherUtil<>(learnCircleDynamicList,
                                        context, EmptyUtil.SECTION_TEACHER_FOLLOWED);
                            }
                            mEmptyTeacherUtil.setEmptyView(2);
                        }else {
                            if (mEmptyTeacherUtil == null) {
                                mEmptyTeacherUtil = new EmptyCircleTeacherUtil<>(learnCircleDynamicList,
                                        context, EmptyUtil.SECTION_TEACHER_FOLLOWED);
                            }
                            mEmptyTeacherUtil.setEmptyView(1);
                        }
                    } else if (fragmentType == 2) {
                        if (mEmptyFriendUtil == null) {
                            mEmptyFriendUtil = new EmptyFindFriendUtil<>(
                                    learnCircleDynamicList, context, 0);
                        }
                        mEmptyFriendUtil.setEmptyView(1,3);
                    }else if(fragmentType==3){
                        if (getDataErrorRl!=null){
                            no_friend_hint.setText("没有推荐内容，换个条件看看吧");
                            getDataErrorRl.setVisibility(View.VISIBLE);
                        }
                    }else {
                        if (getDataErrorRl!=null){
                            no_friend_hint.setText("暂时没有内容");
                            getDataErrorRl.setVisibility(View.VISIBLE);
                        }
                    }
                } else {// 有数据
                    if (getDataErrorRl!=null){
                        getDataErrorRl.setVisibility(View.GONE);
                    }
                    // Each non-empty first page builds a new adapter, and setAdapter replaces the
                    // previous one on the list.
                    if (learnCircleDynamicListAdapter != null) {
                        learnCircleDynamicListAdapter = null;
                    }
                    // Kind 7 also passes its kind and the host activity's friend detail model to
                    // the adapter.
                    if (7 == fragmentType) {
                        learnCircleDynamicListAdapter = new LearnCircleDynamicListAdapter(context, this.fragmentType);
                        learnCircleDynamicListAdapter.setDynamicList(dynamicModel.getDynamicList());
                        learnCircleDynamicListAdapter.setFriendDetailModel(((FriendDetailNewActivity) context).friendDetailComprehensive);
                        learnCircleDynamicList.setAdapter(learnCircleDynamicListAdapter);
                    } else {
                        learnCircleDynamicListAdapter = new LearnCircleDynamicListAdapter(getActivity());
                        learnCircleDynamicListAdapter.setDynamicList(dynamicModel.getDynamicList());
                        learnCircleDynamicList.setAdapter(learnCircleDynamicListAdapter);
                    }
                }
            }
        } else if (data instanceof AllFriendsCountModel) {
        }

    }

    @Override
    public void onFailed(Object data) {
        if (learnCircleDynamicList == null) {
            return;
        }
        // The hint text is set before the error layout may be shown. When time is empty, meaning a
        // first-page load, the full error layout appears. When paging, only a toast is shown, so
        // the items already loaded stay visible.
        loadingLayout.setVisibility(View.GONE);
        no_friend_hint.setText("网络不给力，请稍候重试");
        if (getDataErrorRl!=null){
            if (StringUtils.isEmpty(time)) {
                getDataErrorRl.setVisibility(View.VISIBLE);
            } else {
                Utils.displayToast(context, R.string.network_error);
            }
        }
        learnCircleDynamicList.f();
    }
    private void jumpToNearbyPeopleActivity() {
        // Logged-in users go to the nearby-people screen; others go to login when the network
        // check passes, and get a toast otherwise.
        if(PrefAppStore.getUserLogin(getActivity())){
            Intent intent = new Intent(getActivity(),
                    NearbyPeopleActivity.class);
            startActivity(intent);
        }else{
            if (CheckHttpUtil.checkHttpState(getActivity())) {
                AppUtils.startLoginActivity(getActivity());
            } else {
                AppUtils.showTextToast((Context) getActivity(), "没有网络了，检查一下吧！");
            }
        }
    }
    /**
     * The reply is delivered to this fragment's onSuccess as an AllFriendsCountModel.
     */
    private void getAllFriendCount() {
        LearnCircleAPI api = new LearnCircleAPI(getActivity(), this.fragmentType);
        api.setAPIListener(this);
        api.getAllFriendCount();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling learnCircleDynamicList is what makes the callbacks return early after
        // destruction.
        EventBus.getDefault().unregister(this);
        learnCircleDynamicListAdapter = null;
        topFollowTeacherll = null;
        mEmptyTeacherUtil = null;
        mEmptyFriendUtil = null;
        getDataErrorRl = null;
        context = null;
        learnCircleDynamicList = null;
    }

    private void getTotalFollowedByUserId() {
        // The API object is built with kind 3 regardless of this fragment's type. Its own listener
        // keeps the count reply out of the fragment's onSuccess.
        LearnCircleAPI api = new LearnCircleAPI(getActivity(), 3);
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object data) {
                if (learnCircleDynamicList == null) {
                    return;
                }
                if (data instanceof TotalFollowedTeacherModel) {
                    TotalFollowedTeacherModel allCount = (TotalFollowedTeacherModel) data;
                    if (allCount.result != null) {
                        String totalStr = allCount.result;
                        try {
                            // 获取到老师数目
                            followedTeacherNum = Integer.parseInt(totalStr);
                            setFollowedTeacherNum(followedTeacherNum);
                            // For example, "5" loads the feed, while "0" shows the empty state
                            // without a feed request. A negative count does neither.
                            if (followedTeacherNum > 0 && 1 == fragmentType) {
                                getDynamicList(fragmentType, "10", time, friendId, knowledgeId);
                            } else if (followedTeacherNum == 0 && 1 == fragmentType) {
                                loadingLayout.setVisibility(View.GONE);
                                learnCircleDynamicList.f();
                                topFollowTeachertv.setText(getString(R.string.dynamic_follow_teacher_none));
                                if (learnCircleDynamicListAdapter != null) {
                                    if (learnCircleDynamicListAdapter.getDynamicList() != null) {
                                        learnCircleDynamicListAdapter.getDynamicList().clear();
                                        learnCircleDynamicListAdapter.notifyDataSetChanged();
                                    }
                                }
                                if (mEmptyTeacherUtil == null) {
                                    mEmptyTeacherUtil = new EmptyCircleTeacherUtil<>(learnCircleDynamicList,
                                            context, EmptyUtil.SECTION_TEACHER_FOLLOWED);
                                }
                                mEmptyTeacherUtil.setEmptyView(2);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }

            @Override
            public void onFailed(Object data) {
                // If the count cannot be fetched, the feed is requested anyway.
                getDynamicList(fragmentType, "10", time, friendId, knowledgeId);
            }
        });
        api.getTotalFollowedByUserId();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The header navigates only for kinds 1 and 2; for kind 2 it passes friendCount on.
            case R.id.top_layout:
                switch (fragmentType) {
                    case 1:// 找老师
                        // 老师列表页
                        MyTeacherActivity.jumpToMyTeacherActivity(getActivity());
                        break;
                    case 2:// 找朋友
                        // 朋友列表页
                        MyFriendListActivity.jumpToMyFriendListActivity(getActivity(), friendCount);
                        break;
                }
                break;
            case R.id.btn_follow_student:
                FindFriendActivity.jumpToFindFriendActivity(getActivity());
                break;
            case R.id.btn_follow_teacher:
                // The teachers to follow, as the empty followed-teacher page offers them.
                RecommendTeacherActivity.jumpToRecommendTeacherActivity(getActivity());
                break;
            case R.id.btn_follow_nearby:
                jumpToNearbyPeopleActivity();
                break;
        }
    }
}
