/*
 * Checks the server-side status of a payment order after a payment screen returns, and reports
 * paid or not-yet-paid through PayResultListener. The pay source given to the constructor picks
 * which BasePayApi performs the query. onActivityResult reads the order number from the returned
 * Intent and starts the query. RechargeNotYetSucc can schedule up to three more queries, each
 * after a 3000 ms wait in DelayTask, which then calls getOrderStatus again. The retry count and
 * the time of the last query are shared by all these calls on one instance.
 */
package com.norletia.picqas;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.BasePayApi;
import com.norletia.picqas.api.PayCourseApi;
import com.norletia.picqas.api.PayVipApi;
import com.norletia.picqas.api.PayWalletApi;
import com.norletia.picqas.api.XxbMemberApi;
import com.norletia.picqas.pay.PayUtilHelper;
import com.norletia.picqas.util.Debug;

/**
 * 充值结果处理
 */
public class PayResultService {
    /**
     * 重新请求次数
     */
    private int mRetryCount = 0;
    /**
     * 支付接口
     */
    BasePayApi mPayApi;
    /**
     * 监听接口
     */
    protected PayResultListener payResultListener;
    /**
     * 上次查询订单状态的时间
     */
    private long lastTime = 0;

    public PayResultService(Context ctx, PayUtilHelper.PaySource paySource) {
        // mPayApi stays null for a pay source not matched in getPayApi, and getOrderStatus then
        // sends nothing.
        mPayApi = getPayApi(ctx, paySource);
    }

    public void setListener(PayResultListener payResultListener) {
        this.payResultListener = payResultListener;
    }

    /**
     * Assigns mPayApi as well as returning it, so the constructor stores the same object either
     * way.
     */
    private BasePayApi getPayApi(Context ctx, PayUtilHelper.PaySource paySource) {
        if (paySource == PayUtilHelper.PaySource.WALLET) {
            mPayApi = new PayWalletApi(ctx);
        } else if (paySource == PayUtilHelper.PaySource.VIP) {
            mPayApi = new PayVipApi(ctx);
        } else if (paySource == PayUtilHelper.PaySource.COURSE_WARE) {
            mPayApi = new PayCourseApi(ctx);
        } else if (paySource == PayUtilHelper.PaySource.XXB_MEMBER) {
            mPayApi = new XxbMemberApi(ctx);
        }
        return mPayApi;
    }

    /**
     * 处理支付返回结果方法
     *
     * @param ctx
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(final Context ctx, int requestCode, int resultCode, Intent data) {

        // Only result codes 20000 and 20001 carry an order to check: 20000 queries with type 1 and
        // 20001 with type 3.
        if ((resultCode == 20000) ||
                (resultCode == 20001)) {

            if (data != null) {
                final String orderNo = data.getStringExtra("order");

                // Without an order number there is nothing to query, so the result is dropped.
                if (TextUtils.isEmpty(orderNo)) {
                    return;
                }

                if (resultCode == 20000) {
                    getOrderStatus(ctx, orderNo, 1);
                } else if (resultCode == 20001) {

                    getOrderStatus(ctx, orderNo, 3);
                }
            }
        }

    }


    /**
     * 查询生成订单状态接口
     *
     * @param orderNo
     * @param type
     */
    private void getOrderStatus(final Context ctx, final String orderNo, final int type) {
        if (mPayApi != null) {
            // The listener is replaced on every query, so replies report the latest orderNo and
            // type.
            mPayApi.setAPIListener(new BaseApi.APIListener() {
                @Override
                public void onSuccess(Object result) {
                    // Only a String reply counts: 9000 means paid and resets the retry count, any
                    // other String is reported as not yet paid, and a non-String reply reports
                    // nothing.
                    if (result instanceof String) {
                        if ("9000".equals(result)) {
                            mRetryCount = 0;
                            if (payResultListener != null) {
                                payResultListener.RechargeSucc(ctx);
                            }
                            Debug.e("PayResultService", "getOrderStatus onsuccess");
                        } else {
                            if (payResultListener != null) {
                                payResultListener.RechargeNotYetSucc(ctx, orderNo, type);
                            }
                        }
                    }
                }

                @Override
                public void onFailed(Object result) {
                    if (payResultListener != null) {
                        payResultListener.RechargeNotYetSucc(ctx, orderNo, type);
                    }
                }
            });
            mPayApi.getOrderStatus(orderNo, type);
            // Recorded only for the gap written to the debug log when a delayed query fires.
            lastTime = System.currentTimeMillis();
        }
    }

    /**
     * 充值未成功时延时重新查询订单状态
     */
    public void RechargeNotYetSucc(Context context, String orderNo, int type) {

        // Post-increment lets calls seeing 0, 1 and 2 schedule a query; the fourth call sees 3,
        // resets the count to 0 and stops, so an order gets at most three delayed re-queries.
        if (mRetryCount++ >= 3) {
            mRetryCount = 0;
            return;
        }
        DelayTask mAsyncTask = new DelayTask(context, orderNo, type);
        // The 3000 ms delay is passed as the task argument and slept off on a background thread.
        mAsyncTask.execute(Long.valueOf(3000));
    }

    /**
     * Waits off the main thread for the given delay, then re-queries the order on the main thread
     * in onPostExecute.
     */
    public class DelayTask extends AsyncTask<Long, Object, Object> {

        private Context ctx;
        private String orderNo;
        private int type;

        /**
         * 支付处理任务
         *
         * @param ctx
         * @param orderNo
         * @param type
         */
        public DelayTask(Context ctx, String orderNo, int type) {
            this.ctx = ctx;
            this.orderNo = orderNo;
            this.type = type;
        }

        @Override
        protected Object doInBackground(Long... params) {
            long mTime = params[0].longValue();
            try {
                // If interrupted, the sleep ends early and the re-query still runs.
                Thread.sleep(mTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            Debug.e("getOrderStatus time", "gap : " + (System.currentTimeMillis() - lastTime));
            // Starts a new query for the same order and type, which reports back through the
            // listener again.
            getOrderStatus(ctx, orderNo, type);
        }

    }

    /**
     * 支付结果回调
     */
    public interface PayResultListener {
        /**
         * 充值成功
         */
        void RechargeSucc(Context context);

        /**
         * 未成功
         *
         * @param context
         * @param orderNo 订单號
         * @param type    支付類別
         */
        void RechargeNotYetSucc(Context context, String orderNo, int type);
    }

}
