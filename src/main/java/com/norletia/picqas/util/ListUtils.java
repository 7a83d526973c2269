/*
 * Holds a static application Context that init must set before the preference helpers run.
 * setSharedLong and getSharedLong read and write longs in the default SharedPreferences via
 * getSharedPreferences(null); the toList overloads copy items into a new ArrayList.
 */
package com.norletia.picqas.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class ListUtils
{
	
	private static Context context ; 
	
	public static Context getContext(){
		return context;
	}

	public static void init(Context context){
		// Keeping the application context stops this static field from holding an Activity.
		ListUtils.context = context.getApplicationContext();
	}
	
	public static <T> ArrayList<? extends T> toList(T item)
	{
		ArrayList<T> ret = new ArrayList<T>();
		ret.add(item);
		return ret;
	}
	
	public static <T> ArrayList<? extends T> toList(T... items)
	{
		ArrayList<T> ret = new ArrayList<T>();
		
		for (T item : items)
		{
			ret.add(item);
		}
		
		return ret;
	}
	
	/**
	 * 保存数据到SharedPreferences
	 * @param key 键
	 * @param value 数值
	 */
	public static void setSharedLong(String key, long value){
		SharedPreferences.Editor editor = getSharedPreferences(null).edit();//获取编辑器
		editor.putLong(key, value);
		// commit writes synchronously; its boolean result is ignored.
		editor.commit();//提交
	}
	
	//偏好设置
	public static SharedPreferences getSharedPreferences(String name){
		return name != null ? context.getSharedPreferences(name, Context.MODE_PRIVATE) : PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * 获取保存在SharedPreferences的数据
	 * @param key 键
	 * @return
	 */
	public static long getSharedLong(String key ,long defualt){
		return getSharedPreferences(null).getLong(key, defualt);
	}
}
