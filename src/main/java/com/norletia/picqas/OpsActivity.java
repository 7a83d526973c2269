/*
 * Shows a list of hot-activity banners, each drawn as an image with its name, and opens a banner's
 * link when tapped. Opening the screen clears the stored hot-activity flag and its push
 * notification, shows a loading empty view, then asks OpsApi for the banners. The API callback
 * fills the shared list, replacing it when mPullType is DOWN and appending otherwise, then tells
 * OpsListAdapter to redraw. The adapter reads that same list for its row count and content. A
 * static reference to the running activity is kept from onCreate until onDestroy.
 */
package com.norletia.picqas;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.activity.AdvertisementDetailActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.OpsApi;
import com.norletia.picqas.model.OpsUriModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.xmpp.PushService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class OpsActivity extends BaseFragmentActivity {
    /**
     * 下拉刷新
     */
    private static int DOWN = 1;
    /**
     * 上拉加载更多
     */
    private static int UP = 2;
    /**
     * adapter
     */
    private OpsListAdapter mAdapter;
    /**
     * Context
     */
    private Context mContext;
    /**
     * DOWN 下拉 UP 上拉
     */
    private int mPullType;
    /**
     * View组件
     */
    private PullToRefreshListView mListView;

    /**
     * Banners shown by the adapter; getList's callback replaces or extends it and the click
     * handler reads it by position, so all three rely on the same order.
     */
    ArrayList<OpsUriModel.Banners> list = new ArrayList<OpsUriModel.Banners>();

    /**
     * 暂无内容布局
     */
    private EmptyUtil mEmptyUtil;
    /**
     * this
     */
    private static OpsActivity _instance;

    /**
     * Returns the activity between its onCreate and onDestroy, and null before the first onCreate
     * or after onDestroy.
     */
    public static OpsActivity getInstance() {
        return _instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ops);
        // Set before the list and empty view are built, since the click handler and EmptyUtil both
        // use _instance.
        _instance = this;
        mContext = this;
        setTitleStr("热门活动");

        // Starting as DOWN makes the first reply replace the list rather than append to it.
        mPullType = DOWN;
        // Opening this screen counts as seeing the hot activities, so the stored flag and the
        // matching push notification are both cleared.
        PrefAppStore.setHasHotActivity(this, false);
        PushService.cancelNotifications(PushService.PUSH_HOT_ACTIVITY);

        // 初始化View
        mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mAdapter = new OpsListAdapter();
        mListView.setAdapter(mAdapter);
        // Mode DISABLED turns off pulling in both directions on this list.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);

        // 监听item点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                MobclickAgent.onEvent(mContext, "Stroll_OpenBanner");
                TCAgent.onEvent(mContext,"Stroll_OpenBanner");

                // The banner index is position minus one: a tap reported at position 1 reads
                // list.get(0).
                String url = list.get(position-1).url;
                String title = list.get(position-1).name;

                // The URL's hashCode is the notification id, so a notification posted under that
                // id for this banner is cancelled before the page opens.
                int notifyId= url.hashCode();
                NotificationManager notificationManager = (NotificationManager) OpsActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notifyId);

                // Opens the banner's url with its name as the page title.
                AdvertisementDetailActivity.AdvertisementDetailActivity(_instance, url, title);

            }

        });
        // 监听下拉上拉refresh
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
                // mPullType is set before the request because the reply callback reads it to
                // choose between replacing and appending.
                mPullType = DOWN;
                doRefresh(DOWN);
                getList(false, true, 0, 1, 1, 1);
            }

            @Override
            public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
                // UP makes a later getList reply append to the current list.
                mPullType = UP;
                doRefresh(UP);
            }
        });

        // 获取广告列表数据
        getData();

        // Shows the loading state while the first request runs; the failure callback switches it
        // to state 1.
        mEmptyUtil = new EmptyUtil<PullToRefreshListView>(mListView, _instance, 1);
        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);
        // Sent after mEmptyUtil exists, since the failure callback calls setEmptyView on it.
        getList(false, true, 0, 1, 1, 1);

    }


    @Override
    protected void onDestroy() {
        // Clearing the static reference stops getInstance from returning a destroyed activity.
        _instance = null;
        super.onDestroy();
    }

    /**
     * Caches a row's text and image views on the row itself so a recycled row skips findViewById.
     */
    class ViewHolder {
        public TextView textView;
        public ImageView imageView;
    }

    private void getData() {
    }

    /**
     * Sends one request through a new OpsApi and handles the reply on its listener; the outcome
     * depends on mPullType when the reply arrives, not when the call was made.
     */
    public void getList(boolean reflush, boolean showNoFlag, long topicId, int pageNo, int pageSize, int tag) {
        OpsApi api = new OpsApi(mContext);
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object result) {
                OpsUriModel model = (OpsUriModel) result;
                ArrayList<OpsUriModel.Banners> fLlist = model.banners;
                // DOWN swaps in the new banners: with 5 shown and 3 returned, DOWN leaves 3 while
                // UP leaves 8.
                if (mPullType == DOWN) {
                    list.clear();
                    list.addAll(fLlist);
                } else {
                    list.addAll(fLlist);
                }
                // 刷新列表
                mAdapter.notifyDataSetChanged();
                // Ends any running pull animation once the list has been updated.
                mListView.onRefreshComplete();
            }

            @Override
            public void onFailed(Object result) {
                // On failure the list keeps its old banners and only the empty view changes.
                mEmptyUtil.setEmptyView(1);
                mListView.onRefreshComplete();
            }

        });

        // The request is sent after the listener is attached, so its reply reaches the callbacks
        // above.
        api.getOpsUri();

    }


    private void doRefresh(int state) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so MobclickAgent can track each visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Draws one row per entry in list, the same list the API callback changes, so each change must
     * be followed by notifyDataSetChanged.
     */
    private class OpsListAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // Yields 0 rows when list is null.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means no recycled row: inflate ops_item and store a new holder as
            // its tag; otherwise reuse the stored holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.ops_item, null);
                holder.textView = (TextView) convertView.findViewById(R.id.op_tv);
                holder.imageView = (ImageView) convertView.findViewById(R.id.op_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Loads the banner's picture_url into the row image asynchronously, using the display
            // options in EDUApplication.options3.
            ImageLoader.getInstance().displayImage(list.get(position).picture_url, holder.imageView, EDUApplication.options3, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
            // The name is set on every bind, since a recycled row still shows the previous
            // banner's text.
            holder.textView.setText(list.get(position).name);
            return convertView;
        }
    }

}
