/*
 * Hosts a TeacherFragment list of nearby teachers and acts as its ITeacherListener, building each
 * request from the application's current location. Instead of page numbers, the next page is
 * requested from the inner fragment's smallest distance so far, with fixed arguments for the upper
 * bound and sizes. A checkbox toggles mOnlyShowUnfollowed and reloads, and the flag is passed with
 * each request. Each successful response writes the total nearby count to a text view in this
 * fragment's layout.
 */
package com.norletia.picqas.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.adapter.TeacherListAdapter;
import com.norletia.picqas.api.TeacherApi;
import com.norletia.picqas.event.TeacherFollowEvent;
import com.norletia.picqas.model.TeacherListModel;
import com.norletia.picqas.util.BaseEmptyUtil;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.util.AppUtils;
import com.amap.api.location.AMapLocation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** @Description: 附近老师 */
public class NearbyTeacherFragment extends FrameFragment implements TeacherFragment.ITeacherListener {
  private Context mContext;
  private TextView mNearbyTeacherCountTv;
  private CheckBox mOnlyFollowedCheckbox;
  private TeacherFragment tFragment;
  // 是否只显示未关注的老师
  private boolean mOnlyShowUnfollowed = false;

  @Override
  protected View getFragmentResource(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_nearby_teacher, null);
    mContext = getActivity();
    // The 5 given here is also passed as the last argument of every nearby request below.
    tFragment = TeacherFragment.newInstance(5);
    tFragment.setITeacherListener(this);

    // 添加到fragment中
    getActivity()
        .getSupportFragmentManager()
        .beginTransaction()
        .add(R.id.fl_fragment_nearby_teacher, tFragment)
        .commitAllowingStateLoss();

    mNearbyTeacherCountTv = (TextView) view.findViewById(R.id.tv_nearby_teacher_count_text);
    mOnlyFollowedCheckbox = (CheckBox) view.findViewById(R.id.checkbox_only_show_unfollowed);
    // Every change of the checkbox triggers a full reload through the inner fragment.
    mOnlyFollowedCheckbox.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {

          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The flag is stored before reloading so that the requests made by the reload carry
            // the new filter value.
            mOnlyShowUnfollowed = isChecked;
            reloadData();
          }
        });

    return view;
  }

  @Override
  protected void doAfterCreate() {}

  @Override
  public void onResumeView() {}

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /** 重新刷新页面 */
  public void reloadData() {
    if (tFragment != null) {
      tFragment.reloadData();
    }
  }

  @Override
  public BaseEmptyUtil initView(PullToRefreshListView listView) {
    // BOTH enables pull-down refresh and pull-up loading of more teachers.
    listView.setMode(PullToRefreshBase.Mode.BOTH);

    BaseEmptyUtil baseEmptyUtil =
        new EmptyUtil(
            listView, getActivity(), EmptyUtil.SECTION_TEACHER_UNFOLLOWED);
    return baseEmptyUtil;
  }

  @Override
  public void onGetListDataSuccess(
      PullToRefreshListView listView, TeacherListModel teacherListModel) {
    // Runs for first and later pages alike, so the text always shows the total from the latest
    // response, converted to a string by concatenation.
    mNearbyTeacherCountTv.setText(teacherListModel.nearbyTeacherCount + "");
  }

  @Override
  public void onTeacherFollow(TeacherListAdapter adapter, TeacherFollowEvent event) {}

  /** 获取第一页数据 */
  @Override
  public void getFristPageData(boolean isRefresh) {
    // The location is read again on each request; when it is null, no request is made and the list
    // keeps its current contents.
    AMapLocation aMapLocation = EDUApplication.getInstance().getLocation();
    if (aMapLocation != null) {
      TeacherApi api = new TeacherApi(getActivity());
      api.setAPIListener(tFragment);
      // The first page searches from distance 0.0 up to 50000.0 with a size of 10.
      api.getNearbyTeacherList(
          false,
          true,
          aMapLocation.getLatitude(),
          aMapLocation.getLongitude(),
          0.0,
          50000.0,
          10,
          mOnlyShowUnfollowed,
          5);
    } else {
      // A fixed message is shown as a toast in place of the request.
      AppUtils.showTextToast((Context) getActivity(),
          "\u672a\u80fd\u83b7\u53d6\u5230\u4f4d\u7f6e\uff0c\u8bf7\u6253\u5f00\u5b9a\u4f4d\u5f00\u5173");
    }
  }

  /** 获取下一页数据 */
  @Override
  public void getNextPageData(int nextPage) {
    // nextPage is not used; paging depends only on the distance reached so far.
    AMapLocation aMapLocation = EDUApplication.getInstance().getLocation();
    if (aMapLocation != null) {
      TeacherApi api = new TeacherApi(getActivity());
      api.setAPIListener(tFragment);
      // Starting from getMinDistance() continues the search from the inner fragment's current
      // distance value instead of from a page number.
      api.getNearbyTeacherList(
          false,
          false,
          aMapLocation.getLatitude(),
          aMapLocation.getLongitude(),
          tFragment.getMinDistance(),
          50000.0,
          10,
          mOnlyShowUnfollowed,
          5);
    } else {
      AppUtils.showTextToast((Context) getActivity(),
          "\u672a\u80fd\u83b7\u53d6\u5230\u4f4d\u7f6e\uff0c\u8bf7\u6253\u5f00\u5b9a\u4f4d\u5f00\u5173");
    }
  }
}
