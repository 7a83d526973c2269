/*
 * Click handler that calls the drawing fragment's undo.
 */
package com.melravan;

import android.view.View;

final class UndoClickListener implements View.OnClickListener {
	final DrawFragment fragment;
	
	UndoClickListener(DrawFragment _f) {
		fragment = _f;
	}
	
	@Override
	public final void onClick(View v) {
		fragment.undo();
	}
}
