package com.teldaza.interlife.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 新浪微博的授权信息, kept in its own SharedPreferences file.
 */
public class SinaAccessTokenKeeper {

	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	/**
	 * 清空授权信息 (on logout)
	 */
	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}
}
