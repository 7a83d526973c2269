/*
 * Sends the app's friend, ranking, support and nearby-user requests to the server, one public
 * method per request, and reports each outcome to the inherited apiListener. Each method reads the
 * session cookie, fills form parameters, builds an anonymous response handler, wraps it in an
 * XXBHttpResponseHandler and posts. The handler turns the body into a string, parses it with Gson
 * into a model class, and calls onSuccess with the model or onFailed with null, an error text or a
 * fixed key. The type field, set once in the constructor, is read only by getAddressListRank. The
 * listener must be set before any call, because several failure paths call it without a null
 * check.
 */
package com.norletia.picqas.api;

import android.content.Context;

import com.norletia.net.CheckHttpUtil;
import com.norletia.net.HttpHelper;
import com.norletia.picqas.R;
import com.norletia.picqas.model.FriendDetailModel;
import com.norletia.picqas.model.FriendExerciseModel;
import com.norletia.picqas.model.JudegRelationModel;
import com.norletia.picqas.model.NearbyFriendAmountModel;
import com.norletia.picqas.model.RankList;
import com.norletia.picqas.model.ReceiveFriendRequestModel;
import com.norletia.picqas.model.RemoveFriendRelationModel;
import com.norletia.picqas.model.SendAddFriendModel;
import com.norletia.picqas.model.SupportAction;
import com.norletia.picqas.model.SupportDetail;
import com.norletia.picqas.model.SupportDetailV2;
import com.norletia.picqas.model.SupportMeAmountModel;
import com.norletia.picqas.model.WhoAddAmountModel;
import com.norletia.picqas.model.WhoAddModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.ProgressShow;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import org.apache.http.Header;

/**
 * Shares one context and one fixed mode across all requests made through an instance; every method
 * is fire-and-forget and returns nothing, so results arrive only through apiListener.
 */
public class RankListAPI extends BaseApi {

	/**
	 * Kept apart from the context given to the base class and used for the progress dialogs, the
	 * connectivity check, the handler wrapper and the post calls, while the cookie is read through
	 * getContext().
	 */
	private Context mContext;

	// 用来标识接口 是 获取好友列表，还是获取好友排行榜的标识
	private int type;
	// 1 好友列表排行榜接口 2 前十排行榜接口 3我的好友接口

	public RankListAPI(Context context, int type) {
		// Must run first so that getContext(), apiListener and makeToast, which this class uses
		// but does not declare, are ready on the base class.
		super(context);
		mContext = context;
		// Never reassigned afterwards, so one instance always sends getAddressListRank to the same
		// endpoint; a different list needs a new instance.
		this.type = type;
	}

	/**
	 * The paging key depends on type: type 1 sends pageNo, type 3 sends page_no, and type 2 sends
	 * no parameters at all, so pageNo is ignored for the top-ten list.
	 */
	public void getAddressListRank(String pageNo) {
		RequestParams params = new RequestParams();
		// Read when the call is made, not when the response arrives, so the request carries the
		// cookie stored at call time.
		String cookie = PrefAppStore.getCookie(getContext());
		if (1 == type) {
			params.put("pageNo", pageNo);
		}
		if (3 == type) {
			params.put("page_no", pageNo);
		}
		// Each call builds its own handler, so overlapping calls on one instance do not share
		// response state; they share only apiListener.
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Starting from an empty string keeps the parse step from seeing null; Gson
				// returns null for an empty string, which then falls into the onFailed(null)
				// branch.
				String returnMsg = "";
				if (null != responseBody) {
					// new String(byte[]) decodes with the platform default charset, so the body is
					// read as that charset and not as any charset the server names.
					returnMsg = new String(responseBody);
				}
				// A missing listener means the response is parsed by no one and simply dropped.
				if (null != apiListener) {
					try {
						RankList mResponse = new Gson().fromJson(returnMsg, RankList.class);
						// Success needs the status string to equal exactly "0"; for example a body
						// with status "1", or with no status field, gives onFailed(null) even when
						// the list data is present.
						if (null != mResponse && "0".equals(mResponse.status)) {
							apiListener.onSuccess(mResponse);
						} else {
							apiListener.onFailed(null);
						}
					} catch (JsonSyntaxException error) {
						// Only malformed JSON reaches here, and the listener gets the exception's
						// text instead of null, which lets it tell a parse error from a rejected
						// request.
						apiListener.onFailed(error.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Transport failures carry no detail to the listener: status code, body and
				// exception are all dropped.
				apiListener.onFailed(null);
			}
		};
		// The wrapper, not httpHandler itself, is what gets posted, so whatever
		// XXBHttpResponseHandler does runs around the callbacks above.
		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, httpHandler);
		// When the check fails, nothing is sent and onFailed(null) is called at once on the
		// caller's thread, before this method returns.
		if (CheckHttpUtil.checkHttpState(mContext)) {
			// The cookie is handed to HttpHelper.addHeader immediately before the post in every
			// path that sends a request.
			HttpHelper.addHeader(false, cookie);
			String url = "";
			// Maps the mode to an endpoint: 1 is the friends ranking, 2 the top-ten ranking and 3
			// the friend list, the same endpoint that getMyFriendList uses.
			switch (type) {
				case 1:
					url = "http://api.service.example/api/friend/rankList";
					break;

				case 2:
					url = "http://api.service.example/api/rank/topTen";
					break;
				case 3:
					url = "http://api.service.example/api/friend/list";
					break;
				default:
					break;
			}
			// The boolean arguments here are the same in every HttpHelper.post call in this class;
			// only the URL and parameters change.
			HttpHelper.post(mContext, false, url, params, handler, true);
		} else {
			apiListener.onFailed(null);
		}
	}

	/**
	 * 打赏
	 * @param user_id
	 */
	public void getSupportDetail(String user_id) {
		RequestParams params = new RequestParams();
		String cookie = PrefAppStore.getCookie(getContext());
		params.put("user_id", user_id);
		// The dialog is created and shown before the request starts and is dismissed in both
		// response callbacks.
		final ProgressShow progress = new ProgressShow(mContext, "图片正在上传中，请稍等");
		if (null != progress) {
			progress.show();
		}
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String returnMsg = "";
				if (null != responseBody) {
					returnMsg = new String(responseBody);
				}
				// Dismissed before the listener runs, so anything the listener shows is not hidden
				// behind the dialog.
				if (null != progress) {
					progress.dismiss();
				}
				if (null != apiListener) {
					try {
						SupportDetail mResponse = new Gson().fromJson(returnMsg, SupportDetail.class);
						// This endpoint is judged by a non-null result field rather than by
						// status, so a body with status "1" but a result object still counts as
						// success.
						if (null != mResponse && null != mResponse.result) {
							apiListener.onSuccess(mResponse);
						} else {
							apiListener.onFailed(null);
						}
					} catch (JsonSyntaxException error) {
						apiListener.onFailed(error.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (null != progress) {
					progress.dismiss();
				}
				// Unlike getAddressListRank, this failure path checks the listener for null, so a
				// call with no listener only closes the dialog.
				if (null != apiListener) {
					apiListener.onFailed(null);
				}
			}
		};
		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, httpHandler);
		if (CheckHttpUtil.checkHttpState(mContext)) {
			HttpHelper.addHeader(false, cookie);
			HttpHelper.post(mContext, false, "http://api.service.example/api/friend/get_support_detail", params, handler, true);
		} else {
			apiListener.onFailed(null);
		}
	}

	/**
	 * 综合打赏信息
	 *
	 */
	public void getSupportDetailV2(String user_id) {
		// Unlike the other methods, this one reports every failure with the fixed text
		// "loading_error" and never null or exception text.
		RequestParams params = new RequestParams();
		String cookie = PrefAppStore.getCookie(getContext());
		params.put("user_id", user_id);
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String returnMsg = "";
				if (null != responseBody) {
					returnMsg = new String(responseBody);
				}
				if (null != apiListener) {
					try {
						SupportDetailV2 mResponse = new Gson().fromJson(returnMsg, SupportDetailV2.class);
						if (null != mResponse && null != mResponse.result) {
							apiListener.onSuccess(mResponse);
						} else {
							// A parsed body without a result gives the same key as a parse error
							// or network failure, so the listener cannot tell these cases apart.
							apiListener.onFailed("loading_error");
						}
					} catch (JsonSyntaxException error) {
						apiListener.onFailed("loading_error");
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (null != apiListener) {
					apiListener.onFailed("loading_error");
				}
			}
		};
		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, httpHandler);
		// No connectivity check runs here, so an offline call still posts, and the failure comes
		// back later through onFailure instead of at once.
		HttpHelper.addHeader(false, cookie);
		HttpHelper.post(mContext, false, "http://api.service.example/api/friend/getSupportDetailV2", params, handler, true);
	}

	// ----------------做相应的打赏动作
	public void doSupportAction(String support_user) {
		// The request carries only the user being supported; success depends on status "0", not on
		// a result field.
		RequestParams params = new RequestParams();
		String cookie = PrefAppStore.getCookie(getContext());
		params.put("support_user", support_user);
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String returnMsg = "";
				if (null != responseBody) {
					returnMsg = new String(responseBody);
				}
				if (null != apiListener) {
					try {
						// A non-zero status, for example the server refusing the action, gives
						// onFailed(null), the same as an empty body.
						SupportAction mResponse = new Gson().fromJson(returnMsg, SupportAction.class);
						if (null != mResponse && "0".equals(mResponse.status)) {
							apiListener.onSuccess(mResponse);
						} else {
							apiListener.onFailed(null);
						}
					} catch (JsonSyntaxException error) {
						apiListener.onFailed(error.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (null != apiListener) {
					apiListener.onFailed(null);
				}
			}
		};
		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, httpHandler);
		if (CheckHttpUtil.checkHttpState(mContext)) {
			HttpHelper.addHeader(false, cookie);
			HttpHelper.post(mContext, false, "http://api.service.example/api/friend/support", params, handler, true);
		} else {
			apiListener.onFailed(null);
			// Offline, the listener is notified first and then the network_error string resource
			// is shown as a toast, so the user sees the reason even if the listener shows nothing.
			makeToast(R.string.network_error);
		}
	}

	/**
	 * 获取综合 好友信息 分类主页 全部 题目
	 *
	 * @param friend_id
	 *            要展示的朋友的id
	 */
	public void getFriendDetailComprehensive(String friend_id) {
		RequestParams params = new RequestParams();
		String cookie = PrefAppStore.getCookie(getContext());
		// Sent under the key friend_id with underscores; the exercise list below uses friendId for
		// the same kind of value, and each key must match its own endpoint.
		params.put("friend_id", friend_id);
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String returnMsg = "";
				if (null != responseBody) {
					returnMsg = new String(responseBody);
				}
				if (null != apiListener) {
					try {
						FriendDetailModel mResponse = new Gson().fromJson(returnMsg, FriendDetailModel.class);
						// Success is judged only by the presence of result; status is not read.
						if (null != mResponse && null != mResponse.result) {
							apiListener.onSuccess(mResponse);
						} else {
							apiListener.onFailed(null);
						}
					} catch (JsonSyntaxException error) {
						apiListener.onFailed(error.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				apiListener.onFailed(null);
			}
		};
		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, httpHandler);
		if (CheckHttpUtil.checkHttpState(mContext)) {
			HttpHelper.addHeader(false, cookie);
			HttpHelper.post(mContext, false, "http://api.service.example/api/friend/detail", params, handler, true);
		} else {
			apiListener.onFailed(null);
		}
	}

	/**
	 * 获取练习的列表，只含有题目信息
	 *
	 * @param friend_id
	 * @param page_no
	 * @param count
	 */
	public void getFriendExerciesList(String friend_id, String page_no, String count) {
		RequestParams params = new RequestParams();
		String cookie = PrefAppStore.getCookie(getContext());
		// The keys here are friendId, pageno and count, spelled differently from the paging keys
		// of the other endpoints.
		params.put("friendId", friend_id);
		params.put("pageno", page_no);
		params.put("count", count);
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String returnMsg = "";
				if (null != responseBody) {
					returnMsg = new String(responseBody);
				}
				if (null != apiListener) {
					try {
						FriendExerciseModel mResponse = new Gson().fromJson(returnMsg, FriendExerciseModel.class);
						if (null != mResponse && null != mResponse.result) {
							apiListener.onSuccess(mResponse);
						} else {
							apiListener.onFailed(null);
						}
					} catch (JsonSyntaxException error) {
						apiListener.onFailed(error.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				apiListener.onFailed(null);
			}
		};
		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, httpHandler);
		if (CheckHttpUtil.checkHttpState(mContext)) {
			HttpHelper.addHeader(false, cookie);
			// A new client is built for each call instead of going through HttpHelper.post; false
			// keeps the library's default SSL socket factory, and 80 and 443 are the HTTP and
			// HTTPS ports it uses.
			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443); // 此处使用https
			// The same URL is passed to HttpHelper.addKey and to post, and the parameters that
			// addKey returns are what is sent.
			client.post(mContext, "https://pay.service.example/payment/api/exercises/friendExercisesList", HttpHelper.addKey(params, true, "https://pay.service.example/payment/api/exercises/friendExercisesList"), handler);
		} else {
			apiListener.onFailed(null);
		}
	}

	/**
	 * 获取点赞加好友
	 *
	 */
	public void getWhoAddList(String pageNo, String count) {
		// Uses the pageNo key with a page size in count; the result is parsed into WhoAddModel, as
		// getNearbyFriendList and getSupportMeList also do.
		RequestParams params = new RequestParams();
		String cookie = PrefAppStore.getCookie(getContext());
		params.put("pageNo", pageNo);
		params.put("count", count);
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String returnMsg = "";
				if (null != responseBody) {
					returnMsg = new String(responseBody);
				}
				if (null != apiListener) {
					try {
						WhoAddModel mResponse = new Gson().fromJson(returnMsg, WhoAddModel.class);
						// Read null-safely, so a null model gives a null status, and
						// "0".equals(null) is false instead of throwing.
						String status = null != mResponse ? mResponse.status : null;
						// The only method that needs both a non-null result and status "0"; for
						// example status "0" with no result still fails.
						if (null != mResponse && null != mResponse.result && "0".equals(status)) {
							apiListener.onSuccess(mResponse);
						} else {
							apiListener.onFailed(null);
						}
					} catch (JsonSyntaxException error) {
						apiListener.onFailed(error.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				apiListener.onFailed(null);
			}
		};
		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, httpHandler);
		if (CheckHttpUtil.checkHttpState(mContext)) {
			HttpHelper.addHeader(false, cookie);
			HttpHelper.post(mContext, false, "http://api.service.example/api/friend/getToMeRequestList", params, handler, true);
		} else {
			apiListener.onFailed(null);
		}
	}

	// ----------------获取点赞加好友总数
	public void getWhoAddAmount() {
		// Sends no parameters; the cookie header alone tells the server whose count to return.
		RequestParams params = new RequestParams();
		String cookie = PrefAppStore.getCookie(getContext());
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String returnMsg = "";
				if (null != responseBody) {
					returnMsg = new String(responseBody);
				}
				if (null != apiListener) {
					try {
						// A non-null result counts as success whatever number it holds, so a count
						// of zero is still passed on through onSuccess.
						WhoAddAmountModel mResponse = new Gson().fromJson(returnMsg, WhoAddAmountModel.class);
						if (null != mResponse && null != mResponse.result) {
							apiListener.onSuccess(mResponse);
						} else {
							apiListener.onFailed(null);
						}
					} catch (JsonSyntaxException error) {
						apiListener.onFailed(error.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				apiListener.onFailed(null);
			}
		};
		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, httpHandler);
		if (CheckHttpUtil.checkHttpState(mContext)) {
			HttpHelper.addHeader(false, cookie);
			HttpHelper.post(mContext, false, "http://api.service.example/api/friend/getToMeRequestCount", params, handler, true);
		} else {
			apiListener.onFailed(null);
		}
	}

	// ----------------获取点赞加好友提示数
	public void getAddAndPraiseAmount() {
		// Parses into the same WhoAddAmountModel as getWhoAddAmount but calls a different
		// endpoint, so the listener gets the same model type from either call.
		RequestParams params = new RequestParams();
		String cookie = PrefAppStore.getCookie(getContext());
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String returnMsg = "";
				if (null != responseBody) {
					returnMsg = new String(responseBody);
				}
				if (null != apiListener) {
					try {
						WhoAddAmountModel mResponse = new Gson().fromJson(returnMsg, WhoAddAmountModel.class);
						if (null != mResponse && null != mResponse.result) {
							apiListener.onSuccess(mResponse);
						} else {
							apiListener.onFailed(null);
						}
					} catch (JsonSyntaxException error) {
						apiListener.onFailed(error.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				apiListener.onFailed(null);
			}
		};
		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, httpHandler);
		if (CheckHttpUtil.checkHttpState(mContext)) {
			HttpHelper.addHeader(false, cookie);
			HttpHelper.post(mContext, false, "http://api.service.example/api/friend/requestSupportTips", params, handler, true);
		} else {
			apiListener.onFailed(null);
		}
	}

	/**
	 * 获取附近用户
	 *
	 */
	public void getNearbyFriendList(String longitude, String latitude, String minDistance, String maxDistance, String count, String friend) {
		// All six arguments are sent as strings exactly as given; the method does not check that
		// the coordinates or distances are numeric or that minDistance is below maxDistance.
		RequestParams params = new RequestParams();
		String cookie = PrefAppStore.getCookie(getContext());
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("minDistance", minDistance);
		params.put("maxDistance", maxDistance);
		params.put("count", count);
		params.put("friend", friend);
		// Sends friend a second time under the literal key Constants.FRIEND; String.valueOf turns
		// a null friend into the text "null" for this key only.
		params.put("Constants.FRIEND", String.valueOf(friend));
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String returnMsg = "";
				if (null != responseBody) {
					returnMsg = new String(responseBody);
				}
				if (null != apiListener) {
					try {
						WhoAddModel mResponse = new Gson().fromJson(returnMsg, WhoAddModel.class);
						// Only result is checked here, unlike getWhoAddList, which also needs
						// status "0".
						if (null != mResponse && null != mResponse.result) {
							apiListener.onSuccess(mResponse);
						} else {
							apiListener.onFailed(null);
						}
					} catch (JsonSyntaxException error) {
						apiListener.onFailed(error.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				apiListener.onFailed(null);
			}
		};
		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, httpHandler);
		if (CheckHttpUtil.checkHttpState(mContext)) {
			HttpHelper.addHeader(false, cookie);
			HttpHelper.post(mContext, false, "http://api.service.example/api/user/getNearUsers", params, handler, true);
		} else {
			apiListener.onFailed(null);
		}
	}

	/**
	 * 陌生人之间的关系判断，判断多个陌生人之间的关系
	 *
	 * @param friendIds
	 */
	public void judgeRelation(String[] friendIds) {
		RequestParams params = new RequestParams();
		String cookie = PrefAppStore.getCookie(getContext());
		// The whole array travels as one friend_ids value built by Utils.stringArrayToString, so
		// the server receives a single joined field and not repeated keys.
		params.put("friend_ids", Utils.stringArrayToString(friendIds));
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String returnMsg = "";
				if (null != responseBody) {
					returnMsg = new String(responseBody);
				}
				if (null != apiListener) {
					try {
						JudegRelationModel mResponse = new Gson().fromJson(returnMsg, JudegRelationModel.class);
						// The relation data for all the ids comes back in one model; the call as a
						// whole succeeds only if result is non-null.
						if (null != mResponse && null != mResponse.result) {
							apiListener.onSuccess(mResponse);
						} else {
							apiListener.onFailed(null);
						}
					} catch (JsonSyntaxException error) {
						apiListener.onFailed(error.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				apiListener.onFailed(null);
			}
		};
		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, httpHandler);
		if (CheckHttpUtil.checkHttpState(mContext)) {
			HttpHelper.addHeader(false, cookie);
			HttpHelper.post(mContext, false, "http://api.service.example/api/friend/judgeRelation", params, handler, true);
		} else {
			apiListener.onFailed(null);
		}
	}

	/**
	 * 发送添加好友请求
	 *
	 * @param friendId
	 */
	public void sendAddFriendRequest(String friendId) {
		RequestParams params = new RequestParams();
		String cookie = PrefAppStore.getCookie(getContext());
		// Identifies the target user under friend_id; success depends only on status "0", since
		// the model's other fields are not checked.
		params.put("friend_id", friendId);
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String returnMsg = "";
				if (null != responseBody) {
					returnMsg = new String(responseBody);
				}
				if (null != apiListener) {
					try {
						SendAddFriendModel mResponse = new Gson().fromJson(returnMsg, SendAddFriendModel.class);
						if (null != mResponse && "0".equals(mResponse.status)) {
							apiListener.onSuccess(mResponse);
						} else {
							apiListener.onFailed(null);
						}
					} catch (JsonSyntaxException error) {
						apiListener.onFailed(error.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (null != apiListener) {
					apiListener.onFailed(null);
				}
			}
		};
		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, httpHandler);
		if (CheckHttpUtil.checkHttpState(mContext)) {
			HttpHelper.addHeader(false, cookie);
			HttpHelper.post(mContext, false, "http://api.service.example/api/friend/request", params, handler, true);
		} else {
			apiListener.onFailed(null);
			// As in doSupportAction, offline the listener is told first and then the network error
			// toast appears.
			makeToast(R.string.network_error);
		}
	}

	/**
	 * 接受好友请求
	 * @param request_id
	 */
	public void receiveFriendRequest(String request_id) {
		RequestParams params = new RequestParams();
		String cookie = PrefAppStore.getCookie(getContext());
		// Takes the id of the pending request, not a user id, so callers pass an id taken from a
		// previously fetched request list.
		params.put("request_id", request_id);
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String returnMsg = "";
				if (null != responseBody) {
					returnMsg = new String(responseBody);
				}
				if (null != apiListener) {
					try {
						ReceiveFriendRequestModel mResponse = new Gson().fromJson(returnMsg, ReceiveFriendRequestModel.class);
						// Accepting is confirmed only by status "0"; any other status, or an
						// unparsable body, goes to onFailed.
						if (null != mResponse && "0".equals(mResponse.status)) {
							apiListener.onSuccess(mResponse);
						} else {
							apiListener.onFailed(null);
						}
					} catch (JsonSyntaxException error) {
						apiListener.onFailed(error.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (null != apiListener) {
					apiListener.onFailed(null);
				}
			}
		};
		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, httpHandler);
		if (CheckHttpUtil.checkHttpState(mContext)) {
			HttpHelper.addHeader(false, cookie);
			HttpHelper.post(mContext, false, "http://api.service.example/api/friend/receiveRequest", params, handler, true);
		} else {
			apiListener.onFailed(null);
			// Offline, this method shows the same network error toast as the other two
			// user-triggered friend actions.
			makeToast(R.string.network_error);
		}
	}

	/**
	 * 获取跟我关联的点赞数量
	 */
	public void getSupportMeAmount() {
		// Sends no parameters; the count is tied to the current user through the cookie header.
		RequestParams params = new RequestParams();
		String cookie = PrefAppStore.getCookie(getContext());
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String returnMsg = "";
				if (null != responseBody) {
					returnMsg = new String(responseBody);
				}
				if (null != apiListener) {
					try {
						SupportMeAmountModel mResponse = new Gson().fromJson(returnMsg, SupportMeAmountModel.class);
						if (null != mResponse && null != mResponse.result) {
							apiListener.onSuccess(mResponse);
						} else {
							apiListener.onFailed(null);
						}
					} catch (JsonSyntaxException error) {
						apiListener.onFailed(error.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				apiListener.onFailed(null);
			}
		};
		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, httpHandler);
		if (CheckHttpUtil.checkHttpState(mContext)) {
			HttpHelper.addHeader(false, cookie);
			HttpHelper.post(mContext, false, "http://api.service.example/api/friend/getSupportMeCount", params, handler, true);
		} else {
			apiListener.onFailed(null);
		}
	}

	/**
	 * 获取跟我有关的请求列表
	 */
	public void getSupportMeList(String pageNo, String count) {
		// Paging keys match getWhoAddList, but the endpoint differs and success needs only a
		// non-null result.
		RequestParams params = new RequestParams();
		String cookie = PrefAppStore.getCookie(getContext());
		params.put("pageNo", pageNo);
		params.put("count", count);
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String returnMsg = "";
				if (null != responseBody) {
					returnMsg = new String(responseBody);
				}
				if (null != apiListener) {
					try {
						WhoAddModel mResponse = new Gson().fromJson(returnMsg, WhoAddModel.class);
						if (null != mResponse && null != mResponse.result) {
							apiListener.onSuccess(mResponse);
						} else {
							apiListener.onFailed(null);
						}
					} catch (JsonSyntaxException error) {
						apiListener.onFailed(error.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				apiListener.onFailed(null);
			}
		};
		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, httpHandler);
		if (CheckHttpUtil.checkHttpState(mContext)) {
			HttpHelper.addHeader(false, cookie);
			HttpHelper.post(mContext, false, "http://api.service.example/api/friend/getSupportMeList", params, handler, true);
		} else {
			apiListener.onFailed(null);
		}
	}

	/**
	 * 删除好友请求
	 *
	 * @param friendId
	 */
	public void removeFriendRelation(String friendId) {
		RequestParams params = new RequestParams();
		String cookie = PrefAppStore.getCookie(getContext());
		params.put("friend_id", friendId);
		// Shows the same blocking dialog as getSupportDetail; it is dismissed in both callbacks
		// before the listener runs.
		final ProgressShow progress = new ProgressShow(mContext, "图片正在上传中，请稍等");
		if (null != progress) {
			progress.show();
		}
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String returnMsg = "";
				if (null != responseBody) {
					returnMsg = new String(responseBody);
				}
				if (null != progress) {
					progress.dismiss();
				}
				if (null != apiListener) {
					try {
						RemoveFriendRelationModel mResponse = new Gson().fromJson(returnMsg, RemoveFriendRelationModel.class);
						// Removal counts as done only when status equals "0"; the parsed model is
						// passed on as is.
						if (null != mResponse && "0".equals(mResponse.status)) {
							apiListener.onSuccess(mResponse);
						} else {
							apiListener.onFailed(null);
						}
					} catch (JsonSyntaxException error) {
						apiListener.onFailed(error.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (null != progress) {
					progress.dismiss();
				}
				if (null != apiListener) {
					apiListener.onFailed(null);
				}
			}
		};
		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, httpHandler);
		if (CheckHttpUtil.checkHttpState(mContext)) {
			HttpHelper.addHeader(false, cookie);
			HttpHelper.post(mContext, false, "http://api.service.example/api/friend/delete", params, handler, true);
		} else {
			apiListener.onFailed(null);
		}
	}

	/**
	 * 获取附近的用户数
	 * @param longitude
	 * @param latitude
	 * @param minDistance
	 * @param maxDistance
	 * @param friend
	 */
	public void getNearbyFriendAmount(String longitude, String latitude, String minDistance, String maxDistance, String friend) {
		// Takes the same location and distance arguments as getNearbyFriendList, without count and
		// without the second friend key, so both calls can describe the same search area.
		RequestParams params = new RequestParams();
		String cookie = PrefAppStore.getCookie(getContext());
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("minDistance", minDistance);
		params.put("maxDistance", maxDistance);
		params.put("friend", friend);
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String returnMsg = "";
				if (null != responseBody) {
					returnMsg = new String(responseBody);
				}
				if (null != apiListener) {
					try {
						NearbyFriendAmountModel mResponse = new Gson().fromJson(returnMsg, NearbyFriendAmountModel.class);
						// A non-null result is enough, so a result holding a count of zero still
						// counts as success.
						if (null != mResponse && null != mResponse.result) {
							apiListener.onSuccess(mResponse);
						} else {
							apiListener.onFailed(null);
						}
					} catch (JsonSyntaxException error) {
						apiListener.onFailed(error.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				apiListener.onFailed(null);
			}
		};
		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, httpHandler);
		if (CheckHttpUtil.checkHttpState(mContext)) {
			HttpHelper.addHeader(false, cookie);
			HttpHelper.post(mContext, false, "http://api.service.example/api/user/getNearUsersCount", params, handler, true);
		} else {
			apiListener.onFailed(null);
		}
	}

	// --------获取我的好友接口
	public void getMyFriendList(String page_no) {
		// Posts to the same endpoint with the same page_no key and the same status check as
		// getAddressListRank in mode 3, but does not depend on the type given to the constructor.
		RequestParams params = new RequestParams();
		String cookie = PrefAppStore.getCookie(getContext());
		params.put("page_no", page_no);
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String returnMsg = "";
				if (null != responseBody) {
					returnMsg = new String(responseBody);
				}
				if (null != apiListener) {
					try {
						RankList mResponse = new Gson().fromJson(returnMsg, RankList.class);
						// Parsed into RankList like the ranking calls, so listeners for either
						// path can handle the same model type.
						if (null != mResponse && "0".equals(mResponse.status)) {
							apiListener.onSuccess(mResponse);
						} else {
							apiListener.onFailed(null);
						}
					} catch (JsonSyntaxException error) {
						apiListener.onFailed(error.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				apiListener.onFailed(null);
			}
		};
		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, httpHandler);
		if (CheckHttpUtil.checkHttpState(mContext)) {
			HttpHelper.addHeader(false, cookie);
			HttpHelper.post(mContext, false, "http://api.service.example/api/friend/list", params, handler, true);
		} else {
			apiListener.onFailed(null);
		}
	}
}
