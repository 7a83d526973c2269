package com.melravan;

import android.content.DialogInterface;

/**
 * The exit button of the no-SD-card dialog: closes the whiteboard.
 */
final class ExitDialogListener implements DialogInterface.OnClickListener {
	final WhiteBoardActivity activity;

	ExitDialogListener(WhiteBoardActivity _activity) {
		activity = _activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
