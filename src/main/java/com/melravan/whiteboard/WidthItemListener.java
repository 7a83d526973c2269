package com.melravan.whiteboard;

import android.view.View;
import android.widget.AdapterView;

import com.melravan.utils.BitmapUtil;
import com.melravan.utils.WidthPopupView;

/**
 * Picks pen width number position (WidthPopupView) and goes back to the pen.
 * The popup closes itself.
 */
final class WidthItemListener implements AdapterView.OnItemClickListener {
    final DrawFragment2 fragment;

    WidthItemListener(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.widthIndex = position;
        fragment.penStyleIndex = 0;
        DrawConfig.penColor = fragment.penColors.get(fragment.colorIndex);
        DrawConfig.penWidth = (int) BitmapUtil.dip2px(fragment, WidthPopupView.getStrokeWidth(position));
    }
}
