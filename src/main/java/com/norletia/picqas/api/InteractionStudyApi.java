/*
 * Handles the student side of a chat screen: sending a message, uploading an image in two
 * variants, and looking up question data by audio id. The constructor binds to an
 * InteractionStudyDetailActivity, whose UI thread is used to dismiss the progress dialog that each
 * upload shows. Every request checks connectivity first; when offline it calls onFailed(null) and
 * shows the network_error toast. Text replies are parsed with Gson and accepted on status "0".
 * Uploads go through the inherited parseModel and are judged by fields inside the result.
 */
package com.norletia.picqas.api;

import android.content.Context;
import android.text.TextUtils;

import com.norletia.net.CheckHttpUtil;
import com.norletia.net.HttpHelper;
import com.norletia.picqas.R;
import com.norletia.picqas.activity.InteractionStudyDetailActivity;
import com.norletia.picqas.model.BindModel;
import com.norletia.picqas.model.ImageUploadWhole;
import com.norletia.picqas.model.QuestionWhole;
import com.norletia.picqas.model.StudentSendMessageWhole;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.widget.ProgressShow;
import com.norletia.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

public class InteractionStudyApi extends BaseApi {

	private InteractionStudyDetailActivity interactionStudyDetailActivity;

	public InteractionStudyApi(Context context) {
		super(context);
		// Callers must pass an InteractionStudyDetailActivity; any other context makes this cast
		// throw, and the upload callbacks rely on it for runOnUiThread.
		interactionStudyDetailActivity = (InteractionStudyDetailActivity) context;
	}

	/**
	 * 学生端给老师发送消息
	 * 
	 * @param studentId
	 * @param msg
	 * @param teacherId
	 */
	public void studentSendMessage(String studentId, String msg, String img,
			String teacherOfferId, String teacherOfferType,
			String teacherOfferDesc, String teacherId, String imageId,
			String dialogType) {

		RequestParams _params = new RequestParams();
		String vCookie = PrefAppStore.getCookie(getContext());

		_params.put("msg", msg);
		_params.put("img", img);
		_params.put("teacherOfferId", teacherOfferId);
		_params.put("teacherOfferType", teacherOfferType);
		_params.put("teacherOfferDesc", teacherOfferDesc);
		_params.put("teacherId", teacherId);
		_params.put("imageId", imageId);
		_params.put("dialogType", dialogType);
		_params.put("studentId", studentId);
		AsyncHttpResponseHandler _dataHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				String result;
				if (responseBody == null) {
					result = "";
				} else {
					result = new String(responseBody);
				}
				if (apiListener != null) {
					// 转换集合成Model
					Gson gson = new Gson();
					try {
						StudentSendMessageWhole studentSendMessageWhole = gson
								.fromJson(result,
										StudentSendMessageWhole.class);
						// A parsed reply with any status other than "0", or an empty body that
						// Gson turns into null, ends in onFailed(null); the server's message is
						// not passed on.
						if (studentSendMessageWhole != null
								&& "0".equals(studentSendMessageWhole.status)) {
							apiListener.onSuccess(studentSendMessageWhole);
						} else {
							apiListener.onFailed(null);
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
				_dataHandler);
		boolean isNet = CheckHttpUtil.checkHttpState(mContext);
		if (isNet) {
			HttpHelper.addHeader(false, vCookie);

			HttpHelper.post(
					mContext,
					false,
					"https://webapi.example/teacher/api/learnTalk/studentSendMsgWithoutToken",
					_params, handler, true);

		} else {
			apiListener.onFailed(null);
			makeToast(R.string.network_error);
		}
	}

	/**
	 * 上传课后作业圈子图片
	 * 
	 * @param path
	 */
	public void uploadCircleImage(String path) {
		RequestParams _params = new RequestParams();
		// The dialog is shown before the file is attached; each of the three outcomes below
		// (success, failure, offline) dismisses it.
		final ProgressShow progress = new ProgressShow(mContext, "图片正在上传中，请稍等");
		if (progress != null) {
			progress.show();
		}

		try {
			// An empty path adds no file part, and a missing file only prints the stack trace; in
			// both cases the request still goes out with just buz.
			if (!TextUtils.isEmpty(path)) {
				_params.put("userfile", new File(path));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// buz is the only request field that differs from uploadImage: 4 here, 2 there.
		_params.put("buz", 4);

		AsyncHttpResponseHandler _dataHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Dismissal goes through runOnUiThread so the dialog is touched on the UI thread,
				// whichever thread delivers this callback. It runs before parsing, so the dialog
				// closes even when the reply is rejected.
				interactionStudyDetailActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
					}
				});
				String result;
				if (responseBody == null) {
					result = "";
				} else {
					result = new String(responseBody);
				}
				// 转换集合成Model
				BindModel bindModel = parseModel(result, BindModel.class);
				// Success needs status 0 and a non-null result.url. A rejected reply goes to
				// onFailed as the parsed BindModel, or null if parsing gave nothing, and its msg
				// is toasted.
				if (bindModel != null && bindModel.status == 0
						&& bindModel.result != null
						&& bindModel.result.url != null) {
					apiListener.onSuccess(bindModel);
				} else {
					apiListener.onFailed(bindModel);
					if (bindModel != null) {
						AppUtils.showTextToast(mContext, bindModel.msg);
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				interactionStudyDetailActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
					}
				});
				apiListener.onFailed(null);
			}
		};

		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
				_dataHandler);
		boolean isNet = CheckHttpUtil.checkHttpState(mContext);
		if (isNet) {
			HttpHelper.post(mContext, false,
					"https://webapi.example/api/file/uploadupy_v2", _params,
					handler, true);

		} else {
			// Offline, no request is made, so the dialog shown above has to be closed here as
			// well.
			interactionStudyDetailActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progress.dismiss();
				}
			});
			apiListener.onFailed(null);
			makeToast(R.string.network_error);
		}
	}

	/**
	 * 上传图片
	 * 
	 * @param path
	 */
	public void uploadImage(String path) {
		RequestParams _params = new RequestParams();
		final ProgressShow progress = new ProgressShow(mContext, "图片正在上传中，请稍等");
		if (progress != null) {
			progress.show();
		}

		try {
			if (!TextUtils.isEmpty(path)) {
				_params.put("userfile", new File(path));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		_params.put("buz", 2);

		AsyncHttpResponseHandler _dataHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				interactionStudyDetailActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
					}
				});
				String result;
				if (responseBody == null) {
					result = "";
				} else {
					result = new String(responseBody);
				}
				// 转换集合成Model
				ImageUploadWhole imageUploadWhole = parseModel(result, ImageUploadWhole.class);
				// Unlike the circle upload, this only checks that data is present and shows no
				// toast on rejection; onFailed gets the parsed object or null.
				if (imageUploadWhole != null && imageUploadWhole.data != null) {
					apiListener.onSuccess(imageUploadWhole);
				} else {
					apiListener.onFailed(imageUploadWhole);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				interactionStudyDetailActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
					}
				});
				apiListener.onFailed(null);
			}
		};

		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
				_dataHandler);
		boolean isNet = CheckHttpUtil.checkHttpState(mContext);
		if (isNet) {
			HttpHelper.post(mContext, false,
					"https://webapi.example/api/file/uploadupy_v2", _params,
					handler, true);

		} else {
			interactionStudyDetailActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progress.dismiss();
				}
			});
			apiListener.onFailed(null);
			makeToast(R.string.network_error);
		}
	}

	/**
	 * 根据audioId获取问题信息
	 * 
	 * @param audioId
	 */
	public void getAudioUrlQuestionId(String audioId) {

		RequestParams _params = new RequestParams();
		String vCookie = PrefAppStore.getCookie(getContext());

		_params.put("audioId", audioId);

		AsyncHttpResponseHandler _dataHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				String result;
				if (responseBody == null) {
					result = "";
				} else {
					result = new String(responseBody);
				}
				if (apiListener != null) {
					// 转换集合成Model
					Gson gson = new Gson();
					try {
						QuestionWhole questionWhole = gson.fromJson(result,
								QuestionWhole.class);
						// Same acceptance rule as studentSendMessage: only status "0" succeeds,
						// and a refused reply reaches the listener as null.
						if (questionWhole != null
								&& "0".equals(questionWhole.status)) {
							apiListener.onSuccess(questionWhole);
						} else {
							apiListener.onFailed(null);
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
				_dataHandler);
		boolean isNet = CheckHttpUtil.checkHttpState(mContext);
		if (isNet) {
			HttpHelper.addHeader(false, vCookie);

			HttpHelper.post(
					mContext,
					false,
					"https://webapi.example/teacher/api/learnTalk/getQuestionIdForStudent",
					_params, handler, true);

		} else {
			apiListener.onFailed(null);
			makeToast(R.string.network_error);
		}
	}

}
