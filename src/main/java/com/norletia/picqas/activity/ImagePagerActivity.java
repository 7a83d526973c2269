/*
 * Shows picture addresses as swipeable full-screen pages with an "n/total" counter. onCreate
 * checks the extras before inflating the layout, so the adapter and the counter can assume at
 * least one address and a start index inside the array. The adapter, the page listener and
 * showIndicator all read the shared mUrls array. Calling showIndicator directly after
 * setCurrentItem sets the counter for the first page shown without depending on whether the page
 * listener fires for it.
 */
package com.norletia.picqas.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * Full-screen pager over the pictures in the "image_urls" extra (String[]), opened at
 * "image_index". Pictures load with the image loader; a tap closes the pager.
 */
public class ImagePagerActivity extends Activity {

    private String[] mUrls;
    private TextView mIndicatorTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrls = getIntent().getStringArrayExtra("image_urls");
        // finish() does not end onCreate, so the return is what keeps the layout and pager from
        // being set up with no pictures.
        if (mUrls == null || mUrls.length == 0) {
            finish();
            return;
        }
        int index = getIntent().getIntExtra("image_index", 0);
        // An out-of-range start falls back to the first picture; for example, index 5 with 3
        // addresses opens page 0.
        if (index < 0 || index >= mUrls.length) {
            index = 0;
        }

        setContentView(R.layout.activity_image_pager);
        ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
        mIndicatorTv = (TextView) findViewById(R.id.image_indicator);
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the counter in step with swipes after the first page is shown.
                showIndicator(position);
            }
        });
        pager.setCurrentItem(index);
        showIndicator(index);
    }

    private void showIndicator(int position) {
        // position is zero-based, so the first of 3 pictures reads "1/3".
        mIndicatorTv.setText((position + 1) + "/" + mUrls.length);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUrls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView returned by instantiateItem, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is built for each page the pager asks for, and destroyItem removes it
            // again when the page leaves the pager's kept range.
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Loading is asynchronous with the app-wide options3 settings, so the view is attached
            // before its picture arrives.
            ImageLoader.getInstance().displayImage(mUrls[position], imageView, EDUApplication.options3);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics resume and pause are paired so the activity's session time is counted.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
