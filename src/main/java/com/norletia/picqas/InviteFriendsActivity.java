/*
 * Builds an invite screen with two panels: share rows that send a download invitation by WeChat
 * chat, WeChat timeline, Weibo, QQ or QZone through the ShareCenter singleton, and a contacts list
 * filled by a cursor loader with a letter sidebar for jumping. Tapping either panel title swaps
 * which panel is visible, and the contacts panel starts visible. The Weibo row sets the global
 * Constants.isWeibo flag before authorizing, so that onActivityResult passes the returned result
 * to ShareCenter.authorizeCallBack and then clears the flag. Each share click first resets that
 * flag to false, and three of the rows also record analytics events.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.contacts.FriendListAdapter;
import com.norletia.picqas.contacts.SideBar;
import com.norletia.picqas.cursorloader.FriendCursorLoader;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.ShareCenter;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

/**
 * 邀请好友类(微信，微博朋友圈分享）
 */
public class InviteFriendsActivity extends BaseFragmentActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * The five share rows. inviteListener finds the clicked row by comparing view identity against
     * these fields, so initView must assign them before any click arrives.
     */
    RelativeLayout weixinLayout, qqLayout, weiboLayout, qZoneLayout,
            friendLayout;
    private TextView dialog;

    private LinearLayout layoutContacts;

    private LinearLayout layoutInviteApk;

    EditText etSearch;

    ListView mListView;

    ImageView ivClearText;

    private SideBar sideBar;

    private FriendListAdapter adapter;

    /**
     * Set to this activity in onCreate. inviteListener casts it to Activity for
     * ShareCenter.setActivity, so it must be an Activity instance.
     */
    private Context mContext = null;

    private TextView tvContacts, tvApk;

    /**
     * Five target view ids for each list row, passed to the adapter together with
     * FriendCursorLoader.mContactProjection.
     */
    int[] toViews = new int[]{R.id.catalog, R.id.number,
            R.id.title, R.id.avatar, R.id.btn_invite};

    /**
     * Shared by all five share rows. Each branch configures ShareCenter for one channel and starts
     * the share. A view that matches no row falls through and does nothing.
     */
    View.OnClickListener inviteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Cleared on every click so that only a Weibo share leaves the flag set for
            // onActivityResult to act on.
            Constants.isWeibo = false;
            ShareCenter shareCenter = ShareCenter.getInstance(mContext);
            // Registered statically, so the activity that clicked most recently becomes the one
            // ShareCenter uses.
            ShareCenter.setActivity((Activity) mContext);
            // 微信好友
            if (v == weixinLayout) {
                // Both WeChat paths set the same SHARE_TYPE value before authorizing.
                Constants.SHARE_TYPE = 2;
                ShareCenter.setWXAppId("YOUR_WEIXIN_APP_ID");
                // 微信的好友和微信的朋友圈工作共同一个api标题用于朋友圈标题和好友的标题
                shareCenter
                        .authorize(
                                ShareCenter.INVITE_WEIXIN_SESSION,
                                "好东西与你分享",
                                "下载示例错题本，立刻获得免费辅导。秒杀难题，豁然开朗，32个赞！",
                                "http://www.app.example/html/download.html",
                                2,
                                "http://www.app.example/images/logo.png");
                MobclickAgent.onEvent(mContext, "Sub_Share_WX");
                TCAgent.onEvent(mContext, "Sub_Share_WX");
            }
            // 朋友圈
            else if (v == friendLayout) {
                Constants.SHARE_TYPE = 2;
                ShareCenter.setWXAppId("YOUR_WEIXIN_APP_ID");
                // 微信的好友和微信的朋友圈工作共同一个api标题用于朋友圈标题和好友的标题
                shareCenter
                        .authorize(
                                ShareCenter.INVITE_WEIXIN_TIMELINE,
                                "下载示例错题本，立刻获得免费辅导。秒杀难题，豁然开朗，32个赞！",
                                "下载示例错题本，立刻获得免费辅导。秒杀难题，豁然开朗，32个赞！",
                                "http://www.app.example/html/download.html",
                                2,
                                "http://www.app.example/images/logo.png");
                MobclickAgent.onEvent(mContext, "Sub_Share_PYQ");
                TCAgent.onEvent(mContext, "Sub_Share_PYQ");
            }
            // 微博
            else if (v == weiboLayout) {
                // Must be set before authorize, because the result of the Weibo login comes back
                // through onActivityResult, and that method only forwards it when this flag is
                // true.
                Constants.isWeibo = true;
                ShareCenter.setSINAAppKey("YOUR_SINA_APP_KEY");
                ShareCenter.setSINARedirectUrl(HomeActivity.sinaRedirectUrl);
                // Title, text and link are left empty here. The text actually posted to Weibo,
                // with the link appended, is supplied later in onActivityResult.
                shareCenter.authorize(ShareCenter.INVITE_SINA_WEIBO, "", "", "", 0, null);
                MobclickAgent.onEvent(mContext, "Sub_Share_WeiBo");
                TCAgent.onEvent(mContext, "Sub_Share_WeiBo");
            }
            // QQ
            else if (v == qqLayout) {
                // QQ and QZone use the direct share and qzoneShare calls with no authorize step,
                // so they do not touch SHARE_TYPE or the Weibo flag.
                shareCenter
                        .share("好东西与你分享",
                                "下载示例错题本，立刻获得免费辅导。秒杀难题，豁然开朗，32个赞！",
                                "http://www.app.example/images/logo.png",
                                "http://www.app.example/html/download.html");

            }
            // QQ 空间
            else if (v == qZoneLayout) {
                shareCenter
                        .qzoneShare("好东西与你分享",
                                "下载示例错题本，立刻获得免费辅导。秒杀难题，豁然开朗，32个赞！",
                                "http://www.app.example/images/logo.png",
                                "http://www.app.example/html/download.html");
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        // Must be assigned before the click listeners can fire, because inviteListener uses it for
        // every share.
        mContext = InviteFriendsActivity.this;

        // initView must run before initListener, since initListener attaches handlers to the views
        // that initView looks up.
        initView();

        initListener();

    }

    private void initView() {
        weixinLayout = (RelativeLayout) findViewById(R.id.layout_weixin);
        qqLayout = (RelativeLayout) findViewById(R.id.layout_qq);
        weiboLayout = (RelativeLayout) findViewById(R.id.layout_weibo);
        qZoneLayout = (RelativeLayout) findViewById(R.id.layout_qzone);
        friendLayout = (RelativeLayout) findViewById(R.id.layout_friend);

        sideBar = (SideBar) this.findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        ivClearText = (ImageView) findViewById(R.id.ivClearText);
        etSearch = (EditText) findViewById(R.id.et_search);
        mListView = (ListView) findViewById(R.id.lv_contacts);

        tvContacts = (TextView) findViewById(R.id.tv_contacts_title);
        tvApk = (TextView) findViewById(R.id.tv_apk_title);

        layoutContacts = (LinearLayout) findViewById(R.id.layout_contacts);
        layoutInviteApk = (LinearLayout) findViewById(R.id.layout_invite_apk);

        // The starting state for the toggle in onClick: contacts shown, invite panel hidden.
        layoutContacts.setVisibility(View.VISIBLE);
        layoutInviteApk.setVisibility(View.GONE);

        // The adapter starts with a null cursor. Rows appear only when onLoadFinished swaps in the
        // loaded cursor.
        adapter = new FriendListAdapter(this, R.layout.item_contact, null,
                FriendCursorLoader.mContactProjection, toViews,
                2);
        mListView.setAdapter(adapter);
        // Loader id 18. onCreateLoader ignores the id and always builds a FriendCursorLoader. If a
        // loader with this id already exists, initLoader reuses it and does not create a new one.
        getSupportLoaderManager().initLoader(18, null, this);

    }

    private void initListener() {
        weixinLayout.setOnClickListener(inviteListener);
        friendLayout.setOnClickListener(inviteListener);
        weiboLayout.setOnClickListener(inviteListener);
        qqLayout.setOnClickListener(inviteListener);
        qZoneLayout.setOnClickListener(inviteListener);

        tvContacts.setOnClickListener(this);
        tvApk.setOnClickListener(this);

        ivClearText.setOnClickListener(this);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // A result of -1 means no entry starts with the touched letter, so the list is not
                // scrolled.
                if (position != -1) {
                    mListView.setSelection(position);
                }

            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

    }

    @Override
    public String title() {
        return "邀请好友";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This runs only after the Weibo row was tapped. Results for WeChat, QQ, or any other
        // request pass straight to super.
        if (Constants.isWeibo) {
            ShareCenter shareCenter = ShareCenter.getInstance(this);
            shareCenter
                    .authorizeCallBack(
                            ShareCenter.INVITE_SINA_WEIBO,
                            requestCode,
                            resultCode,
                            data,
                            "下载示例错题本，立刻获得免费辅导。秒杀难题，豁然开朗，32个赞！ http://www.app.example/html/download.html");
            // Cleared after one use, so a later, unrelated activity result is not sent to the
            // Weibo callback.
            Constants.isWeibo = false;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Both titles act as one toggle. For example, while contacts are visible, a tap on either
        // title hides contacts and shows the invite panel; the next tap swaps them back.
        if (v == tvContacts || v == tvApk) {
            if (layoutContacts.getVisibility() == View.GONE) {
                layoutContacts.setVisibility(View.VISIBLE);
                layoutInviteApk.setVisibility(View.GONE);
            } else {
                layoutContacts.setVisibility(View.GONE);
                layoutInviteApk.setVisibility(View.VISIBLE);
            }
        } else if (v == ivClearText) {
            etSearch.setText("");
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        FriendCursorLoader contactCursorLoader = new FriendCursorLoader(this);
        // Limits how often content changes are redelivered: at most once every 2000 ms.
        contactCursorLoader.setUpdateThrottle(2000);
        return contactCursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // swapCursor replaces the adapter's cursor without closing the old one. The loader owns
        // its cursors and closes them itself.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes its cursor, so the list never
        // reads from a closed cursor.
        adapter.swapCursor(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Umeng session for this screen starts here and ends in onPause, so each call needs
        // its matching partner.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
