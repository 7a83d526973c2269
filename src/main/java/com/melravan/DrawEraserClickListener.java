/*
 * Click handler for the eraser button. It marks the eraser as pressed and the three color buttons
 * as normal, then changes the canvas paint to the eraser's own fixed color value.
 */
package com.melravan;

import android.view.View;

final class DrawEraserClickListener implements View.OnClickListener {
	final DrawFragment fragment;
	
	DrawEraserClickListener(DrawFragment _f) {
		fragment = _f;
	}
	
	@Override
	public final void onClick(View v) {
		fragment.eraserButton.setImageResource(R.drawable.eraser_press);
		fragment.blueButton.setImageResource(R.drawable.blue_normal);
		fragment.redButton.setImageResource(R.drawable.red_normal);
		fragment.blackButton.setImageResource(R.drawable.black_normal);
		// Erasing works through changePaint with this color int, like the color buttons.
		fragment.canvas.changePaint(-526345);
	}
}
