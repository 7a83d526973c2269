/*
 * Installs the inherited layout view as a ListView's empty view: it is added to the list's parent
 * with centered MATCH_PARENT params and registered through setEmptyView.
 */
package com.norletia.picqas.util;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ListViewEmptyUtil extends EmptyUtil
{

	private ListView lv;

	public ListViewEmptyUtil(PullToRefreshListView pulllv, ListView lv,
			Context context, int nullViewType)
	{
		super(pulllv, context, nullViewType);
		this.lv = lv;
		if (this.lv != null)
		{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER;
			// The list must already sit in a ViewGroup parent; a null lv skips this setup.
			ViewGroup vg = (ViewGroup) this.lv.getParent();
			vg.addView(layout, lp);
			this.lv.setEmptyView(layout);
		}
	}
}
