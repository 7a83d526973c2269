/*
 * Builds a status view from the hudong_status layout and installs it as the empty view of a
 * pull-to-refresh list. The view holds three panels (loading, empty record, network error), and an
 * integer status code picks which one shows. The constructor inflates and attaches the view once.
 * After that, setEmptyView can be called any number of times to switch panels or update the
 * loading animation and tip text.
 */
package com.norletia.picqas.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

public class EmptyHDUtil<T extends PullToRefreshAdapterViewBase<? extends ListView>> {

    /**
     * 无法连接网络
     */
    public static int EMPTY_NET = 1;
    /**
     * 无记录
     */
    public static int EMPTY_NORECORD = 2;
    /**
     * 加载中...
     */
    public static int EMPTY_LOADING = 4;
    View layout;
    Context ctx;
    private RelativeLayout layout_net_error;
    private RelativeLayout layout_empty_record;
    private RelativeLayout layout_loading;
    private TextView no_friend_hint;
    private TextView mLoadingTip;
    private ImageView mLoadingAnim;
    int mSection;
    T mListView;

    /**
     * Inflation runs here, so every panel field is set before setEmptyView can use it.
     */
    public EmptyHDUtil(T l, Context ctx, int section) {
        this.mListView = l;
        this.ctx = ctx;
        mSection = section;

        initEmptyView();
    }

    public void setSection(int mSection) {
        this.mSection = mSection;
    }

    /**
     * 初始化空页面
     */
    private void initEmptyView() {
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent. The list adopts it as its empty view below.
        layout = inflater.inflate(R.layout.hudong_status, null);

        layout_loading = (RelativeLayout) layout.findViewById(R.id.layout_loading);
        layout_empty_record = (RelativeLayout) layout.findViewById(R.id.empty_record_layout);
        layout_net_error = (RelativeLayout) layout.findViewById(R.id.net_error_message);
        no_friend_hint = (TextView) layout.findViewById(R.id.no_friend_hint);

        mLoadingAnim = (ImageView) layout.findViewById(R.id.empty_loading);
        mLoadingTip = (TextView) layout.findViewById(R.id.loading_tip);

        // With a null list, the view is still built and can switch states but is never attached.
        if (mListView != null) {
            mListView.setEmptyView(layout);
        }
    }

    public void setEmptyView(int status) {

        // Codes 1, 2 and 4 match the constants above. Codes 5 and 6 reuse the network-error panel
        // with their own hint text. Any other code changes nothing.
        switch (status) {
            case 0:
                //加载完毕
                mLoadingAnim.setImageResource(0);
                mLoadingTip.setText("");
                return;
            case 1:
                //断网
                layout_empty_record.setVisibility(View.GONE);
                layout_loading.setVisibility(View.GONE);
                layout_net_error.setVisibility(View.VISIBLE);
                break;
            case 2:
                layout_empty_record.setVisibility(View.VISIBLE);
                layout_loading.setVisibility(View.GONE);
                layout_net_error.setVisibility(View.GONE);
                break;
            case 4:
                //加载中状态
                layout_empty_record.setVisibility(View.GONE);
                layout_net_error.setVisibility(View.GONE);
                layout_loading.setVisibility(View.VISIBLE);
                // The cast requires the empty_loading image to hold an AnimationDrawable.
                AnimationDrawable ad = (AnimationDrawable) mLoadingAnim.getDrawable();
                ad.start();
                mLoadingTip.setText("正在加载...");
                return;
            case 5:
                layout_empty_record.setVisibility(View.GONE);
                layout_loading.setVisibility(View.GONE);
                layout_net_error.setVisibility(View.VISIBLE);
                // Only codes 5 and 6 set this hint, so code 1 shows whatever text was set last.
                no_friend_hint.setText("没有任何回复");
                break;
            case 6:
                layout_empty_record.setVisibility(View.GONE);
                layout_loading.setVisibility(View.GONE);
                layout_net_error.setVisibility(View.VISIBLE);
                no_friend_hint.setText("这个老师很懒，还没有创建习题集");
                break;
        }


    }

}
