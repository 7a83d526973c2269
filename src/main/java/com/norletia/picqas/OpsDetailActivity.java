/*
 * Shows a web page in a WebView, taking its URL from the imageUrl extra and its heading from the
 * title extra, with JavaScript and built-in zoom turned on.
 */
package com.norletia.picqas;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.norletia.base.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

public class OpsDetailActivity extends BaseFragmentActivity {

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
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);

		String imageUrl = getIntent().getStringExtra("imageUrl");
		String titleStr = getIntent().getStringExtra("title");
		mTitleTv.setText(titleStr);
		// Returning false lets this WebView load each link the page follows itself rather than
		// handing it elsewhere.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				return false;
			}
		});
		// With no imageUrl extra nothing is loaded and the page stays blank.
		if (!TextUtils.isEmpty(imageUrl)) {
			mWebView.loadUrl(imageUrl);
		}

	}

	@Override
	protected void onDestroy() {
		// Teardown is wrapped so any Throwable is reported through MobclickAgent and
		// super.onDestroy still runs.
		try {
			if (mParentView != null) {
				mParentView.removeAllViews();
			}
			if (mWebView != null) {
				mWebView.destroy();
			}
		} catch (Throwable t) {
			MobclickAgent.reportError(this, "ops detail destroy error");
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
