/*
 * Shows a paged, pull-to-refresh list of evaluations for one exercise, filtered by five tabs whose
 * index is sent as the type of each request. Loading starts in onResume through showSelectors,
 * which clears the list, resets to page 1 and bumps listGeneration. getEvaluateList wraps each
 * request so that only replies of the current generation reach onSuccess or onFailed. onSuccess
 * builds the adapter from the first page and appends later pages, advancing pageNo, while
 * isRefreshing keeps pulls from overlapping. The layout_my_evaluation layout is hidden unless the
 * buy_status extra is true.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.adapter.ExerciseEvaluateAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.ExerciseEvaluateApi;
import com.norletia.picqas.model.ExerciseEvaluateModel;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.util.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

public class ExerciseEvaluateDetailActivity extends BaseFragmentActivity implements View.OnClickListener, BaseApi.APIListener {

    private PullToRefreshListView mListView;

    private EmptyUtil<PullToRefreshListView> mEmptyUtil;

    /**
     * Created from the first non-empty reply and reused afterwards; it is null until then, and the
     * pull-up handler treats null like an empty list.
     */
    private ExerciseEvaluateAdapter adapter = null;


    private String exercisesId;
    private int type;
    private boolean  buy_status;

    private View[] view_selectors = new View[5];
    private View[] btn_selectors = new View[5];

    private RelativeLayout mEvaluateLayout;

    /**
     * Next page to request. It is reset to 1 on a fresh load and advanced only after a non-empty
     * page arrives, so once page 1 has loaded it is 2 and a pull-up asks for page 2.
     */
    private int  pageNo = 1;
    public static final int PAGE_COUNT = 10;

    /**
     * Bumped by showSelectors; responses to requests sent before the last bump are ignored.
     */
    private int listGeneration = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exercise_evaluate);

        Intent i = getIntent();

        // Both extras are optional; without them exercisesId stays null and buy_status stays
        // false, which hides layout_my_evaluation in initView.
        if (i != null) {
            Bundle mBundle = i.getExtras();
            if (mBundle != null) {
                if (mBundle.containsKey("exercises_id")) {
                    exercisesId = mBundle.getString("exercises_id");
                }
                if(mBundle.containsKey("buy_status")){
                    buy_status = mBundle.getBoolean("buy_status");

                }
            }
        }

        mListView = (PullToRefreshListView) findViewById(R.id.evaluate_ptr_listview);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!CheckHttpUtil.isNetworkConnected(ExerciseEvaluateDetailActivity.this)) {
                    AppUtils.showTextToast((Context) ExerciseEvaluateDetailActivity.this, "没有网络了，检查一下吧！");
                    // Ends the pull animation a moment later, after this callback has returned, so
                    // the list leaves its refreshing state even though no request is sent.
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.onRefreshComplete();
                        }
                    }, 100);
                } else if(!isRefreshing){
                    isRefreshing = true;
                    // Starts over from page 1; onSuccess then sees pageNo 1 and replaces the
                    // existing items instead of appending.
                    pageNo = 1 ;
                    getEvaluateList(pageNo);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!CheckHttpUtil.isNetworkConnected(ExerciseEvaluateDetailActivity.this)) {
                    AppUtils.showTextToast((Context) ExerciseEvaluateDetailActivity.this, "没有网络了，检查一下吧！");
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.onRefreshComplete();
                        }
                    }, 100);
                
                } else if(adapter  == null || adapter.getCount() == 0){
                    if(!isRefreshing){
                        isRefreshing = true;
                        pageNo = 1 ;
                        getEvaluateList(pageNo);
                    }
                } else if(!isRefreshing){
                    isRefreshing = true;
                    getEvaluateList(pageNo);
                }
            }
        });

        // BOTH enables pull-down and pull-up, which lead to the two handlers above.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        mEmptyUtil = new EmptyUtil<PullToRefreshListView>(mListView, ExerciseEvaluateDetailActivity.this,EmptyUtil.SECTION_KNOWLEDGE_COMMENT);
        // Starts in the loading state, or the network state when offline; showSelectors in
        // onResume sets it again before the first request.
        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);
        if (!CheckHttpUtil.isNetworkConnected(this)) {
            mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
        }


        initView();
        // Tab 0 is the default, and showSelectors in onResume uses it for the first request.
        type = 0;
    }

    /**
     * Set when a pull starts a request and cleared by onSuccess, onFailed and showSelectors; while
     * it is set, further pulls send nothing.
     */
    boolean isRefreshing = false;

    /**
     * Writes the two extras under the keys onCreate reads; buy_status is unboxed into a boolean
     * extra.
     */
    public static void jumpToExerciseEvaluateDetail(Activity activity, String exercisesId,Boolean buy_status) {
        Intent intent = new Intent(activity, ExerciseEvaluateDetailActivity.class);
        intent.putExtra("exercises_id", exercisesId);
        intent.putExtra("buy_status", buy_status);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * The parameter shadows the pageNo field, so each caller passes the page explicitly.
     */
    protected void getEvaluateList(int pageNo) {
        
            // Captured at send time. If showSelectors runs before the reply, for example a request
            // sent at generation 3 and a tab switch raising it to 4, the reply is dropped instead
            // of mixing rows from the old tab into the new list.
            final int generation = listGeneration;
            ExerciseEvaluateApi api = new ExerciseEvaluateApi(this);
            api.setAPIListener(new BaseApi.APIListener() {
                @Override
                public void onSuccess(Object o) {
                    if (generation == listGeneration) {
                        ExerciseEvaluateDetailActivity.this.onSuccess(o);
                    }
                }

                @Override
                public void onFailed(Object msg) {
                    if (generation == listGeneration) {
                        ExerciseEvaluateDetailActivity.this.onFailed(msg);
                    }
                }
            });
            // type is the selected tab index, 0 to 4.
            api.getExerciseEvaluateList(exercisesId, type, pageNo);
       
    }

    /**
     * Clears the current list, moves the underline to the selected tab and reloads from page 1. It
     * does not check isRefreshing; it drops any earlier request and clears isRefreshing.
     */
    private void showSelectors() {

        listGeneration++;
        isRefreshing = false;
        // Stops any pull indicator left by the dropped request, because its reply will no longer
        // call onRefreshComplete.
        mListView.onRefreshComplete();

        if(adapter!= null){
            adapter.getEvaluateItems().clear();
            adapter.notifyDataSetChanged();
        }

        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);
        // Shows only the underline whose index equals type; both arrays hold the five views filled
        // by initView.
        for (int i = 0; i < 5; i++) {
            if (i == type) {
                view_selectors[i].setVisibility(View.VISIBLE);
            } else {
                view_selectors[i].setVisibility(View.INVISIBLE);
            }

        }

        // When offline, no request is sent and the list stays empty in the network state until the
        // next pull or tab change.
        if (!CheckHttpUtil.isNetworkConnected(this)) {
            mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
        } else {
            pageNo = 1 ;
            getEvaluateList(pageNo);
        }

    }

    private void initView() {

        // The array index of each button is the type value sent for its tab, and onClick finds
        // that index by comparing references.
        btn_selectors[0] = (TextView) findViewById(R.id.btn_evaluate_all);
        btn_selectors[1] = (TextView) findViewById(R.id.btn_evaluate_good);
        btn_selectors[2] = (TextView) findViewById(R.id.btn_evaluate_common);
        btn_selectors[3] = (TextView) findViewById(R.id.btn_evaluate_bad);
        btn_selectors[4] = (TextView) findViewById(R.id.btn_evaluate_mine);

        btn_selectors[0].setOnClickListener(this);
        btn_selectors[1].setOnClickListener(this);
        btn_selectors[2].setOnClickListener(this);
        btn_selectors[3].setOnClickListener(this);
        btn_selectors[4].setOnClickListener(this);


        view_selectors[0] = findViewById(R.id.evaluate_all_bottom);
        view_selectors[1] = findViewById(R.id.evaluate_good_bottom);
        view_selectors[2] = findViewById(R.id.evaluate_common_bottom);
        view_selectors[3] = findViewById(R.id.evaluate_bad_bottom);
        view_selectors[4] = findViewById(R.id.evaluate_mine_bottom);

        mEvaluateLayout = (RelativeLayout) findViewById(R.id.layout_my_evaluation);
        // buy_status is false unless the caller passed true, and in that case the layout is
        // removed from the screen.
        if(!buy_status){
            mEvaluateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < btn_selectors.length; i++) {
            if (btn_selectors[i] == view) {
                // Tapping the tab that is already selected does nothing, so the list is not
                // reloaded.
                if (type != i) {
                    type = i;
                    showSelectors();
                }
                break;
            }
        }
    }

    @Override
    public void onSuccess(Object o) {
        isRefreshing = false;
        // Replies of any other type are ignored apart from clearing isRefreshing.
        if (o instanceof ExerciseEvaluateModel) {
            mListView.onRefreshComplete();
            ExerciseEvaluateModel model = (ExerciseEvaluateModel) o;

                // An empty page returns before pageNo is advanced, so a later pull-up asks for the
                // same page again. The empty view shows no-record only when the list has no items.
                if(model.result == null || model.result.data == null || model.result.data.size() == 0){
                    if(adapter != null && adapter.getCount() > 0){
                        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);
                    }
                    else{
                        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NORECORD);
                    }
                    return;
                }
                // The first adapter takes the page as its initial data; after that, items are
                // edited in place through getEvaluateItems.
                if (adapter == null) {
                    adapter = new ExerciseEvaluateAdapter(this, exercisesId);
                    adapter.setData(model.result.data);
                    mListView.setAdapter(adapter);
                }else{
                    // Page 1 means a fresh load, so the old rows are cleared before the new ones
                    // are added.
                    if(pageNo == 1 )
                        adapter.getEvaluateItems().clear();

                    adapter.getEvaluateItems().addAll(model.result.data);
                }

                adapter.notifyDataSetChanged();

                // For example, appending page 2 moves pageNo to 3 for the next pull-up.
                pageNo ++;
        }
    }


    @Override
    public void onFailed(Object msg) {
        isRefreshing = false;
        mListView.onRefreshComplete();
        // pageNo is left unchanged, so a retry asks for the same page.
        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
    }

    @Override
    public int titleRes() {
        return R.string.evaluate_detail_title;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloads from page 1 on every resume, including the first, so the initial load happens
        // here rather than in onCreate.
        showSelectors();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
