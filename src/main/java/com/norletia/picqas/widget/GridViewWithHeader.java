package com.norletia.picqas.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView in the header of a list: it measures its full height, so all of its rows show
 * inside the list header.
 */
public class GridViewWithHeader extends GridView {

    public GridViewWithHeader(Context context) {
        super(context);
    }

    public GridViewWithHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a MeasureSpec holds makes it measure every row, so it
        // shows at full height inside a ScrollView or a list header and never scrolls itself.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
