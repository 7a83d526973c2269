/*
 * Click handler that clears the drawing fragment by calling its clear method.
 */
package com.melravan;

import android.view.View;

final class ClearClickListener implements View.OnClickListener {
	final DrawFragment fragment;
	
	ClearClickListener(DrawFragment _f) {
		fragment = _f;
	}
	
	@Override
	public final void onClick(View v) {
		fragment.clear();
	}
}
