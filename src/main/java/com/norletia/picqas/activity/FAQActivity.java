/*
 * Shows the FAQ page in a bridge-enabled web view. The fixed address in url is copied into loadUrl
 * and loaded once in onCreate, and resume and pause are reported to the analytics agent.
 */
package com.norletia.picqas.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.R;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.umeng.analytics.MobclickAgent;

public class FAQActivity extends BaseFragmentActivity {

    private final String TAG = "JsBridgeActivity";

    private BridgeWebView webView;

    private String url = "http://www.helpdesk.example/app/v_3.2_faq.html";

    private String loadUrl;

    private Context mContext;

    @Override
    public String title() {
        return "FAQ";
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity.
     */
    public static void jumpToFAQActivity(Context context) {
        Activity activity = (Activity) context;
        activity.startActivity(new Intent(activity, FAQActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_js_bridge);
        webView = (BridgeWebView) findViewById(R.id.bridge_webview_special_detail);
        loadUrl = url;
        // Loaded only once, on create; nothing here reloads the page afterwards.
        webView.loadUrl(loadUrl);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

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
