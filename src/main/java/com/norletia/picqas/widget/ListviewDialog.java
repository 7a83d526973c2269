/*
 * Shows a titled dialog with a list of strings and a cancel label. Tapping a row reports its
 * position through the listener's onConfirm and closes the dialog, while the cancel label only
 * closes it. The title and items are kept from the constructor and bound in onCreate.
 */
package com.norletia.picqas.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norletia.picqas.R;

public class ListviewDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	private String[] items;
	private String title;

	public ListviewDialog(Context ctx, String title, String[] items, DialogListener listener) {
		super(ctx, R.style.class_dialog);
		mListener = listener;
		this.ctx = ctx;
		this.title = title;
		this.items = items;
	}

	private Context ctx;
	private DialogListener mListener;

	public interface DialogListener {
		public void onConfirm(int position);

		public void onCancel(int position);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_dialog);
		TextView titleTv = (TextView) findViewById(R.id.title);
		TextView cancleTv = (TextView) findViewById(R.id.cancel);
		titleTv.setText(title);
		ListView mListView = (ListView) findViewById(R.id.dialog_lv);
		ListDialogAdapter mListAdapter = new ListDialogAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
		cancleTv.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With no listener a row tap does nothing, not even closing the dialog; onCancel is never
		// called by this class.
		if (mListener != null) {
			mListener.onConfirm(position);
			dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	public class ListDialogAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; onItemClick passes on the position, not the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and ignores convertView, so rows are not recycled.
			View view = getLayoutInflater().inflate(R.layout.listview_dialog_item, null);
			TextView textView = (TextView) view.findViewById(R.id.choicetv);
			textView.setText(items[position]);
			return view;
		}
	}

}
