/*
 * Walks a camera's supported picture sizes from the largest area downward, one size per call, and
 * keeps the walk's position in the private "camera" preferences. The constructor sorts and filters
 * the sizes and sets the cursor. takeNextSize moves the cursor down. saveBestIndex writes the
 * cursor back, so a later picker resumes at the same size instead of the largest.
 */
package com.evmera.education.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class PictureSizePicker {
	Context context;
	private Size[] sizes;
	private int remaining;
	public PictureSizePicker(Context context, Camera camera) {
		this.context = context;
		Build api = new Build();
		Size[] sizes = camera.getParameters().getSupportedPictureSizes().toArray(new Size[0]);
		// Sorts ascending by pixel area, so the largest size ends up last, which is where the
		// cursor starts.
		Arrays.sort(sizes, new Comparator() {
			@Override
			public int compare(Object obj1, Object obj2)
			{
				Size size1 = (Size)obj1;
				Size size2 = (Size)obj2;
				int area1 = size1.width * size1.height;
				int area2 = size2.width * size2.height;
				return area1 > area2 ? 1 : (area1 < area2 ? -1 : 0);
			}
		});
		this.sizes = sizes;

		List<Size> userSizes = new ArrayList<Size>();
		for (int i = 0; i < sizes.length; i++) {
			Size size = sizes[i];
			if (size.width > 0 && size.height > 0) {
				userSizes.add(size);
			}
		}

		// Example: with 10 usable sizes and no saved key, the cursor is 10 and the first take
		// returns index 9. A saved value of 12 is ignored, because only smaller saved values lower
		// the cursor.
		remaining = userSizes.size();
		this.sizes = userSizes.toArray(new Size[0]);

		SharedPreferences preferences = this.context.getSharedPreferences("camera", Context.MODE_PRIVATE);
		if(preferences.contains("best_indext")) {
			int oldRemaining = preferences.getInt("best_indext", 0);
			if(oldRemaining < remaining)
				remaining = oldRemaining;
		}
	}

	public Size takeNextSize() {
		Size size = null;
		// Returns null once every size below the starting point has been handed out.
		if (remaining <= 0) {
			return null;
		}
		remaining--;
		size = sizes[remaining];
		LogUtil.error(this.getClass().toString(), "get size index: " + remaining + "(" + size.width + " * " + size.height + ")");
		return size;
	}

	public void saveBestIndex() {
		SharedPreferences preferences = this.context.getSharedPreferences("camera", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Stores one more than the cursor. Example: after index 5 was taken, 6 is saved, and the
		// next picker's first take returns index 5 again.
		editor.putInt("best_indext", remaining+1);
		editor.commit();
	}
}
