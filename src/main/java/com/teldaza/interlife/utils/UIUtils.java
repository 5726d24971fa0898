/*
 * Shows a message as a Toast for the given duration.
 */
package com.teldaza.interlife.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * UI工具
 */
public class UIUtils {

	public static void showToast(Context ctx, String msg, int duration) {
		Toast.makeText(ctx, msg, duration).show();
	}
}
