/*
 * Shows a topic's replies in a pull-to-refresh list and lets the user post a new reply to that
 * topic. Two API objects share this fragment as their listener, so onSuccess and onFailed tell
 * list pages apart from post results by the object's type. The mode stored in wheatherIsRefresh
 * before each list request decides in onSuccess whether a page replaces the adapter or is appended
 * to it. pageIndex, lastLoadNumber, startIndex and wheatherHasUsed carry paging state from one
 * response to the next. A posted reply opens the answer detail screen.
 */
package com.norletia.picqas.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.activity.AnswerDetailActivity;
import com.norletia.picqas.activity.SubjectDetailActivity;
import com.norletia.picqas.adapter.SubjectDetailListNewAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.GetPostReplyDetailListApiQin;
import com.norletia.picqas.api.GetSubjectDetailListApi;
import com.norletia.picqas.model.AnswerDetailOuterWhole;
import com.norletia.picqas.model.CreatePostData;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.picqas.widget.InputView;
import com.norletia.util.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class SubjectDetailFragment extends FrameFragment
        implements AdapterView.OnItemClickListener, BaseApi.APIListener, InputView.ReplyListener {
    private static final String TAG = SubjectDetailFragment.class.getName();

    /**
     * Backs the list and supplies the refresh gestures; its empty view is the layout held in
     * empty.
     */
    private PullToRefreshListView subject_detail_list;

    /**
     * Set on each list request: 1 makes the next list response rebuild the adapter, and any other
     * value (2 from pull-up) appends to it.
     */
    private int wheatherIsRefresh = 1;

    private SubjectDetailListNewAdapter subjectDetailListNewAdapter;

    private RelativeLayout empty;

    private ImageView greenBoy;

    private TextView firstPrompt;

    /**
     * True when an append response has the same size as the previous response, so nothing is added
     * to the adapter.
     */
    private boolean wheatherHasUsed = false;

    /**
     * Offset passed to the adapter when appending; it is either 0 or the size of the previous
     * response.
     */
    private int startIndex;

    /**
     * Reply count of the most recent list response; the next append compares against it.
     */
    private int lastLoadNumber;

    /**
     * The host activity, cast once; topic_id, wheatherIsAuthor and whetherReachLast are read or
     * written on it.
     */
    private SubjectDetailActivity subjectDetailActivity;

    private String[] params = {"Good", "Day"};

    private String topicId;

    private GetSubjectDetailListApi getSubjectDetailListApi;

    private GetPostReplyDetailListApiQin getPostReplyDetailListApi;

    /**
     * Next page number to request; it rises only after a full page of 10 replies.
     */
    public int pageIndex = 1;

    public InputView inputViewBar;

    public RelativeLayout subject_detail_input_bar;

    private String current_load_id;

    /**
     * Set to the topic author's id after each successful refresh, so it stays null if a reply is
     * posted before the first refresh succeeds.
     */
    private String reply_user_id;

    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.subject_detail_list, null);
        // The cast fails unless the fragment is hosted by SubjectDetailActivity.
        subjectDetailActivity = (SubjectDetailActivity) getActivity();
        topicId = subjectDetailActivity.topic_id;
        subject_detail_list = (PullToRefreshListView) rootView.findViewById(R.id.subject_detail_list);
        subject_detail_input_bar = (RelativeLayout) rootView.findViewById(R.id.subject_detail_input_bar);
        inputViewBar = new InputView(subjectDetailActivity, subject_detail_input_bar, "3", subject_detail_list, topicId);
        inputViewBar.setReplyListener(this);
        empty = (RelativeLayout) rootView.findViewById(R.id.answer_earn_score_empty);
        greenBoy = (ImageView) rootView.findViewById(R.id.green_boy);
        firstPrompt = (TextView) rootView.findViewById(R.id.first_prompt);
        subject_detail_list.setEmptyView(empty);
        getSubjectDetailListApi = new GetSubjectDetailListApi(subjectDetailActivity);
        getSubjectDetailListApi.setAPIListener(this);
        addListenerToView();
        //回复
        getPostReplyDetailListApi = new GetPostReplyDetailListApiQin("subject", subjectDetailActivity);
        getPostReplyDetailListApi.setAPIListener(this);
        return rootView;
    }

    @Override
    public void reply() {
        // Kept so that once the post succeeds, onSuccess can pass the poster's id to the answer
        // detail screen.
        current_load_id = PrefAppStore.getCurrentUserInfo(subjectDetailActivity).getUser_id();
        String content = inputViewBar.replyContent;
        String img = inputViewBar.imageUrl;
        getPostReplyDetailListApi.doAnswer(topicId, content, img, reply_user_id, "1");
    }

    private void addListenerToView() {
        subject_detail_list.setOnItemClickListener(this);
        subject_detail_list.setMode(PullToRefreshBase.Mode.BOTH);    //设置上拉下拉刷新模式
        subject_detail_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts paging from page 1 and asks for a full rebuild (mode 1).
                pageIndex = 1;
                getSubjectDetailList(1, pageIndex, 10, topicId);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (subjectDetailActivity != null) {
                    // A pull-up requests the current pageIndex in append mode (2).
                    getSubjectDetailList(2, pageIndex, 10, topicId);
                }
            }
        });
    }

    public void getSubjectDetailList(int value, int num, int count, String topic_id) {
        // The end flag is cleared before each request; onSuccess sets it again when a page returns
        // fewer than 10 replies.
        subjectDetailActivity.whetherReachLast = false;
        // The loading animation sits inside the empty view, so it shows only while the list has no
        // rows.
        greenBoy.setImageResource(R.anim.loading_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) greenBoy.getDrawable();
        animationDrawable.start();
        firstPrompt.setText("正在加载...");
        // Must be stored before the request so that onSuccess knows whether to replace or append.
        wheatherIsRefresh = value;
        getSubjectDetailListApi.getSubjectDetailList(num, count, topic_id);
    }

    @Override
    protected void doAfterCreate() {
        // 后台读取数据
        pageIndex = 1;
        getSubjectDetailList(1, pageIndex, 10, topicId);
    }

    @Override
    public void onResumeView() {
    }

    @Override
    public void onSuccess(Object object) {
        // The input bar is hidden when the host says the viewer is the topic author.
        if ("true".equals(subjectDetailActivity.wheatherIsAuthor)) {
            subject_detail_input_bar.setVisibility(View.GONE);
        } else {
            subject_detail_input_bar.setVisibility(View.VISIBLE);
        }
        empty.setVisibility(View.GONE);

        if (object instanceof AnswerDetailOuterWhole) {
            AnswerDetailOuterWhole answerDetailOuterWhole = (AnswerDetailOuterWhole) object;
            if (null != answerDetailOuterWhole && null != answerDetailOuterWhole.result
                    && null != answerDetailOuterWhole.result.replies) {
                if (1 == wheatherIsRefresh) {
                    // The page size of 10 matches the count passed with each request; a shorter
                    // page marks the end and leaves pageIndex unchanged.
                    if (answerDetailOuterWhole.result.replies.size() < 10) {
                        subjectDetailActivity.whetherReachLast = true;
                    } else {
                        pageIndex++;
                    }
                    lastLoadNumber = answerDetailOuterWhole.result.replies.size();
                    // A new adapter is built on each refresh, so anything appended before is
                    // dropped.
                    subjectDetailListNewAdapter = null;
                    subjectDetailListNewAdapter = new SubjectDetailListNewAdapter(this, subjectDetailActivity, answerDetailOuterWhole, subjectDetailActivity.wheatherIsAuthor);
                    subject_detail_list.setAdapter(subjectDetailListNewAdapter);
                    // Assumes topics has at least one entry; replies are addressed to the topic's
                    // author.
                    reply_user_id = answerDetailOuterWhole.result.topics.get(0).author._id;
                } else {
                    if (answerDetailOuterWhole.result.replies.size() < 10) {
                        subjectDetailActivity.whetherReachLast = true;
                    } else {
                        pageIndex++;
                    }
                    // Example: page 2 returns 10 replies and pageIndex becomes 3; pulling up then
                    // returns 4, and since the previous size was 10, all 4 are added from offset
                    // 0.
                    if (10 == lastLoadNumber) {
                        startIndex = 0;
                        wheatherHasUsed = false;
                    } else {
                        // Because pageIndex did not advance, a short page is requested again. If
                        // that gives 4 replies again, nothing is added; if it gives 7, the adapter
                        // gets offset 4.
                        if (answerDetailOuterWhole.result.replies.size() == lastLoadNumber) {
                            wheatherHasUsed = true;
                        } else {
                            startIndex = lastLoadNumber;
                            wheatherHasUsed = false;
                        }
                    }
                    lastLoadNumber = answerDetailOuterWhole.result.replies.size();
                    if (!wheatherHasUsed) {
                        if (null != subjectDetailListNewAdapter) {
                            subjectDetailListNewAdapter.addAnswerDetailOuterWhole(answerDetailOuterWhole, startIndex);
                            subjectDetailListNewAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            // Runs for every list response, even one with missing result or replies, so the
            // refresh indicator always stops.
            subject_detail_list.onRefreshComplete();
        } else if (object instanceof CreatePostData) {
            //发表回复
            inputViewBar.reset(true);
            // Opens the answer detail screen for the topic, passing the current user's id as the
            // author.
            startAnswerDetail("", "", topicId, current_load_id, "");
        }
    }

    @Override
    public void onFailed(Object object) {
        // The input bar is reset on every failure, including failed list loads.
        inputViewBar.reset(false);
        if (object instanceof CreatePostData) {
            CreatePostData ret = (CreatePostData) object;
            AppUtils.showTextToast((Context) subjectDetailActivity, ret.msg);
        } else if (null == object) {
            greenBoy.setImageResource(R.drawable.dog);
            firstPrompt.setText("网络不给力，刷新试试...");
            subject_detail_list.onRefreshComplete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void startAnswerDetail(String score, String is_accept, String topicid, String authorid, String topicauthorid) {
        Intent detailIntent = new Intent(subjectDetailActivity, AnswerDetailActivity.class);
        detailIntent.putExtra("_id", topicid);
        detailIntent.putExtra("author_id", authorid);
        detailIntent.putExtra("topic_author_id", topicauthorid);
        detailIntent.putExtra("is_accept", is_accept);
        detailIntent.putExtra("post_score", score);
        // Request code 999 tags the result returned to SubjectDetailActivity.
        subjectDetailActivity.startActivityForResult(detailIntent, 999);
        subjectDetailActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Debug.e(TAG, "position is" + position);
        // Positions 0 and 1 open nothing; position 2 maps to replies index 0 through position - 2
        // below.
        if (position <= 1) return;
        AnswerDetailOuterWhole answerDetailOuterWhole = subjectDetailListNewAdapter.answerDetailOuterWhole;
        // The replies list is not checked for null, only for being non-empty.
        if (null != answerDetailOuterWhole && null != answerDetailOuterWhole.result && null != answerDetailOuterWhole.result.topics
                && 0 != answerDetailOuterWhole.result.topics.size() && 0 != answerDetailOuterWhole.result.replies.size()) {
            String topicAuthorId = answerDetailOuterWhole.result.topics.get(0).author._id;
            String topicId = answerDetailOuterWhole.result.topics.get(0).topic._id;
            String is_accept = answerDetailOuterWhole.result.topics.get(0).topic.is_accept;
            startAnswerDetail(answerDetailOuterWhole.result.topics.get(0).topic.score, is_accept, topicId, answerDetailOuterWhole.result.replies.get(position - 2).author._id, topicAuthorId);
        }
    }
}
