/*
 * Builds a teacher's profile screen. It inflates a header and a four-tab pager, checks
 * connectivity, then requests the teacher's details and fills in the name, teaching years, grades
 * and subjects, star image, gender icon, avatar and follow state. The detail request and the
 * follow/unfollow requests all report back through the single onSuccess callback, which branches
 * on the result's type. The loaded model is stored on the host activity before a
 * PostDescriptionEvent is posted. EventBus scroll events restyle the top bar and feed the drag
 * layout. The isFollowed flag decides what the follow button and the popup menu do.
 */
package com.norletia.picqas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.activity.TeacherDetailNewActivity;
import com.norletia.picqas.adapter.TeacherDetailPageViewAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.FamousTeacherCoursewareAPI;
import com.norletia.picqas.api.RankListAPI;
import com.norletia.picqas.api.TeacherApi;
import com.norletia.picqas.event.PostDescriptionEvent;
import com.norletia.picqas.event.ScrollEvent;
import com.norletia.picqas.event.ScrollToTopEvent;
import com.norletia.picqas.event.UpdateFocusEvent;
import com.norletia.picqas.model.FollowModel;
import com.norletia.picqas.model.TeacherDetailModel;
import com.norletia.picqas.model.TeacherDetailWhole;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.picqas.widget.HasFocusDialog;
import com.norletia.picqas.widget.PopupView;
import com.norletia.picqas.widget.PubllishDynamicDialog;
import com.norletia.picqas.widget.TabPageViewFour;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import github.chenupt.dragtoplayout.DragTopLayout;

import java.util.ArrayList;

public class TeacherDetailNewFragment extends FrameFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, BaseApi.APIListener {
    /**
     * Used only as the tag of the debug log written when a ScrollEvent arrives.
     */
    private static String TAG = TeacherDetailNewFragment.class.getName();
    /**
     * Tab titles for TabPageViewFour; the array order fixes each page's index, and page 0 is
     * selected in initView.
     */
    private String[] tabTitle = new String[] {"动态", "习题集", "简介", "留言"};
    private TeacherDetailNewActivity teacherDetailNewActivity;
    private TabPageViewFour tab;
    public LinearLayout dragContentLayout;
    private TeacherDetailPageViewAdapter viewPagerAdapter;
    private DragTopLayout dragLayout;
    public RelativeLayout actionBar;
    private RelativeLayout netErrorLayout;
    private TextView netErrorHint;
    private ImageButton back;
    private ImageButton more;
    private TextView title;
    private ImageView background;
    private ImageView photo;
    private TextView name;
    private TextView workYears;
    private ImageView star;
    private ImageView gender;
    private TextView suitableGradeSubject;
    private ImageView followState;

    /**
     * 老师
     */
    private String teacherId;
    private RelativeLayout topLayout;

    private String praise_count_value;
    private String canSupport;
    private RankListAPI rankListAPI;
    /**
     * Non-null only while the menu is showing; the dismiss listener resets it so the next open
     * rebuilds the list from the current follow state.
     */
    private PopupView popup = null;
    /**
     * Title shown by the white top bar until showTeacherDetail replaces it, for example while
     * offline or when the detail request fails.
     */
    private String teacherName = "老师主页";
    /**
     * Set from the detail response, from each FollowModel response and from UpdateFocusEvent; read
     * by the follow button and the popup menu.
     */
    private boolean isFollowed = false;
    private TeacherApi teacherApi;
    /**
     * Last detail response, also handed to the activity so other parts can read it.
     */
    private TeacherDetailWhole modle;


    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.teacher_detail_new_fragment, null);
        // The host must be a TeacherDetailNewActivity or this cast throws; teacherId is read from
        // that activity before any request uses it.
        teacherDetailNewActivity = (TeacherDetailNewActivity) getActivity();
        teacherId = teacherDetailNewActivity.teacherId;
        // Registered here and unregistered only in onDestroy, so the onEventMainThread handlers
        // below receive events from this point on.
        EventBus.getDefault().register(this);
        initView(view);
        // When offline, the error layout replaces the drag layout, the bar switches to its white
        // style so the default title shows, and the more button is hidden.
        if (!CheckHttpUtil.checkHttpState(getActivity())) {
            netErrorLayout.setVisibility(View.VISIBLE);
            dragLayout.setVisibility(View.GONE);
            diplayMainYellowTopBar(true);
            netErrorHint.setText("网络不给力，请稍后重试");
            more.setVisibility(View.GONE);
        } else {
            netErrorLayout.setVisibility(View.GONE);
            dragLayout.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void initView(View view) {
        // The pager adapter uses the activity's fragment manager, not this fragment's child
        // manager.
        viewPagerAdapter = new TeacherDetailPageViewAdapter(teacherDetailNewActivity.getSupportFragmentManager(),
                teacherDetailNewActivity);
        tab = new TabPageViewFour(teacherDetailNewActivity, tabTitle, viewPagerAdapter, 0, 0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        dragContentLayout = ((LinearLayout) view.findViewById(R.id.drag_content_view));
        // The tab strip and its pages live inside the drag layout's content view.
        dragContentLayout.addView(tab.getLayout());
        topLayout = (RelativeLayout)view.findViewById(R.id.teacher_top_layout);
        dragLayout = (DragTopLayout)view.findViewById(R.id.drag_layout);
        netErrorLayout=(RelativeLayout)view.findViewById(R.id.net_error_message);
        netErrorHint=(TextView)view.findViewById(R.id.no_friend_hint);
        actionBar = (RelativeLayout) view.findViewById(R.id.action_bar);
        title = (TextView) view.findViewById(R.id.title);
        background = (ImageView) view.findViewById(R.id.friend_background);
        photo = (ImageView) view.findViewById(R.id.teacher_photo);
        name = (TextView) view.findViewById(R.id.teacher_name);
        gender = (ImageView) view.findViewById(R.id.teacher_gender);
        workYears = (TextView) view.findViewById(R.id.teacher_work_years);
        star = (ImageView) view.findViewById(R.id.teacher_star);
        suitableGradeSubject = (TextView) view.findViewById(R.id.suitable_grade_subject);
        followState = (ImageView) view.findViewById(R.id.follow_state);
        back = (ImageButton) view.findViewById(R.id.go_back);
        more = (ImageButton) view.findViewById(R.id.more);
        tab.choosePage(0);
        back.setOnClickListener(this);
        more.setOnClickListener(this);
        followState.setOnClickListener(this);
        // Gradient background is the same look diplayMainYellowTopBar(false) sets, the state
        // before any scroll-to-top event.
        actionBar.setBackgroundResource(R.drawable.gradient_main_tab);
    }

    @Override
    protected void doAfterCreate() {
        // The result arrives in onSuccess as a TeacherDetailWhole.
        getTeacherDetail(teacherId);
    }

    /**
     * 获取老师的详情信息
     *
     * @param teacherId
     */
    public void getFriendDetailComprehensive(String teacherId) {
        // The RankListAPI is created once, with this fragment as its listener, and reused on later
        // calls.
        if (rankListAPI == null) {
            rankListAPI = new RankListAPI(getActivity(), 0);
            rankListAPI.setAPIListener(this);
        }
        rankListAPI.getFriendDetailComprehensive(teacherId);
    }

    @Override
    public void onResumeView() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics page time covers only the visible
        // period.
        MobclickAgent.onPageStart(TeacherDetailNewFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TeacherDetailNewFragment.class.getName());
    }

    private void getTeacherDetail(String tearcherId) {
        // A new API object is made on each call, unlike teacherApi, which is created once and
        // reused.
        FamousTeacherCoursewareAPI coursewareAPI = new FamousTeacherCoursewareAPI(teacherDetailNewActivity);
        coursewareAPI.setAPIListener(this);
        coursewareAPI.getTeacherDetail(tearcherId);
    }


    private void onFollowTvClicked() {
        // When already followed, the button only shows a dialog; unfollowing happens only through
        // the popup menu. Otherwise a follow request with flag 1 is sent, and its FollowModel
        // result updates the view.
        if (isFollowed) {
            HasFocusDialog hasFocusDialog = new HasFocusDialog(teacherDetailNewActivity);
            hasFocusDialog.show();
        } else {
            if (teacherApi == null) {
                teacherApi = new TeacherApi(teacherDetailNewActivity);
                teacherApi.setAPIListener(this);
            }
            teacherApi.updateTeacherFollow(teacherId, 1);
        }
    }

    /**
     * 显示老师详情
     *
     * @param teacherDetailWhole
     */
    private void showTeacherDetail(TeacherDetailWhole teacherDetailWhole) {
        // Only the first element of data is shown; a null response, null list or empty list leaves
        // the header as it was.
        if (teacherDetailWhole != null && teacherDetailWhole.data != null && teacherDetailWhole.data.size() != 0) {
            TeacherDetailModel teacherDetailModel = teacherDetailWhole.data.get(0);
            if (teacherDetailModel != null) {
                // Kept in the field so the white top bar can show the same name later.
                teacherName = Utils.getTeacherNickName(teacherDetailModel.nickname, teacherDetailModel.name);
                name.setText(teacherName);
                workYears.setText(teacherDetailModel.courseYear + " 年教龄");
                suitableGradeSubject.setText(teacherDetailModel.grades + " " + teacherDetailModel.subjects);
                int image = Utils.getResourceFromStar(teacherDetailModel.star, false);
                star.setImageResource(image);
                // Gender "1" gets the boy icon and the teacher image options. "2" gets the girl
                // icon and girl options. Any other value hides the icon and still uses the girl
                // options.
                if ("1".equals(teacherDetailModel.gender)) {
                    gender.setBackgroundResource(R.drawable.boy_transparent);
                    ImageLoader.getInstance().displayImage(teacherDetailModel.avatarUrl, photo, EDUApplication.options_Teacher,null);
                } else if ("2".equals(teacherDetailModel.gender)) {
                    gender.setBackgroundResource(R.drawable.girl_transparent);
                    ImageLoader.getInstance().displayImage(teacherDetailModel.avatarUrl, photo, EDUApplication.options_Teacher_Girl,null);
                } else {
                    gender.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(teacherDetailModel.avatarUrl, photo, EDUApplication.options_Teacher_Girl,null);
                }
                // Only the exact string "true" counts as followed; null or any other value sets
                // the not-followed image.
                if ("true".equals(teacherDetailModel.isFollowed)) {
                    followState.setBackgroundResource(R.drawable.teacher_follow_state_yes);
                    isFollowed = true;
                } else {
                    followState.setBackgroundResource(R.drawable.teacher_follow_state_no);
                    isFollowed = false;
                }
            }
        }
    }

    /**
     * Icon and isFollowed are always changed together so the button, the menu text and the click
     * behaviour agree.
     */
    private void updateFollowView(boolean isFollow, boolean showAnim) {
        if (!isFollow) {
            followState.setBackgroundResource(R.drawable.teacher_follow_state_no);
            isFollowed = false;
        } else {
            followState.setBackgroundResource(R.drawable.teacher_follow_state_yes);
            isFollowed = true;
        }
    }

    @Override
    public void onSuccess(Object obj) {
        if (obj instanceof TeacherDetailWhole) {
            modle = (TeacherDetailWhole) obj;
            showTeacherDetail(modle);
            // The model is stored on the activity before the event is posted, so receivers of
            // PostDescriptionEvent can read it from there.
            teacherDetailNewActivity.teacherDetailWhole = modle;
            EventBus.getDefault().post(new PostDescriptionEvent());
        } else if (obj instanceof FollowModel) {
            FollowModel model = (FollowModel) obj;
            // A successful follow shows a confirmation dialog and logs Tea_Follow; otherwise
            // Tea_Unfollow is logged. Either way the view follows the server's isFollow value.
            if (model.isFollow) {
                new PubllishDynamicDialog(getActivity(), 52, teacherId, "关注成功",
                        "保存到“学习圈-我的老师”",
                        new PubllishDynamicDialog.PubllishDynamicDialogListener() {

                            @Override
                            public void confirm() {
                            }
                        }).show();
                MobclickAgent.onEvent(getActivity(), "Tea_Follow");
            } else {
                MobclickAgent.onEvent(getActivity(), "Tea_Unfollow");
            }
            updateFollowView(model.isFollow, true);
        }
    }

    @Override
    public void onFailed(Object obj) {
    }

    // 现在位于上面还是下面
    public void onEventMainThread(ScrollEvent event) {
        // Posted by the dynamic list on each scroll callback; the flag is passed straight to
        // dragLayout.
        dragLayout.d(event.isFirstDisplay);
        Debug.e(TAG, "isFirstHidden is " + event.isFirstDisplay);
    }

    /**
     * 改变主页上面的bar
     *
     * @param isScrollToTop true 在上面 false 在下面
     */
    private void diplayMainYellowTopBar(boolean isScrollToTop) {
        // true gives a white bar with the teacher's name and dark icons; false gives the gradient
        // bar with no title and white icons.
        if (isScrollToTop) {
            actionBar.setBackgroundResource(R.color.white);
            title.setText(teacherName);
            title.setVisibility(View.VISIBLE);
            back.setImageResource(R.drawable.icon_back);
            more.setBackgroundResource(R.drawable.selector_actionbar_more);
        } else {
            actionBar.setBackgroundResource(R.drawable.gradient_main_tab);
            title.setVisibility(View.GONE);
            back.setImageResource(R.drawable.back_white);
            more.setBackgroundResource(R.drawable.friend_teacher_selector_more);
        }
    }

    // 滑动到顶部时通知
    public void onEventMainThread(ScrollToTopEvent event) {
        if (event != null) {
            diplayMainYellowTopBar(event.getisScrollToTop());
        }
    }

    // 标记为已关注
    public void onEventMainThread(UpdateFocusEvent event) {

        // Marks the teacher as followed locally without sending any request.
        updateFollowView(true, true);
    }

    @Override
    public void onClick(View v) {
        // Compared by reference, since this listener is shared by the three buttons.
        if (back == v) {
            teacherDetailNewActivity.finish();
        } else if (more == v) {
            openPopList();
        } else if (followState == v) {
            onFollowTvClicked();
        }
    }

    /**
     * 弹出pop
     */
    private void openPopList() {
        // A click while the menu is already open does nothing. The single entry is chosen from
        // isFollowed at the moment the menu opens, and no icons are passed.
        if (popup == null) {
            ArrayList<String> list = new ArrayList<String>();
            if (isFollowed) {
                list.add("取消关注");
            } else {
                list.add("关注");
            }
            ArrayList<Integer> iconSrcLsit = new ArrayList<Integer>();
            popup = PopupView.getPopupViewAndShow(teacherDetailNewActivity, this, list, iconSrcLsit, 0, more,
                    R.drawable.bg_pull, true);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popup = null;
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (popup != null) {
            // Dismissing runs the listener set in openPopList, which clears popup.
            popup.dismiss();
        }
        // Position 0 is the only entry and toggles the state: a followed teacher gets flag 0
        // (unfollow), otherwise flag 1 (follow).
        switch (position) {
            case 0:
                if (teacherApi == null) {
                    teacherApi = new TeacherApi(teacherDetailNewActivity);
                    teacherApi.setAPIListener(this);
                }
                if (isFollowed) {
                    teacherApi.updateTeacherFollow(teacherId, 0);
                } else {
                    teacherApi.updateTeacherFollow(teacherId, 1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call made when the view was built.
        EventBus.getDefault().unregister(this);
    }
}
