/*
 * Fills BasePayApi's hooks for wallet payments and adds three wallet-only requests: the recharge
 * option list, a card lookup by card password, and a card recharge into a charge category. Each
 * request builds RequestParams, wraps an anonymous handler in XXBHttpResponseHandler, and posts
 * through a new AsyncHttpClient with params run through HttpHelper.addKey for the same URL.
 * Replies go to the inherited apiListener. Unlike the VIP subclass, status queries here send no
 * vip field.
 */
package com.norletia.picqas.api;

import android.content.Context;

import com.norletia.picqas.model.PayCardModel;
import com.norletia.picqas.model.RechargeOptionListModel;
import com.norletia.net.HttpHelper;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import org.apache.http.Header;

public class PayWalletApi extends BasePayApi {
	private Context ctx;

	public PayWalletApi(Context ctx) {
		super(ctx);
		this.ctx = ctx;
	}

	@Override
	protected String getPayRequestInfoUrl() {
		return "https://pay.service.example/payment/api/charge";
	}

	/**
	 * 获取充值选项
	 */
	public void getRechargeOptions() {
		// No parameters of its own. Status 0 delivers the parsed model, and any other status
		// delivers the raw reply text to onFailed.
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
				if (apiListener != null) {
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

	@Override
	public void sendFailedPayInfo(String orderNo, String failedStatus, String failedDesc, int platform) {
		// false and -1 are the wallet counterparts of the true and 1 passed by the VIP class.
		super.sendFailedPayInfo(orderNo, failedStatus, failedDesc, platform, false, -1);
	}

	@Override
	public void getOrderStatus(String orderNo, int realPayType) {
		// realPayType 1 queries the order status with orderno only, 3 goes to the getTenPayStatus
		// query, and other values issue no request.
		if (realPayType == 1) {
			// 支付宝钱包支付
			RequestParams params = new RequestParams();
			params.put("orderno", orderNo);
			getOrderStatus(params);
		} else if (realPayType == 3) {
			// 财付通钱包支付
			getTenPayStatus(orderNo);
		}
	}

	/**
	 * A String overload of the base getTenPayStatus(RequestParams) that sends only orderno.
	 */
	private void getTenPayStatus(String orderNo) {
		RequestParams params = new RequestParams();
		params.put("orderno", orderNo);
		getTenPayStatus(params);
	}

	/**
	 * 充值卡请求
	 * 
	 * @param cardPass
	 *            充值卡密码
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
				// The model reaches onSuccess whatever its status, so callers must inspect status;
				// only transport failures reach onFailed.
				PayCardModel pModel = gson.fromJson(content, PayCardModel.class);
				if (apiListener != null) {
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

	/**
	 * 充值卡充值
	 * 
	 * @param cardPass
	 *            充值卡密码
	 * @param chargeCateId
	 *            充值类别
	 */
	public void rechangeCardPay(String cardPass, String chargeCateId) {
		// Sends the card password and the charge category id together in one request, to a
		// different endpoint than getCardRequestInfo.
		RequestParams params = new RequestParams();
		params.put("cardpass", cardPass);
		params.put("chargeCateId", chargeCateId);
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = "";
				if (responseBody != null) {
					content = new String(responseBody);
				}
				Gson gson = new Gson();
				final PayCardModel model = gson.fromJson(content, PayCardModel.class);
				// Unlike getCardRequestInfo, status is checked here. Status 0 goes to onSuccess,
				// while a non-zero status or a null model from an empty body goes to onFailed with
				// the model itself, which may then be null.
				if (model != null && model.status == 0) {
					apiListener.onSuccess(model);
				} else {
					apiListener.onFailed(model);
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
		httpClient.post(null, "https://pay.service.example/payment/api/memberChargeCard",
				HttpHelper.addKey(params, true, "https://pay.service.example/payment/api/memberChargeCard"), xxbHandler);

	}
}
