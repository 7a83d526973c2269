/*
 * Builds a list row in code: a single-line black title on the left and an icon from the given
 * drawable resource on the right. Both children are vertically centered in the RelativeLayout, and
 * the row is at least 48 dp tall.
 */
package com.norletia.picqas.bokecc.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.bokecc.sdk.util.ParamsUtil;

public class VideoListView extends RelativeLayout{

	protected TextView videoView;
	protected ImageView imageView;
    protected final int VIDEOIDVIEW_ID = 5000001;//视频标题
    public VideoListView(Context context, String title, int viewid) {
		super(context);
		videoView =new TextView(context);
		videoView.setText(title);
		videoView.setId(VIDEOIDVIEW_ID);
		videoView.setTextSize(15);
		videoView.setTextColor(Color.BLACK);
		// These padding values are raw pixels, unlike the icon size and minimum height, which are
		// converted from dp.
		videoView.setPadding(0, 10, 0, 0);
		videoView.setSingleLine();
		imageView =new ImageView(context);
		imageView.setImageResource(viewid);
		imageView.setPadding(0, 10, 10, 0);
        LayoutParams idViewsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        idViewsParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.addView(videoView, idViewsParams);
        
        // The icon box is 25 dp square, converted to pixels by ParamsUtil.dpToPx, and pinned to
        // the parent's right edge.
        LayoutParams idImageParams = new LayoutParams(ParamsUtil.dpToPx(context, 25), ParamsUtil.dpToPx(context, 25));
        idImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        idImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.addView(imageView, idImageParams);
        this.setMinimumHeight(ParamsUtil.dpToPx(context, 48));
        this.setPadding(10, 10, 10, 10);
	}

}
