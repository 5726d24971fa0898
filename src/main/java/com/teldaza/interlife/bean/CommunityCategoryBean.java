/*
 * Wraps a list of CommunityCategory records in a BaseBean response; the list is null until set.
 */
package com.teldaza.interlife.bean;

import java.util.List;

public class CommunityCategoryBean extends BaseBean {

	private List<CommunityCategory> Records;

	public List<CommunityCategory> getRecords() {
		return Records;
	}

	public void setRecords(List<CommunityCategory> records) {
		Records = records;
	}
	
}
