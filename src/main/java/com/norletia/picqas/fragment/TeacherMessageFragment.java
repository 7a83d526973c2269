/*
 * Shows one teacher's message board in one of two modes: the top-level message list, or the
 * replies under one parent message with that parent pinned above them. doAfterCreate reads the
 * arguments, picks the mode and requests the first page. A pull-down requests the next older page,
 * keyed on the id of the topmost loaded item. Every response comes back through onSuccess or
 * onFailed, which dispatch on the result's class, fill the shared adapter and update the "more"
 * header. A post sent from the input bar arrives at replyTeacherMessage; when it succeeds, the
 * list reloads, scrolls to the end and a MessageAddRemoveEvent is broadcast on EventBus.
 */
package com.norletia.picqas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.activity.FAQActivity;
import com.norletia.picqas.adapter.TeacherMessageNewAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.TeacherApi;
import com.norletia.picqas.model.MessageAddFailedModel;
import com.norletia.picqas.model.MessageAddModel;
import com.norletia.picqas.model.MessageAddRemoveEvent;
import com.norletia.picqas.model.MessageListFristPage;
import com.norletia.picqas.model.MessageListNextPage;
import com.norletia.picqas.model.MessageReplyListFristPage;
import com.norletia.picqas.model.MessageReplyListNextPage;
import com.norletia.picqas.model.TeacherMessageListItem;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.picqas.widget.InputView;
import com.norletia.picqas.widget.NoScrollListView;
import com.norletia.util.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Serves as the listener for every TeacherApi request it makes and for the input bar's send
 * action, so a single onSuccess handles both page loads and posted messages.
 */
public class TeacherMessageFragment extends FrameFragment implements BaseApi.APIListener,
        InputView.ReplyTeacherMessageListener {

    private PullToRefreshListView mListView;
    /**
     * Header strip inside the list layout that says whether older items remain; it is hidden while
     * a pull is in progress and while the list is empty.
     */
    private RelativeLayout headerView;
    private TextView getMoreTv;
    private ImageView getMoreIv;
    private LinearLayout hotView;
    private TextView hotReplyerName;
    private TextView hotReplyerContent;
    private RelativeLayout originMessageLayout;
    /**
     * In reply mode this holds only the parent message, through its own one-item adapter.
     */
    private NoScrollListView originView;
    /**
     * Created by the first successful first-page load and reused afterwards; the next-page
     * handlers write into it directly.
     */
    private TeacherMessageNewAdapter teacherMessageNewAdapter;
    private String teacherId = "";
    private EmptyUtil<PullToRefreshListView> mEmptyUtil;
    private RelativeLayout mInputLayout;
    private InputView mInputView;
    /**
     * Empty selects list mode; any other value selects reply mode and is sent as the parent id
     * with every page request and every posted message.
     */
    private String replyId = "";
    private int originFloor = 1;
    /**
     * Set once in doAfterCreate; getTeacherMessage branches on it and sends no request for any
     * other value.
     */
    private int type = 0;   //0 师讯列表  1回复详情
    /**
     * Cached when the view is built, for the FAQ click handlers.
     */
    private Activity activity;

    /**
     * Packs the three values under the keys doAfterCreate reads back; a null or empty pId gives
     * list mode, and any other value opens the reply view for that parent.
     */
    public static TeacherMessageFragment newInstance(String id, String pId, int pFloor) {
        TeacherMessageFragment teacherMessageFragment = new TeacherMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("teacher_id", id);
        bundle.putString("teacher_message_parent_id", pId);
        bundle.putInt("teacher_message_parent_floor", pFloor);
        teacherMessageFragment.setArguments(bundle);
        return teacherMessageFragment;
    }

    @Override
    protected View getFragmentResource(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_teacher_message, null);
        mListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        headerView = (RelativeLayout) view.findViewById(R.id.layout_pull_to_refresh_header);
        getMoreTv = (TextView) headerView.findViewById(R.id.tv_get_more);
        getMoreIv = (ImageView) headerView.findViewById(R.id.iv_get_more);
        hotView = (LinearLayout) view.findViewById(R.id.layout_teacher_hot_message);
        hotReplyerName = (TextView) hotView.findViewById(R.id.tv_hot_message_user_name);
        hotReplyerContent = (TextView) hotView.findViewById(R.id.tv_hot_message);
        originMessageLayout = (RelativeLayout) view.findViewById(R.id.layout_origin_reply);
        originView = (NoScrollListView) originMessageLayout.findViewById(R.id.nsl_origin_reply);
        activity = getActivity();
        // Default FAQ click; showListFirstPage replaces it with one that also logs an analytics
        // event.
        hotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FAQActivity.jumpToFAQActivity(activity);
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Offline: shows a toast and ends the refresh spinner after 100 ms instead of
                // sending a request.
                if (!CheckHttpUtil.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "没有网络了，检查一下吧！", Toast.LENGTH_SHORT).show();
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.onRefreshComplete();
                        }
                    }, 100);
                } else {
                    // Item 0 is the oldest loaded entry because older pages are prepended, so its
                    // id is the cursor for the next older page; with nothing loaded yet, the first
                    // page is requested instead.
                    if (teacherMessageNewAdapter != null && teacherMessageNewAdapter.getCount() != 0) {
                        String lastId = teacherMessageNewAdapter.getMsgData().get(0).id + "";
                        getTeacherMessage(false, teacherId, replyId, lastId, false);
                    } else {
                        getTeacherMessage(true, teacherId, replyId, null, false);
                    }
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Only ends the refresh state after 100 ms; nothing is loaded from the bottom.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.onRefreshComplete();
                    }
                }, 100);
            }
        });

        // Hides the "more" header for the whole pull, release and refresh cycle, then shows it
        // again on RESET only if at least one item is loaded.
        mListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
                                    PullToRefreshBase.Mode direction) {
                if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
                    headerView.setVisibility(View.GONE);
                } else if (state == PullToRefreshBase.State.REFRESHING) {
                    headerView.setVisibility(View.GONE);
                } else if (state == PullToRefreshBase.State.RELEASE_TO_REFRESH) {
                    headerView.setVisibility(View.GONE);
                } else if (state == PullToRefreshBase.State.RESET) {
                    if (teacherMessageNewAdapter != null && teacherMessageNewAdapter.getCount() > 0) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        // Only pulling from the top is enabled, which is the direction that loads older items.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mInputLayout = (RelativeLayout) view.findViewById(R.id.layout_input_bar);
        return view;
    }

    @Override
    protected void doAfterCreate() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            teacherId = bundle.getString("teacher_id");
            replyId = bundle.getString("teacher_message_parent_id");
            originFloor = bundle.getInt("teacher_message_parent_floor");
        }

        // Without arguments or a teacher id, a toast is shown and the host activity closes; no
        // adapter, empty view or input bar is set up and no request is made.
        if (bundle == null || TextUtils.isEmpty(teacherId)) {
            AppUtils.showTextToast(getActivity(), "未能获取到老师信息");
            getActivity().finish();
            return;
        } else {
            // List mode: the FAQ strip stays, the parent panel is hidden, and the header waits for
            // data.
            if (TextUtils.isEmpty(replyId)) {
                type = 0;
                mEmptyUtil = new EmptyUtil<PullToRefreshListView>(mListView, getActivity(),
                        EmptyUtil.SECTION_TEACHER_MESSAGE_LIST);
                mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);
                mInputView = new InputView(getActivity(), mInputLayout, "5", mListView,
                        teacherId + replyId);
                mInputView.setViewText("我来说两句...", "发布");
                originMessageLayout.setVisibility(View.GONE);
                headerView.setVisibility(View.GONE);
            } else {
                // Reply mode: the FAQ strip is hidden, and the pinned parent panel and the header
                // are shown.
                type = 1;
                mEmptyUtil = new EmptyUtil<PullToRefreshListView>(mListView, getActivity(),
                        EmptyUtil.SECTION_TEACHER_MESSAGE_DETAIL_LIST);
                mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);
                mInputView = new InputView(getActivity(), mInputLayout, "6", mListView,
                        teacherId + replyId);
                mInputView.setViewText("我来说两句...", "发布");
                hotView.setVisibility(View.GONE);
                originMessageLayout.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.VISIBLE);
            }
            // The listener is attached before the first load so a post can be sent as soon as the
            // bar is usable.
            mInputView.setReplyTeacherMessageListener(this);
            getTeacherMessage(true, teacherId, replyId, null, false);
        }

    }

    @Override
    public void onResumeView() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause under the same class-name key.
        MobclickAgent.onPageStart(TeacherMessageFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TeacherMessageFragment.class.getName());
    }

    /**
     * Picks one of four TeacherApi calls from type and isFirst. curLastMessageId is used only for
     * next pages, and isPostMessageInThisActivity only for first pages, whose result carries a
     * flag of the same name that the handlers check before scrolling to the end. Offline, it shows
     * the network empty view and sends nothing.
     */
    public void getTeacherMessage(boolean isFirst, String curTeacherId, String parentId, String curLastMessageId, boolean isPostMessageInThisActivity) {
        if (!CheckHttpUtil.checkHttpState(getActivity())) {
            AppUtils.showTextToast(getActivity(), "没有网络了，检查一下吧！");
            mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
        } else {
            // A new TeacherApi is built for each request, with this fragment as its listener.
            TeacherApi teacherApi = new TeacherApi(getActivity());
            teacherApi.setAPIListener(this);
            if (type == 0) {
                if (isFirst) {
                    teacherApi.getTeacherMessageListFirstPage(curTeacherId, isPostMessageInThisActivity);
                } else {
                    teacherApi.getTeacherMessageListNextPage(curTeacherId, curLastMessageId);
                }
            } else if (type == 1) {
                if (isFirst) {
                    teacherApi.getTeacherMessageReplyListFirstPage(curTeacherId, parentId, isPostMessageInThisActivity);
                } else {
                    teacherApi.getTeacherMessageReplyListNextPage(curTeacherId, parentId, curLastMessageId);
                }
            }

        }
    }

    @Override
    public void onSuccess(Object result) {
        // A response can arrive after the fragment has left its activity; the event is reported
        // and no view is touched.
        if (getActivity() == null) {
            MobclickAgent.reportError(EDUApplication.getInstance(), "TeacherMessageFragment onSuccess getActivity() null");
        } else {
            // The refresh ends and the empty view switches to no-record before dispatch, so an
            // empty successful page shows "no record" rather than the loading state.
            mListView.onRefreshComplete();
            mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NORECORD);
            if (result != null) {
                if (result instanceof MessageListFristPage) {
                    showListFirstPage(result);
                } else if (result instanceof MessageListNextPage) {
                    showListNextPage(result);
                } else if (result instanceof MessageReplyListFristPage) {
                    showReplyListFirstPage(result);
                } else if (result instanceof MessageReplyListNextPage) {
                    showReplyListNextPage(result);
                } else if (result instanceof MessageAddModel) {
                    MobclickAgent.onEvent(getActivity(), "Tea_Comment");
                    mInputView.reset(true);
                    reloadData(true);
                    MessageAddRemoveEvent messageAddRemoveEvent = new MessageAddRemoveEvent(false, true, teacherId);
                    EventBus.getDefault().post(messageAddRemoveEvent);
                }
            }
        }
    }

    /**
     * A status of 0 means success; any other status shows the server's msg as a toast when it is
     * non-empty and leaves the list as it was.
     */
    private void showListFirstPage(Object result) {
        final MessageListFristPage messageContent = (MessageListFristPage) result;
        if (messageContent != null) {
            if (messageContent.status == 0) {
                if (messageContent.result != null) {

                    // The FAQ strip is shown whenever a message list is present, even an empty
                    // one.
                    if (messageContent.result.messages != null) {
                        hotView.setVisibility(View.VISIBLE);
                        hotReplyerContent.setText("FAQ icon 如何向老师提问?如何查看老师动态？");
                        hotReplyerContent.setText("如何向老师提问?如何查看老师动态？");
                        hotView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(getActivity(), "Tea_FAQ");
                                FAQActivity.jumpToFAQActivity(activity);
                            }
                        });
                    } else {
                        hotView.setVisibility(View.GONE);
                    }
                    if (messageContent.result.messages != null) {
                        // Refilling clears everything, so older pages loaded before a reload are
                        // dropped and only the newest page remains.
                        if (teacherMessageNewAdapter == null) {
                            teacherMessageNewAdapter = new TeacherMessageNewAdapter(getActivity(), 0, true);
                            teacherMessageNewAdapter.setMsgData(messageContent.result.messages);
                            mListView.setAdapter(teacherMessageNewAdapter);
                        } else {
                            teacherMessageNewAdapter.clearData();
                            teacherMessageNewAdapter.getMsgData().addAll(messageContent.result.messages);
                            teacherMessageNewAdapter.notifyDataSetChanged();
                        }
                        // The page size is 10. For example, 7 messages means everything is shown
                        // and the arrow is hidden, while exactly 10 means older items may remain.
                        if (messageContent.result.messages.size() < 10) {
                            showGetMore(false);
                        } else {
                            showGetMore(true);
                        }
                        if (messageContent.isPostMessageInThisActivity) {
                            // Posted so it runs after the list has taken in the data change; it
                            // scrolls to position getCount(), the end of the list, where the new
                            // message is.
                            mListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    int position;
                                    position = teacherMessageNewAdapter.getCount();
                                    if (position > 0) {
                                        mListView.getRefreshableView().smoothScrollToPosition(position);
                                    }
                                }
                            });

                        }
                    }
                    // The header is visible only when at least one message was returned.
                    if (messageContent.result.messages == null || messageContent.result.messages.size() == 0) {
                        headerView.setVisibility(View.GONE);
                    } else {
                        headerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    headerView.setVisibility(View.GONE);
                }
            } else {
                if (!TextUtils.isEmpty(messageContent.msg))
                    AppUtils.showTextToast(getActivity(), messageContent.msg);
            }
        } else {
            headerView.setVisibility(View.GONE);
        }
    }

    /**
     * Relies on the adapter already existing, which the pull-down handler ensures by requesting a
     * next page only when the adapter holds items.
     */
    private void showListNextPage(Object result) {
        MessageListNextPage messageContent = (MessageListNextPage) result;
        if (messageContent != null) {
            if (messageContent.status == 0) {
                if (messageContent.result != null) {
                    int count = messageContent.result.size();
                    if (count > 0) {
                        // older messages go to the top, keeping their order
                        for (int i = 0; i < count; i++) {
                            // Walks the page backwards while prepending, so the page keeps its
                            // order. For example, a page [a, b, c] adds c, then b, then a, giving
                            // [a, b, c, ...previous items].
                            teacherMessageNewAdapter.getMsgData().addFirst(messageContent.result.get(count - i - 1));
                        }
                        teacherMessageNewAdapter.notifyDataSetChanged();
                    }
                    // A full page of 10 or more means older items may still exist.
                    if (count >= 10) {
                        showGetMore(true);
                    } else {
                        showGetMore(false);
                    }
                }
            } else {
                if (!TextUtils.isEmpty(messageContent.msg))
                    AppUtils.showTextToast(getActivity(), messageContent.msg);
            }
        }
    }

    private void showReplyListFirstPage(Object result) {
        MessageReplyListFristPage messageContent = (MessageReplyListFristPage) result;
        if (messageContent != null) {
            if (messageContent.status == 0) {
                if (messageContent.result != null) {
                    if (messageContent.result.topMessage != null) {
                        // A separate adapter serves the pinned parent, so the parent is never
                        // mixed into the reply list or cleared by a reload of it.
                        TeacherMessageNewAdapter originAdapter = new TeacherMessageNewAdapter(getActivity(), 1, true, false, teacherId, true, false);
                        ArrayList<TeacherMessageListItem> list = new ArrayList<TeacherMessageListItem>();
                        list.add(messageContent.result.topMessage);
                        originAdapter.setMsgData(list);
                        originView.setAdapter(originAdapter);
                        // Returning true consumes only ACTION_MOVE, so the pinned one-item list
                        // ignores drags while taps still reach it.
                        originView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return event.getAction() == MotionEvent.ACTION_MOVE;
                            }
                        });
                    }
                    if (messageContent.result.messages != null) {
                        if (teacherMessageNewAdapter == null) {
                            // Created the first time with mode 1 for replies; later loads reuse
                            // it.
                            teacherMessageNewAdapter = new TeacherMessageNewAdapter(getActivity(), 1, false);
                            teacherMessageNewAdapter.setMsgData(messageContent.result.messages);
                            mListView.setAdapter(teacherMessageNewAdapter);
                        } else {
                            teacherMessageNewAdapter.clearData();
                            teacherMessageNewAdapter.getMsgData().addAll(messageContent.result.messages);
                            teacherMessageNewAdapter.notifyDataSetChanged();
                        }
                        if (messageContent.isPostMessageInThisActivity) {
                            mListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    int position;
                                    position = teacherMessageNewAdapter.getCount();
                                    if (position > 0) {
                                        mListView.getRefreshableView().smoothScrollToPosition(position);
                                    }
                                }
                            });
                        }
                        // Same page-size rule as the message list: fewer than 10 replies means all
                        // are shown.
                        if (messageContent.result.messages.size() < 10) {
                            showGetMore(false);
                        } else {
                            showGetMore(true);
                        }
                    }
                }
                // The header is visible only when the reply list is present and non-empty.
                if (messageContent.result == null || messageContent.result.messages == null
                        || messageContent.result.messages.size() == 0) {
                    headerView.setVisibility(View.GONE);
                } else {
                    headerView.setVisibility(View.VISIBLE);
                    if (messageContent.result.messages.size() == 0) {
                        headerView.setVisibility(View.GONE);
                    } else {
                        headerView.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                if (!TextUtils.isEmpty(messageContent.msg))
                    AppUtils.showTextToast(getActivity(), messageContent.msg);
            }
        } else {
            headerView.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors showListNextPage for replies, with the same reliance on an existing adapter.
     */
    private void showReplyListNextPage(Object result) {
        MessageReplyListNextPage messageContent = (MessageReplyListNextPage) result;
        if (messageContent != null) {
            if (messageContent.status == 0) {
                if (messageContent.result != null) {
                    int count = messageContent.result.size();
                    if (count > 0) {
                        // older replies go to the top, keeping their order
                        for (int i = 0; i < count; i++) {
                            // Same backwards prepend as for messages, keeping the page's order
                            // above the loaded replies.
                            teacherMessageNewAdapter.getMsgData().addFirst(messageContent.result.get(count - i - 1));
                        }
                        teacherMessageNewAdapter.notifyDataSetChanged();
                    }
                    if (count >= 10) {
                        showGetMore(true);
                    } else {
                        showGetMore(false);
                    }
                }
            } else {
                if (!TextUtils.isEmpty(messageContent.msg))
                    AppUtils.showTextToast(getActivity(), messageContent.msg);
            }
        }
    }

    /**
     * Handles failed page loads and failed posts alike: the refresh ends and the network empty
     * view is shown. A failed post resets the input with false, where a successful one uses true.
     */
    @Override
    public void onFailed(Object error) {
        mListView.onRefreshComplete();
        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
        if (error instanceof MessageAddFailedModel) {
            mInputView.reset(false);
        }
    }

    /**
     * Switches the header between the "pull for more" text with its arrow and the "that's
     * everything" text without it.
     */
    private void showGetMore(boolean hasMore) {
        if (hasMore) {
            getMoreTv.setText("下拉查看更多");
            getMoreIv.setVisibility(View.VISIBLE);
        } else {
            getMoreTv.setText("以下是全部内容");
            getMoreIv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reloads the first page of the current mode. Passing true makes the handler scroll to the end
     * once the data is shown.
     */
    public void reloadData(boolean isPostMessageInThisActivity) {
        getTeacherMessage(true, teacherId, replyId, null, isPostMessageInThisActivity);
    }

    /**
     * Called by the input bar. With an empty replyId the text is sent as a top-level message,
     * otherwise as a reply to that parent; the outcome returns as a MessageAddModel to onSuccess
     * or as a MessageAddFailedModel to onFailed.
     */
    @Override
    public void replyTeacherMessage(String content) {
        TeacherApi teacherApi = new TeacherApi(getActivity());
        teacherApi.setAPIListener(this);
        teacherApi.addTeacherMessage(teacherId, content, replyId);
    }
}
