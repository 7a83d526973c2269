/*
 * Shows a courseware purchase screen with a link to the evaluation list and a buy button that asks
 * the pay API for payment info. Results from the Ali and WX channels come back through the post
 * callbacks. Both success paths are routed into onActivityResult with result codes 20000 and
 * 20001, where a PayResultService handles them. Both failure paths report the order through
 * sendFailedPayInfo. doAfterCreate must run before any purchase, because it creates mPayApi.
 */
package com.norletia.picqas.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norletia.picqas.BasePayFragment;
import com.norletia.picqas.EvaluateListActivity;
import com.norletia.picqas.PayResultService;
import com.norletia.picqas.R;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.PayCourseApi;
import com.norletia.picqas.model.PayModel;
import com.norletia.picqas.pay.PayUtilHelper;
import com.norletia.picqas.util.Utils;
import com.norletia.util.AppUtils;
import com.alipay.android.app.msp.c;
import com.loopj.android.http.RequestParams;

public class CoursePurchaseFragment extends BasePayFragment implements View.OnClickListener, BaseApi.APIListener {

    private View view;

    private TextView evaluateAmount;

    private TextView moneyAmount;

    private TextView moneyUnit;

    private Button btnCoursewarePurchase;

    /**
     * Sent with every pay request. No statement in this class assigns it, so it keeps the int
     * default of 0.
     */
    private int rechargeType;
    /**
     * Created on the first handled payment result and reused after that.
     */
    private PayResultService payResultService = null;

    @Override
    protected View getFragmentResource(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.courseware_purchase_fragment, null);
        initView();
        return view;
    }

    public void initView() {
        evaluateAmount = (TextView) view.findViewById(R.id.evaluate_amount);
        moneyAmount = (TextView) view.findViewById(R.id.money_amount);
        moneyUnit = (TextView) view.findViewById(R.id.money_unit);
        btnCoursewarePurchase = (Button) view.findViewById(R.id.courseware_purchase);

        moneyAmount.setVisibility(View.GONE);
        moneyUnit.setVisibility(View.GONE);
        evaluateAmount.setVisibility(View.VISIBLE);

        evaluateAmount.setOnClickListener(this);
        btnCoursewarePurchase.setOnClickListener(this);
    }

    @Override
    protected void doAfterCreate() {
        mPayApi = new PayCourseApi(_activity);
        mPayApi.setAPIListener(this);
    }

    @Override
    public void onResumeView() {

    }

    @Override
    public void onSuccess(Object object) {

    }

    @Override
    public void onFailed(Object object) {

    }

    @Override
    public void onClick(View view) {
        // Only the evaluate link and the buy button register this listener, so any id other than
        // the buy button is the evaluate link. That link opens the evaluation list with a slide-in
        // animation.
        switch (view.getId()) {
            case R.id.courseware_purchase:

                purchaseCourseware();
                break;

            default:
                Activity activity = getActivity();
                Intent intent = new Intent(activity, EvaluateListActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                break;
        }
    }


    /**
     * 购买课件
     */
    private void purchaseCourseware() {

        //防止多次点击影响结果
        if (Utils.isFastDoubleClickLong()) {
            return;
        }

        // The request carries empty params, together with the recharge type and the activity's
        // mHandler.
        RequestParams params = new RequestParams();

        mPayApi.getPayRequestInfo(params, rechargeType, _activity.mHandler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two codes produced by the success callbacks are handled here; any other result
        // goes to the superclass only.
        if (resultCode == 20000 || resultCode == 20001) {
            if (payResultService == null) {
                payResultService = new PayResultService(getActivity(), PayUtilHelper.PaySource.COURSE_WARE);
            }
            // The listener is set again on each result, replacing the earlier one. Success shows a
            // toast, and a result that is not yet successful is handed back to the service's own
            // RechargeNotYetSucc.
            payResultService.setListener(new PayResultService.PayResultListener() {
                @Override
                public void RechargeSucc(Context context) {
                    AppUtils.showTextToast(context, "支付成功");
                }

                @Override
                public void RechargeNotYetSucc(Context context, String retMsg, int retCode) {
                    payResultService.RechargeNotYetSucc(context, retMsg, retCode);
                }
            });
            payResultService.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
    }

    @Override
    public void postAliSucc(Object obj) {
        // The order number from the pay model is put in the intent as "order" and fed through the
        // 20000 path.
        PayModel model = (PayModel) obj;
        Intent intent = new Intent();
        intent.putExtra("order", model.result.orderNo);
        onActivityResult(0, 20000, intent);

    }

    @Override
    public void postAliFailed(Object obj) {
        // Expects an array holding the pay model first and the channel's result object second;
        // anything else is ignored. The last argument passed to sendFailedPayInfo is 1 here and 3
        // on the WX path.
        if (!(obj instanceof Object[])) {
            return;
        }
        Object[] objs = (Object[]) obj;
        if (objs != null) {
            PayModel o1 = (PayModel) objs[0];
            c o2 = (c) objs[1];
            if (o2 != null) {
                mPayApi.sendFailedPayInfo(o1.result.orderNo, o2.a, o2.c, 1);

            } else { // 发生未知异常
                // When the second element is null, the fixed code "-2" and a fixed message are
                // sent instead of its fields.
                mPayApi.sendFailedPayInfo(o1.result.orderNo, "-2", "未知异常", 1);
            }

        }
    }

    @Override
    public void postWXSucc(Object obj) {
        // The WX intent is passed unchanged into the 20001 path. A null intent is ignored.
        Intent intent = (Intent) obj;
        if (intent != null) {
            onActivityResult(0, 20001, intent);
        }
    }

    @Override
    public void postWXFailed(Object obj) {
        // A failure is reported only when the intent carries a non-empty order. err fills both
        // arguments that the Ali path fills from its result object.
        Intent intent = (Intent) obj;
        if (intent != null) {
            String order = intent.getStringExtra("order");
            String err = intent.getStringExtra("err");
            if (!TextUtils.isEmpty(order)) {
                mPayApi.sendFailedPayInfo(order, err, err, 3);
            }
        }
    }
}
