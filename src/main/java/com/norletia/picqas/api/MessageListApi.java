package com.norletia.picqas.api;

import android.content.Context;
import android.database.Cursor;

import com.norletia.net.HttpHelper;
import com.norletia.picqas.data.MessageListData;
import com.norletia.picqas.model.MessageListModel;
import com.norletia.picqas.model.MessageListTable;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * 消息中心接口. The section (type) is 1 for my questions, 2 for my answers and 3 for the learning
 * circle; the same numbers select the list in MessageListFragment.
 */
public class MessageListApi extends BaseApi {

	public MessageListApi(Context context) {
		super(context);
	}

	/**
	 * 获取消息列表
	 * Answer: {status, msg, messages: [MessageListItem]}. The rows are stored in the messagelist
	 * table, which the list shows through its cursor loader; the model then goes to onSuccess.
	 *
	 * @param sync      true when called from a worker thread (the pull-to-refresh task): the request
	 *                  then runs synchronously on that thread
	 * @param section   1 my questions, 2 my answers, 3 learning circle
	 * @param pageNo    1 for the newest page
	 * @param timestamp createtime of the last row shown, for the pages after the first; 0 otherwise
	 * @param pageSize  rows per page
	 * @param isReload  the page replaces the stored rows instead of adding to them
	 */
	public void getMessageList(boolean sync, int section, int pageNo, long timestamp, int pageSize,
			final boolean isReload) {
		RequestParams params = new RequestParams();
		params.put("type", section + "");
		params.put("pageno", pageNo + "");
		params.put("timestamp", timestamp + "");
		params.put("count", pageSize + "");

		AsyncHttpResponseHandler dataHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String resultString = "";
				if (responseBody != null) {
					resultString = new String(responseBody);
				}
				MessageListModel model = null;
				try {
					model = new Gson().fromJson(resultString, MessageListModel.class);
				} catch (Exception e) {
					model = null;
				}
				if (model == null || model.status != 0) {
					if (apiListener != null) {
						apiListener.onFailed(model != null ? model.msg : null);
					}
					return;
				}
				if (model.messages != null && getContext() != null) {
					saveMessages(model, isReload);
				}
				if (apiListener != null) {
					apiListener.onSuccess(model);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (apiListener != null) {
					apiListener.onFailed(null);
				}
			}
		};
		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, dataHandler);
		HttpHelper.post(mContext, sync, "https://webapi.example/api/message/list", params, handler, true);
	}

	/**
	 * Every write to the table makes the list's cursor loader load again, and the list asks for the
	 * first page each time it loads. So rows are only written when the page brings something new:
	 * a reload that returns exactly the stored rows leaves the table alone, and a further page only
	 * adds the rows not stored yet.
	 */
	private void saveMessages(MessageListModel model, boolean isReload) {
		Set<String> storedIds = getStoredIds();
		if (isReload) {
			Set<String> newIds = new HashSet<String>();
			for (MessageListModel.MessageListItem item : model.messages) {
				newIds.add(item._id);
			}
			if (newIds.equals(storedIds) && model.messages.size() == storedIds.size()) {
				return;
			}
			MessageListData.deleteDB(getContext());
			storedIds.clear();
		}
		for (MessageListModel.MessageListItem item : model.messages) {
			if (!storedIds.contains(item._id)) {
				MessageListData.insertDB(getContext(), item);
				storedIds.add(item._id);
			}
		}
	}

	private Set<String> getStoredIds() {
		Set<String> ids = new HashSet<String>();
		Cursor cursor = null;
		try {
			cursor = getContext().getContentResolver().query(MessageListTable.Columns.URI,
					new String[]{MessageListTable.Columns._ID}, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ids.add(cursor.getString(0));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ids;
	}

	/**
	 * 获取未读消息数
	 * Answer: {status, msg, result: {count}}. With status 0 the whole answer goes to onSuccess as a
	 * JSONObject (callers read result.count); otherwise onFailed.
	 *
	 * @param section 1 my questions, 2 my answers, 3 learning circle
	 */
	public void getUnreadMsgCount(int section) {
		RequestParams params = new RequestParams();
		params.put("type", section + "");

		AsyncHttpResponseHandler dataHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String resultString = "";
				if (responseBody != null) {
					resultString = new String(responseBody);
				}
				try {
					JSONObject json = new JSONObject(resultString);
					if (apiListener != null) {
						if (json.optInt("status", -1) == 0) {
							apiListener.onSuccess(json);
						} else {
							apiListener.onFailed(json);
						}
					}
				} catch (JSONException e) {
					if (apiListener != null) {
						apiListener.onFailed(null);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (apiListener != null) {
					apiListener.onFailed(null);
				}
			}
		};
		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, dataHandler);
		HttpHelper.post(mContext, false, "https://webapi.example/api/message/unreadCount", params, handler, true);
	}
}
