/*
 * Exposes the device identifier from UtdidProvider for a given context.
 */
package com.ut.device;

import android.content.Context;

import com.ta.utdid2.device.UtdidProvider;

public class DeviceIdHelper {
	
	public static String getUtdid( Context context){
		return UtdidProvider.getUtdid(context) ;
	}
}
