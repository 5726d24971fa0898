package com.teldaza.interlife.utils;

import android.util.Log;

/**
 * 
 * Log 管理类
 */
public class AppLogger {
	/**
	 * Static-only utility; the private constructor blocks instances.
	 */
	private AppLogger() {
	}
	//for tag
	protected final static String TAG = "FORMLLEARNING";
	/**
	 * Gate for every method below. While it is false nothing is logged, and buildMessage's stack
	 * walk is skipped as well.
	 */
	public static boolean DEBUG = false;
	//for v
	public static void v(String msg) {
		if (DEBUG) {
			Log.v(TAG, buildMessage(msg));
		}
	}
	
	//for v
	public static void v(String msg, Throwable thr) {
		if (DEBUG) {
			Log.v(TAG, buildMessage(msg), thr);
		}
	}
	
	//for d
	public static void d(String msg) {
		if (DEBUG) {
			Log.d(TAG, buildMessage(msg));			
		}
	}
	
	//for d
	public static void d(String msg, Throwable thr) {
		if (DEBUG) {
			Log.d(TAG, buildMessage(msg), thr);	
		}
	}
	
	//for d
	public static void d(String tag,String msg) {
		if (DEBUG) {
			Log.d(tag, buildMessage(msg));
		}
	}
	
	//for d
	public static void d(String tag,String msg, Throwable thr) {
		if (DEBUG) {
			Log.d(tag, buildMessage(msg), thr);			
		}
	}
	
	//for i
	public static void i(String msg) {
		if (DEBUG) {
			Log.i(TAG, buildMessage(msg));	
		}
	}
	
	//for i
	public static void i(String msg, Throwable thr) {
		if (DEBUG) {
			Log.i(TAG, buildMessage(msg), thr);
		}
	}
	
	//for e
	public static void e(String msg) {
		if (DEBUG) {
			Log.e(TAG, buildMessage(msg));	
		}
	}
	//for e
	public static void e(String TAG,String msg) {
		// This TAG parameter shadows the class constant, so this overload logs under the caller's
		// own tag.
		if (DEBUG) {
			Log.e(TAG, buildMessage(msg));	
		}
	}
	
	//for w
	public static void w(String msg) {
		if (DEBUG) {
			Log.w(TAG, buildMessage(msg));
		}
	}

	//for w
	public static void w(String msg, Throwable thr) {
		if (DEBUG) {
			Log.w(TAG, buildMessage(msg), thr);
		}
	}
	
	//for w
	public static void w(Throwable thr) {
		if (DEBUG) {
			Log.w(TAG, buildMessage(""), thr);
		}
	}
	
	//for e
	public static void e(String msg, Throwable thr) {
		if (DEBUG) {
			Log.e(TAG, buildMessage(msg), thr);
		}
	}
	
	//prefix message with the caller's file and method name
	protected static String buildMessage(String msg) {
		// Frame 0 is buildMessage, 1 the logging method, 2 its caller. Calling buildMessage
		// through any extra layer would name the wrong frame.
		StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
		return caller.getFileName() + "." + caller.getMethodName() + "(): " + msg;
	}
	
		
}
