/*
 * Wraps a list of Goods records in a BaseBean response; the list is null until setRecords is
 * called.
 */
package com.teldaza.interlife.bean;

import java.util.List;

public class GoodsBean extends BaseBean {

	private static final long serialVersionUID = -2469068628872546378L;
	private List<Goods> Records;

	public List<Goods> getRecords() {
		return Records;
	}

	public void setRecords(List<Goods> records) {
		Records = records;
	}
	
}
