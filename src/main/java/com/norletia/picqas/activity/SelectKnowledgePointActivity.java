/*
 * Lets the user pick a subject, then a knowledge point, for the recommended grade kept in
 * PrefAppStore, and writes each choice back to PrefAppStore as soon as it is tapped. One
 * pull-to-refresh list serves both tabs: currentType 1 shows subjects and 2 shows knowledge
 * points, and the shared adapter is switched between them with setType. Subjects load once in
 * onCreate, while knowledge points load page by page on a tab switch or a pull-up, with pageNo and
 * isRefreshing shared between the request and onSuccess or onFailed. Picking a subject can fetch a
 * default knowledge point whose reply rewrites the stored grade, subject and knowledge. Save posts
 * ResetKnowledgeEvent and closes.
 */
package com.norletia.picqas.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.R;
import com.norletia.picqas.adapter.SelectKnowledgeListAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.CircleApi;
import com.norletia.picqas.event.ResetKnowledgeEvent;
import com.norletia.picqas.model.CircleSubjectItem;
import com.norletia.picqas.model.CircleSubjectMode;
import com.norletia.picqas.model.DefaultKnowledgeMode;
import com.norletia.picqas.model.KnowledgeItem;
import com.norletia.picqas.model.KnowledgeModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.EmptyUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.utils.i;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * All three API replies (subject list, knowledge page, default knowledge) arrive through the
 * single onSuccess/onFailed pair and are told apart by their model class.
 */
public class SelectKnowledgePointActivity extends BaseFragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener,BaseApi.APIListener{

    private Context context;
    private PullToRefreshListView pull_refresh_list;
    private LinearLayout select_subject;
    private TextView subject_name;
    private ImageView subject_arrow;
    private LinearLayout select_knoewledgepoint;
    private TextView knowledge_name;
    private ImageView knowledge_arrow;
    private LinearLayout divide_line;
    private LayoutInflater mLayoutInflater;
    private SelectKnowledgeListAdapter adapter;
    private ArrayList<CircleSubjectItem> subjectList;
    private ArrayList<KnowledgeItem> knowledgeList;
    private EmptyUtil<PullToRefreshListView> subjextEmptyUtil;
    /**
     * Next knowledge page to request: reset to 1 on each switch to the knowledge tab and raised
     * only after a non-empty page arrives.
     */
    private int pageNo = 1;
    /**
     * Tab mode read by the adapter, onClick, onItemClick and onFailed; it starts on the subject
     * tab.
     */
    private int currentType = 1; //1:科目 2：知识点
    private int selectGradeId;
    private int subjectId;
    private String subjectString;
    private int knowledgeId;
    private String knowledgeString;
    /**
     * Set once in onCreate from isGradeGroup; when true the knowledge tab stays hidden and picking
     * a subject sends no default-knowledge request.
     */
    private boolean isGradeDuan = false;
    /**
     * The context is cast to Activity, so it must be one; the result comes back under
     * LearnCircleActivity.REQ_CODE_SELECT_KNOWLEDGE.
     */
    public static void jumpToSelectKnowledgePointActivity(Context context){
        Activity activity = (Activity) context;
        activity.startActivityForResult(new Intent(activity, SelectKnowledgePointActivity.class), LearnCircleActivity.REQ_CODE_SELECT_KNOWLEDGE);
    }
    /**
     * Set before each knowledge request and cleared when its reply or failure arrives, so a
     * pull-up while a page is in flight sends nothing.
     */
    private boolean isRefreshing=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_knowledge_point);
        context=this;
        // The stored grade name becomes the title, and the grade, subject and knowledge selection
        // are read before initView, which puts subjectString and knowledgeString into the tab
        // labels.
        mTitleTv.setText(PrefAppStore.getRecommentGrade(context));
        selectGradeId=PrefAppStore.getRecommentGradeId(context);
        subjectString=PrefAppStore.getRecommentSubject(context);
        subjectId=PrefAppStore.getRecommentSubjectId(context);
        knowledgeString=PrefAppStore.getRecommentKnowledge(context);
        knowledgeId=PrefAppStore.getRecommentKnowledgeId(context);
        initView();
        subjectList = new ArrayList<CircleSubjectItem>();
        knowledgeList = new ArrayList<KnowledgeItem>();
        // The adapter starts with empty lists; the subject list is later swapped through
        // setSubjectList, while knowledgeList stays the same object that onSuccess appends to.
        adapter = new SelectKnowledgeListAdapter(context,subjectList,knowledgeList,currentType,subjectString,knowledgeString);
        pull_refresh_list.setAdapter(adapter);
        // The knowledge tab is hidden for a group grade, or when no subject is stored (id 0); for
        // example, grade 22 hides it whatever the stored subject is.
        if(isGradeGroup(selectGradeId)){
            isGradeDuan = true;
            divide_line.setVisibility(View.INVISIBLE);
            select_knoewledgepoint.setVisibility(View.INVISIBLE);
        }else {
            isGradeDuan = false;
            if(subjectId == 0){
                divide_line.setVisibility(View.INVISIBLE);
                select_knoewledgepoint.setVisibility(View.INVISIBLE);
            }else {
                divide_line.setVisibility(View.VISIBLE);
                select_knoewledgepoint.setVisibility(View.VISIBLE);
            }
        }
        // The reply arrives in onSuccess as a CircleSubjectMode.
        getSubjectListByID(selectGradeId);
    }
    private void getSubjectListByID(int gradeID){
        CircleApi circleApi=new CircleApi(context);
        circleApi.setAPIListener(this);
        circleApi.getSubjectListByGrade(false,gradeID);
    }
    private void initView(){
        select_subject = (LinearLayout) findViewById(R.id.select_subject);
        select_subject.setOnClickListener(this);
        subject_name = (TextView) findViewById(R.id.subject_name);
        subject_arrow = (ImageView) findViewById(R.id.subject_arrow);
        select_knoewledgepoint = (LinearLayout) findViewById(R.id.select_knoewledgepoint);
        select_knoewledgepoint.setOnClickListener(this);
        knowledge_name = (TextView) findViewById(R.id.knowledge_name);
        knowledge_arrow = (ImageView) findViewById(R.id.knowledge_arrow);
        divide_line = (LinearLayout) findViewById(R.id.divide_line);
        pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Pulling starts disabled because the list opens on the subject tab; onClick turns it on
        // only for the knowledge tab.
        pull_refresh_list.setMode(PullToRefreshBase.Mode.DISABLED);
        pull_refresh_list.setOnItemClickListener(this);
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase base) {
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase base) {
                // Offline, a toast is shown and no request is sent; onRefreshComplete is posted
                // 100 ms later instead of being called at once.
                if (!CheckHttpUtil.isNetworkConnected(context)){
                    Toast.makeText(context, "没有网络了，检查一下吧！", Toast.LENGTH_SHORT).show();
                    pull_refresh_list.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pull_refresh_list.onRefreshComplete();
                        }
                    },100);
                }else{
                    // With a request already in flight, this pull-up does nothing.
                    if(!isRefreshing) {
                        isRefreshing = true;
                        getKnowledgeList(selectGradeId, subjectId, pageNo);
                    }
                }

            }
        });
        subject_name.setText(subjectString);
        knowledge_name.setText(knowledgeString);
        // The empty view shows loading first and switches to the network state when there is no
        // connection at start.
        subjextEmptyUtil = new EmptyUtil<PullToRefreshListView>(pull_refresh_list, this, EmptyUtil.SECTION_KNOWLEDGE);
        subjextEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);
        if (!CheckHttpUtil.isNetworkConnected(this)) {
            subjextEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
        }
        // The right button is resized to wrap its content so that the drawable from rightBtnRes
        // shows at its own size.
        ViewGroup.LayoutParams para=mRightBtn.getLayoutParams();
        para.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        para.width=ViewGroup.LayoutParams.WRAP_CONTENT;
        mRightBtn.setLayoutParams(para);
    }

    @Override
    public int rightBtnRes() {
        return R.drawable.save_knowledgepoint_selector;
    }

    @Override
    public void onRightClicked() {
        // Choices were already written to PrefAppStore when they were tapped, so saving only posts
        // the event and closes.
        EventBus.getDefault().post(new ResetKnowledgeEvent());
        this.finish();
    }

    @Override
    public boolean isBackBtnShow() {
        return false;
    }

    @Override
    public int leftBtnRes() {
        return R.drawable.close_knowledgepoint_selector;
    }

    @Override
    public void onLeftClicked() {
        // Closes without posting the event; choices already written to PrefAppStore stay stored.
        this.finish();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.select_subject:
                // Only a switch from the other tab acts; tapping the tab already shown changes
                // nothing.
                if(currentType==2){
                    changeSelectedUi(1);
                    pull_refresh_list.setMode(PullToRefreshBase.Mode.DISABLED);
                    currentType=1;
                    adapter.setType(currentType);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.select_knoewledgepoint:
                if(currentType==1){
                    // The knowledge tab always restarts from page 1 with a cleared list, so coming
                    // back to it refetches instead of appending duplicates; isRefreshing is set so
                    // that a pull-up cannot overlap this request.
                    pageNo=1;
                    knowledgeList.clear();
                    changeSelectedUi(2);
                    currentType=2;
                    adapter.setType(currentType);
                    adapter.setKnowledgeString(knowledgeString);
                    pull_refresh_list.setMode(PullToRefreshBase.Mode.g);
                    isRefreshing = true;
                    getKnowledgeList(selectGradeId,subjectId,pageNo);
                }
                break;
        }
    }

    /**
     * The active tab gets the yellow colour and arrow and the other one gray; values other than 1
     * and 2 change nothing.
     */
    private void changeSelectedUi(int currentType){
        if(currentType==1){//subjex
            subject_name.setTextColor(getResources().getColor(R.color.yellow_publish));
            subject_arrow.setImageResource(R.drawable.arrow_down_yellow);
            knowledge_name.setTextColor(getResources().getColor(R.color.learn_circle_tab_font));
            knowledge_arrow.setImageResource(R.drawable.arrow_down_gray);
        }else if(currentType==2){//knowledge
            subject_name.setTextColor(getResources().getColor(R.color.learn_circle_tab_font));
            subject_arrow.setImageResource(R.drawable.arrow_down_gray);
            knowledge_name.setTextColor(getResources().getColor(R.color.yellow_publish));
            knowledge_arrow.setImageResource(R.drawable.arrow_down_yellow);
        }
    }

    private void getKnowledgeList(int gradeID,int subjectID,int pageNo){
        CircleApi circleApi=new CircleApi(context);
        circleApi.setAPIListener(this);
        circleApi.getKnoeledgeList(false,gradeID,subjectID,pageNo);
    }


    @Override
    public void onSuccess(Object o) {
        if(o instanceof CircleSubjectMode) {
            CircleSubjectMode mode = (CircleSubjectMode) o;
            // An empty or null subject list only switches the empty view to no-record and leaves
            // the list as it was.
            if (mode.result == null || mode.result.size() == 0) {
                subjextEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NORECORD);
            } else {
                // A non-empty subject list replaces the current one and forces the subject tab
                // with pulling disabled.
                if(adapter!=null) {
                    pull_refresh_list.setMode(PullToRefreshBase.Mode.DISABLED);
                    subjectList = mode.result;
                    currentType=1;
                    adapter.setSubjectList(subjectList);
                    adapter.setType(currentType);
                    adapter.notifyDataSetChanged();
                }
            }
        }else if(o instanceof KnowledgeModel){
            KnowledgeModel mode=(KnowledgeModel)o;
            // Pages are appended and pageNo advances only on a non-empty page; if page 3 comes
            // back empty, pageNo stays 3 and the next pull-up asks for page 3 again. The flag and
            // the spinner are reset in both cases.
            if(mode.result != null && mode.result.size()>0) {
                knowledgeList.addAll(mode.result);
                adapter.setKnowledgeList(knowledgeList);
                adapter.notifyDataSetChanged();
                pageNo++;
            }
            isRefreshing = false;
            pull_refresh_list.onRefreshComplete();
        }else if(o instanceof DefaultKnowledgeMode){
            DefaultKnowledgeMode mode=(DefaultKnowledgeMode)o;
            // Depending on the check of knowledgeName, either the reply's defaults are adopted,
            // showing the knowledge tab and overwriting all six stored recommended values
            // including grade, or the tab is hidden.
            if(!i.e(mode.result.knowledgeName)) {
                divide_line.setVisibility(View.VISIBLE);
                select_knoewledgepoint.setVisibility(View.VISIBLE);
                select_knoewledgepoint.setClickable(true);
                knowledgeString = mode.result.knowledgeName;
                knowledge_name.setText(knowledgeString);
                knowledgeId=mode.result.knowledge;
                PrefAppStore.setRecommentGrade(context,mode.result.gradeName);
                PrefAppStore.setRecommentGradeId(context,mode.result.grade);
                PrefAppStore.setRecommentSubject(context,mode.result.subjectName);
                PrefAppStore.setRecommentSubjectId(context,mode.result.subject);
                PrefAppStore.setRecommentKnowledge(context,mode.result.knowledgeName);
                PrefAppStore.setRecommentKnowledgeId(context,mode.result.knowledge);
            }else {
                // The stored knowledge is cleared to "" with id -1, while the knowledgeId field
                // keeps its previous value.
                divide_line.setVisibility(View.INVISIBLE);
                select_knoewledgepoint.setVisibility(View.INVISIBLE);
                select_knoewledgepoint.setClickable(false);
                knowledge_name.setText("");
                PrefAppStore.setRecommentKnowledge(context,"");
                PrefAppStore.setRecommentKnowledgeId(context,-1);
            }
        }
    }

    @Override
    public void onFailed(Object o) {
        // On the knowledge tab the flag and the spinner are reset so the next pull-up can retry;
        // both tabs show the network empty view.
        if(currentType==2) {
            isRefreshing = false;
            pull_refresh_list.onRefreshComplete();
            subjextEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
        }else {
            subjextEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
        }
        }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (currentType == 1) {
            // List positions are one past the data index, so position 1 maps to subjectList index
            // 0.
            CircleSubjectItem item=subjectList.get(position-1);
            // For a group grade only the subject is stored, with no default-knowledge request.
            if(isGradeDuan){
                subjectId = item.subject_id;
                subjectString = item.name;
                //不用请求默认的知识点
                subject_name.setText(subjectString);
                adapter.setSubjectString(subjectString);
                adapter.notifyDataSetChanged();
                PrefAppStore.setRecommentSubjectId(context,subjectId);
                PrefAppStore.setRecommentSubject(context,subjectString);
            }else {
                subjectId = item.subject_id;
                subjectString = item.name;
                subject_name.setText(subjectString);
                adapter.setSubjectString(subjectString);
                adapter.notifyDataSetChanged();
                // Subject id 0 hides the knowledge tab and clears the stored knowledge to "" and
                // -1; any other subject is stored and its default knowledge is requested, and the
                // reply is handled in onSuccess.
                if (subjectId == 0) {
                    divide_line.setVisibility(View.INVISIBLE);
                    select_knoewledgepoint.setVisibility(View.INVISIBLE);
                    select_knoewledgepoint.setClickable(false);
                    PrefAppStore.setRecommentSubjectId(context, subjectId);
                    PrefAppStore.setRecommentSubject(context, subjectString);
                    PrefAppStore.setRecommentKnowledge(context, "");
                    PrefAppStore.setRecommentKnowledgeId(context, -1);
                } else {
                    PrefAppStore.setRecommentSubjectId(context, subjectId);
                    PrefAppStore.setRecommentSubject(context, subjectString);
                    getDefaultKnowledge(selectGradeId, subjectId);
                }
            }
        } else if (currentType == 2) {
            // Same one-position offset as the subject list; the choice is stored at once.
            KnowledgeItem item=knowledgeList.get(position-1);
            knowledgeString=item.knowledge;
            knowledge_name.setText(knowledgeString);
            knowledgeId=item.id;
            adapter.setKnowledgeString(knowledgeString);
            adapter.notifyDataSetChanged();
            PrefAppStore.setRecommentKnowledge(context,knowledgeString);
            PrefAppStore.setRecommentKnowledgeId(context,knowledgeId);
        }
    }

    private void getDefaultKnowledge(int gradeID,int subjectID){
        CircleApi circleApi=new CircleApi(context);
        circleApi.setAPIListener(this);
        circleApi.getDefaultKnowledge(false,gradeID,subjectID);
    }

    private boolean isGradeGroup(int grade){
        // Grades 21, 22 and 23 count as group grades.
        if(grade==23 || grade==22 || grade==21){
            return true;
        }
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Analytics session start, paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
