package com.norletia.picqas;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.PayWalletApi;
import com.norletia.picqas.model.PayModel;
import com.norletia.picqas.model.RechargeOptionListModel;
import com.norletia.picqas.model.RechargeOptionModel;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.NoScrollListView;
import com.norletia.util.AppUtils;
import com.alipay.android.app.msp.c;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 钱包充值
 */
public class WalletPayFragment extends BasePayFragment implements View.OnClickListener,BaseApi.APIListener{
    /**
     * Platform code sent with the pay request: 0 until a method is chosen together with an amount,
     * then 1 for Alipay or 3 for WeChat.
     */
    public int mChargeType = 0;                //充值类型
    /**
     * Set only by tapping a list row, never by the option list loading, so a preselected first
     * option alone does not enable paying.
     */
    private boolean isSelectChargeOption = false;  //是否已选择充值金额选项
    private PayWalletApi mPayApi;           //pay api
    private View layoutView;
    private Button btnPay;
    private RelativeLayout option_alipay_rl;  //充值支付方式
    private RelativeLayout option_wx_rl;      //充值支付方式
    private ImageView imgv_wx_checked;        //微信充值
    private ImageView imgv_alipay_checked;    //支付宝充值
    private NoScrollListView lv;
    private ArrayList<RechargeOptionModel> rechargeOpsList;
    /**
     * Sent as chargeCateId; onSuccess presets it to the first option's id, and row taps overwrite
     * it.
     */
    private String rechargeOptionId;
    private RechargeOptionsAdapter optionsAdapter;
    /**
     * Remembers the tapped method ("1" Alipay, "2" WeChat) even before an amount is picked, so a
     * later row tap can still enable the button.
     */
    private String chargeMethod = null;


    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init() must run after this inflate, because it looks up views inside layoutView.
        layoutView = inflater.inflate(R.layout.activity_recharge_tc, null);
        init();
        btnPay.setBackgroundResource(R.drawable.textview_unpress);
        btnPay.setOnClickListener(this);
        mPayApi = new PayWalletApi(getActivity());
        mPayApi.setAPIListener(this);
        mPayApi.getRechargeOptions();
        initListView();
        // Must come after setOnClickListener, since registering a listener makes the view
        // clickable again; the button stays inert until a method and an amount are both chosen.
        btnPay.setClickable(false);

        // 支付宝充值方式
        final Intent intent = getActivity().getIntent();
        option_alipay_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no amount picked yet, only the checkmark and chargeMethod change and the
                // button stays disabled; the row tap handler finishes enabling it later.
                if (intent != null && isSelectChargeOption) {
                    intent.putExtra("platform", 1);
                    mChargeType = 1;
                    btnPay.setClickable(true);  //设置button可点击
                    ColorStateList csl = getResources().getColorStateList(R.color.selector_yellow_default_white_pressed);
                    btnPay.setTextColor(csl);      //设置button文字颜色
                    btnPay.setBackgroundResource(R.drawable.textview_style);
                }
                // Runs whether or not an amount is selected; it is what lets the list listener map
                // the method later.
                chargeMethod = "1";                   //支付方式
                imgv_wx_checked.setVisibility(View.GONE);
                imgv_alipay_checked.setVisibility(View.VISIBLE);
            }
        });

        // 微信充值方式
        option_wx_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (intent != null && isSelectChargeOption) {
                    intent.putExtra("platform", 3);
                    mChargeType = 3;
                    btnPay.setClickable(true);
                    ColorStateList csl = getResources().getColorStateList(R.color.selector_yellow_default_white_pressed);
                    btnPay.setTextColor(csl);      //设置button文字颜色
                    btnPay.setBackgroundResource(R.drawable.textview_style);
                }
                chargeMethod = "2";
                imgv_wx_checked.setVisibility(View.VISIBLE);
                imgv_alipay_checked.setVisibility(View.GONE);
            }
        });

        // Example: tapping WeChat first sets chargeMethod "2" only; tapping the 10元 row then sets
        // mChargeType to 3 and enables the button.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                isSelectChargeOption = true;
                // The isSelectChargeOption check is always true here, because it was set just
                // above; only chargeMethod decides whether the button is enabled.
                if (chargeMethod != null && isSelectChargeOption) {
                    if(chargeMethod.equals("1")){
                        mChargeType = 1;
                    }else if(chargeMethod.equals("2")){
                        mChargeType = 3;
                    }
                    btnPay.setClickable(true);
                    ColorStateList csl = getResources().getColorStateList(R.color.selector_yellow_default_white_pressed);
                    btnPay.setTextColor(csl);      //设置button文字颜色
                    btnPay.setBackgroundResource(R.drawable.textview_style);
                }
                Log.i("Recharge", "onItemClick");
                if (optionsAdapter != null) {
                    optionsAdapter.setSelection(position);
                }
                // Position indexes rechargeOpsList directly, which matches because the adapter
                // shows that same list in order.
                RechargeOptionModel model = rechargeOpsList.get(position);
                rechargeOptionId = model.id;
            }
        });

        return layoutView;
    }

    /**
     * init widget
     */
    private void init(){
        btnPay = (Button)layoutView.findViewById(R.id.btn_pay);
        option_alipay_rl = (RelativeLayout)layoutView.findViewById(R.id.option_alipay_rl);
        option_wx_rl = (RelativeLayout) layoutView.findViewById(R.id.option_wx_rl);
        imgv_wx_checked = (ImageView) layoutView.findViewById(R.id.imgv_wx_checked);
        imgv_alipay_checked = (ImageView) layoutView.findViewById(R.id.img_alipay_checked);
    }
    /**
     * Builds a fresh adapter over the current rechargeOpsList; optionsAdapter is replaced, so
     * later row taps mark rows on the adapter that is actually bound.
     */
    private void initListView() {
        lv = (NoScrollListView) layoutView.findViewById(R.id.list_view_options);
        optionsAdapter = new RechargeOptionsAdapter();
        lv.setAdapter(optionsAdapter);
    }

    @Override
    protected void doAfterCreate() {
        super.doAfterCreate();

    }

    @Override
    public void onResumeView() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking is manual for fragments, so the start here is paired with onPageEnd
        // in onPause under the same class name.
        MobclickAgent.onPageStart(WalletPayFragment.class.getName()); // 手动统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(WalletPayFragment.class.getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pay:  //充值
                // Drops rapid repeat taps so one click cannot send two pay requests.
                if (Utils.isFastDoubleClickLong() || !(view instanceof Button))
                    return;
                RequestParams params = new RequestParams();
                // Both values come from the current selection state; mChargeType is still 0 if the
                // button somehow fires before a method is set.
                params.put("chargeCateId", rechargeOptionId);
                params.put("platform", mChargeType);
                mPayApi.getPayRequestInfo(params, mChargeType, _activity.mHandler);
                break;
        }
    }

    @Override
    public void onSuccess(Object obj) {
        // Only the option-list response is handled; a Message result is accepted but ignored.
        if (obj instanceof RechargeOptionListModel) {
            RechargeOptionListModel model = (RechargeOptionListModel) obj;
            if (model != null) {
                rechargeOpsList = model.result;
                if (rechargeOpsList != null && rechargeOpsList.size() > 0) {
                    // Preselects the first option's id; with an empty or null list,
                    // rechargeOptionId keeps its previous value.
                    rechargeOptionId = rechargeOpsList.get(0).id;
                }
                // Rebinds the list so the new options appear; no row is checked yet because the
                // new adapter's pos starts at -1.
                initListView();
            }
        } else if (obj instanceof Message) {

        }
    }

    @Override
    public void onFailed(Object obj) {
        // isAdded() guards getString and getActivity, which need an attached fragment when a
        // response arrives late.
        if (isAdded())
            AppUtils.showTextToast(getActivity(), getString(R.string.network_error));
    }

    @Override
    public void postAliSucc(Object obj) {
        // On Alipay success, the order number from the PayModel is handed back to the caller with
        // result code 20000.
        if (obj instanceof PayModel) {
            PayModel model = (PayModel) obj;
            Intent intent = new Intent();
            intent.putExtra("order", model.result.orderNo);
            _activity.setResult(20000, intent);
            _activity.finish();
        }
    }

    @Override
    public void postAliFailed(Object obj) {
        // Expects a two-element array: [0] the PayModel of the order, [1] the Alipay result, which
        // may be null.
        if (obj instanceof Object[]) {
            Object[] params = (Object[]) obj;
            if (params != null) {
                PayModel payModel = (PayModel) params[0];
                c aliPayResult = (c) params[1];
                if (aliPayResult != null) {
                    // Reports the failed order with platform code 1, passing fields taken from the
                    // Alipay result.
                    mPayApi.sendFailedPayInfo(payModel.result.orderNo, aliPayResult.a, aliPayResult.c, 1);
                } else {//未知异常
                    // No Alipay result was given, so a fixed code and message are sent instead.
                    mPayApi.sendFailedPayInfo(payModel.result.orderNo, "-2", "未知异常", 1);
                }
            }
        }
    }

    @Override
    public void postWXSucc(Object obj) {
        if (obj instanceof Intent) {
            Intent intent = (Intent) obj;
            if (intent != null) {
                // The intent from the WeChat flow is passed through unchanged as the result, under
                // code 20001.
                _activity.setResult(20001, intent);
                _activity.finish();
            }
        }
    }

    @Override
    public void postWXFailed(Object obj) {
        if (obj instanceof Intent) {
            Intent returnIntent = (Intent) obj;
            if (returnIntent != null) {
                // Reads the "order" and "err" extras of the returned intent; errMsg is sent as
                // both code and message below.
                String orderNo = returnIntent.getStringExtra("order");
                String errMsg = returnIntent.getStringExtra("err");
                // Without an order number there is nothing to report, so the failure is dropped.
                if (!TextUtils.isEmpty(orderNo)) {
                    mPayApi.sendFailedPayInfo(orderNo, errMsg, errMsg, 3);
                }
            }
        }
    }

    public class RechargeOptionsAdapter extends BaseAdapter {
        /**
         * Position of the checked row; -1 means none is checked.
         */
        public int pos = -1;
        class ViewHolder {
            ImageView img;
            RelativeLayout relativeLayout;
            TextView text;
        }

        @Override
        public int getCount() {
            // A null list, before options load, shows as an empty list rather than failing.
            return rechargeOpsList == null ? 0 : rechargeOpsList.size();
        }

        @Override
        public Object getItem(int position) {
            return rechargeOpsList == null ? null : rechargeOpsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches child views only for new rows; recycled rows reuse the
            // ViewHolder stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.recharge_item, null);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.tv_coin);
                holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.recharge_value);
                holder.img = (ImageView) convertView.findViewById(R.id.imgv_checked);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RechargeOptionModel model = (RechargeOptionModel) getItem(position);
            float money = model.money;
            //花费金额
            DecimalFormat df = new DecimalFormat("##0");
            // money is divided by 100 and formatted with no decimals, e.g. 1000 gives "10" and
            // 1999 rounds to "20".
            String costValue = df.format(money / 100f);
            holder.text.setText(costValue + "元");
            // Set visibility on both branches, because recycled rows may still show a previous
            // row's check.
            if (pos == position) {
                holder.img.setVisibility(View.VISIBLE);
            } else {
                holder.img.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * notifyDataSetChanged redraws the visible rows so only the new position shows the check.
         */
        public void setSelection(int position) {
            pos = position;
            notifyDataSetChanged();
        }
    }
}
