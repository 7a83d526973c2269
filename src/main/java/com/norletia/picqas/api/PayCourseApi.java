/*
 * Payment client for courses built on BasePayApi. It supplies the charge URL, fills fixed extra
 * arguments for failed-payment reports, and routes order-status checks by payment type.
 */
package com.norletia.picqas.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;

public class PayCourseApi extends BasePayApi {

	public PayCourseApi(Context ctx) {
		super(ctx);
		this.ctx = ctx;
	}

	@Override
	protected String getPayRequestInfoUrl() {
		return "https://pay.example/payment/api/charge";

	}

	@Override
	public void sendFailedPayInfo(String orderNo, String paychannel,
			String appId, int type) {
		super.sendFailedPayInfo(orderNo, paychannel, appId, type,false, -1);
	}

	@Override
	public void getOrderStatus(String orderno, int type) {
		// Type 1 queries through the inherited params overload. Type 3 goes to getTenPayStatus.
		// Any other type sends nothing.
		if (type == 1) {
			RequestParams params = new RequestParams();
			params.put("orderno", orderno);
			getOrderStatus(params);
		} else if (type == 3) {
			getTenPayStatus(orderno);
		}

	}

	private void getTenPayStatus(String orderno) {
		RequestParams params = new RequestParams();
		params.put("orderno", orderno);
		getTenPayStatus(params);
	}

}
