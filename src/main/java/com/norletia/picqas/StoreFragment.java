/*
 * Fragment that inflates the store layout, loads a fixed web address into its WebView and keeps
 * link navigation inside it. Page start and end are reported to analytics under the class name.
 */
package com.norletia.picqas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norletia.picqas.widget.FrameFragment;
import com.umeng.analytics.MobclickAgent;

public class StoreFragment extends FrameFragment {
	private View mView;

	@Override
	protected View getFragmentResource(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.store, null);
		WebView view = (WebView)mView.findViewById(R.id.webview);
		// Loading the URL here and returning true keeps clicked links inside this WebView instead
		// of passing them to another app.
		view.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

		});
		view.loadUrl("http://www.baidu.com");
		return mView;
	}
	@Override
	protected void doAfterCreate() {

	}

	@Override
	public void onResumeView() {

	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so each visible period is reported as one page view.
		MobclickAgent.onPageStart(StoreFragment.class.getName());
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(StoreFragment.class.getName());
	}
}
