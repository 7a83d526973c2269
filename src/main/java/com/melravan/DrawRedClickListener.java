/*
 * Click handler for the red color button. It marks red as pressed, resets the other three buttons
 * to normal, and sets the canvas paint to a fixed color value.
 */
package com.melravan;

import android.view.View;

final class DrawRedClickListener implements View.OnClickListener {
	final DrawFragment fragment;
	
	DrawRedClickListener(DrawFragment _f) {
		fragment = _f;
	}
	
	@Override
	public final void onClick(View v) {
		fragment.redButton.setImageResource(R.drawable.red_press);
		fragment.blueButton.setImageResource(R.drawable.blue_normal);
		fragment.blackButton.setImageResource(R.drawable.black_normal);
		fragment.eraserButton.setImageResource(R.drawable.eraser_normal);
		// Packed ARGB int handed to changePaint.
		fragment.canvas.changePaint(-236701);
	}
}
