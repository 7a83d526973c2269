/*
 * Hosts a TeacherFragment that lists teachers for one question and serves as its data source: the
 * fragment calls back for the first and next pages, and this activity sends TeacherApi requests
 * whose results go straight back to the fragment. A sort popup and a grade/subject filter popup
 * switch the list from the per-question request list to the unfollowed-teacher query, tracked by
 * mShowUnfollowed, which later page loads read to pick the same query. EventBus events and
 * activity results decide when the fragment reloads and whether the top bar is shown. Registration
 * with EventBus in onCreate is undone in onDestroy.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.adapter.TeacherListAdapter;
import com.norletia.picqas.api.TeacherApi;
import com.norletia.picqas.event.BatchFollowTeacherEvent;
import com.norletia.picqas.event.PurchaseOfflineContentEvent;
import com.norletia.picqas.event.TeacherEmptyEvent;
import com.norletia.picqas.event.TeacherFollowEvent;
import com.norletia.picqas.fragment.TeacherFragment;
import com.norletia.picqas.model.GradeItem;
import com.norletia.picqas.model.Problem;
import com.norletia.picqas.model.SubjectItem;
import com.norletia.picqas.model.TeacherItem;
import com.norletia.picqas.model.TeacherListModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.BaseEmptyUtil;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.FilterPopupWindow;
import com.norletia.picqas.widget.ListViewPopup;
import com.norletia.util.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

public class RequestTeacherActivity extends BaseFragmentActivity implements View.OnClickListener, TeacherFragment.ITeacherListener , FilterPopupWindow.FilterListener {

    private TextView mSortTv;
    private TextView mSelectTv;
    private Context mContext;
    /**
     * Created once in onCreate and used as the API listener for every request, so all list data
     * lands in this fragment.
     */
    private TeacherFragment tFragment;
    private TextView findOtherTv;
    private LinearLayout layoutTopBar;
    private int mRequestedTeacherCount;
    /**
     * Set by a non-empty BatchFollowTeacherEvent and read only when the batch-follow screen
     * (request 104) returns, so returning without following anything skips a reload.
     */
    private boolean mNeedReload = false;
    /**
     * True while the list shows the sorted/filtered unfollowed-teacher query rather than the
     * per-question request list.
     */
    private boolean mShowUnfollowed = false;

    private String questionId;
    private Problem mProblem;
    private int type;

    private LinearLayout sortLayout;
    private LinearLayout selectLayout;
    private ImageView sortArrowIv;
    private ImageView selectArrowIv;
    /**
     * Display names for the sort popup, matched by index to SORT_IDS; both arrays must keep the
     * same length and order.
     */
    String[] SORT_TYPES = new String[]{"按姓名排序", "按留言热度从高到低", "按老师星级从高到低"};

    String[] SORT_IDS = new String[]{"1", "2", "3"};
    /**
     * Non-null only while the filter popup is open; showSelectPopup uses it to avoid opening a
     * second one, and the shared dismiss listener clears it.
     */
    FilterPopupWindow filtePopupWindow = null;

    /**
     * Filter state sent with every unfollowed-teacher request; "-1" is the starting grade and
     * subject id until a filter is chosen or restored from preferences.
     */
    String sortId = "1";
    String subjectId = "-1";
    String gradeId = "-1";


    /**
     * Passed to the popup as the marked value; it starts as a label that none of SORT_TYPES
     * matches and becomes the chosen sort name after a pick.
     */
    String selectedSortType = "综合排序";
    String selectedSubject;
    String selectedGrade;
    /**
     * Static, so these labels are shared by every instance and refreshed from resources each time
     * an instance is created; onBtnOkClicked compares the selections against them.
     */
    public static String ALL_SUBJECTS;
    public static String ALL_GRADES;
    public static String ALL_GRADES_SUBJECTS;

    /**
     * Reads image_id, question_id and the problem from the intent extras, passes them to a new
     * TeacherFragment, and registers as its listener before adding it. getExtras() must not return
     * null here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_request_teacher);
        findOtherTv = (TextView) findViewById(R.id.tv_request_other_teacher);
        layoutTopBar = (LinearLayout) findViewById(R.id.layout_find_other_teacher);
        layoutTopBar.setOnClickListener(this);
        mSortTv = (TextView) findViewById(R.id.tv_teacher_sort);
        mSelectTv = (TextView) findViewById(R.id.tv_teacher_select);
        sortLayout = (LinearLayout) findViewById(R.id.layout_sort);
        sortLayout.setOnClickListener(this);
        selectLayout = (LinearLayout) findViewById(R.id.layout_select);
        selectLayout.setOnClickListener(this);

        sortArrowIv = (ImageView) findViewById(R.id.iv_sort_collapse);
        selectArrowIv = (ImageView) findViewById(R.id.iv_select_collapse);


        selectedSubject = getResources().getString(R.string.all_subjects);
        selectedGrade = getResources().getString(R.string.all_grades);
        // The "all" labels come from the same resources as the starting selections, so on a fresh
        // screen both equality checks in onBtnOkClicked hold.
        ALL_GRADES = selectedGrade;
        ALL_SUBJECTS = selectedSubject;
        ALL_GRADES_SUBJECTS = getResources().getString(R.string.all_grades_subjects);
        Bundle bundle = getIntent().getExtras();
        String imageId = bundle.getString("image_id");
        questionId = bundle.getString("question_id");
        mProblem = bundle.getParcelable("problem");
        tFragment = TeacherFragment.newInstance(4, imageId, questionId, mProblem);
        tFragment.setITeacherListener(this);
        // commitAllowingStateLoss lets the fragment be added even after the state has been saved,
        // without throwing.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_request_teacher, tFragment).
                commitAllowingStateLoss();
    }

    /**
     * Dispatches by comparing the clicked view to the three clickable layouts; any other view is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == layoutTopBar) {
            Intent intent = new Intent(this, RecommendTeacherActivity.class);
            intent.putExtra("teacher_batch_follow", true);
            // Request code 104 is what onActivityResult checks to reload after a batch follow.
            startActivityForResult(intent, 104);
        } else if (v == sortLayout) {
            showSortPopup();
        } else if (v == selectLayout) {
            showSelectPopup(selectLayout);
        }
    }

    @Override
    public String title() {
        return "请求名师讲解";
    }

    /**
     * Code 102 always reloads the list; code 104 reloads only if a batch follow was reported
     * meanwhile. Either path clears mNeedReload. Code 1 is handed to Utils.handleChargeResult. The
     * super call comes last, so fragments still receive the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (102 == requestCode) {
            tFragment.reloadData();
            mNeedReload = false;
        } else if (104 == requestCode && mNeedReload) {
            tFragment.reloadData();
            mNeedReload = false;
        }
        if (1 == requestCode) {
            Utils.handleChargeResult(this, requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Every event type arrives here on the main thread; the instanceof chain picks the handling,
     * and types it does not name are ignored.
     */
    public void onEventMainThread(Object eventObj) {
        if (eventObj instanceof TeacherEmptyEvent) {
            TeacherEmptyEvent event = (TeacherEmptyEvent) eventObj;
            if (event.isEmpty) {
                layoutTopBar.setVisibility(View.GONE);
            } else {
                layoutTopBar.setVisibility(View.VISIBLE);
            }
        } else if (eventObj instanceof BatchFollowTeacherEvent) {
            BatchFollowTeacherEvent event = (BatchFollowTeacherEvent) eventObj;
            // Only records that a reload is needed; the reload itself waits until the batch-follow
            // screen returns.
            if (!event.isEmpty) {
                mNeedReload = true;
            }
        } else if (eventObj instanceof PurchaseOfflineContentEvent) {
            PurchaseOfflineContentEvent event = (PurchaseOfflineContentEvent) eventObj;
            // A purchase of offline content reloads at once and clears any pending reload, so the
            // later activity result does not load again.
            tFragment.reloadData();
            mNeedReload = false;
        }
    }

    /**
     * Builds the three sort options and opens them in a drop-down under sortLayout. Picking one
     * requests page 1 of the unfollowed query with the current grade and subject filters.
     */
    private void showSortPopup() {
        if (mContext == null || isFinishing()) {
            return;
        }

        // Without a connection this only shows a toast; the popup still opens.
        if (!CheckHttpUtil.checkHttpState(mContext)) {
            AppUtils.showTextToast(this, "没有网络了，检查一下吧！");
        }

        mSortTv.setTextColor(getResources().getColor(R.color.yellow_publish));
        sortArrowIv.setImageResource(R.drawable.up_collapsed);

        // Wraps each sort name and id in a GradeItem because the list popup takes GradeItems.
        final ArrayList<GradeItem> list = new ArrayList<GradeItem>();
        for (int i = 0; i < SORT_TYPES.length; i++) {
            GradeItem item = new GradeItem();
            item._id = SORT_IDS[i];
            item.name = SORT_TYPES[i];
            list.add(item);
        }
        // For example, tapping position 2 sets sortId to "3" and the label to the third name. The
        // fragment's page counter is reset before the page-1 request, so later getNextPageData
        // calls continue the new query.
        AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (popup != null) {
                    popup.dismiss();
                }
                sortId = list.get(position)._id;
                mShowUnfollowed = true;
                TeacherApi api = new TeacherApi(mContext);
                api.setAPIListener(tFragment);
                tFragment.resetPageNo();
                api.getUnFollowedTeacherList(false, true, subjectId, gradeId, sortId, 1, 10);
                selectedSortType = list.get(position).name;
                mSortTv.setText(list.get(position).name);
                if (type == 3) {
                    tFragment.clearTeacherIds();
                }
            }
        };


        // show popup
        if (mContext == null || isFinishing()) {
            // The activity may have started finishing after the network toast; the check is
            // repeated before anything is shown.
            return;
        }
        showPopup(this, sortLayout, list, selectedSortType, itemListener, onDismisslistener);
    }

    /**
     * The sort popup currently shown; the shared dismiss listener sets it back to null so the next
     * tap can create a new one.
     */
    ListViewPopup popup = null;

    /**
     * Shows the list popup only when none is open, so repeated taps do nothing while one is
     * visible. The popup fills the width and drops half a dp below the anchor.
     */
    private void showPopup(Activity context, View parent, ArrayList<GradeItem> list, String markValue,
                           AdapterView.OnItemClickListener listener, PopupWindow.OnDismissListener dismisslistener) {

        if (popup == null) {
            View view = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.list_popup_layout, null);
            popup = new ListViewPopup(view, context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, list, markValue, listener);
            popup.setOnDismissListener(dismisslistener);

            popup.setFocusable(true);
            // A non-null background lets the focusable, outside-touchable window close on a touch
            // outside it; a transparent one replaces it after showing.
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setOutsideTouchable(true);
            popup.setAnimationStyle(R.style.PopupAnimation);
            float dy = 0.5f;
            int yOffset = AppUtils.dpToPx(mContext, dy);
            popup.showAsDropDown(parent, 0, yOffset);
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            popup.setBackgroundDrawable(dw);

        }

    }


    /**
     * Shared by both popups: it clears both references and resets both arrows and both label
     * colors, whichever popup was closed.
     */
    private PopupWindow.OnDismissListener onDismisslistener =
            new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    filtePopupWindow = null;
                    popup = null;
                    selectArrowIv.setImageResource(R.drawable.down_expand);
                    sortArrowIv.setImageResource(R.drawable.down_expand);
                    mSortTv.setTextColor(getResources().getColor(R.color.G2));
                    mSelectTv.setTextColor(getResources().getColor(R.color.G2));
                }
            };

    /**
     * Rebuilds the grade and subject lists with their "all" entries, restores the last saved
     * selection by name, and shows the filter popup under the given view.
     */
    private void showSelectPopup(View parent) {
        if (mContext == null || isFinishing()) {
            return;
        }
        if (!CheckHttpUtil.checkHttpState(mContext)) {
            AppUtils.showTextToast(mContext, "没有网络了，检查一下吧！");
        }

        // Returns after the network check, so the toast can still appear even when a filter popup
        // is already open.
        if (filtePopupWindow != null) {
            return;
        }
        mSelectTv.setTextColor(getResources().getColor(R.color.yellow_publish));
        selectArrowIv.setImageResource(R.drawable.up_collapsed);
        // Subjects come back as GradeItems and are copied into SubjectItems because the filter
        // popup takes that type.
        ArrayList<GradeItem> gradeList = Utils.getTeacherGradeListWithAll(EDUApplication.getInstance());
        ArrayList<GradeItem> subjectList = Utils.getSubjectListWithAll(EDUApplication.getInstance());
        ArrayList<SubjectItem> subjectItems = new ArrayList<SubjectItem>();
        for (GradeItem subjectItem : subjectList) {
            SubjectItem subjectItem1 = new SubjectItem();
            subjectItem1.subjectId = subjectItem._id;
            subjectItem1.name = subjectItem.name;
            subjectItems.add(subjectItem1);
        }
        // Stays 0, the first entry, when the saved name matches nothing; in that case gradeId and
        // selectedGrade also keep their current values.
        int selectedGradePos = 0;
        int selectedSubjectPos = 0;
        // Matching is by display name, not id; the first equal name wins and its id becomes the
        // active gradeId.
        String selectedTeacherGrade = PrefAppStore.getSelectedTeacherGrade(EDUApplication.getInstance());
        for (GradeItem item : gradeList) {
            if (item.name != null && item.name.equals(selectedTeacherGrade)) {
                selectedGradePos = gradeList.indexOf(item);
                selectedGrade = item.name;
                gradeId = item._id;
                break;
            }
        }

        String selectedTeacherSubject = PrefAppStore.getSelectedTeacherSubject(EDUApplication.getInstance());
        for (SubjectItem item : subjectItems) {
            if (item.name != null && item.name.equals(selectedTeacherSubject)) {
                selectedSubjectPos = subjectItems.indexOf(item);
                selectedSubject = item.name;
                subjectId = item.subjectId;
                break;
            }
        }

        View view = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.filter_popup_window, null);
        filtePopupWindow = new FilterPopupWindow(view, mContext, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT, gradeList, subjectItems, selectedGradePos, selectedSubjectPos);
        filtePopupWindow.setFilterListener(this);
        filtePopupWindow.setOnDismissListener(onDismisslistener);

        filtePopupWindow.setFocusable(true);
        filtePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        filtePopupWindow.setOutsideTouchable(true);
        filtePopupWindow.setAnimationStyle(R.style.PopupAnimation);
        float dy = 0.5f;
        int yOffset = AppUtils.dpToPx(mContext, dy);
        mSelectTv.setTextColor(getResources().getColor(R.color.yellow_publish));
        filtePopupWindow.showAsDropDown(parent, 0, yOffset);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        filtePopupWindow.setBackgroundDrawable(dw);

    }

    /**
     * Unregisters before the superclass teardown so no event reaches a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Mode.BOTH enables pull-down refresh and pull-up paging, which drive getFristPageData and
     * getNextPageData.
     */
    @Override
    public BaseEmptyUtil initView(PullToRefreshListView pullToRefreshListView) {
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        return new EmptyUtil<PullToRefreshListView>(pullToRefreshListView, this, EmptyUtil.SECTION_TEACHER_FOLLOWED);
    }

    /**
     * Runs before the fragment's own handling of a page. An empty page posts the empty event only
     * when isUpdate is set, so an empty later page does not hide the top bar.
     */
    @Override
    public void onGetListDataSuccess(PullToRefreshListView listView, TeacherListModel teacherListModel) {
        if (teacherListModel.result == null || teacherListModel.result.size() == 0) {
            if (teacherListModel.isUpdate) {
                TeacherEmptyEvent event = new TeacherEmptyEvent(true);
                EventBus.getDefault().post(event);
            }
        } else {
            TeacherEmptyEvent event = new TeacherEmptyEvent(false);
            EventBus.getDefault().post(event);
            // On the per-question request list, every teacher in a non-empty page is marked
            // followed before the adapter sees it. The unfollowed query keeps the server's flags.
            if (!mShowUnfollowed) {
                for (TeacherItem teacherItem : teacherListModel.result) {
                    teacherItem.isFollowed = true;
                }
            }
        }

    }

    @Override
    public void onTeacherFollow(TeacherListAdapter mAdapter, TeacherFollowEvent teacherFollowEvent) {

    }

    /**
     * Always returns to the per-question request list, so a pull-down refresh drops any sort or
     * filter query.
     */
    @Override
    public void getFristPageData(boolean isEmptyBtnClick) {
        TeacherApi api = new TeacherApi(this);
        api.setAPIListener(tFragment);
        mShowUnfollowed = false;
        api.getRequestTeacherList(false, true, questionId, 1, 10);
    }

    /**
     * Pages with the same query that produced the first page; the second flag is false here, while
     * first-page requests pass true.
     */
    @Override
    public void getNextPageData(int next_page_no) {
        TeacherApi api = new TeacherApi(this);
        api.setAPIListener(tFragment);
        if (mShowUnfollowed) {
            api.getUnFollowedTeacherList(false, false, subjectId, gradeId, sortId, next_page_no, 10);
        } else {
            api.getRequestTeacherList(false, false, questionId, next_page_no, 10);
        }
    }

    /**
     * The grade and subject ids and names were already updated by the item-click callbacks; this
     * saves them to preferences, updates the label, and reloads page 1 of the unfollowed query.
     */
    @Override
    public void onBtnOkClicked(String gradeName, int gradePos, String subjectName, int subjectPos) {
        if (filtePopupWindow != null) {
            filtePopupWindow.dismiss();
        }
        PrefAppStore.setSelectedTeacherSubjectId(EDUApplication.getInstance().getApplicationContext(), subjectId);
        PrefAppStore.setSelectedTeacherSubject(EDUApplication.getInstance().getApplicationContext(), selectedSubject);

        PrefAppStore.setSelectedTeacherGradeId(EDUApplication.getInstance().getApplicationContext(), gradeId);
        PrefAppStore.setSelectedTeacherGrade(EDUApplication.getInstance().getApplicationContext(), selectedGrade);

        // With all grades and a specific subject, only the subject name is shown; with both
        // specific, grade and subject names are joined with no separator.
        if (ALL_GRADES.equals(selectedGrade) && ALL_SUBJECTS.equals(selectedSubject)) {
            mSelectTv.setText(ALL_GRADES_SUBJECTS);
        } else if (ALL_GRADES.equals(selectedGrade)) {
            mSelectTv.setText(selectedSubject);
        } else if (ALL_SUBJECTS.equals(selectedSubject)) {
            mSelectTv.setText(selectedGrade);
        } else {
            mSelectTv.setText(selectedGrade + selectedSubject);
        }
        TeacherApi api = new TeacherApi(this);
        api.setAPIListener(tFragment);
        // The page counter is reset before the page-1 request so that paging starts over for the
        // new filter.
        tFragment.resetPageNo();
        mShowUnfollowed = true;
        api.getUnFollowedTeacherList(false, true, subjectId, gradeId, sortId, 1, 10);
        if (type == 3) {
            tFragment.clearTeacherIds();
        }

    }

    /**
     * Only stores the choice; nothing is saved or requested until the OK button is pressed.
     */
    @Override
    public void onSubjectItemClick(String subject, int position, String subjectId) {
        selectedSubject = subject;
        this.subjectId = subjectId;
    }

    /**
     * Like the subject callback, this only updates the pending grade until onBtnOkClicked applies
     * it.
     */
    @Override
    public void onGradeItemClick(String grade, int position, String gradeId) {
        selectedGrade = grade;
        this.gradeId = gradeId;
    }

    /**
     * Each resume is reported to the Umeng analytics agent, paired with the onPause call below.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


}
