/*
 * Fills BasePayApi's hooks for VIP payments: the VIP charge URL, failure reports passed on with
 * true and 1, and status queries that always add vip="1". In getOrderStatus, realPayType 1 goes to
 * getOrderStatus(params) and 3 goes to getTenPayStatus; any other value sends no request.
 */
package com.norletia.picqas.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;

public class PayVipApi extends BasePayApi {
	private Context ctx;

	public PayVipApi(Context ctx) {
		super(ctx);
		this.ctx = ctx;
	}

	@Override
	protected String getPayRequestInfoUrl() {
		return "https://pay.service.example/payment/api/vip/charge";
	}

	@Override
	public void sendFailedPayInfo(String orderNo, String failedStatus, String failedDesc, int platform) {
		sendFailedPayInfo(orderNo, failedStatus, failedDesc, platform, true, 1);
	}

	@Override
	public void getOrderStatus(String orderNo, int realPayType) {
		if (realPayType == 1) {
			// 支付宝钱包支付
			RequestParams params = new RequestParams();
			params.put("orderno", orderNo);
			params.put("vip", "1");
			getOrderStatus(params);
		} else if (realPayType == 3) {
			// 财付通钱包支付
			getTenPayStatus(orderNo);
		}
	}

	private void getTenPayStatus(String orderNo) {
		RequestParams params = new RequestParams();
		params.put("orderno", orderNo);
		params.put("vip", "1");
		getTenPayStatus(params);
	}

}
