package com.teldaza.interlife.bean;

/**
 * Answer of a version check: the current Version, and for the app itself the AppURL of a newer
 * package (empty when up to date) and whether updating is a Must.
 */
public class VersionBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String Version;
	private String AppURL;
	private Boolean Must;

	public String getVersion() {
		return Version;
	}

	public String getAppURL() {
		return AppURL;
	}

	public Boolean isMust() {
		return Must;
	}

}
