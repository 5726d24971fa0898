package com.teldaza.interlife.utils;

/**
 * Base64编码
 */
public class Base64 {

	/**
	 * Standard Base64 in one line, without line breaks.
	 */
	public static String encode(byte[] bytes) {
		return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
	}
}
