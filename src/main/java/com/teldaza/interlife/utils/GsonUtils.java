/*
 * Holds one Gson shared by the whole app, handed out by getInstance.
 */
package com.teldaza.interlife.utils;

import com.google.gson.Gson;

/**
 * 全局共用的Gson
 */
public class GsonUtils {

	private static final Gson gson = new Gson();

	public static Gson getInstance() {
		return gson;
	}
}
