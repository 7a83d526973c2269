/*
 * Loads exercise books page by page from VideoApi into a pull-to-refresh list, with a sort popup
 * and a grade/subject filter popup above it. Every request reads the shared fields pageNo,
 * selectedSortId, selectedSubjectId and selectedGradeId. The replies arrive in onSuccess or
 * onFailed, which update the adapter, the empty view and the visibility of the sort bar. The
 * filter popup edits tmp copies of the selection. onBtnOkClicked commits those copies and reloads,
 * and the shared dismiss listener discards them when the popup closes any other way. Paid-item
 * events from EventBus are forwarded to the adapter, from registration in doAfterCreate until
 * unregistration in onDestroy.
 */
package com.norletia.picqas.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.ExerciseBookDetailActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.SpotQuestionDetailActivity;
import com.norletia.picqas.adapter.ExerciseBookAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.VideoApi;
import com.norletia.picqas.event.PayExerciseEvent;
import com.norletia.picqas.model.BdExerciseBookModel;
import com.norletia.picqas.model.GradeItem;
import com.norletia.picqas.model.SubjectItem;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.widget.FilterPopupWindow;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.picqas.widget.ListViewPopup;
import com.norletia.util.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ExerciseBookFragment extends FrameFragment implements View.OnClickListener, BaseApi.APIListener, FilterPopupWindow.FilterListener {
    public static final int PAGE_COUNT = 20;
    private PullToRefreshListView mListView;
    private ExerciseBookAdapter adapter = null;
    /**
     * Guards against overlapping list requests. The pull handlers and doAfterCreate set it before
     * requesting, the pull handlers skip their request while it is set, and onSuccess and onFailed
     * clear it.
     */
    boolean isRefreshing = false;
    private LayoutInflater mLayoutInflater;
    private EmptyUtil<PullToRefreshListView> mEmptyUtil;

    private RelativeLayout sortLayout;
    private View tabLine;
    private RelativeLayout filterLayout;
    private TextView sortTv;
    private ImageView sortSlideIv;
    private TextView filterConditionTv;
    private TextView filterTv;
    private ImageView filterSlideTv;

    /**
     * While true, an empty result hides the sort bar and tab line. It is cleared after each
     * successful response and set again by onResumeView.
     */
    private boolean mIsFirst = true;

    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exercise_book, null);
        mListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // With no network, no request is made. onRefreshComplete is posted 100 ms later so
                // the list still leaves its refreshing state.
                if (!CheckHttpUtil.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "没有网络了，检查一下吧！", Toast.LENGTH_SHORT).show();
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.onRefreshComplete();
                        }
                    }, 100);
                } else {
                    if (!isRefreshing) {
                        isRefreshing = true;
                        // Pull-down always restarts from the first page. The response then
                        // replaces the rows if the model reports isRefresh.
                        pageNo = 1;

                        getBdExerciseList(pageNo);
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (!CheckHttpUtil.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "没有网络了，检查一下吧！", Toast.LENGTH_SHORT).show();
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.onRefreshComplete();
                        }
                    }, 100);
                } else {
                    // If nothing has been loaded yet, pull-up behaves like a first load from page
                    // 1 instead of asking for a later page.
                    if (adapter == null || adapter.getCount() == 0) {
                        if (!isRefreshing) {
                            isRefreshing = true;
                            pageNo = 1;
                            getBdExerciseList(pageNo);

                        }
                    } else {
                        if (!isRefreshing) {
                            isRefreshing = true;
                            // Requests pageNo as it stands. onSuccess advances it only after a
                            // non-empty page, so after an empty or failed page the same page is
                            // asked for again.
                            getBdExerciseList(pageNo);
                        }
                    }
                }
            }
        });
        // BOTH turns on pull-down and pull-up, so both callbacks above can fire.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mEmptyUtil = new EmptyUtil<PullToRefreshListView>(mListView, getActivity(), EmptyUtil.SECTION_KNOWLEDGE);
        // Starts with the loading view and switches to the no-network view when offline.
        // doAfterCreate still sends the first request either way.
        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);
        if (!CheckHttpUtil.isNetworkConnected(getActivity())) {
            mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
        }

        initSortSelectView(view);
        return view;
    }

    private void initSortSelectView(View view) {
        sortLayout = (RelativeLayout) view.findViewById(R.id.sort_layout);
        tabLine = view.findViewById(R.id.tab_line);
        filterLayout = (RelativeLayout) view.findViewById(R.id.filter_layout);
        sortTv = (TextView) view.findViewById(R.id.sort);
        sortSlideIv = (ImageView) view.findViewById(R.id.sort_slide);
        filterConditionTv = (TextView) view.findViewById(R.id.chooseGradeSubject);
        filterConditionTv.setText("全部年级学科");
        filterTv = (TextView) view.findViewById(R.id.filter);
        filterSlideTv = (ImageView) view.findViewById(R.id.filter_slide);
        sortLayout.setVisibility(View.VISIBLE);
        tabLine.setVisibility(View.VISIBLE);
        sortLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
    }

    @Override
    protected void doAfterCreate() {
        EventBus.getDefault().register(this);
        // Set before the first request so that pulls made during the initial load are ignored
        // until a response clears the flag.
        isRefreshing = true;
        pageNo = 1;
        getBdExerciseList(pageNo);
    }

    @Override
    public void onResumeView() {
        mIsFirst = true;
    }

    @Override
    public void onSuccess(Object response) {
        // Cleared before the activity check, so a reply that arrives after the fragment has
        // detached cannot leave the guard stuck on.
        isRefreshing = false;
        if (getActivity() == null) {
            return;
        }

        if (response instanceof BdExerciseBookModel) {
            mListView.onRefreshComplete();
            BdExerciseBookModel model = (BdExerciseBookModel) response;
            // An empty page does not advance pageNo. When isRefresh is set, the old rows are
            // cleared as well, so a refreshed list with no data shows as empty.
            if (model.result == null || model.result.data == null || model.result.data.size() == 0) {
                // Only the first response after creation or resume hides the sort bar. An empty
                // page while paging later leaves the bar visible.
                if (mIsFirst) {
                    sortLayout.setVisibility(View.INVISIBLE);
                    tabLine.setVisibility(View.INVISIBLE);
                }
                mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NORECORD);
                if (model.isRefresh && adapter != null) {
                    adapter.getExercises().clear();
                    adapter.notifyDataSetChanged();
                }

                this.mIsFirst = false;
                return;
            }
            sortLayout.setVisibility(View.VISIBLE);
            tabLine.setVisibility(View.VISIBLE);

            // The adapter is created lazily from the first non-empty page. Later pages change its
            // list in place, clearing it on refresh and appending otherwise.
            if (this.adapter == null) {
                this.adapter = new ExerciseBookAdapter(getActivity(), model.result.data);
                mListView.setAdapter(this.adapter);
                // The click listener keeps this same list object. This works only because later
                // pages change the list with clear and addAll and never replace it.
                initOnItemListener(adapter.getExercises());
            } else {
                if (model.isRefresh) {
                    adapter.getExercises().clear();
                    adapter.getExercises().addAll(model.result.data);
                } else {
                    adapter.getExercises().addAll(model.result.data);
                }
            }
            mIsFirst = false;
            adapter.notifyDataSetChanged();
            // pageNo always names the next page to request. Example: page 1 gives pageNo 2, a
            // pull-up loads page 2 and gives 3, and a pull-down resets it to 1, so the next
            // success gives 2.
            pageNo++;
        }
    }

    @Override
    public void onFailed(Object error) {
        isRefreshing = false;
        mListView.onRefreshComplete();
        // Any failure hides the sort bar and shows the no-network empty view, even if rows are
        // already loaded.
        sortLayout.setVisibility(View.INVISIBLE);
        tabLine.setVisibility(View.INVISIBLE);
        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
    }

    int pageNo = 1;


    /**
     * Stores only the ids used by the next request. It does not reload, and it leaves the selected
     * names, positions and filter label unchanged.
     */
    public void setApiParams(String selectedSubjectId, String selectedGradeId) {
        this.selectedSubjectId = selectedSubjectId;
        this.selectedGradeId = selectedGradeId;
    }
    boolean isGradeSubjectSelect = true;

    /**
     * The parameter hides the pageNo field. The sort and filter ids are read from the fields at
     * the time of the call.
     */
    public void getBdExerciseList(int pageNo) {
        VideoApi api = new VideoApi(getActivity());
        api.setAPIListener(this);
        //sortType 1-综合排行；2-星级从高到低；3-价格从高到低；4-价格从低到高
        api.getBdExerciseBookList(selectedSortId, pageNo, selectedSubjectId, selectedGradeId);
    }

    /**
     * Used after the sort or filter changes. It restarts paging at page 1 but, unlike the pull
     * handlers, neither checks nor sets isRefreshing.
     */
    public void reLoadList() {
        pageNo = 1;
        VideoApi api = new VideoApi(getActivity());
        api.setAPIListener(this);
        //sortType 1-综合排行；2-星级从高到低；3-价格从高到低；4-价格从低到高
        api.getBdExerciseBookList(selectedSortId, pageNo, selectedSubjectId, selectedGradeId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * EventBus calls a method with this name on the main thread. Because it takes Object, it
     * receives every posted event, and only PayExerciseEvent is handled, by giving its id to the
     * adapter.
     */
    public void onEventMainThread(Object event) {
        if (event instanceof PayExerciseEvent) {
            PayExerciseEvent e = (PayExerciseEvent) event;
            if (adapter != null) {
                adapter.reFresh(e.getId());
            }
        }
    }

    private void initOnItemListener(final ArrayList<BdExerciseBookModel.ExerciseBookItem> data) {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh list has a header row, so positions are offset by one
                BdExerciseBookModel.ExerciseBookItem item = data.get(position - 1);
                // Items of type 2 open the spot-question detail screen. Any other type opens the
                // exercise-book detail screen, and both get the item id and false.
                if (item.type == 2) {
                    SpotQuestionDetailActivity.openSpotQuestionDetailActivity(getActivity(), item.id, false);
                } else {
                    ExerciseBookDetailActivity.openExerciseBookDetailActivity(ExerciseBookFragment.this.getActivity(),
                            item.id, false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sort_layout:
                // The network check only shows a toast. The sort popup still opens when offline.
                if (!CheckHttpUtil.checkHttpState(getActivity())) {
                    AppUtils.showTextToast((Context) getActivity(), "网络不给力，请检查网络");
                }
                sortTv.setTextColor(getResources().getColor(R.color.yellow_publish));
                sortSlideIv.setBackgroundResource(R.drawable.ic_intro_arrow_collapse);
                // sortList is built once, on first use, from the parallel arrays sortNames and
                // sortIds. The ids are not in index order, so row 1 carries id "3".
                if (sortList.size() == 0) {
                    for (int i = 0; i < sortNames.length; i++) {
                        GradeItem item = new GradeItem();
                        item._id = sortIds[i];
                        item.name = sortNames[i];
                        sortList.add(item);
                    }
                }
                // The current sort label is passed as the default selection. The sort popup's item
                // and dismiss callbacks are the listener and dismissListener fields.
                showPopup(getActivity(), sortLayout, sortList, selectedSortType, listener, dismissListener);
                break;
            case R.id.filter_layout:
                showFilterWindow(filterLayout);
                break;
        }
    }

    /**
     * Handles a pick in the sort popup. It closes the popup, stores the chosen label and id,
     * reloads from page 1 and updates the sort label.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(popup!=null){
                filterConditionTv.setTextColor(getResources().getColor(R.color.learn_circle_tab_font));
                filterSlideTv.setBackgroundResource(R.drawable.slide_down);
                popup.dismiss();
                popup=null;
            }
            // Falls back to 0 when the tapped position lies beyond sortList, for example an extra
            // row in the popup.
            selectedSortId = 0;
            if (position < sortList.size()) {
                selectedSortType = sortList.get(position).name;
                // The string id is parsed to the sortType sent to the API. Example: tapping
                // position 2 gives "4", so selectedSortId becomes 4.
                selectedSortId = Integer.valueOf(sortList.get(position)._id);
            }
            reLoadList();
            setFilterText(true, selectedSortType, selectedSubjectName, selectedGradeName);
        }
    };

    /**
     * Shared by both popups. Each branch runs only if its popup field is still set, and resetting
     * that field makes sure the cleanup runs once.
     */
    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            // If the filter popup closes without OK, for example by an outside touch, the tmp
            // edits are thrown away by copying the committed selection back. On the OK path, the
            // tmp values already match the committed ones at this point.
            if (filtePopupWindow != null) {
                filtePopupWindow = null;
                tmpSelectedGradePos = selectedGradePos;
                tmpSelectedGradeId = selectedGradeId;
                tmpSelectedGradeName = selectedGradeName;
                tmpSelectedSubjectId = selectedSubjectId;
                tmpSelectedSubjectPos = selectedSubjectPos;
                tmpSelectedSubjectName = selectedSubjectName;
                filterConditionTv.setTextColor(getResources().getColor(R.color.learn_circle_tab_font));
                filterSlideTv.setBackgroundResource(R.drawable.slide_down);
            }
            if (popup != null) {
                popup = null;
                sortTv.setTextColor(getResources().getColor(R.color.learn_circle_tab_font));
                sortSlideIv.setBackgroundResource(R.drawable.slide_down);
            }

        }
    };


    /**
     * sortFlag true updates only the sort label. false rebuilds the grade/subject label from the
     * given names.
     */
    private void setFilterText(Boolean sortFlag, String type, String subject, String grade) {
        if (sortFlag) {
            sortTv.setText(type);
            sortTv.setTextColor(getResources().getColor(R.color.learn_circle_tab_font));
            sortSlideIv.setBackgroundResource(R.drawable.slide_down);
        } else {
            String text = "";
            // Example: subject "数学" with an empty grade gives "数学 " with a trailing space. Only
            // when both are empty is the fixed placeholder text shown.
            if ("".equals(subject) && "".equals(grade)) {
                text = "";
            } else {
                text = subject + " " + grade;
            }
            filterConditionTv.setTextColor(getResources().getColor(R.color.learn_circle_tab_font));
            filterSlideTv.setBackgroundResource(R.drawable.slide_down);
            filterConditionTv.setText(text);
            if (subject.length() == 0 && grade.length() == 0) {
                filterConditionTv.setText("全部年级学科");
            }
        }
    }

    ListViewPopup popup = null;
    ArrayList<GradeItem> sortList = new ArrayList<GradeItem>();
    /**
     * The starting label shown as the default selection in the sort popup. It is set from sortList
     * when the user picks a sort.
     */
    private String selectedSortType = "销量从高到低";
    String[] sortNames = new String[]{"综合排序", "价格从高到低", "价格从低到高", "星级从高到低"};
    /**
     * Parallel to sortNames: each index gives the sortType sent for that name.
     */
    String[] sortIds = new String[]{"1", "3", "4", "2"};
    /**
     * The first request uses sortType 1 until the user picks a sort.
     */
    private int selectedSortId = 1;


    /**
     * Each call creates a new ListViewPopup and stores it in the popup field. The listener and
     * dismissListener use that field to tell whether the sort popup is open.
     */
    private void showPopup(final Activity context, View anchorView, ArrayList<GradeItem> data, String defaultSelect, AdapterView.OnItemClickListener listener, PopupWindow.OnDismissListener dismissListener) {
        if (mLayoutInflater == null) {
            mLayoutInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        View layout = mLayoutInflater.inflate(R.layout.list_popup_layout, null);

        popup = new ListViewPopup(layout, context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, data, defaultSelect, listener);
        popup.setOnDismissListener(dismissListener);

        // Closes the popup window when touch outside of it - when looses focus
        popup.setFocusable(true);
        // Removes default black background
        popup.setBackgroundDrawable(new BitmapDrawable());

        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchorView);
        // The background is set before the popup is shown, then replaced by a fully transparent
        // one once it is on screen.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popup.setBackgroundDrawable(dw);
    }

    /**
     * The last entry is the catch-all choice. produceData gives it an empty id, so no grade is
     * sent.
     */
    private String[] gradeArray = new String[]{"高三", "高二", "高一", "初三", "初二", "初一", "六年级", "五年级", "四年级", "三年级", "二年级", "一年级", "全部"};
    private String selectedGradeName = "";
    /**
     * Defaults to the index of the last, catch-all entry (12), matching the empty selectedGradeId.
     */
    private int selectedGradePos = gradeArray.length - 1;
    /**
     * One entry shorter than gradeArray, and only read for indexes below the last. Example: index
     * 0 gives id "12" and index 5 gives "7".
     */
    private int[] gradeValueArray = new int[]{12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1};

    private String selectedGradeId = "";
    private String[] subjectArray = new String[]{"数学", "语文", "英语", "政治", "历史", "地理", "物理", "化学", "生物", "全部"};
    private String selectedSubjectName = "";
    private int selectedSubjectPos = subjectArray.length - 1;
    /**
     * Nine ids for the ten subject names. The tenth, catch-all subject gets an empty id in
     * produceData.
     */
    private int[] subjectValueArray = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9};
    private String selectedSubjectId = "";
    private ArrayList<GradeItem> gradeList;
    private ArrayList<SubjectItem> subjectList;
    private FilterPopupWindow filtePopupWindow;


    /**
     * Rebuilds both lists every time the filter window opens. Each item pairs a string id with a
     * name, and the last item of each list has an empty id.
     */
    private void produceData() {
        int count = gradeArray.length;
        gradeList = new ArrayList<GradeItem>();
        for (int i = 0; i < count; i++) {
            GradeItem item = null;
            if (count - 1 == i) {
                item = new GradeItem("", gradeArray[i]);
            } else {
                item = new GradeItem("" + gradeValueArray[i], gradeArray[i]);
            }
            gradeList.add(item);
        }

        count = subjectArray.length;
        subjectList = new ArrayList<SubjectItem>();
        for (int i = 0; i < count; i++) {
            SubjectItem item = null;
            if (count - 1 == i) {
                item = new SubjectItem("", subjectArray[i]);
            } else {
                item = new SubjectItem("" + subjectValueArray[i], subjectArray[i]);
            }
            subjectList.add(item);
        }
    }

    private void showFilterWindow(View anchorView) {
        if (mLayoutInflater == null) {
            mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Copies the committed selection into the tmp fields, so that clicks inside the popup only
        // change these copies.
        tmpSelectedGradePos = selectedGradePos;
        tmpSelectedGradeId = selectedGradeId;
        tmpSelectedGradeName = selectedGradeName;

        tmpSelectedSubjectId = selectedSubjectId;
        tmpSelectedSubjectPos = selectedSubjectPos;
        tmpSelectedSubjectName = selectedSubjectName;
        produceData();
        View layout = mLayoutInflater.inflate(R.layout.filter_popup_window, null);
        // The committed positions are passed in so the popup can mark the current grade and
        // subject.
        filtePopupWindow = new FilterPopupWindow(layout, getActivity(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, gradeList, subjectList, selectedGradePos, selectedSubjectPos);
        filtePopupWindow.setFilterListener(this);
        filtePopupWindow.setOnDismissListener(dismissListener);
        // Closes the popup window when touch outside of it - when looses focus
        filtePopupWindow.setFocusable(true);
        // Removes default black background
        filtePopupWindow.setBackgroundDrawable(new BitmapDrawable());

        filtePopupWindow.setOutsideTouchable(true);
        filtePopupWindow.showAsDropDown(anchorView);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        filtePopupWindow.setBackgroundDrawable(dw);
    }

    private String tmpSelectedGradeName = "";
    private int tmpSelectedGradePos = gradeArray.length - 1;
    private String tmpSelectedGradeId = "";
    private String tmpSelectedSubjectName = "";
    private int tmpSelectedSubjectPos = subjectArray.length - 1;
    private String tmpSelectedSubjectId = "";

    @Override
    public void onBtnOkClicked(String gradeIdTmp, int gradePosTmp, String subjectIdTmp, int subjectPosTmp) {
        if (filtePopupWindow != null) {
            // Commits and reloads only when a position has changed. Example: choosing grade index
            // 3 with the subject left at 9 commits grade id "9", updates the label and reloads
            // from page 1.
            if (tmpSelectedGradePos != selectedGradePos || tmpSelectedSubjectPos != selectedSubjectPos) {
                {
                    selectedGradeName = tmpSelectedGradeName;
                    selectedGradePos = tmpSelectedGradePos;
                    selectedGradeId = tmpSelectedGradeId;

                    selectedSubjectName = tmpSelectedSubjectName;
                    selectedSubjectPos = tmpSelectedSubjectPos;
                    selectedSubjectId = tmpSelectedSubjectId;
                }
                setFilterText(false, "", selectedSubjectName, selectedGradeName);
                reLoadList();
            }
            // dismiss calls the shared dismiss listener while filtePopupWindow is still set. At
            // that point the tmp fields already equal the committed ones, so nothing is lost.
            filtePopupWindow.dismiss();
            filtePopupWindow = null;
        }
    }

    @Override
    public void onSubjectItemClick(String name, int pos, String id) {
        // The catch-all name is stored as empty, so setFilterText can fall back to the
        // placeholder. Its id, empty from produceData, is kept as given.
        if ("全部".equals(name)) {
            tmpSelectedSubjectName = "";
        } else {
            tmpSelectedSubjectName = name;
        }

        tmpSelectedSubjectId = id;
        tmpSelectedSubjectPos = pos;
    }

    @Override
    public void onGradeItemClick(String name, int pos, String id) {
        if ("全部".equals(name)) {
            tmpSelectedGradeName = "";
        } else {
            tmpSelectedGradeName = name;
        }

        tmpSelectedGradePos = pos;
        tmpSelectedGradeId = id;
    }
}
