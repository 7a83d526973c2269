package com.norletia.picqas.widget;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.adapter.ExerciseGradeSubjectAdapter;

/**
 * Popup with a title over a grid of grades or subjects. The content view v is
 * grideview_popup_layout; item taps go to the given listener, which dismisses the popup itself.
 * A tap beside the grid closes the popup.
 */
public class GrideViewPopup extends PopupWindow {

    private static final int NUM_COLUMNS = 4;

    public GrideViewPopup(View v, Activity activity, int width, int height, String title,
            AdapterView.OnItemClickListener listener, ExerciseGradeSubjectAdapter adapter) {
        super(v, width, height);
        TextView titleTv = (TextView) v.findViewById(R.id.title);
        titleTv.setText(title);
        GridView grid = (GridView) v.findViewById(R.id.grid);
        grid.setNumColumns(NUM_COLUMNS);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(listener);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
