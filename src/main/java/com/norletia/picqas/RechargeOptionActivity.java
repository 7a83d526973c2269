/*
 * Offers two purchase routes. One row opens RechargeCardActivity for a result under request code
 * 10000. The other hands off to PayUtilHelper.startPayActivity with the WALLET source. When the
 * card screen returns data with result code 1001, 20000 or 20001, this activity forwards the same
 * code and intent to its own caller and closes, so the outcome travels back one more screen.
 */
package com.norletia.picqas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.pay.PayUtilHelper;
import com.umeng.analytics.MobclickAgent;

public class RechargeOptionActivity extends BaseFragmentActivity {
    private RelativeLayout rechargeCard, rechargeTc;
    double price = 800;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_option);
        init();
        clickMethod();
    }
    private void clickMethod() {
        rechargeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RechargeOptionActivity.this, RechargeCardActivity.class);
                // The request code 10000 must match the check in onActivityResult, or results from
                // the card screen are never forwarded.
                startActivityForResult(intent, 10000);
            }
        });
        rechargeTc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayUtilHelper.startPayActivity(RechargeOptionActivity.this, null, R.string.my_wallet_tc, PayUtilHelper.PaySource.WALLET);
            }
        });
    }
    private void init() {
        rechargeCard = (RelativeLayout) findViewById(R.id.charge_card);
        rechargeTc = (RelativeLayout) findViewById(R.id.charge_tc);
    }

    @Override
    public int titleRes() {
        return R.string.goumai_s;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no intent is ignored even when its code is one of the forwarded ones, and
        // the activity stays open.
        if (requestCode == 10000 && data != null) {
            switch (resultCode) {
                case 1001:
                case 20000:
                case 20001:
                    // The caller receives exactly the code and data the card screen returned. For
                    // example, 20001 from RechargeCardActivity arrives as 20001 here too.
                    setResult(resultCode, data);
                    finish();
                    break;
                // Any other code, including a plain cancel, leaves the user on this options screen
                // to choose again.
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
