/*
 * Displays the fixed activity_gif layout and does nothing else.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.os.Bundle;

public class ShowGif extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gif);
	}
}
