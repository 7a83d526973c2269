/*
 * Handles taps on the player's mask layer. It restarts the auto-hide count and brings back the top
 * and player control layouts.
 */
package com.melravan;

import android.view.View;

final class PlayerClickListener implements View.OnClickListener {
	final PlayerFragment fragment;
	
	PlayerClickListener(PlayerFragment _f) {
		fragment = _f;
	}
	
	@Override
	public final void onClick(View v) {
		// PlayerHandler fades the controls once position gets more than 3 ahead of lastPosition,
		// so this restarts that count.
		fragment.lastPosition = fragment.position;
		fragment.fadeAnimation.cancel();
		fragment.topLayout.setVisibility(View.VISIBLE);
		fragment.playerLayout.setVisibility(View.VISIBLE);
	}
}
