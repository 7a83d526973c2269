package com.melravan;

import android.view.View;

/**
 * The back button of the player: leaves as the back key does.
 */
final class PlayerBackListener implements View.OnClickListener {
	final PlayerFragment fragment;

	PlayerBackListener(PlayerFragment _f) {
		fragment = _f;
	}

	@Override
	public final void onClick(View v) {
		fragment.finishActivity();
	}
}
