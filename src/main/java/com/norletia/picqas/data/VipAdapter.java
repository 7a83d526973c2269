/*
 * Shows VIP history rows from a cursor as list items inflated from R.layout.vip_item. newView
 * inflates an item and caches its child views in a ViewHolder stored as the view's tag. getView
 * reuses a recycled view when one is given and binds it each time. bindView moves the shared
 * cursor to the row's position and fills the holder. The goldType column picks the branch: 0 shows
 * the course block, teacher contact and a pay amount with a minus sign, and 1 hides the course
 * block, shows sales contact and adds a plus sign.
 */
package com.norletia.picqas.data;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletia.picqas.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class VipAdapter extends SimpleCursorAdapter {
	private Context context;
	private LayoutInflater inflater;

	public VipAdapter(Context context, int layout, Cursor c, String[] from,
			int[] to, boolean autoRequery) {
		super(context, layout, c, from, to);
		// Obtains the inflater once so newView can reuse it for every item.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public int getCount() {

		return super.getCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Creates a view only when no recycled one is supplied; binding runs every time, so a reused
	 * view is overwritten with the values of the row at position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newView(context, mCursor, parent);
		}

		bindView(position, convertView, context, mCursor);
		return convertView;

	}

	/**
	 * Reads values by column name, so the cursor must contain these columns, as
	 * VipCursorLoader.vipProjection provides.
	 */
	public void bindView(int position, View view, Context context, Cursor cursor) {

		ViewHolder holder = (ViewHolder) view.getTag();

		// Positions the cursor itself because getView passes the one cursor shared by all rows,
		// not one already moved to this row.
		cursor.moveToPosition(position);

		String description = cursor.getString(cursor
				.getColumnIndex("description"));
		String time = cursor.getString(cursor
				.getColumnIndex("time"));
		String pay = cursor.getString(cursor
				.getColumnIndex("pay"));
		cursor.getString(cursor
				.getColumnIndex("payType"));
		String teacherName = cursor.getString(cursor
				.getColumnIndex("teacherName"));
		String teacherMobile = cursor.getString(cursor
				.getColumnIndex("teacherMobile"));
		String salesName = cursor.getString(cursor
				.getColumnIndex("salesName"));
		String salesMobile = cursor.getString(cursor
				.getColumnIndex("salesMobile"));
		String feePerHourDesc = cursor.getString(cursor
				.getColumnIndex("feePerHourDesc"));
		String durationDesc = cursor.getString(cursor
				.getColumnIndex("durationDesc"));
		String goldType = cursor.getString(cursor
				.getColumnIndex("goldType"));

		holder.description.setText(description);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		// time holds epoch milliseconds as text and is formatted in the device's default time
		// zone; Long.valueOf throws on null or non-numeric text.
		Timestamp ts = new Timestamp(Long.valueOf(time));

		String tsStr = sdf.format(ts);

		holder.time.setText(tsStr);

		// goldType must be integer text, or parseInt throws; a value other than 0 or 1 matches no
		// case and leaves the row's views as they were.
		switch (Integer.parseInt(goldType)) {
		case 0:
			holder.course_ll.setVisibility(View.VISIBLE);

			holder.feePerHourDesc.setText(feePerHourDesc);
			holder.durationDesc.setText(durationDesc);

			// A pay of "0" is shown unsigned, while "30" shows as "-30", both in color R1.
			if (pay.equals("0")) {
				holder.pay.setText(pay);
			} else {
				holder.pay.setText("-" + pay);
			}
			holder.pay.setTextColor(mContext.getResources().getColor(R.color.R1));
			// Teacher contact fills the shared name and mobile views only when the value is
			// non-empty.
			if (!TextUtils.isEmpty(teacherName)) {
				holder.name.setText(teacherName);
			}
			if (!TextUtils.isEmpty(teacherMobile)) {
				holder.mobile.setText(teacherMobile);
			}
			break;
		case 1:
			holder.course_ll.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(salesName)) {
				holder.name.setText(salesName);
			}
			if (!TextUtils.isEmpty(salesMobile)) {
				holder.mobile.setText(salesMobile);
			}

			// The sales branch always prefixes a plus sign, so "30" shows as "+30" in color b1.
			holder.pay.setText("+" + pay);
			holder.pay.setTextColor(mContext.getResources().getColor(R.color.b1));
			break;
		}
	}

	/**
	 * Builds the item view and its holder, attaching the holder as the tag so bindView reaches the
	 * views without repeated lookups.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View convertView = inflater.inflate(R.layout.vip_item, null);
		ViewHolder holder = new ViewHolder();
		convertView.setTag(holder);

		holder.description = (TextView) convertView
				.findViewById(R.id.type_name);
		holder.name = (TextView) convertView.findViewById(R.id.name);
		holder.mobile = (TextView) convertView.findViewById(R.id.mobile);
		holder.feePerHourDesc = (TextView) convertView.findViewById(R.id.fee);
		holder.durationDesc = (TextView) convertView.findViewById(R.id.duration);
		holder.time = (TextView) convertView.findViewById(R.id.tv_time);
		holder.pay = (TextView) convertView.findViewById(R.id.momey);
		holder.course_ll = (LinearLayout) convertView.findViewById(R.id.course_ll);

		return convertView;
	}

	/**
	 * Caches one item's child views so binding avoids findViewById on every call.
	 */
	private class ViewHolder {
		private TextView description;
		private TextView name;
		private TextView mobile;
		private TextView feePerHourDesc;
		private TextView durationDesc;
		private TextView time;
		private TextView pay;
		private LinearLayout course_ll;
		private TextView payType;
		private TextView goldType;

	}

}
