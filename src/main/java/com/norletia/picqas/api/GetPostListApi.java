/*
 * Loads topic lists: the public list, the user's answered topics through two endpoint variants,
 * and the user's asked topics. Each list is stored in the local PostData cache under a type key,
 * "1", "2" or "3", before apiListener is notified. Every request first checks connectivity with
 * CheckHttpUtil, and without a connection it calls onFailed(null) without sending. When the
 * request type or page number marks a first page, the rows for that key are deleted before new
 * ones are inserted, so a refresh replaces the cache and later pages add to it. The answer lists
 * set a cookie header through HttpHelper.addHeader before posting.
 */
package com.norletia.picqas.api;

import android.content.Context;

import com.norletia.net.CheckHttpUtil;
import com.norletia.net.HttpHelper;
import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.data.PostData;
import com.norletia.picqas.model.MyAskPostWhole;
import com.norletia.picqas.model.PostItemNew;
import com.norletia.picqas.model.PostWhole;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.norletia.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import org.apache.http.Header;

public class GetPostListApi extends BaseApi {
	static final String TAG = GetPostListApi.class.getSimpleName();
	private Context context;

	/**
	 * The type argument is not stored; only the context is kept.
	 */
	public GetPostListApi(Context context, int type) {
		super(context);
		this.context = context;
	}

	/**
	 * 获得帖子列表
	 */
	public void getSubjectList(final int finalRequsetType, int pageNum, final String grade,
			final String subjectId, String sortId, long replayStartTime
	) {
		RequestParams params = new RequestParams();

		// Only request type 2 sends a time value, taken from replayStartTime. pageNum goes out
		// under the key "count".
		if (finalRequsetType == 2)
			params.put("time", replayStartTime + "");
		params.put("type", finalRequsetType + "");
		params.put("count", pageNum + "");
		params.put("grade", grade);  //年级ID
		params.put("subject", subjectId);   // 科目ID。
		params.put("replystatus", sortId);

		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				String response = responseBody == null ? "" : new String(responseBody);

				if (apiListener != null) {
					Gson gson = new Gson();
					try {
						PostWhole wholes = gson.fromJson(response, PostWhole.class);

						// The clearing runs as soon as the body is parsed and before the result is
						// checked, so a type 1 reply with a null result still empties cache key
						// "1".
						if (1 == finalRequsetType){
							PostData.deleteTableByType(mContext, "1");
						}

						// The listener is called only when topics is non-null, after those topics
						// are cached. A null topics list or a null result toasts the server msg,
						// and an empty body, which Gson parses to null, gives no callback.
						if (wholes != null&&wholes.result!=null) {
							if(wholes.result.topics!=null){


							 PostData.insertPostListByType(
                                   context, wholes.result.topics, "1");
								if (wholes != null) {
									apiListener.onSuccess(wholes);
								}
							}else{
								AppUtils.showTextToast(
										EDUApplication.getInstance(), wholes.msg);
							}

						} else if (wholes != null) {
							AppUtils.showTextToast(
									EDUApplication.getInstance(), wholes.msg);
						}
					} catch (JsonSyntaxException e) {
						apiListener.onFailed(e.toString());
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if(apiListener!=null) {
                    apiListener.onFailed(null);
                }
			}
		};
		XXBHttpResponseHandler httpResponseHandler = new XXBHttpResponseHandler(
				context, httpHandler);
		//判断网络环境
		if (CheckHttpUtil.checkHttpState(context))
			HttpHelper.post(mContext, false, "https://webapi.example/api/studytopic/list", params,
					httpResponseHandler, true);
		else {
			// When there is no connection, this branch reports onFailed(null) without sending
			// anything.
			apiListener.onFailed(null);
		}
	}

	/**
	 * 获得解答的列表
	 */
	public void getMyAnswerList(final int finalRequsetType, int pageNum, long replayStartTime) {

		RequestParams params = new RequestParams();

		String cookie = PrefAppStore.getToken(context);

		cookie = PrefAppStore.getCookie(getContext());

		// The parameters mirror getSubjectList: type, pageNum under "count", and time only for
		// type 2.
		params.put("type", finalRequsetType + "");
		params.put("count", pageNum + "");

		if (finalRequsetType == 2)
			params.put("time", replayStartTime + "");


		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				String response = responseBody == null ? "" : new String(responseBody);

				if (apiListener != null) {
					Gson gson = new Gson();
					try {
						PostWhole wholes = gson.fromJson(response, PostWhole.class);


						if (1==finalRequsetType){
							PostData.deleteTableByType(
									mContext, "2");
						}
						// Here a null topics list gives neither a toast nor a callback, which
						// differs from getSubjectList.
						if(wholes!=null&&wholes.result!=null){
							if(wholes.result.topics!=null){
								PostData.insertPostListByType(
										context, wholes.result.topics, "2");
								if (wholes != null ) {
									apiListener.onSuccess(wholes);
								}

							}
						}else if (wholes != null){
							AppUtils.showTextToast(
									EDUApplication.getInstance(), wholes.msg);
						}

					} catch (JsonSyntaxException e) {
						apiListener.onFailed(e.toString());
					}

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				apiListener.onFailed(null);

			}
		};

		XXBHttpResponseHandler httpResponseHandler = new XXBHttpResponseHandler(
				context, httpHandler);
		if (CheckHttpUtil.checkHttpState(context)) {
			// The cookie read from PrefAppStore is added as a header on HttpHelper just before the
			// post.
			HttpHelper.addHeader(false,cookie);
			HttpHelper.post(mContext, false, "https://webapi.example/api/studytopic/myreplylist", params,
					httpResponseHandler, true);
		}else{
			apiListener.onFailed(null);
		}

	}
	/**
	 * 获得解答的列表
	 */
	public void getMyAnswerListNew(int finalRequsetType, final int pageNum, int count) {
		RequestParams params = new RequestParams();

		String cookie = PrefAppStore.getToken(context);

		cookie = PrefAppStore.getCookie(getContext());

		// This variant pages by page number (pageno) with count as the page size; the
		// finalRequsetType argument is not sent.
		params.put("count", count + "");
		params.put("pageno", pageNum);

		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = responseBody == null ? "" : new String(responseBody);
				if (apiListener != null) {
					Gson gson = new Gson();
					try {
						PostWhole wholes = gson.fromJson(response, PostWhole.class);
						Debug.e("", "success.....");
						// Page 1 clears cache key "2", the same key that getMyAnswerList writes,
						// so the two answer lists share one cache.
						if (1==pageNum){
							PostData.deleteTableByType(
									mContext, "2");
						}
						if(wholes!=null&&wholes.result!=null){
							if(wholes.result.topics!=null){
								PostData.insertPostListByType(
										context, wholes.result.topics, "2");
								if (wholes != null ) {
									apiListener.onSuccess(wholes);
								}
							}

						}else if (wholes != null){
							AppUtils.showTextToast(
									EDUApplication.getInstance(), wholes.msg);
						}

					} catch (JsonSyntaxException e) {
						apiListener.onFailed(e.toString());
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				apiListener.onFailed(null);
			}
		};
		//判断网络环境
		XXBHttpResponseHandler httpResponseHandler = new XXBHttpResponseHandler(
				context, httpHandler);
		if (CheckHttpUtil.checkHttpState(context)) {
			HttpHelper.addHeader(false,cookie);
			HttpHelper.post(mContext, false, "https://webapi.example/api/studytopic/myreplylist_v2", params,
					httpResponseHandler, true);
		}else{
			apiListener.onFailed(null);
		}

	}


	/**
	 * 获得我的提问的列表
	 */
	public void getMyAskList(final int finalRequsetType, int pageNum,
							 long replayStartTime) {
		RequestParams params = new RequestParams();

		params.put("type", finalRequsetType + "");
		params.put("count", pageNum + "");

		if (finalRequsetType == 2)
			params.put("time", replayStartTime + "");
			
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				String response = responseBody == null ? "" : new String(responseBody);

				if (apiListener != null) {
					Gson gson = new Gson();
					try {
						MyAskPostWhole wholes = gson.fromJson(response, MyAskPostWhole.class);

						if (1==finalRequsetType){
							PostData.deleteTableByType(
									mContext, "3");
						}

						// MyAskPostWhole holds bare topics, so each topic is wrapped in a new
						// PostItemNew and inserted one at a time under key "3".
						if (wholes!=null&&wholes.result!=null&&wholes.result.topics!=null) {
							for (int i=0;i<wholes.result.topics.size();i++) {
								PostItemNew postItemNew = new PostItemNew();
								postItemNew.topic = wholes.result.topics.get(i);

								PostData.insertPostItemNewByType(context,postItemNew,"3");
							}
						}
						// Unlike the other lists, onSuccess fires whenever the body parses to a
						// model, even with a null result or null topics, and msg is never toasted.
						if (wholes != null) {
							apiListener.onSuccess(wholes);
						}
					} catch (JsonSyntaxException e) {
						apiListener.onFailed(e.toString());
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				apiListener.onFailed(null);
			}
		};
		XXBHttpResponseHandler httpResponseHandler = new XXBHttpResponseHandler(
				context, httpHandler);
		if (CheckHttpUtil.checkHttpState(context)) {
			HttpHelper.post(mContext, false, "https://webapi.example/api/studytopic/myasklist", params,
					httpResponseHandler, true);
		}else{
			apiListener.onFailed(null);
		}

	}
}
