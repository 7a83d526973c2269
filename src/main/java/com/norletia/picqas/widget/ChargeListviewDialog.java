/*
 * Shows a styled dialog with a title, an HTML-formatted time/money line and a scrolling list of
 * string choices. The constructor only stores its arguments; onCreate inflates the layout and
 * binds them, and the inner adapter reads the same items list. Tapping a row passes its position
 * to the listener's onConfirm and closes the dialog, while tapping the cancel view only closes it.
 */
package com.norletia.picqas.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norletia.picqas.R;

import java.util.ArrayList;

public class ChargeListviewDialog extends Dialog implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	private DialogListener mListener;
	private Context ctx;
	private String title;
	private ArrayList<String> items;
	private String time_money;


	public ChargeListviewDialog(Context context, String title,String time_money,
			ArrayList<String> items, DialogListener listener) {
		super(context, R.style.class_dialog);

		mListener = listener;
		ctx = context;
		this.title = title;
		this.items = items;
		this.time_money = time_money;


	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.charge_listview_dialog);
		TextView tv_title = (TextView) findViewById(R.id.title);
		TextView tv_cancel = (TextView) findViewById(R.id.cancel);
		TextView tv_time_money = (TextView) findViewById(R.id.time_money);


		tv_title.setText(title);
		// time_money is parsed as HTML, so any markup tags in it style the text instead of showing
		// literally.
		tv_time_money.setText(Html.fromHtml(time_money));
		ListView lv_dialog = (ListView) findViewById(R.id.dialog_lv);
		lv_dialog.setAdapter(new ListDialogAdapter());
		lv_dialog.setOnItemClickListener(this);
		tv_cancel.setOnClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With no listener, a row tap does nothing at all, not even closing the dialog.
		if (mListener != null) {
			mListener.onConfirm(position);
			dismiss();
		}
	}

	public interface DialogListener {
		public void onConfirm(int position);

		public void onCancel(int position);
	}

	/**
	 * Serves rows straight from the dialog's items list, so the list's size and order define the
	 * rows and the positions reported to onConfirm.
	 */
	public class ListDialogAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so callers must rely on the position, which onItemClick
			// already passes on.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.listview_dialog_item, null);
			TextView tv_choice = (TextView) view.findViewById(R.id.choicetv);
			tv_choice.setText(items.get(position));
			return view;
		}
	}

	/**
	 * Only the cancel view registers this handler, so it just closes the dialog without notifying
	 * the listener.
	 */
	@Override
	public void onClick(View v) {
			dismiss();
	}
}
