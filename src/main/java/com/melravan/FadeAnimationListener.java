package com.melravan;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the bars have faded out they are made invisible, so they take no taps; PlayerClickListener
 * and PlayerHandler show them again.
 */
final class FadeAnimationListener implements Animation.AnimationListener {
	final PlayerFragment fragment;

	FadeAnimationListener(PlayerFragment _f) {
		fragment = _f;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		fragment.topLayout.setVisibility(View.INVISIBLE);
		fragment.playerLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
}
