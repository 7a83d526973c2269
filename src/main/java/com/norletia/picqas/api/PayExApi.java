/*
 * Wraps the payment server's HTTP calls for recharging. Each public method builds RequestParams,
 * wraps an anonymous AsyncHttpResponseHandler in an XXBHttpResponseHandler, and posts through a
 * new AsyncHttpClient with the params passed through HttpHelper.addKey. Results come back through
 * the apiListener inherited from BaseApi, and getPayRequestInfo also sends RQF_ Messages to the
 * caller's Handler. getPayRequestInfo picks the endpoint from realPayType and the client payment
 * path from platform, while the other methods each send one request whose JSON reply is parsed
 * with Gson or org.json. apiListener is read when a reply arrives, not when the request is sent.
 */
package com.norletia.picqas.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norletia.picqas.R;
import com.norletia.picqas.model.BaseModel;
import com.norletia.picqas.model.PayCardModel;
import com.norletia.picqas.model.PayModel;
import com.norletia.picqas.model.RechargeOptionListModel;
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

public class PayExApi extends BaseApi {
	/**
	 * Kept beside the base class context because the WXPayHelper in the platform 3 branch is built
	 * from it.
	 */
	private Context ctx;
	/* 支付宝支付请求 */
	public static final int RQF_ALIPAY = 1;
	/* 支付失败 */
	public static final int RQF_FAILED = 2;
	/**
	 * RQF_ values go into Message.what for the caller's Handler, while WALLET_PAY and VIP_PAY
	 * below are realPayType values; the two sets share the numbers 1 and 2, so they must not be
	 * mixed.
	 */
	public static final int RQF_WX_PAY = 3;
	public static final int RQF_WX_FAILED = 4;

	/* 钱包支付 */
	public static final int WALLET_PAY = 1;
	/* 会员支付 */
	public static final int VIP_PAY = 2;

	/**
	 * In the platform 1 branch getContext() is cast to Activity, so that branch needs this object
	 * to supply an Activity.
	 */
	public PayExApi(Context ctx) {
		super(ctx);
		this.ctx = ctx;
	}

	/**
	 * 
	 * @param chargeCateId
	 * @param platForm
	 * @param realPayType
	 *            真实支付方式
	 */
	public void getPayRequestInfo(final String chargeCateId, int platForm, final Handler handler, int realPayType, String money, String name, String mobile) {
		RequestParams params = new RequestParams();
		// realPayType picks the body: WALLET_PAY sends only chargeCateId, VIP_PAY sends money,
		// name and mobile, and platform is added in both cases.
		if (realPayType == WALLET_PAY) {
			params.put("chargeCateId", chargeCateId);
		} else if (realPayType == VIP_PAY) {
			params.put("money", money);
			params.put("name", name);
			params.put("mobile", mobile);
		}
		params.put("platform", platForm);

		final int platform = platForm;
	
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A null body becomes an empty string, and Gson returns null for empty input, so
				// such a reply reaches the RQF_FAILED parse-error branch below.
				String content = "";
				if (responseBody != null) {
					content = new String(responseBody);
				}
				// Final so that payRunnable, which runs on another thread, can pass the raw reply
				// to onFailed.
				final String responseString = content;
				Gson gson = new Gson();
				// Only platforms 1 and 3 are handled; a reply for any other platform sends no
				// Message and calls no listener.
				if (platform == 1) {
				final	PayModel pModel = gson.fromJson(content, PayModel.class);
					// A non-zero status only shows the server message as a toast: no Message goes
					// to the Handler and apiListener is not called.
					if (pModel != null && 0 != pModel.status) {
						// 提示错误信息
						AppUtils.showTextToast(mContext, pModel.msg);
					} else if (pModel != null && pModel.result != null) {
						final PayModel.OrderInfo orderInfo = pModel.result;
						// 支付宝支付
						Runnable payRunnable = new Runnable() {
							@Override
							public void run() {
								// 构造支付对象
								i alipay = new i(
										(Activity) getContext());
								// 调用支付接口，获取支付结果
								String result = alipay.a(orderInfo.arg);
								// The SDK result string is stored on the model so that msg.obj
								// carries both the order data and the outcome.
								pModel.payResult = result;
								Message msg = Message.obtain(handler, RQF_ALIPAY, pModel);
								handler.sendMessage(msg);
								// This runs on payThread, so the Handler message and
								// apiListener.onSuccess both come from a background thread, and
								// listener code that touches views must post to the main thread
								// itself. Reaching this point needs status 0, so onSuccess is the
								// path taken.
								if (apiListener != null) {
									if (pModel.status == 0) {
										apiListener.onSuccess(msg);
									} else {
										apiListener.onFailed(responseString);
									}
								}
							}
						};
						// 必须异步调用
						Thread payThread = new Thread(payRunnable);
						// The SDK call returns its result directly, so running it on payThread
						// keeps it off the thread that delivers the HTTP callback.
						payThread.start();
					} else {
						// A reply with status 0 but no result, or a null model from an empty body,
						// lands here.
						Message msg = Message.obtain(handler, RQF_FAILED,
								getContext().getString(R.string.recharge_parse_error));
						handler.sendMessage(msg);
					}
				} else if (platform == 3) {
					WXPayModel pModel = gson.fromJson(content, WXPayModel.class);
					if (pModel != null && 0 != pModel.status) {
						// 提示错误信息
						AppUtils.showTextToast(mContext, pModel.msg);
					} else if (pModel != null && pModel.result != null) {
						if(pModel.status == 0){
							
							// WXPayHelper receives the Handler, the server's arg and orderNo.
							// Unlike platform 1, the RQF_WX_PAY Message built next goes only to
							// apiListener and is not sent to the Handler here.
							WXPayHelper wxPayHelper = new WXPayHelper(ctx);
							wxPayHelper.BeginWXPay(handler, pModel.result.arg, pModel.result.orderNo);
							Message msg = Message.obtain(handler, RQF_WX_PAY, pModel);
							if(apiListener !=null){
							  if (pModel.status == 0) {
	                            apiListener.onSuccess(msg);
	                        } else {
	                            apiListener.onFailed(responseString);
	                        }
	                    }
						}
					
					} else {
						Message msg = Message.obtain(handler, RQF_FAILED,
								getContext().getString(R.string.recharge_parse_error));
						handler.sendMessage(msg);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	            // A transport failure is reported twice: the error text goes to apiListener, and
	            // the network_error string goes to the Handler as RQF_FAILED.
	            if (apiListener != null) apiListener.onFailed(error.toString());
				Message msg = Message.obtain(handler, RQF_FAILED,
						getContext().getString(R.string.network_error));
				handler.sendMessage(msg);
			}

		};
		
		// Every request in this class wraps its plain handler this way, together with the Context.
		XXBHttpResponseHandler xxbHandler = new XXBHttpResponseHandler(
				getContext(), httpHandler);

		AsyncHttpClient httpClient = new AsyncHttpClient();
		// url is set only for VIP_PAY or WALLET_PAY, so callers must pass one of those two.
		String url = null;
		if(realPayType == VIP_PAY){
			url = "https://pay.service.example/payment/api/vip/charge";
		}else if(realPayType == WALLET_PAY){
		  url = "https://pay.service.example/payment/api/charge";
		}
		// addKey receives the same url as post, so the two arguments must be changed together.
		httpClient.post(null, url,
				HttpHelper.addKey(params, true, url), xxbHandler);

	}
	
	/**
	 * 获取充值选项
	 */
	public void getRechargeOptions() {
		// Sends no parameters of its own. Status 0 hands the whole RechargeOptionListModel to
		// onSuccess, and any other status hands the raw reply text to onFailed.
		RequestParams params = new RequestParams();
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = "";
				if (responseBody != null) {
					content = new String(responseBody);
				}
				Gson gson = new Gson();
				RechargeOptionListModel pModel = gson.fromJson(content, RechargeOptionListModel.class);
				if(apiListener !=null){
					if (pModel.status == 0) {
						apiListener.onSuccess(pModel);
					} else {
						apiListener.onFailed(content);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	            if (apiListener != null) apiListener.onFailed(error.toString());
			}

		};

		XXBHttpResponseHandler xxbHandler = new XXBHttpResponseHandler(
				getContext(), httpHandler);

		AsyncHttpClient httpClient = new AsyncHttpClient();

		httpClient.post(null, "https://pay.service.example/payment/api/chargecatelist",
				HttpHelper.addKey(params, true, "https://pay.service.example/payment/api/chargecatelist"), xxbHandler);

	}
	
	/**
	 * 发送支付失败信息
	 * @param orderNo
	 * @param failedStatus
	 * @param failedDesc
	 * @param platform
	 */
	public void sendFailedPayInfo(String orderNo, String failedStatus, String failedDesc, int platform) {
		// Reports a non-VIP failure by delegating with isVip set to false.
		sendFailedPayInfo(orderNo, failedStatus, failedDesc, platform, false);
	}

	public void sendFailedPayInfo(String orderNo, String failedStatus, String failedDesc, int platform, boolean isVip) {
		RequestParams params = new RequestParams();
		params.put("orderno", orderNo);
		params.put("failedstatus", failedStatus);
		params.put("faileddesc", failedDesc);
		params.put("platform", platform);
		// For non-VIP orders the vip field is left out rather than sent as 0.
		if (isVip) params.put("vip", 1);
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = "";
				if (responseBody != null) {
					content = new String(responseBody);
				}
				Gson gson = new Gson();
				BaseModel bModel = gson.fromJson(content, BaseModel.class);
				if (apiListener != null) {
					// Status 0 passes the BaseModel. Any other status passes the raw response byte
					// array, not a string, to onFailed.
					if (bModel.status == 0) {
						apiListener.onSuccess(bModel);
					} else {
						apiListener.onFailed(responseBody);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	            if (apiListener != null) apiListener.onFailed(error.toString());
			}

		};

		XXBHttpResponseHandler xxbHandler = new XXBHttpResponseHandler(
				getContext(), httpHandler);

		AsyncHttpClient httpClient = new AsyncHttpClient();

		httpClient.post(null, "https://pay.service.example/payment/api/failed",
				HttpHelper.addKey(params, true, "https://pay.service.example/payment/api/failed"), xxbHandler);
	}
	
	/**
	 * 获取支付宝付款状态
	 * 
	 * @param orderNo
	 */
	public void getOrderStatus(String orderNo) {
		// This form sends no vip field, while the two-argument form below sends the caller's vip
		// string as given.
		RequestParams params = new RequestParams();
		params.put("orderno", orderNo);
		getOrderStatus(params);
	}

	public void getOrderStatus(String orderNo, String vip) {
		RequestParams params = new RequestParams();
		params.put("orderno", orderNo);
		params.put("vip", vip);
		getOrderStatus(params);
	}

	/**
	 * Shared by both overloads: posts params to the order status endpoint and hands the reply's
	 * result field to onSuccess as a string.
	 */
	public void getOrderStatus(RequestParams params) {

		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = "";
				if (responseBody != null) {
					content = new String(responseBody);
				}
				try {
					JSONObject jsonObject = new JSONObject(
							content);
					// getString throws JSONException when result is missing, so a reply such as
					// {"status":0} alone ends in onFailed with an empty string.
					String result = jsonObject.getString("result");
					if (apiListener != null) {
						apiListener.onSuccess(result);
					}
				} catch (JSONException e) {
					apiListener.onFailed("");
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	            if (apiListener != null) apiListener.onFailed(error.toString());

			}

		};

		XXBHttpResponseHandler xxbHandler = new XXBHttpResponseHandler(
				getContext(), httpHandler);

		AsyncHttpClient httpClient = new AsyncHttpClient();

		httpClient.post(null, "https://pay.service.example/payment/api/orderStatus",
				HttpHelper.addKey(params, true, "https://pay.service.example/payment/api/orderStatus"), xxbHandler);
	}

	/**
	 * 获取微支付付款状态
	 * 
	 * @param orderNo
	 */
	public void getTenPayStatus(String orderNo) {
		RequestParams params = new RequestParams();
		params.put("orderno", orderNo);
		getTenPayStatus(params);
	}

	public void getTenPayStatus(String orderNo, String vip) {
		RequestParams params = new RequestParams();
		params.put("orderno", orderNo);
		params.put("vip", vip);
		getTenPayStatus(params);
	}

	/**
	 * Reads only status: 0 gives onSuccess("9000") and anything else gives onSuccess("6000"), so
	 * {"status":3} still arrives through onSuccess. Only a missing status or a non-JSON body
	 * reaches onFailed.
	 */
	public void getTenPayStatus(RequestParams params) {

		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = "";
				if (responseBody != null) {
					content = new String(responseBody);
				}
				try {
					JSONObject jsonObject = new JSONObject(
							content);
					int status = jsonObject.getInt("status");
					if (apiListener != null) {
						if (status == 0) {
							apiListener.onSuccess("9000");
						} else {
							apiListener.onSuccess("6000");
						}

					}
				} catch (JSONException e) {
					apiListener.onFailed("");
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	            if (apiListener != null) apiListener.onFailed(error.toString());

			}

		};

		XXBHttpResponseHandler xxbHandler = new XXBHttpResponseHandler(
				getContext(), httpHandler);

		AsyncHttpClient httpClient = new AsyncHttpClient();

		httpClient.post(null, "https://pay.service.example/payment/api/tenpay_success",
				HttpHelper.addKey(params, true, "https://pay.service.example/payment/api/tenpay_success"), xxbHandler);
	}
	
	/**
	 * 充值卡请求
	 * @param cardPass 充值卡密码
	 */
	public void getCardRequestInfo(String cardPass) {
		RequestParams params = new RequestParams();
		params.put("cardpass", cardPass);
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = "";
				if (responseBody != null) {
					content = new String(responseBody);
				}
				Gson gson = new Gson();
				// The parsed model goes to onSuccess whatever its status, so the caller must check
				// status itself; only transport failures reach onFailed.
				PayCardModel pModel = gson.fromJson(content, PayCardModel.class);
				if(apiListener !=null){
					apiListener.onSuccess(pModel);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	            if (apiListener != null) apiListener.onFailed(error.toString());
			}

		};
		XXBHttpResponseHandler xxbHandler = new XXBHttpResponseHandler(
				getContext(), httpHandler);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post(null, "https://pay.service.example/payment/api/charge_card",
				HttpHelper.addKey(params, true, "https://pay.service.example/payment/api/charge_card"), xxbHandler);

	}
}
