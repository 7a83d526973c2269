/*
 * Hosts a friend's detail page inside a fragment. The launcher packs a friend id, a tab index and
 * a serializable rank item into the intent. onCreate unpacks them into public fields, then lays
 * out the container and adds the fragment. The fragment is added only after the decor view has
 * been laid out and one more handler turn has passed.
 */
package com.norletia.picqas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.fragment.FriendDetailNewFragment;
import com.norletia.picqas.model.FriendDetailModel;
import com.norletia.picqas.model.RankListItem;
import com.umeng.analytics.MobclickAgent;

public class FriendDetailNewActivity extends BaseFragmentActivity {

    public FriendDetailModel friendDetailComprehensive;
    public RankListItem friendDetail;
    public RelativeLayout parentView;
    private FriendDetailNewFragment friendDetailNewFragment;
    public String friendId;
    public int tabType;


    /**
     * friendDetail travels as a Serializable extra; when tab_type is absent, it reads back as 0.
     */
    public static void jumpToFriendDetailNewActivity(Activity context, String userId, RankListItem friendDetail,int tabType) {
        Intent intent = new Intent(context, FriendDetailNewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("friend_id", userId);
        bundle.putInt("tab_type", tabType);
        bundle.putSerializable("frienddetail", friendDetail);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is set, so it runs ahead of
        // super.onCreate and of setContentView in initFragments.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        tabType = getIntent().getIntExtra("tab_type",0);
        friendId = getIntent().getStringExtra("friend_id");
        friendDetail = (RankListItem) getIntent().getSerializableExtra("frienddetail");
        initFragments();

    }


    private void initFragments() {
        setContentView(R.layout.friend_detail_activity);
        parentView = (RelativeLayout) findViewById(R.id.friend_detail_activity);
        // Add the fragment once the window's decor view has been laid out
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // The field stays null until the inner runnable runs, since the fragment is
                // created one handler message after the decor view's post.
                if (friendDetailNewFragment == null) {
                    mHandler
                            .postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    friendDetailNewFragment = new FriendDetailNewFragment();
                                    // replace clears whatever is already in the container, and
                                    // commitAllowingStateLoss lets the commit go through even if
                                    // the activity's state has already been saved.
                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(
                                                    R.id.friend_detail_activity,
                                                    friendDetailNewFragment).commitAllowingStateLoss();
                                }
                            }, 0L);
                }
            }
        });
    }

    @Override
    public boolean showActionBarLayout() {
        return false;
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
