/*
 * Item-click handler for the color popup that writes the chosen index and pen settings into the
 * fragment and the static DrawConfig, then refreshes the color icon.
 */
package com.melravan.whiteboard;

import android.view.View;
import android.widget.AdapterView;

import com.melravan.utils.BitmapUtil;
import com.melravan.utils.WidthPopupView;

/**
 * Picks pen color number position (DrawFragment2.penColors) and goes back to the pen.
 * The popup closes itself.
 */
final class ColorItemListener implements AdapterView.OnItemClickListener {
    final DrawFragment2 fragment;

    ColorItemListener(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside penColors are ignored, so a stale or bad index changes nothing.
        if (position < 0 || position >= fragment.penColors.size()) {
            return;
        }
        fragment.colorIndex = position;
        // Resets penStyleIndex to 0, where EraserItemListener sets 1.
        fragment.penStyleIndex = 0;
        DrawConfig.penColor = fragment.penColors.get(position);
        // The width goes back from the eraser size to the one chosen by widthIndex. It is passed
        // through BitmapUtil.dip2px and cast to int, which truncates.
        DrawConfig.penWidth = (int) BitmapUtil.dip2px(fragment, WidthPopupView.getStrokeWidth(fragment.widthIndex));
        DrawFragment2.updateColorIcon(fragment);
    }
}
