package com.norletia.picqas.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norletia.picqas.BasePayActivity;
import com.norletia.picqas.BasePayFragment;
import com.norletia.picqas.VipRechargePayFragment;
import com.norletia.picqas.WalletPayFragment;
import com.norletia.picqas.fragment.CoursePurchaseFragment;
import com.norletia.picqas.fragment.XxbMemberFragment;

/**
 * Opens the pay screen (BasePayActivity) for one pay source and picks the fragment it hosts.
 */
public class PayUtilHelper {

    /**
     * Request code of the pay screen. RechargeOptionActivity passes results on only for this code,
     * and SpotQuestionDetailActivity reads membership again when it comes back with it.
     */
    public static final int REQUEST_CODE_PAY = 10000;

    /** What is being paid for; it chooses the fragment and the pay API. */
    public enum PaySource {
        COURSE_WARE, VIP, WALLET, XXB_MEMBER
    }

    /**
     * Pay results that BasePayActivity hands to its fragment: the Alipay result (success or the
     * failure details) and the WeChat result intent.
     */
    public interface IPayFragment {
        void postAliSucc(Object data);

        void postAliFailed(Object data);

        void postWXSucc(Object data);

        void postWXFailed(Object data);
    }

    /**
     * Starts BasePayActivity for result with REQUEST_CODE_PAY. The extras bundle (e.g.
     * "leftBtnShow", "rightBtnNormalResId", "rightBtnPressedResId") may be null; the title resource
     * goes in "titleResId" and the pay source in "payType".
     */
    public static void startPayActivity(Activity activity, Bundle extras, int titleRes, PaySource paySource) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, BasePayActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("titleResId", titleRes);
        intent.putExtra("payType", paySource);
        activity.startActivityForResult(intent, REQUEST_CODE_PAY);
    }

    /** The fragment for the pay source; null for a null source. */
    public BasePayFragment getFragment(PaySource paySource) {
        if (paySource == null) {
            return null;
        }
        switch (paySource) {
            case WALLET:
                return new WalletPayFragment();
            case VIP:
                return new VipRechargePayFragment();
            case COURSE_WARE:
                return new CoursePurchaseFragment();
            case XXB_MEMBER:
                return new XxbMemberFragment();
            default:
                return null;
        }
    }
}
