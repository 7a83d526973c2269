/*
 * Shows a friend's profile page: a draggable header with the friend's details sits above a
 * three-tab pager. At creation the fragment reads the friend id and starting tab from the host
 * FriendDetailNewActivity and registers with EventBus. It then checks connectivity once, showing
 * either the content or an error layout. doAfterCreate asks one shared RankListAPI for the
 * friend's details, and onSuccess branches on the result type. A detail result fills the header
 * and is stored on the activity for the other tabs. A support result marks the like button as
 * done, and a friend-removal result closes the page. Scroll events posted by the child lists
 * collapse the header and restyle the top bar.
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
import android.widget.Toast;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.R;
import com.norletia.picqas.activity.FriendDetailNewActivity;
import com.norletia.picqas.adapter.StudentDetailPageViewAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.RankListAPI;
import com.norletia.picqas.event.RemoveFriendEvent;
import com.norletia.picqas.event.ScrollEvent;
import com.norletia.picqas.event.ScrollToTopEvent;
import com.norletia.picqas.model.FriendDetailModel;
import com.norletia.picqas.model.RemoveFriendRelationModel;
import com.norletia.picqas.model.SupportAction;
import com.norletia.picqas.util.DisplayImageOptionsUtil;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.picqas.widget.FriendDialog;
import com.norletia.picqas.widget.PopupView;
import com.norletia.picqas.widget.TabPageViewLearnCircle;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import github.chenupt.dragtoplayout.DragTopLayout;

import java.util.ArrayList;

/**
 * @class FriendDetailNewFragment
 * @fuction 好友主页
 */
public class FriendDetailNewFragment extends FrameFragment implements View.OnClickListener, AdapterView.OnItemClickListener, BaseApi.APIListener {

    private DragTopLayout dragLayout;
    private TextView name;
    private TextView schoolGrade;
    private TextView popularity;
    private ImageView gender;
    public LinearLayout dragContentLayout;
    private ImageView background;
    private ImageView photo;
    private ImageButton back;
    private ImageButton more;
    private ImageButton share;
    private ImageView addPopularity;
    private RelativeLayout netErrorLayout;
    private TextView netErrorHint;
    /**
     * Raw server string: only "true" lets a tap on addPopularity send a support request, and
     * "false" shows the finished icon.
     */
    private String canSupport;
    private RelativeLayout rl_bar;
    public RelativeLayout actionBar;
    private TextView title;
    /**
     * Non-null only while the pop-up is open, because its dismiss listener resets it. openPopList
     * uses this to avoid opening a second one.
     */
    private PopupView popup = null;
    private String friendId;
    // 页面类型
    private int tabType;

    /**
     * friendsCount and praiseCountValue are parsed from the detail result so the popularity line
     * can be redrawn after a support without another request.
     */
    private int friendsCount;
    private int praiseCountValue;
    /**
     * This default title shows in the white top bar until the detail result replaces it with the
     * friend's login name.
     */
    private String friendName = "好友主页";
    private RankListAPI rankListAPI;
    private TabPageViewLearnCircle tab;
    private StudentDetailPageViewAdapter viewPagerAdapter;
    /**
     * The index passed to tab.choosePage(tabType) selects from these titles in this order.
     */
    private String[] tabTitle = new String[]{"动态", "学习", "逛逛"};
    private FriendDetailModel model;

    private FriendDetailNewActivity friendDetailNewActivity;

    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflateView = inflater.inflate(R.layout.friend_detail_new_fragment, null);
        // The cast requires the host to be FriendDetailNewActivity, and any other host throws
        // ClassCastException here.
        friendDetailNewActivity = (FriendDetailNewActivity) getActivity();
        friendId = friendDetailNewActivity.friendId;
        tabType = friendDetailNewActivity.tabType;
        // Registration enables the onEventMainThread handlers below, and onDestroy undoes it.
        EventBus.getDefault().register(this);
        initView(inflateView);
        // Connectivity is checked only here. When offline, the page forces the white titled top
        // bar and hides the more button.
        if (CheckHttpUtil.checkHttpState(getActivity())) {
            netErrorLayout.setVisibility(View.GONE);
            dragLayout.setVisibility(View.VISIBLE);
        } else {
            netErrorLayout.setVisibility(View.VISIBLE);
            dragLayout.setVisibility(View.GONE);
            diplayMainYellowTopBar(true);
            netErrorHint.setText("网络不给力，请稍后重试");
            more.setVisibility(View.GONE);
        }
        return inflateView;
    }

    /**
     * true gives a white bar with the title and plain icons, for a header dragged to the top;
     * false gives a gradient bar with no title and header-style icons.
     */
    private void diplayMainYellowTopBar(boolean isTop) {
        if (isTop) {
            actionBar.setBackgroundResource(R.color.white);
            title.setText(friendName);
            title.setVisibility(View.VISIBLE);
            back.setImageResource(R.drawable.icon_back);
            more.setBackgroundResource(R.drawable.selector_actionbar_more);
        } else {
            actionBar.setBackgroundResource(R.drawable.gradient_main_tab_student);
            title.setVisibility(View.GONE);
            back.setImageResource(R.drawable.friend_teacher_selector_back);
            more.setBackgroundResource(R.drawable.friend_teacher_selector_more);
        }
    }

    private void initView(View rootView) {

        // The pager adapter gets the activity's fragment manager rather than this fragment's child
        // manager.
        viewPagerAdapter = new StudentDetailPageViewAdapter(friendDetailNewActivity.getSupportFragmentManager(), friendDetailNewActivity);
        tab = new TabPageViewLearnCircle(friendDetailNewActivity, tabTitle, viewPagerAdapter);
        RelativeLayout.LayoutParams categoryViewsLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dragContentLayout = (LinearLayout) rootView.findViewById(R.id.drag_content_view);
        dragContentLayout.addView(tab.getLayout());

        dragLayout = (DragTopLayout) rootView.findViewById(R.id.drag_layout);
        actionBar = (RelativeLayout) rootView.findViewById(R.id.action_bar);
        actionBar.setBackgroundResource(R.drawable.friend_top_background);
        title = (TextView) rootView.findViewById(R.id.title);
        netErrorLayout = (RelativeLayout) rootView.findViewById(R.id.net_error_message);
        netErrorHint = (TextView) rootView.findViewById(R.id.no_friend_hint);
        // tabType comes from the activity, so the page can open on a tab other than the first.
        tab.choosePage(tabType);

        background = (ImageView) rootView.findViewById(R.id.friend_background);
        photo = (ImageView) rootView.findViewById(R.id.friend_photo);
        name = (TextView) rootView.findViewById(R.id.friend_name);
        gender = (ImageView) rootView.findViewById(R.id.friend_gender);
        schoolGrade = (TextView) rootView.findViewById(R.id.school_grade);
        popularity = (TextView) rootView.findViewById(R.id.popularity);
        addPopularity = (ImageView) rootView.findViewById(R.id.add_popularity);
        back = (ImageButton) rootView.findViewById(R.id.go_back);
        share = (ImageButton) rootView.findViewById(R.id.share);
        more = (ImageButton) rootView.findViewById(R.id.more);
        back.setOnClickListener(this);
        addPopularity.setOnClickListener(this);
        more.setOnClickListener(this);
        share.setVisibility(View.GONE);

        // On the user's own page the more button is hidden, so the only pop-up action cannot be
        // offered for oneself.
        if (Utils.isMeLogin(friendId, friendDetailNewActivity)) {
            more.setVisibility(View.GONE);
        }
        // This gradient matches diplayMainYellowTopBar(false), the collapsed-header state the page
        // starts in.
        actionBar.setBackgroundResource(R.drawable.gradient_main_tab_student);
    }

    /**
     * The event's flag is passed straight through to choose between the two top bar styles.
     */
    public void onEventMainThread(ScrollToTopEvent event) {
        diplayMainYellowTopBar(event.getisScrollToTop());
    }

    @Override
    protected void doAfterCreate() {
        getFriendDetailComprehensive(friendId);
    }

    /**
     * The RankListAPI is created only once and shared with doSupportAction and
     * removeFriendRelation, with this fragment as the listener, so every response arrives in
     * onSuccess.
     */
    public void getFriendDetailComprehensive(String userId) {
        if (rankListAPI == null) {
            rankListAPI = new RankListAPI(getActivity(), 0);
            rankListAPI.setAPIListener(this);
        }
        rankListAPI.getFriendDetailComprehensive(userId);
    }

    @Override
    public void onResumeView() {

    }

    /**
     * FriendLearnFragment posts this on every scroll, with a flag telling whether its list shows
     * its first item, and the flag goes unchanged to dragLayout.
     */
    public void onEventMainThread(ScrollEvent scrollEvent) {
        dragLayout.d(scrollEvent.isFirstDisplay);
    }

    private void displayFriendComprehensive(FriendDetailModel friendDetailModel) {
        // The header is filled only when all four sections are present; otherwise the name, counts
        // and canSupport keep their earlier values.
        if (friendDetailModel != null && friendDetailModel.result != null && friendDetailModel.result.user_count != null && friendDetailModel.result.user_info != null && friendDetailModel.result.support != null) {
            friendName = friendDetailModel.result.user_info.loginname;
            name.setText(friendName);
            String school = friendDetailModel.result.user_info.edu_school;
            String grade = friendDetailModel.result.user_info.edu_grade;
            canSupport = friendDetailModel.result.support.can_support;
            // Integer.parseInt throws NumberFormatException on a null or non-numeric count, and
            // nothing here catches it.
            praiseCountValue = Integer.parseInt(friendDetailModel.result.user_count.supports_count);
            friendsCount = Integer.parseInt(friendDetailModel.result.user_count.friends_count);
            // An empty school or grade becomes placeholder text before the two are joined with a
            // space.
            school = StringUtils.isEmpty(school) ? "未知学校" : school;
            grade = StringUtils.isEmpty(grade) ? "未知年级" : grade;
            schoolGrade.setText(school + " " + grade);
            String gender = friendDetailModel.result.user_info.gender;
            // Gender "1" and "2" pick the matching icon and placeholder avatar; any other value
            // hides the gender icon and uses a gray placeholder.
            if ("1".equals(gender)) {
                this.gender.setBackgroundResource(R.drawable.boy_transparent);
                photo.setBackgroundResource(R.drawable.ic_boy);
            } else if ("2".equals(gender)) {
                this.gender.setBackgroundResource(R.drawable.girl_transparent);
                photo.setBackgroundResource(R.drawable.ic_girl);
            } else {
                this.gender.setVisibility(View.GONE);
                photo.setBackgroundResource(R.drawable.ic_gray);
            }
            // "true" picks a different icon for the user's own page than for someone else's, and a
            // value other than "true" or "false" leaves the icon as it was.
            if ("true".equals(canSupport)) {
                if (Utils.isMeLogin(friendId, getActivity())) {
                    addPopularity.setBackgroundResource(R.drawable.add_popularity_for_me);
                } else {
                    addPopularity.setBackgroundResource(R.drawable.add_popularity_for_him);
                }
            } else if ("false".equals(canSupport)) {
                addPopularity.setBackgroundResource(R.drawable.add_popularity_finished);
            }
            // The remote avatar loads over the placeholder background, with image options chosen
            // by the gender string.
            ImageLoader.getInstance().displayImage(friendDetailModel.result.user_info.profile_image_url, photo, DisplayImageOptionsUtil.getFriendDisplayImageOptions(gender), null);
        }

        // This runs whenever user_count exists, even when the block above was skipped. For
        // example, friends_count "12" with praiseCountValue 30 formats the string with "12" and
        // 30.
        if (friendDetailModel != null && friendDetailModel.result != null && friendDetailModel.result.user_count != null) {
            popularity.setText(friendDetailNewActivity.getString(R.string.school_grade, friendDetailModel.result.user_count.friends_count, praiseCountValue));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSuccess(Object obj) {
        if (obj instanceof FriendDetailModel) {
            model = (FriendDetailModel) obj;
            displayFriendComprehensive(model);
            // The model is kept on the activity so sibling tabs can read it; FriendLearnFragment
            // reads friendDetailComprehensive from there.
            friendDetailNewActivity.friendDetailComprehensive = model;
        } else if (obj instanceof SupportAction) {
            MobclickAgent.onEvent(getActivity(), "Fri_Support");
            addPopularity.setBackgroundResource(R.drawable.add_popularity_finished);
            addPopularity.setClickable(false);
            popularity.setText(friendDetailNewActivity.getString(R.string.school_grade, friendsCount, praiseCountValue + 1));
        } else if (obj instanceof RemoveFriendRelationModel) {
            // The toast appears only if the activity is not already finishing. The activity is
            // finished either way, and RemoveFriendEvent tells other subscribers the relation is
            // gone.
            if (!friendDetailNewActivity.isFinishing()) {
                Toast.makeText(friendDetailNewActivity, "删除成功", Toast.LENGTH_SHORT).show();
            }
            friendDetailNewActivity.finish();
            RemoveFriendEvent removeFriendEvent = new RemoveFriendEvent();
            EventBus.getDefault().post(removeFriendEvent);
        }
    }

    /**
     * Failures of any request leave the page unchanged.
     */
    @Override
    public void onFailed(Object obj) {

    }

    /**
     * The pop-up has one text entry and an empty icon list and is anchored to the more button.
     * This fragment is its item listener, so choosing the entry calls onItemClick.
     */
    private void openPopList() {
        if (popup == null) {
            ArrayList<String> popListName = new ArrayList<String>();
            popListName.add("解除好友");
            ArrayList<Integer> popListResId = new ArrayList<Integer>();
            popup = PopupView.getPopupViewAndShow(friendDetailNewActivity, this, popListName, popListResId, 0, more, R.drawable.bg_pull, true);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Clearing the field on dismiss is what lets the next tap on more open the
                    // pop-up again.
                    popup = null;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by reference against the three views registered in initView.
        if (back == v) {
            friendDetailNewActivity.finish();
        } else if (addPopularity == v) {
            // Taps do nothing until the detail result has set canSupport to "true", so they are
            // ignored while it is null or "false".
            if ("true".equals(canSupport)) {
                doSupportAction(friendId);
            }
        } else if (more == v) {
            openPopList();
        }
    }

    public void doSupportAction(String userId) {
        if (rankListAPI == null) {
            rankListAPI = new RankListAPI(getActivity(), 0);
            rankListAPI.setAPIListener(this);
        }
        rankListAPI.doSupportAction(userId);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Any pop-up position opens this yes/no dialog. Confirming closes the pop-up and then
        // requests removal; cancelling does nothing.
        FriendDialog dialog = new FriendDialog(friendDetailNewActivity, R.style.class_dialog, FriendDialog.TYPE_YES_NO, "取消", "确定", "", new FriendDialog.DialogListener() {

            @Override
            public void onConfirm() {
                popup.dismiss();
                removeFriendRelation(friendId);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    /**
     * 解除好友关系
     */
    public void removeFriendRelation(String friend_id) {
        // removeFriendRelation reuses the shared API when it already exists; otherwise it creates
        // one with the same listener.
        if (rankListAPI == null) {
            rankListAPI = new RankListAPI(friendDetailNewActivity, 0);
            rankListAPI.setAPIListener(this);
        }
        rankListAPI.removeFriendRelation(friend_id);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics page start and end are keyed by the class name and paired across onResume
        // and onPause.
        MobclickAgent.onPageStart(FriendDetailNewFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(FriendDetailNewFragment.class.getName());
    }
}
