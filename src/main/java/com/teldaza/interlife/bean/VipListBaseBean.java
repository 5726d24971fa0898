/*
 * Adds a list of VipListBean records to BaseBean; the list is stored as passed and is null until
 * set.
 */
package com.teldaza.interlife.bean;

import java.util.List;

public class VipListBaseBean extends BaseBean{
	private static final long serialVersionUID = 1L;

	private List<VipListBean> Records;

	public List<VipListBean> getRecords() {
		return Records;
	}

	public void setRecords(List<VipListBean> records) {
		Records = records;
	}
	
}
