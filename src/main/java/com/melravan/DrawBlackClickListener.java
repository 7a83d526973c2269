/*
 * Click handler for the black color button. It shows the black button as pressed, resets the other
 * three buttons to normal, and switches the canvas paint to a fixed color value.
 */
package com.melravan;

import android.view.View;

final class DrawBlackClickListener implements View.OnClickListener {
	final DrawFragment fragment;
	
	DrawBlackClickListener(DrawFragment _f) {
		fragment = _f;
	}
	
	@Override
	public final void onClick(View v) {
		fragment.blackButton.setImageResource(R.drawable.black_press);
		fragment.blueButton.setImageResource(R.drawable.blue_normal);
		fragment.redButton.setImageResource(R.drawable.red_normal);
		fragment.eraserButton.setImageResource(R.drawable.eraser_normal);
		// The color is passed as a packed ARGB int to changePaint.
		fragment.canvas.changePaint(-13421773);
	}
}
