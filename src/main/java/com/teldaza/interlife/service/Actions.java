/*
 * Contract for one operation that takes a local version code and a URL.
 */
package com.teldaza.interlife.service;

public interface Actions {
	void installNewVersion(Long localVersionCode, String url);
}
