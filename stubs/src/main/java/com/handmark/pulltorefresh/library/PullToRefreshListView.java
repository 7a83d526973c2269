/*
 * Stand-in for PullToRefreshListView of the customised Android-PullToRefresh fork
 * (com.handmark.pulltorefresh.library; not served by Maven Central): pull-to-refresh around a
 * ListView created in code. The ListView gets one (empty) header row of its own, so adapter
 * index = item-click position - 1, as the callers expect.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
        addHeaderRow(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addHeaderRow(context);
    }

    private void addHeaderRow(Context context) {
        View row = new View(context);
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        getRefreshableView().addHeaderView(row, null, false);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }
}
