/*
 * Shows the user agreement. A WebView in the shared title-bar layout loads a fixed remote
 * agreement page with JavaScript turned on, and resume and pause are reported to the analytics
 * library.
 */
package com.norletia.picqas;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norletia.base.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

public class UserClaimActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle icicle) {
        setContentView(R.layout.user_claim);
        super.onCreate(icicle);

        // The WebView ID must exist in the user_claim layout; otherwise findViewById returns null
        // and the next call throws.
        WebView webview = (WebView) findViewById(R.id.webview);
        webview.loadUrl("https://www.app-site.example/agreement.html");

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
    }

    @Override
    public int titleRes() {
        return R.string.userclaim;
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
