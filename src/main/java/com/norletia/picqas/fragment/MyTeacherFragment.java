/*
 * Hosts a TeacherFragment list and acts as its ITeacherListener, so the inner fragment calls back
 * here to set up the list, load pages and report results or follow changes. Page requests go
 * through a new TeacherApi whose results are delivered to the inner fragment. A footer TextView
 * shows how many teachers are loaded. mNeedReload is set when a teacher is followed and cleared on
 * view creation or reloadData(), and callers can read it through needReload(). getFragmentResource
 * must run first, because it creates mContext, mFragment and the count view that every callback
 * uses.
 */
package com.norletia.picqas.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.adapter.TeacherListAdapter;
import com.norletia.picqas.api.TeacherApi;
import com.norletia.picqas.event.TeacherFollowEvent;
import com.norletia.picqas.model.TeacherItem;
import com.norletia.picqas.model.TeacherListModel;
import com.norletia.picqas.util.BaseEmptyUtil;
import com.norletia.picqas.util.EmptyCircleTeacherUtil;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.widget.FrameFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** 我的老师 */
public class MyTeacherFragment extends FrameFragment implements TeacherFragment.ITeacherListener {
  private Context mContext;
  private TeacherFragment mFragment;
  private TextView mMyFollowedTeacherCountTv;
  private boolean mNeedReload = false;

  @Override
  protected View getFragmentResource(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_my_teacher, null);
    // Each new view starts with no pending reload, even if a follow happened before it was
    // rebuilt.
    mNeedReload = false;
    mContext = getActivity();
    mFragment = TeacherFragment.newInstance(2);
    mFragment.setITeacherListener(this);

    // The inner fragment is only committed while the activity is alive; commitAllowingStateLoss
    // lets this run after state is saved, though the change can then be lost on restore.
    if (getActivity() != null && !getActivity().isFinishing()) {
      getActivity()
          .getSupportFragmentManager()
          .beginTransaction()
          .replace(R.id.fl_my_teacher, mFragment)
          .commitAllowingStateLoss();
    }

    // 初始化显示关注老师数的View
    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
    // Inflated without a parent because initView later wraps it in a footer layout, so initView
    // depends on this having run.
    mMyFollowedTeacherCountTv = (TextView) layoutInflater.inflate(R.layout.layout_teacher_count, null);

    return view;
  }

  @Override
  protected void doAfterCreate() {}

  @Override
  public void onResumeView() {}

  /** 是否需要刷新页面 */
  public boolean needReload() {
    return mNeedReload;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /** 重新刷新页面 */
  public void reloadData() {
    // Does nothing before the view is created, and the flag is cleared only when a reload is
    // actually issued.
    if (mFragment != null) {
      mNeedReload = false;
      mFragment.reloadData();
    }
  }

  @Override
  public BaseEmptyUtil initView(PullToRefreshListView listView) {

    // BOTH enables pull-down refresh and pull-up loading of the next page.
    listView.setMode(PullToRefreshBase.Mode.BOTH);
    BaseEmptyUtil baseEmptyUtil =
        new EmptyCircleTeacherUtil(
            listView, mContext, EmptyUtil.SECTION_TEACHER_FOLLOWED);


    // If the activity is finishing, no footer is added, but the count view still exists and later
    // callbacks can still set its text.
    if (getActivity() != null && !getActivity().isFinishing()) {
      // 列表底部显示老师数的布局
      LinearLayout llListLast = new LinearLayout(getActivity());
      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.CENTER;

      llListLast.addView(mMyFollowedTeacherCountTv, params);

      listView.getRefreshableView().addFooterView(llListLast);

      // The footer stays hidden until onGetListDataSuccess decides a count should be shown.
      mMyFollowedTeacherCountTv.setVisibility(View.GONE);
    }
    return baseEmptyUtil;
  }

  @Override
  public void onGetListDataSuccess(
      PullToRefreshListView listView, TeacherListModel teacherListModel) {

    // 本次没有返回数据时，显示已加载的老师数
    if (teacherListModel.result == null || teacherListModel.result.size() == 0) {
      // An empty page reports the total already in the inner fragment; for example 23 loaded and
      // an empty next page shows 23, while 0 shows nothing and leaves the empty state alone.
      int count = mFragment.getCount();
      if (count != 0) {
        if (mMyFollowedTeacherCountTv != null) {
          mMyFollowedTeacherCountTv.setVisibility(View.VISIBLE);
          mMyFollowedTeacherCountTv.setText(
              mContext.getResources().getString(R.string.teacher_num, count));
        }
      }
    } else {
      // With isUpdate set, 1 to 9 results show that size directly (7 items show 7), while 10 or
      // more hide the footer until a later empty page shows the running total.
      if (teacherListModel.isUpdate && mMyFollowedTeacherCountTv != null) {
        if (teacherListModel.result != null
            && teacherListModel.result.size() > 0
            && teacherListModel.result.size() < 10) {
          mMyFollowedTeacherCountTv.setVisibility(View.VISIBLE);
          mMyFollowedTeacherCountTv.setText(
              mContext
                  .getResources()
                  .getString(R.string.teacher_num, teacherListModel.result.size()));
        } else {
          mMyFollowedTeacherCountTv.setVisibility(View.GONE);
        }
      }
      // 这些老师都是已关注老师
      for (TeacherItem teacherItem : teacherListModel.result) {
        // Every item in this list is marked as followed in the model.
        teacherItem.isFollowed = true;
      }
    }
  }

  @Override
  public void onTeacherFollow(TeacherListAdapter adapter, TeacherFollowEvent event) {
    // 从不关注到直接关注
    if (event != null && event.isFollowNow) {
      // Only a follow sets the reload flag; an unfollow just updates the count below.
      mNeedReload = true;
    }
    // 从关注变成不关注，数量应该-1
    if (adapter != null && mMyFollowedTeacherCountTv != null) {
      // The text is refreshed from the adapter's current count on every follow event, but
      // visibility is not changed, so a hidden footer stays hidden.
      mMyFollowedTeacherCountTv.setText(
          mContext.getResources().getString(R.string.teacher_num, adapter.getCount()));
    }

  }

  /** 获取第一页数据 */
  @Override
  public void getFristPageData(boolean isRefresh) {
    // isRefresh is not used; the first page always requests page 1.
    TeacherApi api = new TeacherApi(mContext);
    api.setAPIListener(mFragment);

    // The second argument is true only for the first page, and the 10 matches the size threshold
    // checked in onGetListDataSuccess.
    api.getMyTeacherList(false, true, 1, 10);

  }

  /** 获取下一页数据 */
  @Override
  public void getNextPageData(int nextPage) {
    TeacherApi api = new TeacherApi(mContext);
    api.setAPIListener(mFragment);

    // Later pages use the page number supplied by the inner fragment and the same size of 10.
    api.getMyTeacherList(false, false, nextPage, 10);

  }
}
