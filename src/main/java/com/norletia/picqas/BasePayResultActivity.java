/*
 * Turns a payment result delivered to onActivityResult into order-status queries, retrying until
 * success or until the retry count is used up. getOrderStatus(Context, ...) puts a listener on
 * orderStatusApi and then runs the subclass's two-argument query. The listener sends the reply to
 * RechargeSucc or RechargeNotYetSucc. RechargeNotYetSucc waits and calls getOrderStatus again,
 * with mRetryCount shared across those calls.
 */
package com.norletia.picqas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.BasePayApi;

public abstract class BasePayResultActivity extends BaseFragmentActivity implements BaseApi.APIListener {

    BasePayApi orderStatusApi;

    private int mRetryCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSuccess(Object data) {


    }

    @Override
    public void onFailed(Object data) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A query starts only for results 20000 and 20001 that carry a non-empty "order" extra.
        // Result 20000 is sent on as pay type 1 and 20001 as pay type 3.
        switch (resultCode) {
            case 20000:
            case 20001:

                if (data == null)
                    break;

                String retData = data.getStringExtra("order");
                if (!TextUtils.isEmpty(retData)) {

                    if (resultCode == 20000) {
                        getOrderStatus(this, retData, 1);
                    } else if (resultCode == 20001) {
                        getOrderStatus(this, retData, 3);
                    }

                } else {
                    break;
                }

                break;

            default:
                break;
        }

    }

    public void getOrderStatus(final Context ctx, final String orderNo, final int payType) {

        // When orderStatusApi is null no listener is installed, but the subclass query below still
        // runs, so none of the success or retry handling here is attached to it.
        if (null != orderStatusApi) {

            orderStatusApi.setAPIListener(new BaseApi.APIListener() {
                @Override
                public void onSuccess(Object data) {


                    if (data instanceof String) {

                        // Only the exact String "9000" counts as success; any other string goes to
                        // the retry path, and a non-String result is ignored.
                        if ("9000".equals(data)) {

                            RechargeSucc(ctx);
                            Log.e("this", "onsuccess");
                        } else {

                            RechargeNotYetSucc(ctx, orderNo, payType);
                        }
                    }

                }

                @Override
                public void onFailed(Object data) {
                    // 获取订单失败，延迟3秒再获取一次
                    RechargeNotYetSucc(ctx, orderNo, payType);
                }
            });

        }

        getOrderStatus(orderNo, payType);

    }

    protected abstract void getOrderStatus(final String orderNo, final int payType);

    protected abstract void RechargeSucc(Context ctx);

    protected void RechargeNotYetSucc(final Context ctx, final String orderNo, final int payType){

        // The post-increment compares the old value. Counts 0, 1 and 2 each sleep 3 seconds and
        // query again. The call that sees 3 resets the counter and stops, so one order gets at
        // most three extra queries.
        if (mRetryCount++ >= 3) {

            mRetryCount = 0;

        } else {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            getOrderStatus(ctx, orderNo, payType);

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
