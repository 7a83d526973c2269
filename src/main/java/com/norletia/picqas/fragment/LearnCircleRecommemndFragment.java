/*
 * Shows a paged feed of recommended themes, filtered by grade, subject and knowledge point. Filter
 * choices are made through grade and subject popups and an inline knowledge list, saved to
 * PrefAppStore, and each change resets pageNo to 1 and calls getRemmendSpecialList. Every API call
 * in the class reports back to the one onSuccess/onFailed pair, which branches on the result type.
 * Several calls chain there: a grade id leads to a default grade and subject, a non-zero subject
 * leads to a default knowledge point, and a page-1 feed result at once requests page 2. The pageNo
 * field is shared by feed paging and knowledge-list paging, so its meaning depends on which
 * request ran last.
 */
package com.norletia.picqas.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norletia.databases.dao.UserInfoDao;
import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.JsBridgeActivity;
import com.norletia.picqas.MyCollectionActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.adapter.IShareListener;
import com.norletia.picqas.adapter.LearnCircleRecommendListAdapter;
import com.norletia.picqas.adapter.SelectSubjectAndKnowledgeListAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.CircleApi;
import com.norletia.picqas.api.LearnCircleAPI;
import com.norletia.picqas.event.CommentSpecialListFresh;
import com.norletia.picqas.event.ResetKnowledgeEvent;
import com.norletia.picqas.event.SpecialListFresh;
import com.norletia.picqas.model.CircleSubjectItem;
import com.norletia.picqas.model.CircleSubjectMode;
import com.norletia.picqas.model.DefaultGradeAndSubjectMode;
import com.norletia.picqas.model.DefaultKnowledgeMode;
import com.norletia.picqas.model.GradeIdMode;
import com.norletia.picqas.model.GradeItem;
import com.norletia.picqas.model.GradeMode;
import com.norletia.picqas.model.KnowledgeItem;
import com.norletia.picqas.model.KnowledgeModel;
import com.norletia.picqas.model.RecommendSpecialItem;
import com.norletia.picqas.model.RecommendSpecialListMode;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.picqas.widget.SelectGradePopupWindow;
import com.norletia.util.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

//推荐主题
public class LearnCircleRecommemndFragment extends FrameFragment implements
        View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, IShareListener, BaseApi.APIListener {
    /**
     * Id given to filler GradeItems that pad the grade and subject popups; both popup selection
     * handlers return early on it, so a filler cell can never become a filter value.
     */
    public static final String BLANK_ID = "-99";
    private Context context;
    private View view;
    private Activity activity;
    private ImageView ivSpecialCollection;
    private LearnCircleRecommendListAdapter learnCircleRecommendListAdapter;// 推荐的列表适配器
    private PullToRefreshListView learnCircleDynamicList;// 推荐的列表
    private RelativeLayout loadingLayout;// 加载的布局
    private LearnCircleAPI learnCircleAPI;// 推荐的接口
    private RelativeLayout getDataErrorRl;// 获取数据失败的布局
    private ImageView mLoadingAnim;// 正在加载的动画
    /**
     * Page-1 themes; its size is both the index of the separator row passed to
     * setWonderfulHintPosition and the row onItemClick skips.
     */
    private ArrayList<RecommendSpecialItem> themeFirstPage;// 推荐主题加入的列表
    /**
     * Holds one blank RecommendSpecialItem (the separator) followed by the page-2 themes, so page
     * 2 reaches the adapter one row longer than the server sent it.
     */
    private ArrayList<RecommendSpecialItem> themeSecondPage;
    private TextView grade, subject_name, knowledge_name, no_friend_hint;
    private ImageView grade_arrow, subject_arrow, knowledge_arrow;
    private RelativeLayout open_high, open_middle, open_primary;
    private ImageView high_arrow, middle_arrow, primary_arrow;
    private LinearLayout grade_lin, high_group, middle_group, primary_group;
    /**
     * Grade button view ids, matched index by index with gradeidList in onClick; for example
     * R.id.middle_two at index 4 maps to grade id 8, and R.id.high_school at index 12 maps to 23.
     */
    private int[] idList = {
            R.id.senior_three, R.id.senior_two, R.id.senior_one,
            R.id.middle_three, R.id.middle_two, R.id.middle_one,
            R.id.junior_six, R.id.junior_five, R.id.junior_four,
            R.id.junior_three, R.id.junior_two, R.id.junior_one,
            R.id.high_school, R.id.middle_school, R.id.primary_school};
    /**
     * Grade ids matched by index with idList; 23, 22 and 21 are the school-level ids that
     * isGradeGroup recognises.
     */
    private int[] gradeidList = {12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 23, 22, 21};
    /**
     * Ids matched by index with gradeidNameList, used only by setGradeList; each school-level id
     * (23, 22, 21) sits just before its own grades.
     */
    private int[] gradeidNewList = {23, 12, 11, 10, 22, 9, 8, 7, 21, 6, 5, 4, 3, 2, 1};
    private String[] gradeidNameList = {"高中", "高三", "高二", "高一",
            "初中", "初三", "初二", "初一",
            "小学", "六年级", "五年级", "四年级",
            "三年级", "二年级", "一年级"};
    private LinearLayout select_grade, select_subject, select_knoewledgepoint, divide_line;
    /**
     * Current filter. Subject id 0 stands for all subjects and knowledge id -1 for no knowledge
     * filter; setGrade(int) resets to exactly these two values.
     */
    private int selectGradeId;
    private int selectedSubjectId;
    private int selectedKnowledgeId;
    private String selectedGradeName, selectedKnowledgeName, selectedSubjectName;

    private LinearLayout show_knowledge_point;
    private ArrayList<GradeItem> gradeList;
    private ArrayList<GradeItem> subjectList;
    /**
     * Next page to request. Feed responses advance it only when a page had data; knowledge
     * responses advance it the same way, and opening the knowledge list resets it to 1.
     */
    private int pageNo = 1;

    /**
     * Set before a knowledge pull-up request and cleared by the KnowledgeModel branch of onSuccess
     * or the knowledge branch of onFailed, so pulls made in the meantime send nothing.
     */
    private boolean isRefreshing = false;
    /**
     * True from the moment a feed request starts until onSuccess or onFailed handles it; the
     * pull-up and last-item listeners skip their request while it is set.
     */
    private boolean isLoadingSpecialList = false;
    private PullToRefreshListView mKnowledgeLv;
    /**
     * True while the inline knowledge list is open. It decides which list onItemClick serves,
     * which UI onFailed updates, and whether onBackPressed consumes the press.
     */
    private boolean isKnowledgeListShow = false;
    private SelectSubjectAndKnowledgeListAdapter adapter;
    private ArrayList<KnowledgeItem> knowledgeList;
    /**
     * True whenever the feed is not idle; onScroll only acts on the filter header while it is
     * true.
     */
    private boolean mScrollState;
    /**
     * True while the filter header is showing; onScroll flips it on each hide and show so each one
     * runs once.
     */
    private boolean canScroll = true;
    /**
     * Makes the next getScrollY call return 1 instead of measuring, so the onScroll caused by the
     * show animation matches neither the hide nor the show test.
     */
    private boolean setZero = false;
    private ScrollView show_knowledge;
    /**
     * Set when the grade popup picks a different grade, so the next subject click fetches subjects
     * again instead of reusing the cached list.
     */
    private boolean isGradeIdChanged = false;
    private boolean isHighOpen = false;
    private boolean isMiddleOpen = false;
    private boolean isPrimaryOpen = false;
    private static final int HIGHGROUP = 1;
    private static final int MIDDLEGROUP = 2;
    private static final int PRIMARYGROUP = 3;
    /**
     * Empty view of the knowledge list; it starts in the loading state and onFailed switches it to
     * the network-error state.
     */
    private EmptyUtil<PullToRefreshListView> subjextEmptyUtil;// 知识点列表的空视图
    private IShareListener mShareListener;

    @Override
    protected View getFragmentResource(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState) {
        // The activity is kept as both Context and Activity; the share listener is set only when
        // the hosting activity implements IShareListener, otherwise doShare just logs.
        context = getActivity();
        activity = getActivity();
        if (getActivity() instanceof IShareListener) {
            mShareListener = (IShareListener) getActivity();
        }
        view = inflater.inflate(R.layout.learn_circle_recommend_fragment, null);
        // Registered here and unregistered in onDestroy; the onEventMainThread methods below
        // receive the events on the main thread.
        EventBus.getDefault().register(this);
        // initView must run before addListenerToView, because the listener setup reads the view
        // fields that initView assigns.
        initView(view);
        addListenerToView();
        return view;
    }

    private void addListenerToView() {
        learnCircleDynamicList.setOnScrollListener(this);
        grade_lin.setOnClickListener(this);
        open_high.setOnClickListener(this);
        open_middle.setOnClickListener(this);
        open_primary.setOnClickListener(this);
        // Every grade button in idList goes to this fragment's onClick, which turns it into a
        // grade id through gradeidList.
        for (int id : idList) {
            view.findViewById(id).setOnClickListener(this);
        }
        learnCircleDynamicList.setOnItemClickListener(this);
        // Both directions are enabled: pull-down restarts from page 1, and pull-up requests
        // whatever page pageNo currently holds.
        learnCircleDynamicList.setMode(PullToRefreshBase.Mode.BOTH);
        select_subject.setOnClickListener(this);
        //我的专题收藏跳转
        ivSpecialCollection.setOnClickListener(this);
        learnCircleDynamicList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新
                pageNo = 1;
                // With pageNo at 1 the page-1 branch of onSuccess rebuilds the adapter and then
                // requests page 2 itself, so one pull-down sends two requests.
                getRemmendSpecialList(pageNo + "", "10", selectGradeId, selectedSubjectId, selectedKnowledgeId);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载
                if (isLoadingSpecialList) {
                    return;
                }
                getRemmendSpecialList(pageNo + "", "10", selectGradeId, selectedSubjectId, selectedKnowledgeId);
            }
        });

        // Reaching the last row also loads the next page, guarded by the same in-flight flag as
        // pull-up.
        learnCircleDynamicList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                if (isLoadingSpecialList) {
                    return;
                }
                getRemmendSpecialList(pageNo + "", "10", selectGradeId, selectedSubjectId, selectedKnowledgeId);
            }
        });


        // The knowledge list shares this fragment's item-click handler; onItemClick tells the two
        // lists apart by isKnowledgeListShow, not by the parent view.
        mKnowledgeLv.setOnItemClickListener(this);
        // Only pull-up does anything here, and the list is switched to PULL_FROM_END whenever it
        // is opened.
        mKnowledgeLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Without a network it shows a toast and ends the refresh 100 ms later through a
                // posted Runnable, not inside this callback, and sends no request.
                if (!CheckHttpUtil.isNetworkConnected(context)) {
                    Toast.makeText(context, "没有网络了，检查一下吧！", Toast.LENGTH_SHORT).show();
                    mKnowledgeLv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mKnowledgeLv.onRefreshComplete();
                        }
                    }, 100);
                    return;
                }
                if (!isRefreshing) {
                    isRefreshing = true;
                    // Here pageNo is the knowledge page, reset to 1 when the list opened and
                    // advanced by each non-empty KnowledgeModel response.
                    getKnowledgeList(selectGradeId, selectedSubjectId, pageNo);
                }
            }
        });
    }

    private void initView(View view) {
        ivSpecialCollection = (ImageView) view.findViewById(R.id.my_special_collection);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_page);
        getDataErrorRl = (RelativeLayout) view.findViewById(R.id.net_error_message_new);
        no_friend_hint = (TextView) view.findViewById(R.id.no_friend_hint);
        // Default empty-feed hint; onFailed replaces it with a network message and the empty
        // page-2 check puts it back.
        no_friend_hint.setText("没有推荐内容，换个条件看看吧");
        mLoadingAnim = (ImageView) view.findViewById(R.id.iv_loading);
        show_knowledge = (ScrollView) view.findViewById(R.id.show_knowledge);
        show_knowledge_point = (LinearLayout) view.findViewById(R.id.show_knowledge_point);
        grade_lin = (LinearLayout) view.findViewById(R.id.grade_lin);
        grade = (TextView) view.findViewById(R.id.grade);
        grade_arrow = (ImageView) view.findViewById(R.id.grade_arrow);
        select_grade = (LinearLayout) view.findViewById(R.id.select_grade);
        open_high = (RelativeLayout) view.findViewById(R.id.open_high);
        high_arrow = (ImageView) view.findViewById(R.id.high_arrow);
        open_middle = (RelativeLayout) view.findViewById(R.id.open_middle);
        middle_arrow = (ImageView) view.findViewById(R.id.middle_arrow);
        open_primary = (RelativeLayout) view.findViewById(R.id.open_primary);
        primary_arrow = (ImageView) view.findViewById(R.id.primary_arrow);
        high_group = (LinearLayout) view.findViewById(R.id.high_group);
        middle_group = (LinearLayout) view.findViewById(R.id.middle_group);
        primary_group = (LinearLayout) view.findViewById(R.id.primary_group);
        learnCircleDynamicList = (PullToRefreshListView) view.findViewById(R.id.learn_circle_dynamic_list);
        // The loading image's drawable must be an AnimationDrawable or this cast throws; the
        // animation runs from view creation onward.
        AnimationDrawable mAnim = (AnimationDrawable) mLoadingAnim.getDrawable();
        mAnim.start();
        select_subject = (LinearLayout) view.findViewById(R.id.select_subject);
        subject_name = (TextView) view.findViewById(R.id.subject_name);
        subject_arrow = (ImageView) view.findViewById(R.id.subject_arrow);
        select_knoewledgepoint = (LinearLayout) view.findViewById(R.id.select_knoewledgepoint);
        select_knoewledgepoint.setOnClickListener(this);
        knowledge_name = (TextView) view.findViewById(R.id.knowledge_name);
        knowledge_arrow = (ImageView) view.findViewById(R.id.knowledge_arrow);
        divide_line = (LinearLayout) view.findViewById(R.id.divide_line);
        mKnowledgeLv = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        // The knowledge list starts with pulling disabled; showKnowledgeLv and the
        // DefaultKnowledgeMode branch enable pull-up when they open it.
        mKnowledgeLv.setMode(PullToRefreshBase.Mode.DISABLED);
        // On first creation these names are still null, so the labels start blank until setGrade
        // or a server response fills them.
        subject_name.setText(selectedSubjectName);
        knowledge_name.setText(selectedKnowledgeName);
        subjextEmptyUtil = new EmptyUtil<PullToRefreshListView>(mKnowledgeLv, context, EmptyUtil.SECTION_KNOWLEDGE);
        subjextEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);
        gradeList = new ArrayList<GradeItem>();
        subjectList = new ArrayList<GradeItem>();
        knowledgeList = new ArrayList<KnowledgeItem>();
        // The adapter gets the same knowledgeList instance that the KnowledgeModel branch appends
        // to and showKnowledgeLv clears.
        adapter = new SelectSubjectAndKnowledgeListAdapter(context, knowledgeList, selectedKnowledgeName);
        mKnowledgeLv.setAdapter(adapter);
        // Builds the grade popup items once per view creation; gradeList was just replaced by an
        // empty list above.
        setGradeList();
    }

    /**
     * Reloads subject and knowledge from saved preferences and restarts the feed at page 1,
     * keeping the current grade.
     */
    public void onEventMainThread(ResetKnowledgeEvent event) {
        resetSubjectAndKnowledge();
    }

    /**
     * An event position of -1 goes to addShareCount; any other position updates that adapter row
     * in place. Events arriving before the first page has loaded are dropped.
     */
    public void onEventMainThread(SpecialListFresh event) {
        if (null != learnCircleRecommendListAdapter) {
            if (-1 == event.p) {
                learnCircleRecommendListAdapter.addShareCount();
            } else {
                learnCircleRecommendListAdapter.modifyItem(event.p, event);
            }
        }
    }

    /**
     * Copies the comment event's position and four counters into a SpecialListFresh so the
     * adapter's one modifyItem path handles both event types; unlike above, -1 gets no special
     * case here.
     */
    public void onEventMainThread(CommentSpecialListFresh event) {
        if (null != learnCircleRecommendListAdapter) {
            SpecialListFresh fresh = new SpecialListFresh();
            fresh.p = event.p;
            fresh.evaluateNum = event.evaluateNum;
            fresh.shareNum = event.shareNum;
            fresh.loveState = event.loveState;

            learnCircleRecommendListAdapter.modifyItem(event.p, fresh);
        }
    }

    /**
     * Each call builds a new LearnCircleAPI with this fragment as listener, so the result reaches
     * onSuccess as a RecommendSpecialListMode; the pageNo parameter here is the string form of the
     * field.
     */
    private void getRemmendSpecialList(String pageNo, String pageSize, int educateGradeId, int subjectId, int knowledgeId) {
        isLoadingSpecialList = true;
        learnCircleAPI = new LearnCircleAPI(activity, 0);
        learnCircleAPI.setAPIListener(this);
        learnCircleAPI.getRecommendSpecialList(pageNo, pageSize, educateGradeId, subjectId, knowledgeId);
    }

    @Override
    protected void doAfterCreate() {
        show_knowledge.setVisibility(View.VISIBLE);
        setGrade();
    }

    @Override
    public void onResumeView() {

    }

    /**
     * Page analytics start here and end in onPause, so each visible period is reported as one page
     * view.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(LearnCircleRecommemndFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(LearnCircleRecommemndFragment.class.getName());
    }

    /**
     * Row positions are one higher than adapter indexes, hence position - 1 below.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (!isKnowledgeListShow) {
            // Skips the separator row. With 10 first-page themes, rows 1 to 10 are themes, row 11
            // is the blank item at adapter index 10 and is ignored, and row 12 opens index 11.
            if (themeFirstPage.size() + 1 != position) {
                RecommendSpecialItem item = (RecommendSpecialItem) learnCircleRecommendListAdapter.getItem(position - 1);
                JsBridgeActivity.jumpToJsBridgeActivity(getActivity(), position - 1, item.special_id, "", item.special_content, item.special_title, item.special_title_url);
            }
        } else {
            // Picking a knowledge point saves its name and id, closes the list and reloads the
            // feed from page 1 with the new knowledge id.
            KnowledgeItem item = knowledgeList.get(position - 1);
            selectedKnowledgeName = item.knowledge;
            knowledge_name.setText(selectedKnowledgeName);
            selectedKnowledgeId = item.id;
            adapter.setKnowledgeString(selectedKnowledgeName);
            adapter.notifyDataSetChanged();
            PrefAppStore.setRecommentKnowledge(context, selectedKnowledgeName);
            PrefAppStore.setRecommentKnowledgeId(context, selectedKnowledgeId);
            isKnowledgeListShow = false;
            mKnowledgeLv.setVisibility(View.GONE);
            pageNo = 1;
            getRemmendSpecialList(pageNo + "", "10", selectGradeId, selectedSubjectId, selectedKnowledgeId);
            resetUI();

        }
    }

    /**
     * The one callback for every API call in the class; the branch is chosen by the runtime type
     * of the result object.
     */
    @Override
    public void onSuccess(Object obj) {

        // When the result carries a grade name, it is written with its id into the current user
        // info and saved through UserInfoDao.
        if (obj instanceof GradeMode) {
            GradeMode data = (GradeMode) obj;
            if (null != data.result.edu_grade) {
                UserInfo userInfo = PrefAppStore.getCurrentUserInfo(context);
                userInfo.setEdu_grade(data.result.edu_grade);
                userInfo.setEdu_grade_id(data.result.edu_grade_id);
                UserInfoDao.saveUserInfo(context, userInfo);
            }
        } else if (obj instanceof GradeIdMode) {
            GradeIdMode data = (GradeIdMode) obj;
            getDefaultGradeAndSubject(data.result.edu_grade_id);
        } else if (obj instanceof DefaultGradeAndSubjectMode) {
            DefaultGradeAndSubjectMode data = (DefaultGradeAndSubjectMode) obj;
            selectGradeId = data.result._id;
            selectedGradeName = Utils.getGradenameByGradeId(selectGradeId);
            selectedSubjectName = data.result.subject_name;
            selectedSubjectId = data.result.subject_id;

            selectedKnowledgeName = "";
            selectedKnowledgeId = -1;
            grade.setText(selectedGradeName);
            subject_name.setText("全部学科");
            saveUserChoose();
            pageNo = 1;
            getRemmendSpecialList(pageNo + "", "10", selectGradeId, selectedSubjectId, selectedKnowledgeId);
        } else if (obj instanceof RecommendSpecialListMode) {
            RecommendSpecialListMode data = (RecommendSpecialListMode) obj;
            isLoadingSpecialList = false;
            loadingLayout.setVisibility(View.GONE);
            learnCircleDynamicList.onRefreshComplete();
            // Page 1 discards the old adapter and lists, puts page-1 themes into a new adapter,
            // then bumps pageNo to 2 and requests page 2 straight away.
            if (1 == pageNo) {
                if (null != getDataErrorRl) {
                    getDataErrorRl.setVisibility(View.GONE);
                }
                if (null != learnCircleRecommendListAdapter) {
                    learnCircleRecommendListAdapter = null;
                }
                if (null == themeFirstPage) {
                    themeFirstPage = new ArrayList<RecommendSpecialItem>();
                } else {
                    themeFirstPage.clear();
                }
                if (null == themeSecondPage) {
                    themeSecondPage = new ArrayList<RecommendSpecialItem>();
                } else {
                    themeSecondPage.clear();
                }

                learnCircleRecommendListAdapter = new LearnCircleRecommendListAdapter(learnCircleDynamicList, activity, mShareListener);
                if (null != data && null != data.result && null != data.result.themes) {
                    learnCircleRecommendListAdapter.addRecommendList(data.result.themes);
                    // themeFirstPage now points at the response's own list, so its size is exactly
                    // the number of page-1 rows.
                    themeFirstPage = data.result.themes;
                }
                learnCircleDynamicList.setAdapter(learnCircleRecommendListAdapter);
                pageNo++;
                getRemmendSpecialList(pageNo + "", "10", selectGradeId, selectedSubjectId, selectedKnowledgeId);
            } else if (2 == pageNo) {
                if (null != data && null != data.result && null != data.result.themes &&
                        0 != data.result.themes.size()) {

                    RecommendSpecialItem item1 = new RecommendSpecialItem();
                    themeSecondPage.add(item1);
                    themeSecondPage.addAll(data.result.themes);
                    if (null != learnCircleRecommendListAdapter) {
                        learnCircleRecommendListAdapter.setWonderfulHintPosition(themeFirstPage.size());
                        learnCircleRecommendListAdapter.addRecommendList(themeSecondPage);
                        learnCircleRecommendListAdapter.notifyDataSetChanged();
                    }
                    pageNo++;
                }
                // themeSecondPage holds at least the separator whenever page 2 had data, so both
                // lists are empty only when neither page returned anything; then the no-content
                // layout is shown.
                if (0 == themeFirstPage.size() && 0 == themeSecondPage.size() && null != getDataErrorRl) {
                    no_friend_hint.setText("没有推荐内容，换个条件看看吧");
                    getDataErrorRl.setVisibility(View.VISIBLE);
                }
            } else {
                // Page 3 and beyond are appended as they are. An empty page leaves pageNo
                // unchanged, so the next trigger asks for the same page again.
                if (null != data && null != data.result && null != data.result.themes &&
                        0 != data.result.themes.size()) {
                    learnCircleRecommendListAdapter.addRecommendList(data.result.themes);
                    learnCircleRecommendListAdapter.notifyDataSetChanged();
                    pageNo++;
                }
            }
        } else if (obj instanceof CircleSubjectMode) {
            CircleSubjectMode data = (CircleSubjectMode) obj;
            // An empty subject list shows a toast and returns, keeping the previous subjectList
            // and opening no popup.
            if (data.result == null || data.result.size() == 0) {
                AppUtils.showTextToast(context, "没有找到学科，请更换筛选年级");
                return;
            }
            subjectList.clear();
            mKnowledgeLv.setMode(PullToRefreshBase.Mode.DISABLED);
            if (data.result != null) {
                for (CircleSubjectItem item : data.result) {
                    GradeItem grade = new GradeItem();
                    grade._id = item.subject_id + "";
                    grade.name = item.name;
                    subjectList.add(grade);

                    // Right after the all-subjects entry two BLANK_ID fillers are inserted, so the
                    // next real subject appears two positions later in the popup list; the
                    // selection handler ignores the fillers.
                    if (grade.name != null) {
                        if (grade.name.equals("全部学科")) {
                            GradeItem gradeitem = new GradeItem();
                            gradeitem.name = "";
                            gradeitem._id = BLANK_ID;
                            subjectList.add(gradeitem);

                            GradeItem fillitem = new GradeItem();
                            fillitem.name = "";
                            fillitem._id = BLANK_ID;
                            subjectList.add(fillitem);
                        }

                    }


                }
                // The subject popup opens here, once the list is built, for clicks that had to
                // fetch subjects first.
                showSubjectPopup();
            }


        } else if (obj instanceof KnowledgeModel) {
            // Each knowledge page is appended and pageNo advanced only when it had items; the
            // loading flag and pull state are cleared either way and the list is shown.
            KnowledgeModel data = (KnowledgeModel) obj;
            if (null != data.result && data.result.size() > 0) {
                knowledgeList.addAll(data.result);
                adapter.setKnowledgeList(knowledgeList);
                adapter.notifyDataSetChanged();
                pageNo++;

            }
            isRefreshing = false;
            mKnowledgeLv.setVisibility(View.VISIBLE);
            mKnowledgeLv.onRefreshComplete();
        } else if (obj instanceof DefaultKnowledgeMode) {
            // Reply to getDefaultKnowledge after a non-zero subject was picked for a single grade;
            // a non-empty name opens the knowledge list at once.
            DefaultKnowledgeMode data = (DefaultKnowledgeMode) obj;
            if (!TextUtils.isEmpty(data.result.knowledgeName)) {
                isKnowledgeListShow = true;
                divide_line.setVisibility(View.VISIBLE);
                select_knoewledgepoint.setVisibility(View.VISIBLE);
                mKnowledgeLv.setVisibility(View.VISIBLE);
                // The server default becomes the selected knowledge point and is saved; knowledge
                // paging restarts at 1 with an empty list before page 1 is requested.
                selectedKnowledgeName = data.result.knowledgeName;
                knowledge_name.setText(selectedKnowledgeName);
                selectedKnowledgeId = data.result.knowledge;
                saveUserChoose();
                pageNo = 1;
                knowledgeList.clear();
                changeSelectedUi(2, true);

                adapter.setKnowledgeString(selectedKnowledgeName);
                mKnowledgeLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                getKnowledgeList(selectGradeId, selectedSubjectId, pageNo);
            } else {
                // With no default knowledge point the knowledge selector is hidden, and both the
                // field values and the saved preferences are set to blank and -1.
                divide_line.setVisibility(View.GONE);
                select_knoewledgepoint.setVisibility(View.GONE);
                selectedKnowledgeName = "";
                selectedKnowledgeId = -1;
                knowledge_name.setText("");
                PrefAppStore.setRecommentKnowledge(context, "");
                PrefAppStore.setRecommentKnowledgeId(context, -1);
                resetUI();
                mKnowledgeLv.setVisibility(View.GONE);
                isKnowledgeListShow = false;
            }
        }
    }

    @Override
    public void onFailed(Object errorObj) {
        // Always ends the feed's pull state and clears the feed in-flight flag, even when the
        // failure came from a knowledge request.
        learnCircleDynamicList.onRefreshComplete();
        isLoadingSpecialList = false;
        // Which UI shows the failure is decided by whether the knowledge list is open, not by
        // which request failed.
        if (!isKnowledgeListShow) {
            loadingLayout.setVisibility(View.GONE);
            no_friend_hint.setText("网络不给力，请稍候重试");
            if (null != getDataErrorRl) {
                // A failed page 1 shows the full error layout with the network hint; a failure on
                // a later page keeps the list and only shows a toast.
                if (1 == pageNo) {
                    getDataErrorRl.setVisibility(View.VISIBLE);
                } else {
                    Utils.displayToast(context, R.string.network_error);
                }
            }
        } else {
            subjextEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
            isRefreshing = false;
            mKnowledgeLv.onRefreshComplete();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the EventBus subscription made in getFragmentResource, so events stop
        // reaching this fragment's methods once it is destroyed.
        EventBus.getDefault().unregister(this);
        learnCircleRecommendListAdapter = null;
        getDataErrorRl = null;
        context = null;
        view = null;
        activity = null;
    }

    @Override
    public void onClick(View v) {
        // Grade buttons are matched first by index in idList, then the switch handles the rest;
        // for example the button at index 0 calls setGrade(12). The return keeps a grade tap out
        // of the switch.
        for (int i = 0; i < idList.length; i++) {
            if (v.getId() == idList[i]) {
                setGrade(gradeidList[i]);
                return;
            }
        }
        switch (v.getId()) {
            case R.id.grade_lin:
                // Opening the grade popup hides the loading, error and knowledge views, shows the
                // filter bar and highlights the grade tab.
                loadingLayout.setVisibility(View.GONE);
                getDataErrorRl.setVisibility(View.GONE);
                show_knowledge.setVisibility(View.VISIBLE);
                select_grade.setVisibility(View.GONE);
                show_knowledge_point.setVisibility(View.VISIBLE);
                mKnowledgeLv.setVisibility(View.GONE);
                changeSelectedUi(0, true);
                showGradePopup();
                break;
            case R.id.select_subject:
                loadingLayout.setVisibility(View.GONE);
                getDataErrorRl.setVisibility(View.GONE);
                show_knowledge.setVisibility(View.VISIBLE);
                select_grade.setVisibility(View.GONE);
                show_knowledge_point.setVisibility(View.VISIBLE);
                mKnowledgeLv.setVisibility(View.GONE);
                // The cached subject list is reused unless it is empty or the grade changed;
                // otherwise subjects are fetched and the CircleSubjectMode branch of onSuccess
                // opens the popup. The change flag is cleared once the fetch is sent.
                if (subjectList.size() > 0 && !isGradeIdChanged) {
                    showSubjectPopup();
                } else {
                    getSubjectListByID(selectGradeId);
                    isGradeIdChanged = false;
                }
                break;
            case R.id.select_knoewledgepoint:
                showKnowledgeLv();
                break;
            case R.id.open_high:
                openGradeGroup(HIGHGROUP);
                break;
            case R.id.open_middle:
                openGradeGroup(MIDDLEGROUP);
                break;
            case R.id.open_primary:
                openGradeGroup(PRIMARYGROUP);
                break;
            case R.id.my_special_collection:
                MyCollectionActivity.openMyCollectionActivity(activity);
                break;

        }
    }

    /**
     * Toggles the inline knowledge list. Opening restarts knowledge paging at page 1 with an empty
     * list and highlights the knowledge tab; closing hides it and resets tab styles. The flag
     * flips at the end, after both branches.
     */
    private void showKnowledgeLv() {
        loadingLayout.setVisibility(View.GONE);
        getDataErrorRl.setVisibility(View.GONE);
        show_knowledge.setVisibility(View.VISIBLE);
        select_grade.setVisibility(View.GONE);
        show_knowledge_point.setVisibility(View.VISIBLE);
        if (!isKnowledgeListShow) {
            mKnowledgeLv.setVisibility(View.VISIBLE);
            pageNo = 1;
            knowledgeList.clear();
            adapter.setKnowledgeString(selectedKnowledgeName);
            mKnowledgeLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            changeSelectedUi(2, true);
            getKnowledgeList(selectGradeId, selectedSubjectId, pageNo);
        } else {
            mKnowledgeLv.setVisibility(View.GONE);
            resetUI();
        }
        isKnowledgeListShow = !isKnowledgeListShow;
    }

    /**
     * Builds the grade popup from gradeList with the current grade name; a selection only acts
     * when it names a real grade different from the current one.
     */
    private void showGradePopup() {
        SelectGradePopupWindow selectGradePopupWindow = new SelectGradePopupWindow(getActivity(), -1, -1, gradeList, selectedGradeName, 4);
        selectGradePopupWindow.setOnItemSelectedListener(new SelectGradePopupWindow.OnItemSelectedListener() {

            @Override
            public void onItemSelected(String attr_Id, int position, String text) {
                GradeItem gridItem = gradeList.get(position);
                if (gridItem._id == null || gridItem._id.equals(BLANK_ID)) {
                    return;
                }
                // Filler items were filtered out above, so _id here is one of the numeric ids from
                // gradeidNewList.
                int selectedGradeId = Integer.valueOf(gridItem._id);
                if (selectGradeId != selectedGradeId) {
                    // setGrade resets the subject to all subjects and reloads the feed, then the
                    // subject list for the new grade is fetched, and that list opens the subject
                    // popup when it arrives.
                    isGradeIdChanged = true;//示意筛选的年级发生了变化。
                    setGrade(selectedGradeId);
                    getSubjectListByID(selectedGradeId);
                }
            }
        });
        // Dismissing the popup, with or without a selection, returns all three filter tabs to
        // their unselected style.
        selectGradePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetUI();
            }
        });
        selectGradePopupWindow.show(grade_lin);
    }

    /**
     * Highlights the subject tab and opens a popup over subjectList; only a subject different from
     * the current one changes anything.
     */
    private void showSubjectPopup() {
        changeSelectedUi(1, true);
        SelectGradePopupWindow selectGradePopupWindow = new SelectGradePopupWindow(getActivity(), -1, -1, subjectList, selectedSubjectName, 3);
        selectGradePopupWindow.setOnItemSelectedListener(new SelectGradePopupWindow.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String attr_Id, int position, String text) {
                GradeItem gridItem = subjectList.get(position);
                if (BLANK_ID.equals(gridItem._id)) {
                    return;
                }
                // This local shadows the field of the same name, which is why the comparison and
                // assignment below go through LearnCircleRecommemndFragment.this.
                int selectedSubjectId = Integer.valueOf(gridItem._id);
                if (LearnCircleRecommemndFragment.this.selectedSubjectId != selectedSubjectId) {
                    LearnCircleRecommemndFragment.this.selectedSubjectId = selectedSubjectId;
                    selectedSubjectName = gridItem.name;
                    subject_name.setText(selectedSubjectName);
                    // For a school-level grade the subject is saved and the feed reloads from page
                    // 1 with the current knowledge id, with no knowledge-point step.
                    if (isGradeGroup(selectGradeId)) {
                        PrefAppStore.setRecommentSubjectId(context, selectedSubjectId);
                        PrefAppStore.setRecommentSubject(context, selectedSubjectName);
                        pageNo = 1;
                        getRemmendSpecialList(pageNo + "", "10", selectGradeId, selectedSubjectId, selectedKnowledgeId);
                        return;
                    }
                    // Subject 0 (all subjects) hides the knowledge selector, clears the knowledge
                    // filter, saves all six values and reloads the feed.
                    if (selectedSubjectId == 0) {
                        divide_line.setVisibility(View.GONE);
                        select_knoewledgepoint.setVisibility(View.GONE);
                        selectedKnowledgeName = "";
                        selectedKnowledgeId = -1;
                        saveUserChoose();
                        pageNo = 1;
                        getRemmendSpecialList(pageNo + "", "10", selectGradeId, selectedSubjectId, selectedKnowledgeId);
                    } else {
                        // Any other subject is saved and the default knowledge point is requested;
                        // the DefaultKnowledgeMode branch of onSuccess carries on from there.
                        PrefAppStore.setRecommentSubjectId(context, selectedSubjectId);
                        PrefAppStore.setRecommentSubject(context, selectedSubjectName);
                        getDefaultKnowledge(selectGradeId, selectedSubjectId);
                    }
                }
            }
        });
        selectGradePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetUI();
            }
        });
        selectGradePopupWindow.show(select_subject);
    }

    /**
     * Chooses the first filter. Missing user info, an empty grade name, grade id -1, grade id 37
     * or a grade named "小学" all show the grade picker panel and load nothing.
     */
    private void setGrade() {
        UserInfo userInfo = PrefAppStore.getCurrentUserInfo(EDUApplication.getInstance());
        if (null == userInfo || TextUtils.isEmpty(userInfo.getEdu_grade()) || -1 == userInfo.getEdu_grade_id() || userInfo.getEdu_grade_id() == 37 || "小学".equals(userInfo.getEdu_grade())) {
            loadingLayout.setVisibility(View.GONE);
            getDataErrorRl.setVisibility(View.GONE);
            show_knowledge_point.setVisibility(View.GONE);
            select_grade.setVisibility(View.VISIBLE);
            return;
        }
        getDataErrorRl.setVisibility(View.GONE);
        show_knowledge_point.setVisibility(View.VISIBLE);
        select_grade.setVisibility(View.GONE);
        mKnowledgeLv.setVisibility(View.GONE);
        // With both a saved subject and a saved knowledge point, all six saved values are restored
        // and the feed loads from page 1.
        if (!TextUtils.isEmpty(PrefAppStore.getRecommentSubject(context)) && !TextUtils.isEmpty(PrefAppStore.getRecommentKnowledge(context))) {
            selectedGradeName = PrefAppStore.getRecommentGrade(context);
            selectGradeId = PrefAppStore.getRecommentGradeId(context);
            selectedSubjectName = PrefAppStore.getRecommentSubject(context);
            selectedSubjectId = PrefAppStore.getRecommentSubjectId(context);
            selectedKnowledgeName = PrefAppStore.getRecommentKnowledge(context);

            selectedKnowledgeId = PrefAppStore.getRecommentKnowledgeId(context);
            grade.setText(selectedGradeName);
            subject_name.setText(selectedSubjectName);
            knowledge_name.setText(selectedKnowledgeName);
            pageNo = 1;
            getRemmendSpecialList(pageNo + "", "10", selectGradeId, selectedSubjectId, selectedKnowledgeId);
            return;
        }
        // With a saved subject but no knowledge point, grade and subject are restored and the
        // knowledge filter is forced to -1; the knowledge name field is not restored.
        if (!TextUtils.isEmpty(PrefAppStore.getRecommentSubject(context)) && TextUtils.isEmpty(PrefAppStore.getRecommentKnowledge(context))) {
            select_knoewledgepoint.setVisibility(View.GONE);
            selectedGradeName = PrefAppStore.getRecommentGrade(context);
            selectGradeId = PrefAppStore.getRecommentGradeId(context);
            selectedSubjectName = PrefAppStore.getRecommentSubject(context);
            selectedSubjectId = PrefAppStore.getRecommentSubjectId(context);
            grade.setText(selectedGradeName);
            subject_name.setText(selectedSubjectName);
            selectedKnowledgeId = -1;
            pageNo = 1;
            getRemmendSpecialList(pageNo + "", "10", selectGradeId, selectedSubjectId, selectedKnowledgeId);
            return;
        }
        // With nothing saved, the user's grade id is requested; the GradeIdMode branch of
        // onSuccess then asks for the default grade and subject, and that reply loads the feed.
        select_knoewledgepoint.setVisibility(View.GONE);
        CircleApi api = new CircleApi(context);
        api.setAPIListener(this);
        api.getGradeId(false);
    }

    /**
     * Switches the feed to a new grade: the knowledge UI is hidden, loading is shown, the subject
     * resets to all (0) and the knowledge point to none (-1), everything is saved and page 1 is
     * requested.
     */
    private void setGrade(int gradeId) {
        mKnowledgeLv.setVisibility(View.GONE);
        getDataErrorRl.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        show_knowledge_point.setVisibility(View.VISIBLE);
        select_grade.setVisibility(View.GONE);
        select_knoewledgepoint.setVisibility(View.GONE);
        selectGradeId = gradeId;
        selectedGradeName = Utils.getGradenameByGradeId(selectGradeId);
        UserInfo userInfo = PrefAppStore.getCurrentUserInfo(EDUApplication.getInstance());
        // This condition is the exact negation of the early-return test in setGrade(); only then,
        // and only for a single grade rather than a school level, is the new grade sent to the
        // server.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getEdu_grade()) && userInfo.getEdu_grade_id() != -1 && userInfo.getEdu_grade_id() != 37 && !"小学".equals(userInfo.getEdu_grade())) {
            if (!isGradeGroup(selectGradeId)) {
                CircleApi api = new CircleApi(context);
                api.setAPIListener(this);
                api.modifyUserGrade(false, gradeId);
            }
        }
        selectedSubjectName = "全部学科";
        selectedSubjectId = 0;
        selectedKnowledgeName = "";
        selectedKnowledgeId = -1;
        grade.setText(selectedGradeName);
        subject_name.setText("全部学科");
        saveUserChoose();
        pageNo = 1;
        getRemmendSpecialList(pageNo + "", "10", selectGradeId, selectedSubjectId, selectedKnowledgeId);

    }

    /**
     * The reply arrives in onSuccess as a DefaultGradeAndSubjectMode, which sets the filter and
     * loads the feed.
     */
    private void getDefaultGradeAndSubject(int id) {
        CircleApi api = new CircleApi(context);
        api.setAPIListener(this);
        api.getDefaultGredeAndSubject(false, id);
    }

    /**
     * Public entry also used by the ResetKnowledgeEvent handler; the grade stays as it is while
     * subject and knowledge come from preferences, and the knowledge selector shows only when a
     * knowledge name was saved.
     */
    public void resetSubjectAndKnowledge() {
        loadingLayout.setVisibility(View.VISIBLE);
        selectedSubjectName = PrefAppStore.getRecommentSubject(context);
        selectedSubjectId = PrefAppStore.getRecommentSubjectId(context);
        selectedKnowledgeName = PrefAppStore.getRecommentKnowledge(context);
        selectedKnowledgeId = PrefAppStore.getRecommentKnowledgeId(context);
        subject_name.setText(selectedSubjectName);
        if (TextUtils.isEmpty(selectedKnowledgeName)) {
            select_knoewledgepoint.setVisibility(View.GONE);
        } else {
            select_knoewledgepoint.setVisibility(View.VISIBLE);
            knowledge_name.setText(selectedKnowledgeName);
        }
        pageNo = 1;
        getRemmendSpecialList(pageNo + "", "10", selectGradeId, selectedSubjectId, selectedKnowledgeId);
    }

    /**
     * The tapped grade group is toggled open or shut with a matching arrow, and the other two
     * groups are hidden with their arrows reset.
     */
    private void openGradeGroup(int type) {
        if (type == HIGHGROUP) {
            if (!isHighOpen) {
                high_group.setVisibility(View.VISIBLE);
                high_arrow.setImageResource(R.drawable.up_collapsed);
                isHighOpen = true;
            } else {
                high_group.setVisibility(View.GONE);
                high_arrow.setImageResource(R.drawable.arrow_down_gray);
                isHighOpen = false;
            }
            middle_group.setVisibility(View.GONE);
            middle_arrow.setImageResource(R.drawable.arrow_down_gray);
            primary_group.setVisibility(View.GONE);
            primary_arrow.setImageResource(R.drawable.arrow_down_gray);
        } else if (type == MIDDLEGROUP) {
            if (!isMiddleOpen) {
                middle_group.setVisibility(View.VISIBLE);
                middle_arrow.setImageResource(R.drawable.up_collapsed);
                isMiddleOpen = true;
            } else {
                middle_group.setVisibility(View.GONE);
                middle_arrow.setImageResource(R.drawable.arrow_down_gray);
                isMiddleOpen = false;
            }
            high_group.setVisibility(View.GONE);
            high_arrow.setImageResource(R.drawable.arrow_down_gray);
            primary_group.setVisibility(View.GONE);
            primary_arrow.setImageResource(R.drawable.arrow_down_gray);
        } else if (type == PRIMARYGROUP) {
            high_group.setVisibility(View.GONE);
            high_arrow.setImageResource(R.drawable.arrow_down_gray);
            middle_group.setVisibility(View.GONE);
            middle_arrow.setImageResource(R.drawable.arrow_down_gray);
            if (!isPrimaryOpen) {
                primary_group.setVisibility(View.VISIBLE);
                primary_arrow.setImageResource(R.drawable.up_collapsed);
                isPrimaryOpen = true;
            } else {
                primary_group.setVisibility(View.GONE);
                primary_arrow.setImageResource(R.drawable.arrow_down_gray);
                isPrimaryOpen = false;
            }
        }
    }

    /**
     * The three school-level ids; gradeidNewList pairs 23, 22 and 21 with the names "高中", "初中" and
     * "小学".
     */
    private boolean isGradeGroup(int gradeId) {
        return gradeId == 23 || gradeId == 22 || gradeId == 21;
    }

    /**
     * Saves all six filter values; setGrade() and resetSubjectAndKnowledge read them back later.
     */
    private void saveUserChoose() {
        PrefAppStore.setRecommentGrade(context, selectedGradeName);
        PrefAppStore.setRecommentGradeId(context, selectGradeId);
        PrefAppStore.setRecommentSubject(context, selectedSubjectName);
        PrefAppStore.setRecommentSubjectId(context, selectedSubjectId);
        PrefAppStore.setRecommentKnowledge(context, selectedKnowledgeName);
        PrefAppStore.setRecommentKnowledgeId(context, selectedKnowledgeId);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        // Only the idle state counts as stopped; touch scrolling and fling both set the flag.
        if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mScrollState = false;
        } else {
            mScrollState = true;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scrolling down past 300 px hides the filter header and shifts the list by its height
        // over 600 ms; coming back to exactly 0 shows it and shifts back over 300 ms. setZero
        // makes the next reading 1, so the shift's own scroll event matches neither test.
        if (mScrollState) {
            final int touchslop = getScrollY();
            if (touchslop > 300 && canScroll) {
                show_knowledge_point.setVisibility(View.GONE);
                canScroll = false;
                learnCircleDynamicList.getRefreshableView().smoothScrollBy(show_knowledge_point.getHeight(), 600);
            } else if (touchslop == 0 && !canScroll) {
                show_knowledge_point.setVisibility(View.VISIBLE);
                learnCircleDynamicList.getRefreshableView().smoothScrollBy(-show_knowledge_point.getHeight(), 300);
                canScroll = true;
                setZero = true;
            }
        }
    }

    /**
     * Estimates vertical scroll as (first visible position - 1) times the first child's height
     * plus how far that child is scrolled off. For example position 3, height 200 and top -50 give
     * 2 * 200 + 50 = 450, and position 1 with top 0 gives 0.
     */
    public int getScrollY() {
        int position = 0, top = 0, scrollY = 0;
        if (!setZero) {
            View view = learnCircleDynamicList.getRefreshableView().getChildAt(0);
            // With no children laid out it reports 0, the same value as being at the top.
            if (view == null) return 0;
            //获取ListView的第一个元素
            position = learnCircleDynamicList.getRefreshableView().getFirstVisiblePosition();
            //获取第一个元素与顶部的距离
            top = -view.getTop();
            scrollY = (position - 1) * view.getHeight() + top;
        } else {
            setZero = false;
            scrollY = 1;
        }
        return scrollY;
    }

    /**
     * Type -1 matches no tab, so all three tabs go back to the grey unselected style.
     */
    private void resetUI() {
        changeSelectedUi(-1, false);
    }

    /**
     * Type 0, 1 and 2 select the grade, subject and knowledge tabs. The chosen tab turns yellow,
     * with an up arrow when active and a yellow down arrow when not; the other two turn grey.
     */
    private void changeSelectedUi(int type, boolean active) {
        if (type == 0) {
            grade.setTextColor(getResources().getColor(R.color.yellow_publish));
            if (!active) {
                grade_arrow.setImageResource(R.drawable.arrow_down_yellow);
            } else {
                grade_arrow.setImageResource(R.drawable.arrow_up_yellow);
            }
        } else {
            grade.setTextColor(getResources().getColor(R.color.learn_circle_tab_font));
            grade_arrow.setImageResource(R.drawable.arrow_down_gray);
        }
        if (type == 1) {
            subject_name.setTextColor(getResources().getColor(R.color.yellow_publish));
            if (!active) {
                subject_arrow.setImageResource(R.drawable.arrow_down_yellow);
            } else {
                subject_arrow.setImageResource(R.drawable.arrow_up_yellow);
            }
        } else {
            subject_name.setTextColor(getResources().getColor(R.color.learn_circle_tab_font));
            subject_arrow.setImageResource(R.drawable.arrow_down_gray);
        }
        if (type == 2) {
            knowledge_name.setTextColor(getResources().getColor(R.color.yellow_publish));
            if (!active) {
                knowledge_arrow.setImageResource(R.drawable.arrow_down_yellow);
            } else {
                knowledge_arrow.setImageResource(R.drawable.arrow_up_yellow);
            }
        } else {
            knowledge_name.setTextColor(getResources().getColor(R.color.learn_circle_tab_font));
            knowledge_arrow.setImageResource(R.drawable.arrow_down_gray);
        }

    }

    /**
     * The reply arrives in onSuccess as a KnowledgeModel and is appended to knowledgeList.
     */
    private void getKnowledgeList(int gradeId, int subjectId, int pageNo) {
        CircleApi api = new CircleApi(context);
        api.setAPIListener(this);
        api.getKnoeledgeList(false, gradeId, subjectId, pageNo);
    }

    /**
     * The reply arrives in onSuccess as a DefaultKnowledgeMode.
     */
    private void getDefaultKnowledge(int gradeId, int subjectId) {
        CircleApi api = new CircleApi(context);
        api.setAPIListener(this);
        api.getDefaultKnowledge(false, gradeId, subjectId);
    }

    /**
     * The reply arrives in onSuccess as a CircleSubjectMode, which rebuilds subjectList and opens
     * the subject popup.
     */
    private void getSubjectListByID(int gradeId) {
        CircleApi api = new CircleApi(context);
        api.setAPIListener(this);
        api.getSubjectListByGrade(false, gradeId);
    }

    /**
     * Builds 16 popup items from the 15 name and id pairs, with one BLANK_ID filler added just
     * before "三年级", so that grade and the two after it move one position later.
     */
    private void setGradeList() {
        for (int i = 0; i < gradeidNameList.length; i++) {
            GradeItem gradeItem = new GradeItem();
            gradeItem.name = gradeidNameList[i];
            gradeItem._id = String.valueOf(gradeidNewList[i]);
            if (gradeItem.name != null) {
                if (gradeItem.name.equals("三年级")) {
                    GradeItem fillItem = new GradeItem();
                    fillItem.name = "";
                    fillItem._id = BLANK_ID;
                    gradeList.add(fillItem);
                }
            }

            gradeList.add(gradeItem);
        }

    }

    /**
     * Forwards share requests from the feed adapter to the hosting activity when it implements
     * IShareListener; otherwise the request is only logged.
     */
    @Override
    public void doShare(String title, String subTitle, String url,String imgUrl) {
        if(null != mShareListener) {
            mShareListener.doShare(title,subTitle,url,imgUrl);
        } else {
            Debug.e(getClass().getSimpleName(),"mShareListener is null");
        }

    }

    /**
     * Returns true after closing an open knowledge list, so the caller can treat the back press as
     * handled; otherwise returns false and changes nothing.
     */
    public boolean onBackPressed() {
        if (isKnowledgeListShow) {
            //显示的时候才需要弹
            //让显示消失
            showKnowledgeLv();
            return true;
        }
        return false;
    }
}
