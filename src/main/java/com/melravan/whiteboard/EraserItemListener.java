/*
 * Item-click handler that records the picked size index and switches the shared DrawConfig pen to
 * the eraser.
 */
package com.melravan.whiteboard;

import android.view.View;
import android.widget.AdapterView;

import com.badlogic.gdx.graphics.Color;
import com.melravan.utils.BitmapUtil;
import com.melravan.utils.EraserPopupView;

/**
 * Picks eraser size number position (EraserPopupView): the pen becomes the eraser.
 * The popup closes itself.
 */
final class EraserItemListener implements AdapterView.OnItemClickListener {
    final DrawFragment2 fragment;

    EraserItemListener(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.eraserIndex = position;
        // 1 marks the eraser style; ColorItemListener puts it back to 0.
        fragment.penStyleIndex = 1;
        // The Color.CLEAR instance itself is assigned, not a copy, because the eraser is
        // recognized by that exact object.
        DrawConfig.penColor = Color.CLEAR;
        // Width is EraserPopupView.getSize(position) passed through BitmapUtil.dip2px and cast to
        // int; position is not range-checked here.
        DrawConfig.penWidth = (int) BitmapUtil.dip2px(fragment, EraserPopupView.getSize(position));
    }
}
