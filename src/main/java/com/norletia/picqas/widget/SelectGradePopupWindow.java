/*
 * Builds all of its content in code: a GradeAdapter over the items, a GridView with the given
 * number of columns, and a FrameLayout around the grid. The listener is set separately after
 * construction and may stay null. show anchors the popup below a view.
 */
package com.norletia.picqas.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.norletia.picqas.R;
import com.norletia.picqas.adapter.GradeAdapter;
import com.norletia.picqas.model.GradeItem;

import java.util.ArrayList;

/**
 * Drop-down grid of grade (or subject) items. The item whose name equals the selected name is
 * highlighted. A tap reports the item and closes the popup; a tap beside the grid only closes it.
 */
public class SelectGradePopupWindow extends PopupWindow {

    public interface OnItemSelectedListener {
        void onItemSelected(String attr_Id, int position, String text);
    }

    private OnItemSelectedListener mListener;

    public SelectGradePopupWindow(Activity activity, int width, int height,
            final ArrayList<GradeItem> items, String selectedName, int numColumns) {
        super(width, height);

        final GradeAdapter adapter = new GradeAdapter(activity);
        adapter.setList(items);
        // Only the first item with a matching name is highlighted. With a null selectedName or no
        // match, nothing is set on the adapter and it keeps its default selection.
        for (int i = 0; i < items.size(); i++) {
            if (selectedName != null && selectedName.equals(items.get(i).name)) {
                adapter.setSelectedPosition(i);
                break;
            }
        }

        GridView grid = new GridView(activity);
        grid.setNumColumns(numColumns);
        grid.setBackgroundColor(activity.getResources().getColor(R.color.W1));
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from adapter.list, the list the grid is bound to, with the grid
                // position as its index.
                GradeItem item = adapter.list.get(position);
                if (mListener != null) {
                    // The id is passed on as the raw string, unlike GridViewDialog, which parses
                    // it to an int.
                    mListener.onItemSelected(item._id, position, item.name);
                }
                dismiss();
            }
        });

        FrameLayout content = new FrameLayout(activity);
        // The grid's WRAP_CONTENT height leaves the rest of the FrameLayout empty below the last
        // row. Taps there reach content's click listener and close the popup.
        content.addView(grid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(content);

        // Focusable with a background, so back and outside taps close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /** Shows the popup below the anchor. */
    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
