/*
 * Shows a two-tab ranking screen. A TabPageView is added under the inflated layout, the
 * "rank_from" extra picks the starting tab, and getFragmentPage builds each tab's fragment on
 * first request and reuses it later. A static reference to the live instance is set at the end of
 * onCreate and cleared in onDestroy.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.fragment.MyFriendListFragment;
import com.norletia.picqas.widget.TabPageView;
import com.umeng.analytics.MobclickAgent;

public class RankListActivity extends BaseFragmentActivity implements TabPageView.TabPageListener{
    private TabPageView tabPageView;
    private MyFriendListFragment myAddressListFragment;
    private PopularFriendFragment popularFriendFragment;
    private int type;

    /**
     * Null before the first onCreate and after onDestroy.
     */
    public static RankListActivity getInstance() {
        return _instance;
    }

    private static RankListActivity _instance;

    /**
     * context must be an Activity, or the cast throws ClassCastException.
     */
    public static void jumpToRankListActivity(Context context) {
        ((Activity) context).startActivity(new Intent((Activity) context,
                RankListActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup activityLayout = (ViewGroup) View.inflate(this,R.layout.rank_list_activity,null);


        tabPageView = new TabPageView(this, "好友排名", "人气总榜",this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Index 0 places the tab layout below every child already in the inflated layout.
        activityLayout.addView(tabPageView.getLayout(),0,params);
        setContentView(activityLayout);
        type = getIntent().getIntExtra("rank_from", 0);
        // 1 calls selectTabPage(false) and 2 calls selectTabPage(true); a missing extra (0) or any
        // other value leaves TabPageView's own starting tab.
        switch (type){
            case 1:
                tabPageView.selectTabPage(false);
                break;
            case 2:
                tabPageView.selectTabPage(true);
                break;
        }
        mTitleTv.setText("排行榜");
        _instance = this;
    }


    @Override
    public void onRightClicked() {
        FindFriendActivity.jumpToFindFriendActivity(this);
    }

    @Override
    public int rightBtnRes() {
        return R.drawable.ranklist_find_friend_entry;
    }

    @Override
    public Fragment getFragmentPage(boolean isLeftTab) {


        // Each tab's fragment is created once and the same instance is returned on later calls.
        if (isLeftTab) {
            if(myAddressListFragment == null){
                myAddressListFragment = new MyFriendListFragment();
            }
            return myAddressListFragment;
        } else {
            if(popularFriendFragment == null){
                popularFriendFragment = new PopularFriendFragment();
            }
            return popularFriendFragment;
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

    @Override
    public void onDestroy() {
        // Cleared so getInstance stops returning a destroyed activity.
        _instance = null;
        super.onDestroy();
    }
}
