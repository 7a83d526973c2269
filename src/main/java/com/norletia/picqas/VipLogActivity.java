/*
 * Shows the VIP record list by placing a VipFragment into the wallet-activity layout, with a help
 * button in the title bar. Tapping help opens a yes/no dialog with support contact details, and
 * its confirm callback copies the service account ID to the clipboard. Resume and pause are
 * reported to the analytics library.
 */
package com.norletia.picqas;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.fragment.VipFragment;
import com.norletia.picqas.widget.YesNoDialog;
import com.umeng.analytics.MobclickAgent;

public class VipLogActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_wallet_activity);
        initFragments();
    }

    private void initFragments() {
        VipFragment fragment = new VipFragment();
        // replace removes whatever fragment the container already holds, and allowing state loss
        // keeps the commit from throwing after state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.my_wallet_activity, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public int titleRes() {
        return R.string.vip_log;

    }

    @Override
    public int rightBtnRes() {
        // Normal drawable for the help button; rightBtnClickRes supplies its pressed drawable.
        return R.drawable.btn_help_unpress;
    }

    @Override
    public int rightBtnClickRes() {
        return R.drawable.btn_help_press;
    }

    @Override
    public void onRightClicked() {
        // The message uses <br/> and font tags to mark line breaks and colored text.
        new YesNoDialog(this, YesNoDialog.TYPE_YES_NO,
                "如果出现问题,请联系各区域学管员<br/>"
                        + "示例应用客服电话<font color='#0091ff'>000-00000000</font><br/>" + "或关注微信服务号<font color='#0091ff'>example_service</font>",
                "我知道了", "复制微信号", new YesNoDialog.DialogListener() {

                    @Override
                    public void onConfirm() {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the same account ID that the message shows, so the two literals
                        // must be changed together.
                        cmb.setText("example_service");
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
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
