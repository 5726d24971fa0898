/*
 * Carries a single Url string inside a BaseBean response.
 */
package com.teldaza.interlife.bean;

public class DownLoadUrlBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String Url;

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}
	
}
