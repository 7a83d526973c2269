/*
 * Plain holder of view references for a row: two text views, a background layout and a check
 * image.
 */
package com.norletia.picqas.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewHolder {
	public TextView textView;
	public TextView tv_bd;
	public RelativeLayout province_bg;
	public ImageView checkView;
}
