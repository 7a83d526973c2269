package com.melravan.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * Eraser size chooser shown above a tool button: three circles, small to large, the current one
 * on a grey cell. A tap hands the position to the listener and closes the popup.
 */
public class EraserPopupView extends PopupWindow {

	/**
	 * Eraser diameters in dp, by position.
	 */
	private static final float[] SIZES = {10.0f, 20.0f, 30.0f};

	private final Context context;
	private final SwatchAdapter adapter = new SwatchAdapter();
	private final int cellSize;
	int selected = 0;

	public EraserPopupView(Context context, final AdapterView.OnItemClickListener listener) {
		super(context);
		this.context = context;
		cellSize = (int) BitmapUtil.dip2px(context, 48.0f);
		GridView grid = new GridView(context);
		grid.setNumColumns(SIZES.length);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selected = position;
				listener.onItemClick(parent, view, position, id);
				dismiss();
			}
		});
		setContentView(grid);
		setWidth(cellSize * SIZES.length);
		setHeight(cellSize);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background is what lets a touch outside dismiss the popup on old releases.
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
	}

	/**
	 * Shows the popup just above anchor with the circle at selected marked.
	 */
	public void show(View anchor, int selected) {
		this.selected = selected;
		adapter.notifyDataSetChanged();
		showAsDropDown(anchor, 0, -(anchor.getHeight() + cellSize));
	}

	public static float getSize(int index) {
		return SIZES[index];
	}

	private final class SwatchAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return SIZES.length;
		}

		@Override
		public Object getItem(int position) {
			return SIZES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
			view.setLayoutParams(new GridView.LayoutParams(cellSize, cellSize));
			view.setScaleType(ImageView.ScaleType.CENTER);
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(0xFFFFFFFF);
			int size = (int) BitmapUtil.dip2px(context, SIZES[position]);
			dot.setSize(size, size);
			dot.setStroke((int) BitmapUtil.dip2px(context, 1.0f), 0xFF999999);
			view.setImageDrawable(dot);
			view.setBackgroundColor(position == selected ? 0xFFE5E5E5 : 0x00000000);
			return view;
		}
	}
}
