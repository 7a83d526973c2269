/*
 * Shows one teacher's exercise sets in a pull-to-refresh list inside TeacherDetailNewActivity,
 * whose teacherId field it reads when the view is built. The first page is requested right away.
 * Pull-down and any PayExerciseEvent reload page 1, and pull-up requests the page held in the page
 * field. onSuccess replaces the adapter for page 1 and appends for later pages, advancing page
 * only when rows arrive. Every scroll of the list is forwarded on EventBus as a ScrollEvent.
 */
package com.norletia.picqas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.activity.TeacherDetailNewActivity;
import com.norletia.picqas.adapter.ExerciseBookTeacherDetailAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.FamousTeacherCoursewareAPI;
import com.norletia.picqas.event.PayExerciseEvent;
import com.norletia.picqas.event.ScrollEvent;
import com.norletia.picqas.model.ExercisesListModel;
import com.norletia.picqas.util.EmptyHDUtil;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.FrameFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

public class TeacherExerciseSetListFragment extends FrameFragment implements BaseApi.APIListener {

    public static final String TEACHER_ID = "teacher_id";
    private static String TAG = TeacherExerciseSetListFragment.class.getName();
    private TeacherDetailNewActivity teacherDetailNewActivity;
    private PullToRefreshListView teacherExerciseSetList;
    private ExerciseBookTeacherDetailAdapter exerciseSetListAdapter = null;
    private TextView exercise_tip;
    private EmptyHDUtil<PullToRefreshListView> mEmptyUtil;
    private View view;
    /**
     * Next page to request; when it is 1, the next non-empty response rebuilds the list with a new
     * adapter.
     */
    private int page;
    private String teacherId;

    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.teacher_detail_exercise_set_fragment, null);
        // The host must be a TeacherDetailNewActivity, otherwise this cast throws.
        teacherDetailNewActivity = (TeacherDetailNewActivity) getActivity();
        teacherId = teacherDetailNewActivity.teacherId;
        initViews(view);
        // Registered before the first request; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        page = 1;

        getTeacherExercisesList(teacherId, page);

        return view;
    }

    @Override
    protected void doAfterCreate() {

    }

    @Override
    public void onResumeView() {

    }

    /**
     * Any payment reloads from page 1, so the rows are rebuilt from a fresh response.
     */
    public void onEventMainThread(PayExerciseEvent event) {
        page = 1;
        getTeacherExercisesList(teacherId, page);
    }

    private void getTeacherExercisesList(String tesacherId, int pageno) {
        FamousTeacherCoursewareAPI api = new FamousTeacherCoursewareAPI(teacherDetailNewActivity);
        api.setAPIListener(this);
        api.getTeacherExercisesList(tesacherId, pageno);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews(View view) {

        exercise_tip = (TextView) view.findViewById(R.id.exercise_tip);
        teacherExerciseSetList = (PullToRefreshListView) view.findViewById(R.id.teacher_exercise_set_list);
        teacherExerciseSetList.setMode(PullToRefreshBase.Mode.BOTH);
        teacherExerciseSetList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getTeacherExercisesList(teacherId, page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page already points past the last loaded page, so this fetches the next one.
                getTeacherExercisesList(teacherId, page);
            }
        });

        teacherExerciseSetList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Posted on every scroll callback, carrying the result of
                // Utils.isListViewFirstDisplay for this list.
                ScrollEvent event = new ScrollEvent(Utils.isListViewFirstDisplay(view));
                EventBus.getDefault().post(event);
            }
        });

        mEmptyUtil = new EmptyHDUtil<PullToRefreshListView>(teacherExerciseSetList, getActivity(), 0);
        mEmptyUtil.setEmptyView(6);
    }

    @Override
    public void onSuccess(Object result) {
        teacherExerciseSetList.onRefreshComplete();
        if (result instanceof ExercisesListModel) {
            ExercisesListModel model = (ExercisesListModel) result;

            // 刷新数据是第一页 则移除旧数据
            if (1 == page) {
                // An empty first page changes nothing: the old adapter, the tip's visibility and
                // page all stay as they were.
                if (model.result != null && model.result.size() > 0) {
                    exercise_tip.setVisibility(View.VISIBLE);
                    // A new adapter replaces any previous one, which drops the old rows. Trace:
                    // page 1 with 8 items shows them and sets page to 2.
                    exerciseSetListAdapter = new ExerciseBookTeacherDetailAdapter(teacherDetailNewActivity, 1);
                    exerciseSetListAdapter.setData(model.result);
                    teacherExerciseSetList.setAdapter(exerciseSetListAdapter);
                    page++;
                }

            } else {
                // An empty later page leaves page unchanged, so the next pull-up asks for the same
                // page again.
                if (model.result != null && model.result.size() > 0) {
                    exerciseSetListAdapter.addDataList(model.result);
                    exerciseSetListAdapter.notifyDataSetChanged();
                    page++;
                }
            }
        }
    }

    @Override
    public void onFailed(Object error) {
        // Only the indicator is finished; page is unchanged, so a retry requests the same page.
        teacherExerciseSetList.onRefreshComplete();
    }

}
