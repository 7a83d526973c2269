/*
 * Shows a paged, pull-to-refresh list of teachers, while the host supplies loading and empty-view
 * handling through ITeacherListener. View creation registers the fragment on EventBus, wires the
 * pull and scroll listeners, and reads the type and problem attachments from the arguments.
 * doAfterCreate asks for the first page, and results come back through the APIListener callbacks
 * onSuccess and onFailed, which build or refill the adapter. isRefreshing stops overlapping
 * requests, and pageNo advances after each non-empty page. setITeacherListener must be called
 * before the view is created, or the fragment throws.
 */
package com.norletia.picqas.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.adapter.TeacherListAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.event.TeacherFollowEvent;
import com.norletia.picqas.event.TeacherListEmptyEvent;
import com.norletia.picqas.model.FollowModel;
import com.norletia.picqas.model.MessageAddRemoveEvent;
import com.norletia.picqas.model.Problem;
import com.norletia.picqas.model.TeacherItem;
import com.norletia.picqas.model.TeacherListModel;
import com.norletia.picqas.util.BaseEmptyUtil;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.util.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class TeacherFragment extends FrameFragment implements BaseApi.APIListener {

    // data
    private TeacherListAdapter adapter = null;
    /**
     * Overwritten from the "key_teacher_type" argument. It picks how follow events change the
     * adapter's deleted set, and only type 4 reads the problem attachments.
     */
    private int type = 2;

    // view
    private Context mContext;
    private PullToRefreshListView mListView;

    // flag
    boolean isRefreshing = false;
    /**
     * Stays empty unless type is 4. It is passed to the adapter only when the adapter is first
     * created.
     */
    private String imageId = "";
    private String questionId = "";
    private Problem mProblem;

    /**
     * Next page to ask for. getFirstPageData resets it to 1, and each non-empty onSuccess adds
     * one: after the first page loads it is 2, so the next pull-up requests page 2.
     */
    int pageNo = 1;
    private BaseEmptyUtil mEmptyUtil;
    /**
     * Required before getFragmentResource, getFirstPageData, getNextPageData and onSuccess run;
     * each of them throws NullPointerException when it is null.
     */
    private ITeacherListener mITeacherListener;

    /**
     * 强制刷新pageNo为1
     */
    public void resetPageNo() {
        // Only resets the counter; a request already in flight still calls onSuccess, which
        // increments it again.
        pageNo = 1;
    }

    /**
     * Without image or question ids, the adapter later gets the empty defaults.
     */
    public static TeacherFragment newInstance(int type) {
        TeacherFragment fragment = new TeacherFragment();
        Bundle args = new Bundle();
        args.putInt("key_teacher_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public static TeacherFragment newInstance(int type, String imageId, String questionId) {
        TeacherFragment fragment = new TeacherFragment();
        Bundle args = new Bundle();
        args.putInt("key_teacher_type", type);
        args.putString("image_id", imageId);
        args.putString("question_id", questionId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The problem is stored in the arguments for every type, but it is read back only when type is
     * 4.
     */
    public static TeacherFragment newInstance(int type, String imageId, String questionId, Problem problem) {
        TeacherFragment fragment = new TeacherFragment();
        Bundle args = new Bundle();
        args.putInt("key_teacher_type", type);
        args.putString("image_id", imageId);
        args.putString("question_id", questionId);
        args.putParcelable("problem", problem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy, so events stop once the fragment is destroyed.
        EventBus.getDefault().register(this);
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_teacher_list, null);
        mListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        /** support PullToRefresh */
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // With no network no request is made, so nothing would end the refresh state;
                // completion is posted with a 100 ms delay rather than called directly.
                if (!CheckHttpUtil.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "没有网络了，检查一下吧！", Toast.LENGTH_SHORT).show();
                    mListView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mListView.onRefreshComplete();
                        }
                    }, 100);
                    return;
                }
                // A pull-down while a request is pending is dropped. onSuccess and onFailed clear
                // the flag again.
                if (!isRefreshing) {
                    isRefreshing = true;
                    getFirstPageData(false);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                getNextPageData();
            }
        });
        /** scroll to listView bottom,invoke getNextPage function */
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                getNextPageData();
            }
        });

        if (getArguments() != null) {
            // If the key were absent, getInt would return 0, which is the type 0 branch in
            // onEventMainThread.
            type = getArguments().getInt("key_teacher_type");
        }

        if (mITeacherListener != null) {
            // The host builds the empty-view helper around the list, and every later empty-state
            // change goes through it.
            mEmptyUtil = mITeacherListener.initView(mListView);
        } else {
            throw new NullPointerException("ITeacherListener should not be null");
        }
        // The loading view shows until the first onSuccess or onFailed replaces it.
        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);

        // add attachment about problems for type 4 teachers.
        if (type == 4 && getArguments() != null) {
            Bundle args = getArguments();
            imageId = args.getString("image_id");
            questionId = args.getString("question_id");
            mProblem = args.getParcelable("problem");
        }

        return view;
    }

    /** 第一次拉取老师列表 */
    private void getFirstPageData(boolean showLoading) {
        if (mITeacherListener != null) {
            // The page number is reset before the host is asked, so the following onSuccess moves
            // it to 2.
            pageNo = 1;
            mITeacherListener.getFristPageData(showLoading);
        } else {
            throw new NullPointerException("ITeacherListener should not be null");
        }
    }

    /** 拉取下一页老师数据, 上拉、滚动拉取均走此方法 */
    private void getNextPageData() {
        if (!CheckHttpUtil.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), "没有网络了，检查一下吧！", Toast.LENGTH_SHORT).show();
            mListView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            }, 100);
            return;
        }
        // if no data,then retry.
        if (adapter == null || adapter.getCount() == 0) {
            if (!isRefreshing) {
                isRefreshing = true;
                // first page data request
                getFirstPageData(false);
            }
        } else if (!isRefreshing) {
            isRefreshing = true;
            if (mITeacherListener != null) {
                // The host receives the current pageNo and must request that page. Its result
                // increments pageNo in onSuccess.
                mITeacherListener.getNextPageData(pageNo);
            } else {
                throw new NullPointerException("ITeacherListener should not be null");
            }
        }
    }

    /**
     * @return the distance of the last teacher in the list, or 0 without an adapter
     */
    public double getMinDistance() {
        if (adapter != null) {
            // Index of the last row, clamped at 0. With 5 rows this reads item 4; with 1 row it
            // reads item 0.
            int count = adapter.getCount() - 1 > 0 ? adapter.getCount() - 1 : 0;
            TeacherItem item = (TeacherItem) adapter.getItem(count);
            return item.distance;
        }
        return 0;
    }

    @Override
    public void onResumeView() {
    }

    public int getCount() {
        if (adapter != null) {
            return adapter.getCount();
        }
        return 0;
    }

    @Override
    public void onSuccess(Object object) {
        // Both the flag and the refresh header are cleared before the detached check, so an early
        // return still leaves the list usable.
        isRefreshing = false;
        mListView.onRefreshComplete();
        if (getActivity() == null) {
            // With no activity the result is dropped and only reported to the analytics service.
            MobclickAgent.reportError(
                    EDUApplication.getInstance().getApplicationContext(),
                    "TeacherFragment onSuccess getActivity() is null");
            return;
        }
        if (object instanceof TeacherListModel) {
            TeacherListModel model = (TeacherListModel) object;
            if (mITeacherListener != null) {
                // The host is told about every list result, including an empty one, before the
                // rows are touched.
                mITeacherListener.onGetListDataSuccess(mListView, model);
            } else {
                throw new NullPointerException("teacherFragment onSuccess ITeacherListener can not be null");

            }
            // On an empty page the no-record view is shown and pageNo is not advanced, so the next
            // pull-up asks for the same page again. Existing rows are cleared only when the model
            // is an update.
            if (model.result == null || model.result.size() == 0) {
                // 空列表检查
                mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NORECORD);

                if (adapter != null && adapter.getCount() > 0) {
                }
                if (model.isUpdate && adapter != null && adapter.getCount() > 0) {
                    adapter.clearData();
                    adapter.clearTeacherIds();
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            pageNo++;
            /** first flush data, create adapter object */
            if (adapter == null) {
                // The first non-empty result creates the adapter with the model and any problem
                // attachments; later pages reuse it.
                adapter = new TeacherListAdapter(getActivity(), model, imageId, questionId, mProblem);
                mListView.setAdapter(adapter);
            } else {
                // An update replaces the list: rows and selected ids are cleared, the new rows are
                // added, and the list scrolls back to the top.
                if (model.isUpdate) {
                    adapter.clearData();
                    adapter.clearTeacherIds();
                }
                adapter.addMore(model.result);
                adapter.notifyDataSetChanged();
                if (model.isUpdate) {
                    AppUtils.scrollListToPosition(mListView, 0);
                }
            }
        } else if (object instanceof FollowModel) {

        }
    }


    @Override
    public void onFailed(Object obj) {
        // Mirrors onSuccess by unlocking the list first, so a retry is possible right away.
        isRefreshing = false;
        mListView.onRefreshComplete();
        // set unavailable
        // no update and flush and has data, do not clear data.
        if (obj instanceof TeacherListModel) {
            TeacherListModel model = (TeacherListModel) obj;
            // Only an update failure clears the rows, and it keeps the selected teacher ids.
            // Failures while loading more pages leave the loaded rows in place.
            if (model.isUpdate && adapter != null && adapter.getCount() > 0) {
                adapter.clearData();
                adapter.notifyDataSetChanged();
            }
        }
        // The network empty view is set on every failure.
        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
    }

    // receives follow, list-empty and message events
    public void onEventMainThread(Object event) {
        // The follow state is always updated first. Types 3 and 0 add a newly followed teacher to
        // the deleted set, types 2 and 4 add an unfollowed one, and other types change only the
        // follow state.
        if (event instanceof TeacherFollowEvent && adapter != null) {

            TeacherFollowEvent followEvent = (TeacherFollowEvent) event;
            adapter.updateTeacherFollow(followEvent.teacherId, followEvent.isFollowNow);

            if (3 == type) {
                if (followEvent.isFollowNow) {
                    adapter.addTeacherDeleted(followEvent.teacherId);
                } else {
                    adapter.removeTeacherDeleted(followEvent.teacherId);
                }
            } else if (2 == type) {
                if (followEvent.isFollowNow) {
                    adapter.removeTeacherDeleted(followEvent.teacherId);
                } else {
                    adapter.addTeacherDeleted(followEvent.teacherId);
                }
            } else if (4 == type) {
                if (followEvent.isFollowNow) {
                    adapter.removeTeacherDeleted(followEvent.teacherId);
                } else {
                    adapter.addTeacherDeleted(followEvent.teacherId);
                }
            } else if (type == 0) {
                if (followEvent.isFollowNow) {
                    adapter.addTeacherDeleted(followEvent.teacherId);
                } else {
                    adapter.removeTeacherDeleted(followEvent.teacherId);
                }
            } else if (1 != type && 5 != type && 6 == type) {
            }
            if (mITeacherListener != null) {
                // The host is told after the adapter has changed, so it sees the new follow and
                // deleted state.
                mITeacherListener.onTeacherFollow(adapter, followEvent);
            } else {
                throw new NullPointerException("teacherFragment onSuccess ITeacherListener can not be null");
            }
        } else if (event instanceof TeacherFollowEvent && mITeacherListener != null) {
            // No page has built the adapter yet. The host is still told, so that MyTeacherFragment
            // reloads its empty list after a new follow.
            mITeacherListener.onTeacherFollow(null, (TeacherFollowEvent) event);
        } else if (event instanceof TeacherListEmptyEvent) {
            TeacherListEmptyEvent emptyEvent = (TeacherListEmptyEvent) event;
            // Only an event that reports an empty list reloads from the first page.
            if (emptyEvent.isEmpty) {
                reloadData();
            }
        } else if (event instanceof MessageAddRemoveEvent) {
            MessageAddRemoveEvent data = (MessageAddRemoveEvent) event;
            // Messages for a blank teacher id, or arriving before any page has loaded, are
            // ignored.
            if (!TextUtils.isEmpty(data.teacherId) && adapter != null) {
                adapter.addTeacherMessage(data.teacherId, data.isAdd);
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The rows are cleared here, and the EventBus unregister above it stops further events
        // from reaching the adapter.
        if (adapter != null) adapter.clearData();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the selected ids but keeps the rows until the response arrives. Unlike the pull
     * paths, it does not set isRefreshing.
     */
    public void reloadData() {
        if (adapter != null) {
            adapter.clearTeacherIds();
        }
        getFirstPageData(false);
    }

    @Override
    protected void doAfterCreate() {
        // The only caller that passes true, so the host may show its loading state for the initial
        // load.
        getFirstPageData(true);
    }

    /**
     * 批量关注老师
     */
    public void batchFollowTeachers() {
        if (adapter != null) {
            // Does nothing until a page has created the adapter.
            adapter.batchFollowTeachers();
        }
    }

    /**
     * 清除老师id并刷新列表.
     */
    public void clearTeacherIds() {
        if (adapter != null) {
            // The redraw is needed so the rows show the cleared selection.
            adapter.clearTeacherIds();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 如已选中则移除该老师id.
     */
    public void removeSelectIdIfExisted(String teacherId) {
        if (adapter != null) {
            // Does nothing until a page has created the adapter.
            adapter.removeSelectIdIfExisted(teacherId);
        }
    }

    public void setITeacherListener(ITeacherListener listener) {
        mITeacherListener = listener;
    }

    /**
     * The host implements this to do all server calls and empty-view setup. The fragment calls it
     * and then waits for its own onSuccess and onFailed.
     */
    public interface ITeacherListener {
        // show loading ui.
        public BaseEmptyUtil initView(PullToRefreshListView listView);

        // get data from server.
        public void getFristPageData(boolean isForce);

        // first page of data has been got.
        public void onGetListDataSuccess(PullToRefreshListView listView, TeacherListModel model);

        // get pageNo'th data from server.
        public void getNextPageData(int pageNo);

        // follow update completed.
        public void onTeacherFollow(TeacherListAdapter adapter, TeacherFollowEvent event);

    }

}
