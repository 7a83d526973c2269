/*
 * Shows a question topic and its answer replies in a pull-to-refresh list, and drives the input
 * bar used for follow-ups or answers. getFragmentResource wires the views, the InputView and the
 * reply-list API, whose results come back through onSuccess and onFailed. getPostReplyList records
 * freshType so onSuccess knows whether to rebuild the list (1) or append a page (2). A type-1
 * result also refills the shared replyItem from the first topic and calls displayInput, which
 * picks hint text, right-button action and input bar visibility. Those choices depend on whether
 * the signed-in user wrote the topic and whether it is accepted. Pages hold 10 replies; a shorter
 * page marks the end and appends the topic item once.
 */
package com.norletia.picqas.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.activity.AnswerDetailActivity;
import com.norletia.picqas.adapter.AnswerDetailListNewAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.GetPostReplyDetailListApiQin;
import com.norletia.picqas.model.AnswerDetailOuterWhole;
import com.norletia.picqas.model.CreatePostData;
import com.norletia.picqas.model.ReplyItemNew;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.ReportUtils;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.picqas.widget.InputView;
import com.norletia.util.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Must be hosted by AnswerDetailActivity, because getFragmentResource casts getActivity() to it
 * and reads topic_id, user_id, tag and mRightBtn from it.
 */
public class AnswerDetailFragment extends FrameFragment implements
		BaseApi.APIListener, InputView.ReplyListener {

	private final String TAG = AnswerDetailFragment.class.getName();

	private PullToRefreshListView answer_detail_list;

	private AnswerDetailListNewAdapter answerDetailListNewAdapter;

	public InputView inputViewBar;

	public RelativeLayout answer_detail_input_bar;

	private TextView be_accept_hint;

	public View bottom_margin;

	private RelativeLayout empty;

	private TextView firstPrompt;

	private ImageView greenBoy;

	/**
	 * Copied from the activity when the view is created and sent with every list request.
	 */
	private String topicId;

	private AnswerDetailActivity answerDetailActivity;

	/**
	 * Read from the activity and sent with each list request; displayInput compares the activity's
	 * user_id with the best reply user and with the signed-in user.
	 */
	private String user_id;

	/**
	 * 1 for a full reload that replaces replyItemList, 2 for appending a page. getPostReplyList
	 * sets it and onSuccess reads it when a response arrives, so only the type of the latest
	 * request counts.
	 */
	private int freshType;

	private GetPostReplyDetailListApiQin getPostReplyDetailListApi;

	private ArrayList<ReplyItemNew> replyItemList;

	/**
	 * Reused argument array for GetDataTask: displayInput overwrites both slots with a delay in
	 * milliseconds and a tag before starting the task.
	 */
	private String[] params = new String[] { "Good", "Day" };

	/**
	 * Counts handled type-1 responses. It is still 0 inside the first displayInput call because
	 * onSuccess increments it afterwards, so the delayed hint task and the first showing of the
	 * hint happen only once.
	 */
	private int freshTime = 0;
	/**
	 * The topic's is_accept value from the last full reload; "true" makes pull-down take its
	 * cursor from the second-to-last item.
	 */
	private String isAccept;
	int[] toViews = { R.id.author_poster, R.id.author_name, R.id.post_time,
			R.id.post_owwer, R.id.post_description, R.id.post_content_picture,
			R.id.reply_author_poster, R.id.reply_author_name,
			R.id.reply_post_time, R.id.post_reply_description,
			R.id.post_reply_content_picture };

	@Override
	protected View getFragmentResource(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		answerDetailActivity = (AnswerDetailActivity) getActivity();
		answerDetailActivity.setCurrentFragment(this);
		topicId = answerDetailActivity.topic_id;
		user_id = answerDetailActivity.user_id;
		View view = inflater.inflate(R.layout.answer_detail_list, null);
		answer_detail_list = (PullToRefreshListView) view
				.findViewById(R.id.answer_detail_list_new);
		be_accept_hint = (TextView) view.findViewById(R.id.be_accept_hint);
		// BOTH enables pull-down and pull-up; addListenerToView decides which request each one
		// sends.
		answer_detail_list.setMode(PullToRefreshBase.Mode.BOTH);
		empty = (RelativeLayout) view.findViewById(R.id.answer_earn_score_empty);
		greenBoy = (ImageView) view.findViewById(R.id.green_boy);
		firstPrompt = (TextView) view.findViewById(R.id.first_prompt);
		answer_detail_list.setEmptyView(empty);
		answer_detail_input_bar = (RelativeLayout) view
				.findViewById(R.id.answer_detail_input_bar);
		inputViewBar = new InputView(getActivity(), answer_detail_input_bar,
				"3", answer_detail_list, topicId);
		inputViewBar.setReplyListener(this);
		addListenerToView();
		// Results for list loads and for posted answers both arrive in this fragment's onSuccess
		// or onFailed.
		getPostReplyDetailListApi = new GetPostReplyDetailListApiQin("answer",
				answerDetailActivity);
		getPostReplyDetailListApi.setAPIListener(this);
		return view;
	}

	private void addListenerToView() {

		answer_detail_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉
						if (answerDetailListNewAdapter == null) {
							// No adapter exists until the first type-1 response, so a pull-down
							// before then does nothing and the refresh indicator is not completed
							// here.
							return;
						}
						int count = answerDetailListNewAdapter.getCount();
						if (count < 1) {// 最后一条消息ID无效
							return;
						}
						int num;
						if ("true".equals(isAccept)) {
							num = 2;
						} else if (answerDetailListNewAdapter.itemCount >= 2) {
							num = 2;
						} else {
							num = 1;
						}
						// Keeps count - num at 0 or above: with one item and num 2, num becomes 1
						// and index 0 is used.
						num = Math.min(num, count);
						// The cursor is the createtime of an item counted back from the end: the
						// second-to-last when the topic is accepted or the adapter's itemCount is
						// 2 or more and the list holds at least two items, otherwise the last.
						// Example: with 12 items and num 2, item 10 supplies the cursor. The
						// createtime must parse as a long.
						long lastmassegeItemId = Long.parseLong(answerDetailListNewAdapter
								.getReplyItemNewList().get(count - num).reply.createtime);

						// Type 2 asks for the next 10 replies after the cursor, and onSuccess
						// appends them rather than rebuilding the list.
						getPostReplyList(2, 10, topicId,lastmassegeItemId, answerDetailActivity.tag);

					}

					// Pull-up does a full type-1 reload of the first 10 replies, the same request
					// as the initial load.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉
						getPostReplyList(1, 10, topicId, 0, answerDetailActivity.tag);

					}
				});
	}

	@Override
	public void reply() {

		// The reply goes to the other party. If the signed-in user wrote the topic, the target is
		// the activity's user_id; otherwise it is the topic author. Example: author A viewing with
		// activity user_id B sends to B.
		String overTopicAuthorId = answerDetailActivity.topic_author_id;
		overTopicAuthorId = overTopicAuthorId.equals(PrefAppStore
				.getCurrentUserInfo(getActivity()).getUser_id()) ? answerDetailActivity.user_id
				: overTopicAuthorId;
		String topicId = answerDetailActivity.topic_id;
		String replyContent = inputViewBar.replyContent;
		String image_url = inputViewBar.imageUrl;
		// onSuccess treats a success result that is not AnswerDetailOuterWhole as a posted reply
		// and reloads the list; a failure goes to onFailed, which resets the input bar.
		getPostReplyDetailListApi.doAnswer(topicId, replyContent, image_url,
				overTopicAuthorId, "1");
	}

	public void getPostReplyList(int type, int numPerPage, String topic_id,
			long createTime, String tag) {
		// Stored before the call because onSuccess switches on it to choose between rebuild and
		// append.
		freshType = type;
		// The resource must be an AnimationDrawable for the cast below. It plays in the empty
		// view, which onSuccess hides and onFailed replaces with a static image.
		greenBoy.setImageResource(R.anim.loading_anim);   
        AnimationDrawable anim =(AnimationDrawable)greenBoy.getDrawable();   
        anim.start();
		firstPrompt.setText("正在加载...");
		getPostReplyDetailListApi.getPostRelyDetailList(type, numPerPage,
				topic_id, createTime, user_id, answerDetailActivity.tag);
	}

	/**
	 * Initial load: type 1, 10 replies, no cursor.
	 */
	@Override
	protected void doAfterCreate() {
		// 刷新
		getPostReplyList(1, 10, topicId, 0, answerDetailActivity.tag);
	}

	@Override
	public void onResumeView() {

	}

	// 输入框
	public void displayInput(String is_accept, String boss_id) {
		// Only the first full load starts the task, which waits 3000 ms and then hides
		// be_accept_hint, so the accepted hint shows briefly once.
		if (freshTime == 0) {
			params[0] = "3000";
			params[1] = "loadmore";
			new GetDataTask().execute(params);
		}
		// This local user_id is the signed-in user and shadows the field;
		// answerDetailActivity.user_id is the separate id it is compared with.
		String user_id = PrefAppStore.getUserId(answerDetailActivity);
		// replyItem must already hold the topic fields; onSuccess fills them just before calling
		// this method.
		String score = replyItem.reply.score;
		// Branch for the topic's author, who gets the follow-up input and the accept controls.
		if (user_id.equals(replyItem.reply.author_id)) {
			answer_detail_input_bar.setVisibility(View.VISIBLE);
			be_accept_hint.setVisibility(View.GONE);
			inputViewBar.setViewText("我要追问...", "发送");

			// When the topic is accepted, the button badge depends on whether the best reply user
			// is the activity's user_id.
			if ("true".equals(is_accept)) {
				if (replyItem.reply.best_reply_userId
						.equals(answerDetailActivity.user_id)) {// 获得满意
					answerDetailActivity.mRightBtn
					.setBackgroundResource(R.drawable.be_accept);
					be_accept_hint.setText(answerDetailActivity.getString(
							R.string.answer_be_accept, score));
				} else {
					answerDetailActivity.mRightBtn.setBackgroundResource(0);
					be_accept_hint
							.setText(answerDetailActivity.getString(R.string.other_answer_be_accept));
				}
				if (freshTime == 0) {
					be_accept_hint.setVisibility(View.VISIBLE);
				}

			} else {// 等待被满意
				answerDetailActivity.mRightBtn
						.setBackgroundResource(R.drawable.wait_be_accept);
				// Fast double taps are ignored, so a burst of taps opens only one accept dialog.
				answerDetailActivity.mRightBtn
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (!Utils.isFastDoubleClick()) {
									answerDetailListNewAdapter.showDialog(
											answerDetailActivity.user_id,
											answerDetailActivity.topic_id);

								}
							}
						});
			}
		} else {// 解答人和非解答人
			// Other viewers see the accepted hint but get no accept badge.
			if ("true".equals(is_accept)) {
				if (freshTime == 0) {
					be_accept_hint.setVisibility(View.VISIBLE);
				}
				if (replyItem.reply.best_reply_userId
						.equals(answerDetailActivity.user_id)) {// 获得满意
					be_accept_hint.setText(answerDetailActivity.getString(
							R.string.answer_be_accept, score));

				} else {
					be_accept_hint
							.setText(answerDetailActivity.getString(R.string.other_answer_be_accept));
				}
			} else {// 等待被满意
				be_accept_hint.setVisibility(View.GONE);
			}
			// Only a signed-in user matching the activity's user_id gets the answer input and the
			// report button; anyone else gets neither.
			if (user_id.equals(answerDetailActivity.user_id)) {
				inputViewBar.setViewText("我来回答...", "回答");
				answerDetailActivity.mRightBtn
						.setBackgroundResource(R.drawable.ic_report);
				answerDetailActivity.mRightBtn
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (!Utils.isFastDoubleClick()) {
									ReportUtils reportUtils = new ReportUtils(
											answerDetailActivity, "1",
											answerDetailActivity.reportTopicId);
									reportUtils.report();
								}
							}
						});
				answer_detail_input_bar.setVisibility(View.VISIBLE);

			} else {
				answerDetailActivity.mRightBtn.setVisibility(View.GONE);
				answer_detail_input_bar.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onSuccess(Object data) {
		answer_detail_list.onRefreshComplete();// 表示刷新完毕

		// Hidden on any successful response, even one with no replies.
		empty.setVisibility(View.GONE);
		if (data instanceof AnswerDetailOuterWhole) {
			AnswerDetailOuterWhole answerDetailOuterWhole = (AnswerDetailOuterWhole) data;

			switch (freshType) {
			// Full reload: a fresh list replaces the old one and a new adapter is built each time.
			case 1:
				replyItemList = new ArrayList<ReplyItemNew>();
				if (answerDetailOuterWhole.result != null) {
					// Topic fields are copied into the shared replyItem, which is reused across
					// reloads rather than recreated.
					if (answerDetailOuterWhole.result.topics != null
							&& answerDetailOuterWhole.result.topics.size() != 0) {
						// 问题头部
						replyItem.reply.lastmodify = answerDetailOuterWhole.result.topics
								.get(0).topic.lastmodify;
						replyItem.reply.createtime = answerDetailOuterWhole.result.topics
								.get(0).topic.createtime;
						replyItem.reply.content = answerDetailOuterWhole.result.topics
								.get(0).topic.content;
						replyItem.reply.image_url = answerDetailOuterWhole.result.topics
								.get(0).topic.image_url;
						replyItem.reply.author_id = answerDetailOuterWhole.result.topics
								.get(0).topic.author_id;
						replyItem.reply._id = answerDetailOuterWhole.result.topics
								.get(0).topic._id;
						replyItem.reply.is_accept = answerDetailOuterWhole.result.topics
								.get(0).topic.is_accept;
						replyItem.reply.best_reply_userId = answerDetailOuterWhole.result.topics
								.get(0).topic.best_reply_userid;
						replyItem.reply.post_score = answerDetailOuterWhole.result.topics
								.get(0).topic.score;
						replyItem.reply.grade = answerDetailOuterWhole.result.topics
								.get(0).topic.grade;
						replyItem.reply.subject = answerDetailOuterWhole.result.topics
								.get(0).topic.subject;
						replyItem.author = answerDetailOuterWhole.result.topics
								.get(0).author;
						replyItem.reply.accept_time = answerDetailOuterWhole.result.topics
								.get(0).topic.accept_time;
						replyItem.reply.score = answerDetailOuterWhole.result.topics
								.get(0).topic.score;
						 isAccept = replyItem.reply.is_accept;
						answerDetailActivity.topic_author_id = replyItem.reply.author_id;
						// 显示界面
						displayInput(replyItem.reply.is_accept,
								answerDetailActivity.user_id);

					}
				}
				// Incremented after displayInput, so that call still saw 0 on the first load.
				freshTime++;
				if (answerDetailOuterWhole.result != null) {

					if (answerDetailOuterWhole.result.replies != null) {
						
						int cnt_ReTopics = answerDetailOuterWhole.result.replies
								.size();
					
						replyItemList.addAll(answerDetailOuterWhole.result.replies);
						// A full page of 10 means more may follow. Anything else, including a null
						// result or null replies, marks the end and puts the topic item after the
						// replies. Example: 7 replies give 8 list items, with the topic last.
						if (10 == cnt_ReTopics) {
							answerDetailActivity.wheatherReachLast = false;
						} else {
							answerDetailActivity.wheatherReachLast = true;
							replyItemList.add(replyItem);
						}
					} else {
						answerDetailActivity.wheatherReachLast = true;
						replyItemList.add(replyItem);
					}
				} else {
					answerDetailActivity.wheatherReachLast = true;
					replyItemList.add(replyItem);
				}

				if (getActivity() != null) {
					answerDetailListNewAdapter = new AnswerDetailListNewAdapter(
							answerDetailActivity.wheatherReachLast,
							getActivity(), replyItemList, replyItem);
					answer_detail_list.setAdapter(answerDetailListNewAdapter);
					// Scrolls to the last position, where the topic item sits once the end is
					// reached.
					answer_detail_list.getRefreshableView()
							.setSelection(answerDetailListNewAdapter.getCount() - 1);
					answerDetailListNewAdapter.notifyDataSetChanged();
				}
				break;
			// Append: adds the new page to the existing list. The wheatherReachLast check stops
			// the topic item from being added twice when a later page is also short.
			case 2:

				if (answerDetailOuterWhole.result != null) {
					if (answerDetailOuterWhole.result.replies != null) {
						int cnt_ReTopics = answerDetailOuterWhole.result.replies
								.size();
						replyItemList.addAll(answerDetailOuterWhole.result.replies);
						if (10 == cnt_ReTopics) {
							answerDetailActivity.wheatherReachLast = false;
						} else {
							// 没有到达尾细腻，需要add一次否则已经添加过了
							if (!answerDetailActivity.wheatherReachLast) {
								answerDetailActivity.wheatherReachLast = true;
								replyItemList.add(replyItem);
							}
						}
					} else {// 说明到了最后一条
						if (!answerDetailActivity.wheatherReachLast) {
							answerDetailActivity.wheatherReachLast = true;
							replyItemList.add(replyItem);
						}
					}
				} else {// 说明到了最后一条
					if (!answerDetailActivity.wheatherReachLast) {
						answerDetailActivity.wheatherReachLast = true;
						replyItemList.add(replyItem);
					}
				}
				// Needs the adapter built by an earlier type-1 response.
				answerDetailListNewAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		} else {// 追问或者回答成功，刷新
			// Non-list success counts as a posted answer: the list reloads from the start and the
			// input bar resets.
			getPostReplyList(1, 10, topicId, 0, answerDetailActivity.tag);
			inputViewBar.reset(true);

		}
	}

	@Override
	public void onFailed(Object data) {
		// The input bar is reset on every failure, whether from a list load or a post.
		inputViewBar.reset(false);
		if (data instanceof CreatePostData) {
			CreatePostData createPostData = (CreatePostData) data;
			AppUtils.showTextToast((Context) getActivity(), createPostData.msg);
		}else if (data == null) {
			greenBoy.setImageResource(R.drawable.dog);
			firstPrompt.setText("网络不给力，刷新试试...");
			answer_detail_list.onRefreshComplete();
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so InputView can handle activity results it started.
		inputViewBar.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Topic item shown in the list. It is created once with the fragment and filled in place by
	 * each type-1 response.
	 */
	private ReplyItemNew replyItem = new ReplyItemNew();

	/**
	 * Waits off the UI thread, then adjusts the list on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			// Simulates a background job.
			try {
				// params[0] is a delay in milliseconds. An empty value skips the sleep; a
				// non-numeric value throws NumberFormatException, which is not caught here.
				if (!StringUtils.isEmpty(params[0])) {
					Thread.sleep(Integer.parseInt(params[0]));
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Returns the same array so onPostExecute can read the tag in result[1].
			return params;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// The accepted hint is hidden whatever the tag is.
			be_accept_hint.setVisibility(View.GONE);
			// A tag equal to Constants.SUCCESS scrolls to the last item; any other tag only stops
			// the refresh indicator.
			if (Constants.SUCCESS.equals(result[1])) {
				if (answerDetailListNewAdapter != null
						&& answerDetailListNewAdapter.getCount() != 0) {
					int cnt = answerDetailListNewAdapter.getCount();
					if (answerDetailActivity != null) {
						answer_detail_list.getRefreshableView()
								.setSelection(answerDetailListNewAdapter
										.getCount() - 1);

					}
				}
			} else {
				answer_detail_list.onRefreshComplete();
			}

		}

	}
}
