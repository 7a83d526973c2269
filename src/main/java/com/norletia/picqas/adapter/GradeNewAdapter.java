package com.norletia.picqas.adapter;

import android.content.Context;

/**
 * The grade grid of the grade/subject pickers. It is GradeAdapter (same GradeItem rows, list field,
 * setList and highlight), and it also reports which row is highlighted.
 */
public class GradeNewAdapter extends GradeAdapter {

    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;

    public GradeNewAdapter(Context context) {
        super(context);
    }

    @Override
    public void setSelectedPosition(int levelIndex) {
        selectedPosition = levelIndex;
        super.setSelectedPosition(levelIndex);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
