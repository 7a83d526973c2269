/*
 * Shows one web page in a WebView with JavaScript on. The page comes from the "url" extra and the
 * title from "content". Links open in the same view. onDestroy detaches and destroys the WebView
 * before the base class tears down.
 */
package com.norletia.picqas.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Opens the page of a pinned notice in the answer-to-earn-score lists: the "url" extra in a
 * WebView, with the notice text from "content" as the title.
 */
public class AnswerEarnScoreWebViewActivity extends BaseFragmentActivity {

    private WebView mWebView;
    private LinearLayout mParentView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ops_detail);
        mParentView = (LinearLayout) findViewById(R.id.ll_ops_detail);
        mWebView = (WebView) findViewById(R.id.webView_ops);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setJavaScriptEnabled(true);

        String url = getIntent().getStringExtra("url");
        String content = getIntent().getStringExtra("content");
        // With no "content" extra, the title keeps whatever the base activity put there.
        if (content != null) {
            mTitleTv.setText(content);
        }
        // Links stay inside this WebView.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        // An empty or missing URL leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy, so it is no longer attached to
        // the view hierarchy when it is released.
        if (mParentView != null) {
            mParentView.removeAllViews();
        }
        if (mWebView != null) {
            mWebView.destroy();
        }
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
