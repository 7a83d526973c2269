/*
 * Collects several device identifiers into one JSON string, and later derives a compact id by
 * hashing selected fields of a stored copy of that string with MD5. getDeviceID builds the JSON.
 * getJidFromUUid reads the stored copy back through PrefAppStore, so that copy must contain the
 * AID, IMEI, WMAC, BMAC and PUID keys that getDeviceID writes. encryptionDevId passes an id
 * through the native library and returns the result as a new String, or null when the library
 * returns an empty result.
 */
package com.norletia.picqas.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.norletia.picqas.prefs.PrefAppStore;
import com.liveaa.education.GetKeyNative;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtil {

	private final static String TAG = DeviceUtil.class.getName();

	/**
	 * Android的根据功能分工。获取唯一性标识各不相同。这里提供统一的获取方法。
	 * 
	 */
	public static String getDeviceID(Context ctx) {
		Map<String, String> deviceidMap = new HashMap<String, String>();
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);////需要添加对应的权限
		String tmIMEI = tm.getDeviceId();////需要添加对应的权限
		
		// Made of "35" plus the last digit of each of thirteen Build string lengths; for example,
		// a MODEL of length 12 contributes 2. It holds no per-device serial, so devices whose
		// build strings have the same lengths get the same value.
		String PUID = "35" + (Build.BOARD.length() % 10)
				+ (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
				+ (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
				+ (Build.HOST.length() % 10) + (Build.ID.length() % 10)
				+ (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
				+ (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
				+ (Build.USER.length() % 10);////不需要特殊权限

		String tmAID = Settings.Secure.getString(ctx.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// requires android.permission.ACCESS_WIFI_STATE
		WifiInfo wifi = ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE))
				.getConnectionInfo();//需要添加对应的权限
		String tmWMAC = wifi == null ? null : wifi.getMacAddress();

		// requires android.permission.BLUETOOTH
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		String tmBMAC = ba == null ? null : ba.getAddress();
		 
		
		deviceidMap.put("IMEI", tmIMEI);
		deviceidMap.put("PUID", PUID);
		deviceidMap.put("AID", tmAID);
		deviceidMap.put("WMAC", tmWMAC);
		deviceidMap.put("BMAC", tmBMAC);
		// MILLIS makes the JSON differ on every call, even on the same device. getJidFromUUid
		// leaves it out of the hash so the derived id stays stable.
		deviceidMap.put("MILLIS", System.currentTimeMillis() + "");
		// A JSONObject built from a map leaves out entries whose value is null, so a missing IMEI
		// or MAC drops its key. getString in getJidFromUUid then throws JSONException for that
		// key.
		JSONObject jsDeviceID = new JSONObject(deviceidMap);
		return jsDeviceID.toString();
	}
	
	public static boolean checkDevId(String devId){
		return !TextUtils.isEmpty(devId);
	}
	
	public static String encryptionDevId(String devId){
		String content = GetKeyNative.encryptForContent(devId);
		String encodeContent = null;
		if(!TextUtils.isEmpty(content)) {
			byte[] bContent = content.getBytes();
			encodeContent = new String(bContent);;
		} 
		return encodeContent;
	}
	
	public static String getJidFromUUid(Context ctx) throws JSONException {
		String devId = PrefAppStore.getDeviceUUID(ctx);
		String aid = new JSONObject(devId).getString("AID");
		String imei = new JSONObject(devId).getString("IMEI");
		String wmac = new JSONObject(devId).getString("WMAC");
		String bmac = new JSONObject(devId).getString("BMAC");
		String puid = new JSONObject(devId).getString("PUID");
		
		// The fields are joined in the order AID, WMAC, BMAC, IMEI, PUID; changing this order
		// changes every derived id.
		String enStr = aid + wmac + bmac + imei + puid;
		// 生成一个MD5加密计算摘要
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// 计算md5函数
		md.update(enStr.getBytes(), 0, enStr.length());
		// 将摘要转换为十六进制字符串
				byte[] md5ByteArr = md.digest();
				String retStr = new String();
				// Each byte is masked to 0-255, and values up to 0x0f get a leading zero, so 0x0a
				// becomes "0a" and the 16-byte digest always yields 32 hex characters.
				for( byte b : md5ByteArr )	{
					short s1 = (short) (b&0xff);
					if(s1 <= 0x0f) {
						retStr +="0";
					}
					retStr += Integer.toHexString(s1);
				}
		return retStr;
	}

}
