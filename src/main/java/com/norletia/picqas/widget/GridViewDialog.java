/*
 * Shows grade items in a three-column grid and reports choices to a listener. The constructor only
 * stores its arguments. onCreate inflates grid_view_dialog, fills in the texts and connects
 * GradeAdapter, so the stored values are read once, when the dialog is first created. After that
 * the highlight is kept in the adapter, while mSelectedPosition keeps only the opening value.
 */
package com.norletia.picqas.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.adapter.GradeAdapter;
import com.norletia.picqas.model.GradeItem;

import java.util.ArrayList;

/**
 * Dialog with a title, a grid of grade items and cancel / confirm buttons. A tap on an item
 * highlights it and reports it through onSelectPosition; the buttons report onCancel or onConfirm
 * and close the dialog.
 */
public class GridViewDialog extends Dialog {

    private static final int NUM_COLUMNS = 3;

    public interface DialogListener {
        void onSelectPosition(int grade_id, String name, int position);

        void onConfirm();

        void onCancel();
    }

    private Activity mActivity;
    private String mTitle;
    private int mSelectedPosition;
    private String mCancelStr;
    private String mConfirmStr;
    private ArrayList<GradeItem> mItems;
    private DialogListener mListener;

    /**
     * selectedPosition is highlighted when the dialog opens; -1 highlights nothing.
     */
    public GridViewDialog(Activity activity, String title, int selectedPosition, String cancelStr,
            String confirmStr, ArrayList<GradeItem> items, DialogListener listener) {
        super(activity, R.style.class_dialog);
        mActivity = activity;
        mTitle = title;
        mSelectedPosition = selectedPosition;
        mCancelStr = cancelStr;
        mConfirmStr = confirmStr;
        mItems = items;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_view_dialog);
        TextView titleTv = (TextView) findViewById(R.id.title);
        GridView grid = (GridView) findViewById(R.id.grade_list);
        TextView cancelTv = (TextView) findViewById(R.id.btn_cancel);
        TextView confirmTv = (TextView) findViewById(R.id.btn_sub);

        titleTv.setText(mTitle);
        cancelTv.setText(mCancelStr);
        confirmTv.setText(mConfirmStr);

        // The adapter is created here, so each new onCreate starts again from mSelectedPosition
        // rather than from the last tap.
        final GradeAdapter adapter = new GradeAdapter(mActivity);
        adapter.setList(mItems);
        adapter.setSelectedPosition(mSelectedPosition);
        grid.setNumColumns(NUM_COLUMNS);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is looked up in mItems by grid position, so mItems must match the list
                // given to the adapter and must not change while the dialog is shown.
                GradeItem item = mItems.get(position);
                adapter.setSelectedPosition(position);
                // notifyDataSetChanged makes the grid redraw, so the highlight moves from the old
                // item to the tapped one.
                adapter.notifyDataSetChanged();
                // item._id must be a decimal number, or Integer.parseInt throws
                // NumberFormatException. For example, _id "12" at position 4 gives
                // onSelectPosition(12, name, 4).
                mListener.onSelectPosition(Integer.parseInt(item._id), item.name, position);
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, on the same tap. A null listener makes any tap
                // or button throw.
                mListener.onCancel();
                dismiss();
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onConfirm();
                dismiss();
            }
        });
    }
}
