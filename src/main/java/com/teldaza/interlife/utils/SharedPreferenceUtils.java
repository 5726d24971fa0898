/*
 * Reads and writes the app's basic settings in one private SharedPreferences file, through a
 * single instance made on first use. Getters fall back to a default: false for booleans, 0 for
 * ints, or the value passed in. Each setter opens an editor and commits one key, so it is written
 * before the method returns.
 */
package com.teldaza.interlife.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences基础配置 (file Constant.SP_BASIC)
 * @ClassName: SharedPreferenceUtils
 */
@SuppressLint("CommitPrefEdits")
public class SharedPreferenceUtils {

	private SharedPreferences settings;

	private static SharedPreferenceUtils sharedPreferenceUtils = null;

	private SharedPreferenceUtils(Context ctx) {
		settings = ctx.getSharedPreferences(Constant.SP_BASIC, Context.MODE_PRIVATE);
	}

	/**
	 * Double-checked creation. The ctx of the first call builds the instance, and the ctx passed
	 * to later calls is ignored.
	 */
	public static SharedPreferenceUtils getInstance(Context ctx) {
		if (sharedPreferenceUtils == null) {
			synchronized (SharedPreferenceUtils.class) {
				if (sharedPreferenceUtils == null) {
					sharedPreferenceUtils = new SharedPreferenceUtils(ctx);
				}
			}
		}
		return sharedPreferenceUtils;
	}

	public String getSharedKey(String key, String defValue) {
		return settings.getString(key, defValue);
	}

	public boolean getSharedKeyB(String key) {
		return settings.getBoolean(key, false);
	}

	public int getSharedKeyInt(String key) {
		return settings.getInt(key, 0);
	}

	public long getSharedLongKey(String key, long defValue) {
		return settings.getLong(key, defValue);
	}

	public void setSharedKey(String key, String value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit writes synchronously, so calling it on the main thread blocks that thread until
		// the file is written.
		editor.commit();
	}

	public void setSharedKey(String key, int value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void setSharedKey(String key, boolean value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void setSharedLongKey(String key, long value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		editor.commit();
	}
}
