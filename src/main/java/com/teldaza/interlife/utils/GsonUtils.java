package com.teldaza.interlife.utils;

import com.google.gson.Gson;

/**
 * 全局共用的Gson
 */
public class GsonUtils {

	private static Gson gson = null;

	public static Gson getInstance() {
		if (gson == null) {
			synchronized (GsonUtils.class) {
				if (gson == null) {
					gson = new Gson();
				}
			}
		}
		return gson;
	}
}
