/*
 * Requests the reply list for a topic and posts a new reply, both as form POSTs that carry the
 * stored cookie as a header, and reports the outcome to the inherited apiListener. The constructor
 * uses activityType to pick the detail activity that shows toasts, and the list callback reads
 * that choice again. Each call checks connectivity first and goes straight to onFailed when
 * offline. Gson parses the replies, and each endpoint has its own success rule: a non-null result
 * for the list, status "0" for a new reply.
 */
package com.norletia.picqas.api;

import android.content.Context;

import com.norletia.net.CheckHttpUtil;
import com.norletia.net.HttpHelper;
import com.norletia.picqas.R;
import com.norletia.picqas.activity.AnswerDetailActivity;
import com.norletia.picqas.activity.SubjectDetailActivity;
import com.norletia.picqas.model.AnswerDetailOuterWhole;
import com.norletia.picqas.model.CreatePostData;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import org.apache.http.Header;

public class GetPostReplyDetailListApiQin extends BaseApi {

	private final String TAG = GetPostReplyDetailListApiQin.class.getName();

	/**
	 * Either "answer" or "subject" picks a toast target; any other value leaves both activity
	 * fields null, so a failed list reply shows no toast.
	 */
	private String activityType;

	private Context context;

	private AnswerDetailActivity answerDetailActivity;

	private SubjectDetailActivity subjectDetailActivity;

	public GetPostReplyDetailListApiQin(String activityType, Context context) {
		super(context);
		this.context = context;
		this.activityType = activityType;
		// The context must match activityType: an "answer" caller that is not an
		// AnswerDetailActivity makes this cast throw ClassCastException.
		if ("answer".equals(activityType)) {
			answerDetailActivity = (AnswerDetailActivity) context;
		} else if ("subject".equals(activityType)) {
			subjectDetailActivity = (SubjectDetailActivity) context;
		}
	}

	/**
	 * @param time 仅在 type 为 2 时作为请求参数发送
	 */
	public void getPostRelyDetailList(int type, int page, String topic_id,
			long time, String user_id,String tag) {

		RequestParams _params = new RequestParams();

		String vCookie = PrefAppStore.getCookie(getContext());

		PrefAppStore.getToken(getContext());

		// Numbers are sent as strings; topic_id + "" turns a null id into the text "null" instead
		// of dropping the parameter.
		_params.put("type", type + "");

		// The page argument is what the server receives under the count key.
		_params.put("count", page + "");

		_params.put("topic_id", topic_id + "");

		_params.put("user_id", user_id);

		// tag is sent only when it is exactly "1"; null or any other value leaves the key out.
		if ("1".equals(tag)) {
			_params.put("tag", tag);
		}
		
		if ( 2 == type ) {
			_params.put("time", time+"");
		}
		
		AsyncHttpResponseHandler _dataHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result;
				// A null body becomes an empty string, which Gson parses to null, so the call ends
				// in onFailed(null) with no toast.
				if (responseBody == null) {
					result = "";
				} else {
					result = new String(responseBody);
				}
				if (apiListener != null) {
					// 转换集合成Model
					Gson gson = new Gson();
					try {
						AnswerDetailOuterWhole answerDetailOuterWhole = gson
								.fromJson(result, AnswerDetailOuterWhole.class);
						Debug.e(TAG, "AsyncHttpResponseHandler Thread id is "
								+ Thread.currentThread().getId());
						Debug.e(TAG, "AsyncHttpResponseHandler Thread id is "
								+ Thread.currentThread().getId());
						// Success needs both the wrapper and its result; a reply that parses but
						// has no result shows the server's msg on the chosen activity and then
						// fails.
						if ( answerDetailOuterWhole != null && answerDetailOuterWhole.result != null ) {
							apiListener.onSuccess(answerDetailOuterWhole);
						} else {
							if (answerDetailOuterWhole != null) {
								if ("answer".equals(activityType)) {
									Utils.showToast(answerDetailActivity, answerDetailOuterWhole.msg);
								} else if ("subject".equals(activityType)) {
									Utils.showToast(subjectDetailActivity, answerDetailOuterWhole.msg);
								}
							}
							apiListener.onFailed(null);
						}
					} catch (JsonSyntaxException e) {
						// Malformed JSON reaches the listener as the exception text rather than
						// null, so a parse error can be told apart from a server refusal.
						apiListener.onFailed(e.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				apiListener.onFailed(null);
			}
		};

		// HttpHelper receives this XXBHttpResponseHandler built around the data handler, not the
		// data handler itself.
		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(context,
				_dataHandler);

		boolean isNet = CheckHttpUtil.checkHttpState(context);
		if (isNet) {
			
			HttpHelper.addHeader(false, vCookie);
			
			Debug.e(TAG,
					"url is "+"https://webapi.example/api/studyreply/replylist");
			HttpHelper.post( mContext, false,
					"https://webapi.example/api/studyreply/replylist", _params, handler,
					true);

		} else {
			apiListener.onFailed(null);
		}
	}

	/**
	 * 回复帖子接口
	 * 
	 * @param topic_id
	 *            帖子id
	 * @param content
	 *            帖子内容文字
	 * @param img
	 *            帖子图片Url
	 * @param toUserId
	 *            回复人的用户id
	 */
	public void doAnswer(String topic_id, String content, String img,
			String toUserId, String userType) {
		RequestParams _params = new RequestParams();
		String cookie = PrefAppStore.getCookie(getContext());
		_params.put("topic_id", topic_id);
		_params.put("content", content);
		_params.put("image_url", img);
		_params.put("reply_user_id", toUserId);
		_params.put("user_type", userType);
		AsyncHttpResponseHandler dataHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String resultData = "";
				if (responseBody == null) {
					resultData = "";
				} else {
					resultData = new String(responseBody);
				}

				if (apiListener != null) {
					Gson gson = new Gson();
					try {
						CreatePostData _whole = gson.fromJson(resultData,
								CreatePostData.class);
						if (_whole == null) {
							apiListener.onFailed(null);
							return;
						}

						String msg = _whole.status;
						String reason = _whole.msg;

						// Only status "0" counts as success. Any other status passes the parsed
						// CreatePostData itself to onFailed, so the listener can read its msg. A
						// null parse and network failures pass null.
						if ("0".equals(msg)) {
							apiListener.onSuccess(_whole);
						} else {
							apiListener.onFailed(_whole);
						}
					} catch (JsonSyntaxException e) {
						apiListener.onFailed(e.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				apiListener.onFailed(null);
			}
		};

		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
				dataHandler);
		boolean isNet = CheckHttpUtil.checkHttpState(mContext);
		if (isNet) {
			HttpHelper.addHeader(false, cookie);
			HttpHelper.post( mContext, false,
					"https://webapi.example/api/studyreply/create", _params, handler,
					true);
		} else {
			// Unlike the list request, going offline here also shows the network_error toast.
			apiListener.onFailed(null);
			makeToast(R.string.network_error);
		}
	}

}
