/*
 * Builds the wallet page: a coin counter, a tips banner that can be closed, a help icon and a buy
 * button, placed above a two-tab TabPageView. The tab pages are two AudioWalletRecordFragment
 * instances, one for paid records and one for the other kind. The host activity must be an
 * AudioWalletActivity, because both view setup and the buy-button click cast getActivity() to it.
 * The counter starts from the gold total cached in PrefAppStore and is later overwritten through
 * SetTotalAudios; whether the tips banner shows is also stored in PrefAppStore.
 */
package com.norletia.picqas;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.picqas.widget.TabPageView;
import com.norletia.picqas.widget.YesNoDialog;
import com.norletia.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class AudioWalletFragment extends FrameFragment implements View.OnClickListener, BaseApi.APIListener, TabPageView.TabPageListener {
    public static final int PAGE_COUNT = 10;

    private ViewGroup layoutView;
    private TabPageView tabPageView;
    private AudioWalletRecordFragment puchaseFragment;
    private AudioWalletRecordFragment expendFragment;
    private RelativeLayout coins_bar;
    private TextView mBuyAudioTv;
    private RelativeLayout layoutTips;
    private ImageView imv_close;
    private ImageView mHelpIv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own XML layout params are not
        // applied. The tab view is later added to this root under a BELOW rule.
        layoutView = (ViewGroup) inflater.inflate(R.layout.audio_wallet, null);
        coins_bar = (RelativeLayout) layoutView.findViewById(R.id.coins_bar);
        mBuyAudioTv = (TextView) layoutView.findViewById(R.id.tv_buy_audio);
        mBuyAudioTv.setOnClickListener(this);
        layoutTips = (RelativeLayout) layoutView.findViewById(R.id.rl_tips);
        imv_close = (ImageView) layoutView.findViewById(R.id.imv_close);
        mHelpIv = (ImageView) layoutView.findViewById(R.id.iv_help);
        mHelpIv.setOnClickListener(this);
        // This fragment is passed as the TabPageListener; its getFragmentPage below supplies the
        // tab pages.
        tabPageView = new TabPageView(getActivity(), "充值记录","消费记录",this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW,R.id.coins_bar);
        layoutView.addView(tabPageView.getLayout(),params);
        ((AudioWalletActivity) getActivity()).setRecordFragment(puchaseFragment);
        // The banner stays hidden after the close icon has stored false under this switch.
        boolean tips = PrefAppStore.getWalletTipsSwitch(getActivity());
        layoutTips.setVisibility(tips ? View.VISIBLE : View.GONE);
        imv_close.setOnClickListener(this);
        // Shows the cached total right away. The purchase record fragment replaces it when its
        // first page loads.
        SetTotalAudios(PrefAppStore.getTotalGold(getActivity()));
        return layoutView;
    }

    @Override
    protected void doAfterCreate() {

    }

    @Override
    public void onResumeView() {

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(AudioWalletFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(AudioWalletFragment.class.getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_help:
                // Confirming the help dialog places a call through AppUtils.callPhone; cancelling
                // only closes the dialog.
                new YesNoDialog(getActivity(),YesNoDialog.TYPE_YES_NO,"<p>如果出现问题，请联系示例应用</p>客服: <font color='#0091ff'>010-00000000</font>", "取消", "拨打", new YesNoDialog.DialogListener() {

                    @Override
                    public void onConfirm() {
                        AppUtils.callPhone(getActivity(),"4000000000");
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
                break;
            // Reuses the activity's handler, so the buy text gets the same double-click guard and
            // network check as the action-bar button.
            case R.id.tv_buy_audio:
                ((AudioWalletActivity)getActivity()).rightTextViewClick();
                break;
            case R.id.imv_close:
                // Hides the banner now and stores false, so later views start with the banner
                // gone.
                layoutTips.setVisibility(View.GONE);
                PrefAppStore.setWalletTipsSwitch(getActivity(), false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(Object result) {

    }

    @Override
    public void onFailed(Object result) {
    }

    /**
     * Looks the counter up on every call, so getFragmentResource must already have set layoutView.
     * The number is shown as-is; for example, 0 becomes "0".
     */
    public void SetTotalAudios(int total_audios) {
        TextView cur_coins = (TextView) layoutView.findViewById(R.id.cur_coins);
        cur_coins.setText(total_audios + "");
    }

    @Override
    public Fragment getFragmentPage(boolean isPaid) {
        AudioWalletRecordFragment fragment = null;
        if(isPaid) {
            if(puchaseFragment == null) {
                puchaseFragment = new AudioWalletRecordFragment(true, this);
            }
            fragment = puchaseFragment;
        } else {
            if(expendFragment == null) {
                expendFragment = new AudioWalletRecordFragment(false, this);
            }
            fragment = expendFragment;
        }
        return fragment;
    }
}
