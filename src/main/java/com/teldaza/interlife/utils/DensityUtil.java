/*
 * Converts between dp, sp and pixels using MyApplication's display metrics. No Context is needed,
 * but the application instance must already exist.
 */
package com.teldaza.interlife.utils;

import com.teldaza.interlife.activity.MyApplication;

/**
 * dp/sp与px转换, using the application's display metrics
 */
public class DensityUtil {

	public static int dip2px(float dpValue) {
		final float scale = MyApplication.getInstance().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 11dp at density 1.5 gives 16.5 +
		// 0.5 = 17.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int sp2px(float spValue) {
		final float fontScale = MyApplication.getInstance().getResources().getDisplayMetrics().scaledDensity;
		// scaledDensity also reflects the user's font-size setting, so sp sizes grow with it.
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static float getWidthInPx() {
		return MyApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
	}
}
