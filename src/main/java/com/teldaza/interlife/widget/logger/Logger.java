package com.teldaza.interlife.widget.logger;

import android.util.Log;

/**
 * 日志工具: Logger.init(tag) sets the tag; with LogLevel.NONE nothing is printed.
 */
public class Logger {

	private static String TAG = "Logger";
	private static Settings settings = new Settings();

	public static Settings init(String tag) {
		TAG = tag;
		settings = new Settings();
		return settings;
	}

	/**
	 * Prints the message, then the calling methods, at most methodCount of them.
	 */
	public static void e(String message) {
		if (settings.getLogLevel() == LogLevel.NONE) {
			return;
		}
		StringBuilder sb = new StringBuilder(String.valueOf(message));
		StackTraceElement[] trace = new Throwable().getStackTrace();
		// 0 is this method on every VM, so the caller is at 1.
		for (int i = 1; i < trace.length && i < 1 + settings.getMethodCount(); i++) {
			sb.append("\n\tat ").append(trace[i].toString());
		}
		Log.e(TAG, sb.toString());
	}
}
