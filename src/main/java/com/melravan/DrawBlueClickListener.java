/*
 * Click handler for the blue color button. It marks blue as pressed, resets black, red and eraser
 * to normal, and then sets the canvas paint to a fixed color value.
 */
package com.melravan;

import android.view.View;

final class DrawBlueClickListener implements View.OnClickListener {
	final DrawFragment fragment;
	
	DrawBlueClickListener(DrawFragment _f) {
		fragment = _f;
	}
	
	@Override
	public final void onClick(View v) {
		fragment.blueButton.setImageResource(R.drawable.blue_press);
		fragment.blackButton.setImageResource(R.drawable.black_normal);
		fragment.redButton.setImageResource(R.drawable.red_normal);
		fragment.eraserButton.setImageResource(R.drawable.eraser_normal);
		// Packed ARGB int handed to changePaint.
		fragment.canvas.changePaint(-9190658);
	}
}
