/*
 * Hands out the camera's supported picture sizes from largest area downward, one per getNext call,
 * and keeps an index in the private "camera" preferences from which later instances start.
 */
package com.norletia.picqas.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class SizeProvider {

	Context mContext;
	private int mCurIndex;
	private Size[] mSizes;
	public SizeProvider(Context context, Camera camera) {
		mContext = context;
		new Build();
		Size[] sizes=camera.getParameters().getSupportedPictureSizes().toArray(new Size[0]);
		
		// Sorted ascending by area, so the largest size ends up last; sizes with a zero dimension
		// are then dropped.
		Arrays.sort(sizes, new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				Size size1 =(Size) lhs;
				Size size2 =(Size) rhs;
				if(size1.width * size1.height > size2.width * size2.height){
					return 1;
					
				}else{
					return -1;
				}
			}
		});
		mSizes =sizes;
		List<Size> sizelist= new ArrayList<Size>();
		for(int i=0 ;i< mSizes.length; i++){
			Size size = mSizes[i];
			if(size.width > 0 && size.height >0){
				sizelist.add(size);
			}
		}
		mSizes = sizelist.toArray(new Size[0]);
		
		// The cursor starts past the end, so the first getNext returns the largest size; a stored
		// "best_indext" lower than the count starts it lower.
		mCurIndex = sizelist.size();
		SharedPreferences preferences = mContext.getSharedPreferences("camera", Context.MODE_PRIVATE);
		if(preferences.contains("best_indext")){
			int best_indext = preferences.getInt("best_indext", 0);
			if(best_indext < mCurIndex){
				mCurIndex = best_indext;
			}
		}
		
	}
	
	public Size getNext() {
		if(mCurIndex<=0) return null;
		Size size = mSizes[--mCurIndex];
		Debug.e(getClass().toString(), "get size index: " + mCurIndex + "(" + size.width+ " * " + size.height + ")");
		return size;
	}

	public void saveFailed() {
		SharedPreferences preferences = mContext.getSharedPreferences("camera", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// With 5 sizes, getNext returns index 4 and leaves mCurIndex at 4; saveFailed then stores
		// 3, so the next provider's first getNext returns index 2. A stored value of 0 or less
		// makes getNext return null at once.
		editor.putInt("best_indext",mCurIndex -1);
		editor.commit();
	}

}
