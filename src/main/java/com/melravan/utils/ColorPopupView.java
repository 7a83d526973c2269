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
 * Pen colour chooser shown above a tool button: one swatch per pen colour in the order of
 * DrawFragment2's pen colours (dark grey, red, blue), the current one on a grey cell. A tap hands the
 * position to the listener and closes the popup.
 */
public class ColorPopupView extends PopupWindow {

	private static final int[] COLORS = {0xFF333333, 0xFFFC6363, 0xFF73C2FE};

	private final Context context;
	private final SwatchAdapter adapter = new SwatchAdapter();
	private final int cellSize;
	int selected = 0;

	public ColorPopupView(Context context, final AdapterView.OnItemClickListener listener) {
		super(context);
		this.context = context;
		cellSize = (int) BitmapUtil.dip2px(context, 48.0f);
		GridView grid = new GridView(context);
		grid.setNumColumns(COLORS.length);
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
		setWidth(cellSize * COLORS.length);
		setHeight(cellSize);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background is what lets a touch outside dismiss the popup on old releases.
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
	}

	/**
	 * Shows the popup just above anchor with the swatch at selected marked.
	 */
	public void show(View anchor, int selected) {
		this.selected = selected;
		adapter.notifyDataSetChanged();
		showAsDropDown(anchor, 0, -(anchor.getHeight() + cellSize));
	}

	public static int getColor(int index) {
		return COLORS[index];
	}

	private final class SwatchAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return COLORS.length;
		}

		@Override
		public Object getItem(int position) {
			return COLORS[position];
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
			dot.setColor(COLORS[position]);
			int size = cellSize / 2;
			dot.setSize(size, size);
			view.setImageDrawable(dot);
			view.setBackgroundColor(position == selected ? 0xFFE5E5E5 : 0x00000000);
			return view;
		}
	}
}
