/*
 * Runs the payment flow: it fetches an order from the server, starts payment for it, then queries
 * or reports the outcome. getPayRequestInfo posts to the URL a subclass supplies. By platform, it
 * starts payment on a background thread for platform 1 or through WXPayHelper for platform 3.
 * Results reach the caller's Handler as message codes: 1 carries the platform 1 result in the
 * PayModel, 2 carries platform 1 error text and 4 carries platform 3 error text. The status and
 * failure-report requests instead answer through the inherited apiListener. Each of the four posts
 * passes its params through HttpHelper.addKey with the same URL it is posted to.
 */
package com.norletia.picqas.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norletia.picqas.R;
import com.norletia.picqas.model.BaseModel;
import com.norletia.picqas.model.PayModel;
import com.norletia.picqas.model.WXPayModel;
import com.norletia.picqas.wxapi.WXPayHelper;
import com.norletia.util.AppUtils;
import com.alipay.sdk.app.i;
import com.norletia.net.HttpHelper;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付处理
 */
public abstract class BasePayApi extends BaseApi {
	/**
	 * 获取订单信息接口
	 */
	protected abstract String getPayRequestInfoUrl();

	protected void getOrderStatus(RequestParams params) {
		// Passes the reply's "result" value to onSuccess as a string. A body that is not JSON or
		// lacks "result" gives onFailed with an empty string, and a transport failure gives
		// onFailed with the error text.
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] arg1, byte[] arg2) {
				/** 网络返回数据 */
				String rsp_str = (arg2 == null ? "" : new String(arg2));
				try {
					JSONObject json = new JSONObject(rsp_str);
					String result = json.getString("result");
					if (apiListener != null) {
						apiListener.onSuccess(result);
					}
				} catch (JSONException e) {
					if (apiListener != null) {
						apiListener.onFailed("");
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable error) {
				if (apiListener != null) {
					apiListener.onFailed(error.toString());
				}

			}

		};
		XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(
				getContext(), httpHandler);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(null, "https://pay.service.example/payment/api/orderStatus", HttpHelper.addKey(params, true, "https://pay.service.example/payment/api/orderStatus"), responseHandler);
	}

	protected void getTenPayStatus(RequestParams params) {
		// Both outcomes arrive through onSuccess: status 0 gives "9000", and any other value, for
		// example 2, gives "6000". Only an unparsable body or a missing "status" reaches onFailed,
		// with an empty string.
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] arg1, byte[] arg2) {
				/** 网络返回数据 */
				String rsp_str = (arg2 == null ? "" : new String(arg2));

				try {
					JSONObject json = new JSONObject(rsp_str);
					int stat = json.getInt("status");
					if (apiListener != null) {
						if (stat == 0) {
							// 返回支付成功
							apiListener.onSuccess("9000");
						} else {
							// 返回支付失败
							apiListener.onSuccess("6000");
						}
					}
				} catch (JSONException e) {
					if (apiListener != null) {
						apiListener.onFailed("");
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable error) {
				if (apiListener != null) {
					apiListener.onFailed(error.toString());
				}

			}

		};
		XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(
				getContext(), httpHandler);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(null, "https://pay.service.example/payment/api/tenpay_success", HttpHelper.addKey(params, true, "https://pay.service.example/payment/api/tenpay_success"),
				responseHandler);
	}

	/**
	 * Subclasses implement this public report; the protected overload further down builds and
	 * posts the actual request.
	 */
	public abstract void sendFailedPayInfo(String orderNo, String x,
			String failedType, int payType);

	/**
	 * 得到当前的订单状态
	 * 
	 * @param orderNo
	 * @param payType
	 */
	public abstract void getOrderStatus(String orderNo, int payType);

	/**
	 * 支付流程获取订单信息
	 * 
	 * @param params
	 *            请求参数
	 * @param platform
	 *            支付平台（1 支付宝，3 微信）
	 * @param handler
	 */
	public void getPayRequestInfo(RequestParams params, final int platform,
			final Handler handler) {
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] arg1, byte[] arg2) {
				/** 网络返回数据 */
				String rsp_str = (arg2 == null ? "" : new String(arg2));
				Gson gson = new Gson();
				// For platform 1 a PayModel is parsed. A non-zero status only toasts the server
				// msg, and nothing is sent to the handler in that case.
				if (platform == 1) {
					PayModel pModel = gson
							.fromJson(rsp_str, PayModel.class);
					if (pModel != null && (pModel.status != 0)) {
						AppUtils.showTextToast(mContext, pModel.msg);
					} else {
						// Reached with status 0 or a null model; a null model or a null result
						// sends code 2 with the parse-error text instead of starting payment.
						if ((pModel != null) && (pModel.result != null)) {
							callAliPay(pModel, handler);
						} else {
							Message msg = Message.obtain(handler,
									2,
									getContext().getString(R.string.recharge_parse_error));
							handler.sendMessage(msg);
						}
					}
				} else if (platform == 3) {
					// Platform 3 follows the same rules with WXPayModel but uses code 4; any other
					// platform value leaves the reply unused.
					WXPayModel pModel = gson.fromJson(rsp_str,
							WXPayModel.class);
					if (pModel != null && (pModel.status != 0)) {
						AppUtils.showTextToast(mContext, pModel.msg);
					} else {
						if ((pModel != null) && (pModel.result != null)
								&& (pModel.status == 0)) {
							callWXPay(pModel, handler);
						} else {
							Message msg = Message.obtain(handler,
									4,
									getContext().getString(R.string.recharge_parse_error));
							handler.sendMessage(msg);
						}
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable error) {
				// A transport failure notifies both the listener and the handler.
				if (apiListener != null) {
					apiListener.onFailed(error.toString());
				}
				// The error code follows the platform: 3 gives 4, while 1 and any other value keep
				// the default 2 (for example, platform 5 posts code 2).
				int rQfType = 2;
				if (platform == 3) {
					rQfType = 4;
				} else if (platform == 1) {
					rQfType = 2;
				}
				Message msg = Message.obtain(handler, rQfType,
						getContext().getString(R.string.network_error));
				handler.sendMessage(msg);
			}

		};
		XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(
				getContext(), httpHandler);
		AsyncHttpClient client = new AsyncHttpClient();
		// getPayRequestInfoUrl is read twice, once for addKey and once as the post target.
		client.post(null, getPayRequestInfoUrl(), HttpHelper.addKey(params, true, getPayRequestInfoUrl()), responseHandler);
	}

	/**
	 * Holds the same context as the inherited mContext; callWXPay builds its helper from it.
	 */
	protected Context ctx;

	public BasePayApi(Context context) {
		super(context);
		ctx = context;
	}

	/**
	 * 支付宝信息
	 * 
	 * @param pModel
	 * @param handler
	 */
	private void callAliPay(final PayModel pModel, final Handler handler) {
		// Runs off the calling thread. The value returned for orderInfo.arg is stored in
		// pModel.payResult, and code 1 then carries the whole model to the handler.
		final PayModel.OrderInfo orderInfo = pModel.result;
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				String info = null;
				/** 回调支付宝订单 */
				i alipay = new i(
						(Activity) getContext());
				// The cast above needs an Activity context.
				info = alipay.a(orderInfo.arg);
				pModel.payResult = info;
				Message msg = Message.obtain(handler,
						1, pModel);
				handler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 微信支付
	 * 
	 * @param pModel
	 * @param handler
	 */
	private void callWXPay(WXPayModel pModel, Handler handler) {
		WXPayHelper helper = new WXPayHelper(ctx);
		// Relies on pModel.result being non-null, which getPayRequestInfo checks before calling
		// here.
		helper.BeginWXPay(handler, pModel.result.arg, pModel.result.orderNo);
	}

	protected void sendFailedPayInfo(String x, String aliPayInfo,
			String ipAddress, int payType, boolean tenmoney, int type) {
		// The second and third arguments go out as failedstatus and faileddesc, and payType goes
		// out as platform.
		RequestParams params = new RequestParams();
		params.put("orderno", x);
		params.put("failedstatus", aliPayInfo);
		params.put("faileddesc", ipAddress);
		params.put("platform", payType);
		// vip is sent only when tenmoney is true, as the decimal string of type; for example, type
		// 2 sends "2".
		if (tenmoney) {
			params.put("vip", "" + type);
		}
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				/** 网络返回数据 */
				String rsp_str = (arg2 == null ? "" : new String(arg2));
				Gson gson = new Gson();
				BaseModel bModel = gson.fromJson(rsp_str, BaseModel.class);
				if (apiListener != null) {

					// Success needs a parsed model with status 0. Otherwise onFailed receives the
					// raw reply bytes, which may be null, not a string.
					if (bModel != null && bModel.status == 0) {
						apiListener.onSuccess(bModel);
					} else {
						apiListener.onFailed(arg2);
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable error) {
				if (apiListener != null) {
					apiListener.onFailed(error.toString());
				}

			}

		};
		XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(
				getContext(), httpHandler);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(null, "https://pay.service.example/payment/api/failed", HttpHelper.addKey(params, true, "https://pay.service.example/payment/api/failed"), responseHandler);
	}

}
