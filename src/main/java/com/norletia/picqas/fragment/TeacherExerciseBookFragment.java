/*
 * Shows a paged, pull-to-refresh list of exercise books. It loads one teacher's list, or, when no
 * teacher id is passed, the list for the member's period. Arguments from newInstance are read when
 * the view is built, then doAfterCreate fetches page 1 and registers for EventBus events.
 * Pull-down, pull-up and reaching the last row all go through getList, guarded by isRefreshing so
 * a new request starts only after onSuccess or onFailed clears that flag. The pageNo field holds
 * the next page to fetch and advances only after a non-empty page arrives, so a failed or empty
 * request is retried at the same page.
 */
package com.norletia.picqas.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.ExerciseBookDetailActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.SpotQuestionDetailActivity;
import com.norletia.picqas.adapter.ExerciseBookTeacherDetailAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.FamousTeacherCoursewareAPI;
import com.norletia.picqas.api.XxbMemberApi;
import com.norletia.picqas.event.ExerciseEvaluateEvent;
import com.norletia.picqas.event.PayExerciseEvent;
import com.norletia.picqas.model.BdExerciseBookItem;
import com.norletia.picqas.model.ExerciseBookListInMemberTimeResult;
import com.norletia.picqas.model.ExercisesListModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.widget.FrameFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 老师练习册列表
 */
public class TeacherExerciseBookFragment extends FrameFragment implements BaseApi.APIListener {

    /**
     * First page number; a response whose page number equals it replaces the rows instead of
     * appending to them.
     */
    public static final int INIT_PAGE_NO = 1;

    public static final int PAGE_COUNT = 20;
    private ExerciseBookTeacherDetailAdapter mAdapter;
    private PullToRefreshListView mListView = null;
    private EmptyUtil<PullToRefreshListView> mEmptyUtil;
    /**
     * Next page to request, starting at 1. It is reset to 1 for a reload and incremented in
     * onSuccess only when a page brings rows, e.g. after pages 1 and 2 each return items it is 3.
     */
    private int pageNo = INIT_PAGE_NO;

    /**
     * Empty means the member-time list is loaded instead of a teacher's list; see getList.
     */
    private String teacherId = "";
    /**
     * True when shown inside a teacher's detail; initView uses it to pick the empty-view section
     * and the adapter's int argument.
     */
    private boolean mIsInTeacherDetail = false;

    // xxb membertype
    private String memberType = "0";

    /** 是否正在刷新 */
    private boolean isRefreshing = false;

    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_teacher_exercise_book, null);
        Bundle bundle = getArguments();
        if (bundle != null){
            // getString yields null when the key is absent; getList uses TextUtils.isEmpty, which
            // treats null like an empty id.
            teacherId = bundle.getString("teacher_id");
            mIsInTeacherDetail = bundle.getBoolean("is_teacher_detail");
        }
        // Read before initView, which needs it to choose the empty-view section.
        memberType = PrefAppStore.getXxbMemberType(getActivity()); // 初始化xxb会员等级
        initView();
        return mView;
    }

    private View mView;

    /**
     * Stores both values as fragment arguments under the keys that getFragmentResource reads back.
     */
    public static TeacherExerciseBookFragment newInstance(String teacherId, boolean isTahcherDetail){
        TeacherExerciseBookFragment fragment = new TeacherExerciseBookFragment();
        Bundle arguments = new Bundle();
        arguments.putString("teacher_id", teacherId);
        arguments.putBoolean("is_teacher_detail", isTahcherDetail);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void doAfterCreate() {
        // Set before the first request so pulls made while page 1 is loading are ignored.
        isRefreshing = true;
        pageNo = INIT_PAGE_NO;
        getList(false,pageNo);
        // Registration comes after the first request is sent and is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * 付费及评价之后的回调
     */
    public void onEventMainThread(Object event) {
        // A payment marks the matching row as paid and bought and stops at the first id match; an
        // id not in the list changes nothing.
        if (event instanceof PayExerciseEvent) {
            if (mAdapter != null) {
                PayExerciseEvent events = (PayExerciseEvent) event;
                ArrayList<BdExerciseBookItem> datas = mAdapter.getData();
                for (int i = 0; i < datas.size(); i++) {
                    if (events.getId().equals(datas.get(i).id)) {
                        datas.get(i).isPay = true;
                        datas.get(i).isBuy = true;
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        } else if (event instanceof ExerciseEvaluateEvent) {
            ExerciseEvaluateEvent evaluateEvent = ((ExerciseEvaluateEvent) event);
            mAdapter.updateHasEvaluateData(evaluateEvent.exercise_id, evaluateEvent.type, evaluateEvent.comment);
        }

    }

    private void initView() {
        mListView = (PullToRefreshListView) mView.findViewById(R.id.ptrlv_teacher_exercise_book);
        // Example: a stored member type of "1" outside a teacher's detail gives the member-free
        // empty section; type "0", or any type inside a teacher's detail, gives the subject-book
        // section.
        if(!"0".equals(memberType) && !mIsInTeacherDetail){
            mEmptyUtil = new EmptyUtil<PullToRefreshListView>(mListView, getActivity(),EmptyUtil.SECTION_MEMBER_FREE);
        } else {
            mEmptyUtil = new EmptyUtil<PullToRefreshListView>(mListView, getActivity(),EmptyUtil.SECTION_SUBJECT_BOOK);
        }
        // The loading state shows until the first response or failure replaces it.
        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                if (!CheckHttpUtil.checkHttpState(getActivity())) {
                    Toast.makeText(getActivity(), "没有网络了，检查一下吧！", Toast.LENGTH_SHORT).show();
                    // Without network the pull must still be finished, so onRefreshComplete is
                    // posted 100 ms later rather than called inside this callback, and the network
                    // empty view is shown.
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.onRefreshComplete();
                        }
                    }, 100);
                    mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
                } else {
                    // A reload always restarts at page 1; onSuccess then replaces the rows with
                    // the result.
                    if(!isRefreshing){
                        isRefreshing  = true;
                        pageNo = INIT_PAGE_NO;
                        getList(false,pageNo);
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (!CheckHttpUtil.checkHttpState(getActivity())) {
                    Toast.makeText(getActivity(), "没有网络了，检查一下吧！", Toast.LENGTH_SHORT).show();
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.onRefreshComplete();
                        }
                    }, 100);
                    mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
                } else {
                    // With no rows yet, a pull-up behaves as a reload from page 1; otherwise it
                    // asks for pageNo, which already points past the last loaded page.
                    if(mAdapter == null || mAdapter.getCount() == 0){
                        if(!isRefreshing){
                            isRefreshing = true;
                            pageNo = INIT_PAGE_NO;
                            getList(false,pageNo);
                        }
                    } else {
                        if(!isRefreshing){
                            isRefreshing = true;
                            getList(false,pageNo);
                        }
                    }
                }
            }
        });

        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // This path shows no toast and makes no onRefreshComplete call; without network it
                // only switches the empty view.
                if (!CheckHttpUtil.checkHttpState(getActivity())) {
                    mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
                } else {
                    // Same paging choice as pull-up, so scrolling to the last row loads the next
                    // page without a pull.
                    if(mAdapter == null || mAdapter.getCount() == 0){
                        if(!isRefreshing){
                            isRefreshing = true;
                            pageNo = INIT_PAGE_NO;
                            getList(false,pageNo);
                        }
                    } else {
                        if(!isRefreshing){
                            isRefreshing = true;
                            getList(false,pageNo);
                        }
                    }
                }
            }
        });
        // BOTH turns on both the pull-down and the pull-up handlers set above.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        if(mIsInTeacherDetail){
            mAdapter = new ExerciseBookTeacherDetailAdapter(getActivity(),0);
        } else {
            mAdapter = new ExerciseBookTeacherDetailAdapter(getActivity(),2);
        }
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtract one because the clicked position counts the list's header row before
                // the adapter's first item.
                BdExerciseBookItem exerciseBookItem = mAdapter.getData().get(position - 1);
                // Items of type 2 open the spot-question detail; every other type opens the
                // exercise-book detail.
                if (exerciseBookItem.type == 2) {
                    SpotQuestionDetailActivity.openSpotQuestionDetailActivity(getActivity(),exerciseBookItem.id,false);
                } else {
                    ExerciseBookDetailActivity.openExerciseBookDetailActivity(getActivity(), exerciseBookItem.id, false);
                }
            }
        });
    }

    @Override
    public void onResumeView() {
        
    }

    /**
     * The pageNo parameter shadows the field of the same name; callers pass the field's current
     * value.
     */
    private void getList(boolean isRefresh,int pageNo) {
        if(!TextUtils.isEmpty(teacherId)){// 如果teacherId不空就是拉取老师的练习册列表
            getTeacherExerciseList(isRefresh,pageNo);
        } else { // 如果teacherId空的就是拉取会员时间内的列表
            // The member-time request asks for 10 items per page.
            getExerciseBookListInMemberTime(pageNo,10);
        }
    }

    private void getTeacherExerciseList(boolean isRefresh,int pageNo) {
        FamousTeacherCoursewareAPI api = new FamousTeacherCoursewareAPI(getActivity());
        // Results come back to this fragment's onSuccess or onFailed.
        api.setAPIListener(this);
        api.getTeacherExercisesList(teacherId,pageNo);
    }

    private void getExerciseBookListInMemberTime(int pageNo, int count) {
        XxbMemberApi api = new XxbMemberApi(getActivity());
        api.setAPIListener(this);
        api.getExerciseBookListInMemberTime(pageNo,count);
    }

    @Override
    public void onSuccess(Object result) {
        // The indicator is finished and the guard cleared first, so every outcome allows the next
        // pull.
        mListView.onRefreshComplete();
        isRefreshing = false;

        // The two response types differ only in field names (result/pageNo versus data/pageno);
        // both branches apply the same paging rules.
        if (result instanceof ExercisesListModel) {
            ExercisesListModel reusltData = (ExercisesListModel) result;
            if (reusltData.result == null) {
                mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NORECORD);
            } else {
                // An empty page shows the no-record state and leaves pageNo unchanged. An empty
                // page 1 also clears the rows shown; a later empty page keeps them.
                if (reusltData.result == null || reusltData.result.size() == 0 ) {
                    if (INIT_PAGE_NO == reusltData.pageNo && mAdapter.getData() != null) {
                        mAdapter.getData().clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NORECORD);
                } else {
                    // Trace: page 1 with 20 items clears and replaces the rows and pageNo becomes
                    // 2; page 2 with 15 items is appended and pageNo becomes 3.
                    if (INIT_PAGE_NO == reusltData.pageNo) {
                        if (mAdapter.getData() != null) {
                            mAdapter.getData().clear();
                        }
                        mAdapter.setData(reusltData.result);
                    } else {
                        mAdapter.getData().addAll(reusltData.result);
                    }
                    mAdapter.notifyDataSetChanged();
                    pageNo ++;
                }
            }
        } else if(result instanceof ExerciseBookListInMemberTimeResult.ExerciseBookListInMemberTimeModel){
            ExerciseBookListInMemberTimeResult.ExerciseBookListInMemberTimeModel reusltData = (ExerciseBookListInMemberTimeResult.ExerciseBookListInMemberTimeModel) result;
            if (reusltData.data== null) {
                mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NORECORD);
            } else {
                if (reusltData.data == null || reusltData.data.size() == 0 ) {
                    if (INIT_PAGE_NO == reusltData.pageno && mAdapter.getData() != null) {
                        mAdapter.getData().clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NORECORD);
                } else {
                    if (INIT_PAGE_NO == reusltData.pageno) {
                        if (mAdapter.getData() != null) {
                            mAdapter.getData().clear();
                        }
                        mAdapter.setData(reusltData.data);
                    } else {
                        mAdapter.getData().addAll(reusltData.data);
                    }
                    mAdapter.notifyDataSetChanged();
                    pageNo ++;
                }
            }
        }else {
            // Any other result type is shown as no records.
            mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NORECORD);
        }
    }

    @Override
    public void onFailed(Object error) {
        // pageNo is left alone, so the next pull retries the same page.
        isRefreshing = false;
        mListView.onRefreshComplete();
        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in doAfterCreate.
        EventBus.getDefault().unregister(this);
    }
}
