/*
 * Shows the teacher ranking screen by hosting a ranking fragment inside the shared title-bar
 * activity, which has a search button and a QR-code button on its right side. onCreate builds the
 * layout, adds the fragment and warns if there is no network. The two right-hand callbacks open
 * the search and QR screens, and onResume and onPause report the page lifecycle to the analytics
 * library.
 */
package com.norletia.picqas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.fragment.TeacherRankFragement;
import com.norletia.picqas.util.Utils;
import com.norletia.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class TeacherRankActivity extends BaseFragmentActivity implements View.OnClickListener {
    private Context mContext;
    private TeacherRankFragement mTeacherRankFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_teacher_rank);
        mTeacherRankFragment = new TeacherRankFragement();
        // Committing with state loss allowed keeps this add from throwing if the activity's state
        // has already been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_teacher_rank, mTeacherRankFragment)
                .commitAllowingStateLoss();
        rightTv.setVisibility(View.GONE);
        // The network check only shows a toast; the fragment is still added and the screen still
        // opens.
        if (!CheckHttpUtil.checkHttpState(this)){
            AppUtils.showTextToast(this, "没有网络了，检查一下吧！");
        }
    }

    @Override
    public String title() {
        return "名师排行";
    }

    @Override
    public int rightBtnRes() {
        return R.drawable.search_click;
    }

    @Override
    public int rightInnerBtnRes() {
        return R.drawable.selector_qr_btn;
    }

    @Override
    public void onRightClicked() {
        startActivity(new Intent(mContext, SearchTeacherActivity.class));
    }

    @Override
    public void onRightInnerClicked() {
        // Skips the launch when Utils.isFastDoubleClick reports a rapid repeat tap, so a quick
        // double tap opens a single QR screen.
        if(!Utils.isFastDoubleClick()){
            startActivity(new Intent(TeacherRankActivity.this, QRCodeActivity.class));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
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
