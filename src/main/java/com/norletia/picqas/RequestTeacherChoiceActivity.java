/*
 * Lists other teachers' audio explanations for one question in a paged pull-to-refresh list, and
 * lets the user either buy one of them or send a request for a new explanation. onCreate reads the
 * question id, image id and an excluded-user list from the launching intent, fetches the
 * followed-teacher count and loads page 1. Later pages come from pulling up or scrolling to the
 * last row; isRefreshing keeps one load in flight at a time, and pageNo holds the next page to
 * fetch. Tapping a row buys that audio and finishes with result BUY_SUC, while a confirmed request
 * finishes with RESULT_OK.
 */
package com.norletia.picqas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.adapter.ExerciseBookTeacherDetailAdapter;
import com.norletia.picqas.adapter.TeacherChoiceAdpter;
import com.norletia.picqas.api.AudioApi;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.EducationAPI;
import com.norletia.picqas.api.XxbMemberApi;
import com.norletia.picqas.fragment.AnswerFragment;
import com.norletia.picqas.model.QuestionMoreMediasResult;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.YesNoDialog;
import com.norletia.util.AppUtils;
import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTeacherChoiceActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView mNumber;
    private PullToRefreshListView mListView;
    private TeacherChoiceAdpter mAdapter;
    private String mImageId;
    private String mQuestionId;
    private int mTotalFollowedTeacher;
    private TextView mTotalTeacherCountTv;
    private TextView mSelectRadomTeacherTv;
    private TextView mSelectRandomHintTv;
    private LinearLayout mSelectRandomLl;
    private LinearLayout mTeacherLl;
    private Context ctx;
    /**
     * Set from intent extras; when either is true, the random-teacher request is disabled in
     * onCreate and ignored in onClick.
     */
    boolean hasMedia;
    boolean hasQuest;
    JsonArray jarray;
    /**
     * The "json" extra after brackets and quotes are stripped; it is passed to the server as the
     * excluded users of every page request.
     */
    String json;
    String mCourseId;
    /**
     * Price of the last tapped audio, in the units the media model reports; purchases pass it on
     * divided by 10.
     */
    private int gold;
    private String buyText;

    public static final int REQ_PAY_AUDIO_LOGIN = 3;
    /**
     * Result code handed back to the caller after an audio is bought, as opposed to RESULT_OK
     * after a request is sent.
     */
    public static int BUY_SUC = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_request_teacher_choice);
        ctx = this;
        mListView = (PullToRefreshListView) findViewById(R.id.lv_teacher_choice);
        mNumber = (TextView) findViewById(R.id.tv_teacher_help_num);
        mTotalTeacherCountTv = (TextView) findViewById(R.id.tv_select_my_follow_teacher);
        mSelectRadomTeacherTv = (TextView) findViewById(R.id.tv_select_random_teacher);
        mSelectRandomLl = (LinearLayout) findViewById(R.id.layout_select_random_teacher);
        mSelectRandomHintTv = (TextView) findViewById(R.id.tv_select_random_teacher_hint);
        mTeacherLl = (LinearLayout) findViewById(R.id.ll_teacher);
        mSelectRadomTeacherTv.setOnClickListener(this);
        Intent intent = getIntent();
        mImageId = intent.getStringExtra("image_id");
        mQuestionId = intent.getStringExtra("question_id");
        json = intent.getStringExtra("json");
        // Turns a JSON string array into a bare comma list, e.g. ["a","b"] becomes a,b. Brackets
        // are removed only when both are present, but quotes are always removed.
        if (!TextUtils.isEmpty(json)) {
            if (json.contains("[") && json.contains("]")) {
                json = json.replace("[", "").replace("]", "");
            }
            if (!TextUtils.isEmpty(json)) {
                json = json.replace("\"", "");
            }
        }
        hasQuest = intent.getBooleanExtra("hasQuest", false);
        hasMedia = intent.getBooleanExtra("hasMedia", false);

        // Disabled state: the text is greyed, a hint explains why, and the row gets no click
        // listener.
        if (hasMedia || hasQuest) {
            mSelectRadomTeacherTv.setTextColor(getResources().getColor(R.color.G3));
            if (hasMedia) {
                mSelectRandomHintTv.setText(R.string.select_random_teacher_has_audio);
            } else if (hasQuest) {
                mSelectRandomHintTv.setText(R.string.select_random_teacher_has_requested);
            }
            mSelectRandomLl.setBackgroundResource(R.color.W1);
        } else {
            mSelectRandomLl.setOnClickListener(this);
        }
        // BOTH enables pull-down (reload from page 1) and pull-up (next page).
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Offline, no request is made; the refresh indicator is ended 100 ms later so the
                // list does not stay in its refreshing state.
                if (!CheckHttpUtil.isNetworkConnected(ctx)) {
                    Toast.makeText(ctx, "没有网络了，检查一下吧！", Toast.LENGTH_SHORT).show();
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.onRefreshComplete();
                        }
                    }, 100);
                } else if (!isRefreshing) {
                    isRefreshing = true;
                    pageNo = 1;
                    getMoreMedias(mQuestionId, json, pageNo, 10);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getNextPageData();
            }
        });

        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                getNextPageData();
            }

        });

        // Runs independently of the list load; each updates only its own views.
        getTotalTeacherConut();

        // Set before the first load, so pull or scroll events that arrive while it runs are
        // ignored.
        isRefreshing = true;
        pageNo = 1;
        getMoreMedias(mQuestionId, json, pageNo, 10);
    }

    private boolean isRefreshing = false;

    private void getNextPageData() {
        if (!CheckHttpUtil.isNetworkConnected(this)) {
            Toast.makeText(this, "没有网络了，检查一下吧！", Toast.LENGTH_SHORT).show();
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            }, 100);
        } else {
            // With nothing loaded yet, paging falls back to a fresh page-1 load.
            if (mAdapter == null || mAdapter.getCount() == 0) {
                if (!isRefreshing) {
                    isRefreshing = true;
                    pageNo = 1;
                    getMoreMedias(mQuestionId, json, pageNo, 10);
                }
            } else {
                // pageNo was already advanced after the last non-empty page, so it names the next
                // page here.
                if (!isRefreshing) {
                    isRefreshing = true;
                    getMoreMedias(mQuestionId, json, pageNo, 10);
                }
            }
        }
    }

    public String getBuyText() {
        return buyText;
    }

    /**
     * 使用商品
     *
     * @param ctx
     * @param productId
     * @param callback
     */
    private void useProduct(final Context ctx, String productId, final AnswerFragment.ICanUseProduct callback) {
        XxbMemberApi api = new XxbMemberApi(ctx);
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object data) {
                if (callback != null) {
                    callback.canUseProduct();
                }
            }

            @Override
            public void onFailed(Object data) {
                if (callback != null) {
                    callback.canNotUseProduct();
                }
            }
        });
        // On a fast double tap no request is sent, so neither callback method is called.
        if (!Utils.isFastDoubleClick())
            api.useProduct(productId, 1, true);
    }

    /**
     * Next page to request; 1 means a fresh load that replaces the list.
     */
    int pageNo = 1;

    /**
     * API：分页获取所有音频讲解
     */
    private void getMoreMedias(String question_id, String excludedUsers, final int pageNo, final int pageSize) {
        // The pageNo parameter shadows the field: it decides whether this response replaces or
        // extends the list, while the field is what gets advanced.
        AudioApi api = new AudioApi(ctx);
        api.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object data) {
                // Cleared first, so a response with an unexpected type still lets the next load
                // start.
                isRefreshing = false;
                mListView.onRefreshComplete();
                if (data instanceof QuestionMoreMediasResult) {
                    mListView.onRefreshComplete();
                    QuestionMoreMediasResult result = (QuestionMoreMediasResult) data;
                    // Only a non-empty page changes the adapter or advances paging.
                    if (result.result != null && result.result.audios != null && result.result.audios.size() != 0) {
                        // The total count label is refreshed only by a page-1 response.
                        if (result.result != null && pageNo == 1) {
                            mNumber.setText(getResources().getString(R.string.other_medias, result.result.total));
                        }

                        // The first non-empty response creates the adapter and attaches the item
                        // click listener once; later responses reuse the adapter's list.
                        if (mAdapter == null) {
                            mAdapter = new TeacherChoiceAdpter(ctx, result.result.audios);
                            mListView.setAdapter(mAdapter);
                            RequestTeacherChoiceActivity.ItemClick itemClick = new RequestTeacherChoiceActivity.ItemClick();
                            mListView.setOnItemClickListener(itemClick);
                        } else {
                            if (pageNo == 1) {
                                mAdapter.getMediaList().clear();
                            }
                            mAdapter.getMediaList().addAll(result.result.audios);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Advanced only after a non-empty page, so after an empty or failed page
                        // the next load asks for the same page again.
                        RequestTeacherChoiceActivity.this.pageNo++;
                    } else {
                        // An empty page 1 clears rows left from an earlier load; an empty later
                        // page leaves the list as it is.
                        if (pageNo == 1) {
                            if (mAdapter != null) {
                                mAdapter.getMediaList().clear();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailed(Object data) {
                // Failure leaves pageNo unchanged, so a retry repeats the same page.
                mListView.onRefreshComplete();
                isRefreshing = false;
            }
        });
        api.getMoreMedias(question_id, excludedUsers, pageNo, pageSize);
    }

    @Override
    public void onClick(View v) {
        // The row starts a request. The text view does so too, but only while the row is enabled.
        if (v == mSelectRandomLl || (v == mSelectRadomTeacherTv && !hasMedia && !hasQuest)) {
            requestAudio();
        }
    }

    /**
     * 打开我关注的名师列表
     *
     * @param v
     */
    public void openMyFollowedTeacher(View v) {
        // Opens the followed-teacher screen for the same question and image.
        Intent intent = new Intent(this, RequestTeacherActivity.class);
        intent.putExtra("image_id", mImageId);
        intent.putExtra("question_id", mQuestionId);
        startActivity(intent);
    }

    @Override
    public String title() {
        return "请求名师讲解";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled, by passing it to the charge-result helper; other codes
        // are ignored here.
        switch (requestCode) {
            case 1:
                Utils.handleChargeResult(this, requestCode, resultCode, data);
                break;
        }
    }

    /**
     * 获取我关注的总老师数量
     */
    private void getTotalTeacherConut() {
        EducationAPI api = new EducationAPI(this);
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object data) {
                // Expects a JSONObject with a status field; on status 0, result holds the count,
                // otherwise msg holds text to show.
                JSONObject jsonResult = (JSONObject) data;
                try {
                    int status = jsonResult.getInt("status");
                    if (status == 0) {
                        mTotalFollowedTeacher = jsonResult.getInt("result");
                        mTotalTeacherCountTv.setText("选择我关注的名师(" + mTotalFollowedTeacher + ")");
                    } else {
                        String msg = jsonResult.getString("msg");
                        AppUtils.showTextToast(ctx, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Object data) {

            }
        });
        api.getTotalTeacherCount();
    }

    // 向系统请求讲题音频
    public void requestAudio() {
        // Nothing is sent until the user confirms the dialog; cancel does nothing.
        YesNoDialog.DialogListener listener = new YesNoDialog.DialogListener() {
            @Override
            public void onConfirm() {
                doRequestAudio();
            }

            @Override
            public void onCancel() {

            }
        };
        new YesNoDialog(ctx, R.style.class_dialog, YesNoDialog.TYPE_YES_NO, "取消请求", "发送请求", "<p>希望购买此答案的音频，</p>名师讲解后请通知我。", listener).show();
    }

    private void doRequestAudio() {
        AudioApi api = new AudioApi(this);
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object data) {
                // The result is set before finish so the caller receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
                AppUtils.showTextToast(ctx, "请求已发出");
            }

            @Override
            public void onFailed(Object data) {
                // Finishes without setting a result, so the caller receives the default canceled
                // result.
                finish();
            }
        });
        api.requestAudio(mQuestionId, mImageId);
    }

    public class ItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The pull-to-refresh list places a header row before the adapter's items, so list
            // position 1 is adapter item 0.
            Object item = mAdapter.getItem(position - 1);
            if (item instanceof QuestionMoreMediasResult.MediaModel) {
                QuestionMoreMediasResult.MediaModel mediaModel = (QuestionMoreMediasResult.MediaModel) item;
                mCourseId = mediaModel.id;
                gold=mediaModel.gold;
                buyText = mediaModel.media_text;

                // Members pay with a product by course id; on success the screen finishes with
                // BUY_SUC, and a refusal leaves the screen open with no message.
                if (Utils.isXxbMember(ctx)) {
                    useProduct(ctx, mCourseId, new AnswerFragment.ICanUseProduct() {
                        @Override
                        public void canUseProduct() {
                            setResult(BUY_SUC);
                            finish();
                        }

                        @Override
                        public void canNotUseProduct() {

                        }
                    });
                } else {
                    // Non-members pay gold / 10 with integer division, e.g. gold 25 charges 2; the
                    // screen finishes only once onBuyOk fires.
                    Utils.doBuy(RequestTeacherChoiceActivity.this, gold / 10, 1, 3, 4, new ExerciseBookTeacherDetailAdapter.BuyListener(){
                        @Override
                        public void onBuyOk(){
                            setResult(BUY_SUC);
                            AppUtils.showTextToast(RequestTeacherChoiceActivity.this, "购买成功");
                            finish();
                        }

                    } ,mCourseId);
                }
            }
        }
    }

    private PayResultService payResultService = null;

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause to be called in pairs; keep both calls
        // together.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
