/*
 * Contract for installing a new version, given that version's number and a URL to fetch it from.
 */
package com.teldaza.life.service;

public interface Actions {
	void installNewVersion(Long version, String url);
}
