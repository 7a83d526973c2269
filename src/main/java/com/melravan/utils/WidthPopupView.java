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
 * Pen width chooser shown above a tool button: three dots, thin to thick, the current one on a grey cell.
 * A tap hands the position to the listener and closes the popup.
 */
public class WidthPopupView extends PopupWindow {

	/**
	 * Widths in dp, by position.
	 */
	private static final float[] WIDTHS = {2.0f, 4.0f, 6.0f};

	private final Context context;
	private final SwatchAdapter adapter = new SwatchAdapter();
	private final int cellSize;
	int selected = 0;

	public WidthPopupView(Context context, final AdapterView.OnItemClickListener listener) {
		super(context);
		this.context = context;
		cellSize = (int) BitmapUtil.dip2px(context, 48.0f);
		GridView grid = new GridView(context);
		grid.setNumColumns(WIDTHS.length);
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
		setWidth(cellSize * WIDTHS.length);
		setHeight(cellSize);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background is what lets a touch outside dismiss the popup on old releases.
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
	}

	/**
	 * Shows the popup just above anchor with the dot at selected marked.
	 */
	public void show(View anchor, int selected) {
		this.selected = selected;
		adapter.notifyDataSetChanged();
		showAsDropDown(anchor, 0, -(anchor.getHeight() + cellSize));
	}

	public static float getStrokeWidth(int index) {
		return WIDTHS[index];
	}

	private final class SwatchAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return WIDTHS.length;
		}

		@Override
		public Object getItem(int position) {
			return WIDTHS[position];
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
			dot.setColor(0xFF333333);
			int size = Math.max(1, (int) BitmapUtil.dip2px(context, WIDTHS[position] * 2.0f));
			dot.setSize(size, size);
			view.setImageDrawable(dot);
			view.setBackgroundColor(position == selected ? 0xFFE5E5E5 : 0x00000000);
			return view;
		}
	}
}
