/*
 * Shows a loading layout first, then builds a two-tab pager ("习题集" and "专题收藏") from
 * ExerciseVideoPageAdapter. The build is deferred twice: first posted to the decor view, then to
 * the mHandler inherited from the base class. This makes it run after onCreate has called
 * setContentView, so the loading text view exists and can be hidden. The tab layout is inserted as
 * the first child of the inflated layout, and the first page is selected.
 */
package com.norletia.picqas;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.adapter.ExerciseVideoPageAdapter;
import com.norletia.picqas.widget.TabPageViewLearnCircle;
import com.umeng.analytics.MobclickAgent;

/**
 * 知识点宝典
 */
public class KnowledgePointActivity extends BaseFragmentActivity implements

View.OnClickListener {

	private TabPageViewLearnCircle mTab;

	private ExerciseVideoPageAdapter mViewPagerAdapter;
	ViewGroup layoutView;

	private String tabTitle[] = new String[]{"习题集", "专题收藏"};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated without a parent, then installed as the whole content view at the end of
		// onCreate.
		layoutView = (ViewGroup) View.inflate(KnowledgePointActivity.this, R.layout.content_frame_loading, null);
		getWindow().getDecorView().post(new Runnable() {

			@Override
			public void run() {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {

						// findViewById succeeds here because setContentView(layoutView) ran in
						// onCreate, before this posted code.
						findViewById(R.id.tv_content_loading).setVisibility(View.GONE);
						if (layoutView == null)
							return;

						mViewPagerAdapter = new ExerciseVideoPageAdapter(getSupportFragmentManager(), KnowledgePointActivity.this);
						mTab = new TabPageViewLearnCircle(KnowledgePointActivity.this, tabTitle, mViewPagerAdapter);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.MATCH_PARENT);

						// Inserted at index 0, so it is drawn before any children already in the
						// loading layout.
						layoutView.addView(mTab.getLayout(), 0, params);

						// Opens on the first tab, "习题集".
						mTab.choosePage(0);

					}

				}, 0);

			}
		});
		setContentView(layoutView);

	}

	@Override
	public String title() {
		return "讲解宝典";
	}

	@Override
	public void onClick(View v) {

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

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
}
