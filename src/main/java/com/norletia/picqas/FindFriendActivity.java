/*
 * Shows the user's friends in four tabs through a TabPageViewFour backed by
 * FindFriendPageViewAdapter, passing on the addNum and praiseNum extras, which are -1 when absent.
 * The tab layout is inserted as the first child of the inflated root, and page 0 is chosen before
 * the root becomes the content view. The title bar's right button opens a LocationDialog that is
 * created once and reset on each later opening. onDestroy dismisses the dialog and drops the view
 * references.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.adapter.FindFriendPageViewAdapter;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.LocationDialog;
import com.norletia.picqas.widget.TabPageViewFour;
import com.umeng.analytics.MobclickAgent;

public class FindFriendActivity extends BaseFragmentActivity {

    private ViewGroup layoutView;
    /**
     * Titles in tab order; index 0 is the page chosen in onCreate.
     */
    private String[] tabTitle = {"好友", "谁想加你", "谁加人气", "通讯录"};
    private FindFriendPageViewAdapter viewPagerAdapter;
    private TabPageViewFour tab;
    private int addNum;
    private int praiseNum;

    private LocationDialog mLocationDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addNum  = getIntent().getIntExtra("addNum",-1);
        praiseNum = getIntent().getIntExtra("praiseNum",-1);
        layoutView = (ViewGroup) View.inflate(this, R.layout.rank_list_activity, null);


        viewPagerAdapter = new FindFriendPageViewAdapter(getSupportFragmentManager(), this);
        tab = new TabPageViewFour(this, tabTitle, viewPagerAdapter,addNum,praiseNum);
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        // Index 0 places the tab layout before any child already in the inflated layout, and the
        // params make it fill the parent.
        layoutView.addView(tab.getLayout(), 0, lps);

        tab.choosePage(0);
        setContentView(layoutView);
        mTitleTv.setText("我的好友");


    }

    public static void jumpToFindFriendActivity(Context context){
        // The cast requires an Activity; any other Context throws ClassCastException.
        Activity  activity = (Activity) context;
        activity.startActivity(new Intent(activity, FindFriendActivity.class));
    }


    @Override
    public void onRightClicked() {
        // Ignores a tap that Utils.isFastDoubleClick judges to follow the previous one too
        // closely.
        if (Utils.isFastDoubleClick()) {
            return;
        }
        if (mLocationDialog==null){
            mLocationDialog = new LocationDialog(FindFriendActivity.this, "正在定位", "我知道了", "刷新位置", new LocationDialog.DialogListener() {
                @Override
                public void onLeftBtnClicked() {

                }

                @Override
                public void onRightBtnClicked() {
                    // The right button switches the dialog to STATE_LOCATING; the left button has
                    // no action here.
                    if (null != mLocationDialog){
                        mLocationDialog.setState(LocationDialog.STATE_LOCATING);
                    }
                }
            });
            mLocationDialog.setCanceledOnTouchOutside(true);

        }else{
            // A reused dialog gets initState before it is shown, while a new one starts as it was
            // constructed.
            mLocationDialog.initState();
        }
        if (!mLocationDialog.isShowing()) {
            mLocationDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        layoutView = null;
        viewPagerAdapter = null;
        tab = null;

        if (mLocationDialog != null){
            // Dismissed before the reference is dropped so the dialog window is not left attached
            // to a destroyed activity.
            if (mLocationDialog.isShowing()) {
                mLocationDialog.dismiss();
            }
            mLocationDialog = null;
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
