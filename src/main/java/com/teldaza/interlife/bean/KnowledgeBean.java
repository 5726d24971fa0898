/*
 * Wraps a list of Knowledge records in a BaseBean response; the list is null until setRecords is
 * called.
 */
package com.teldaza.interlife.bean;

import java.util.List;

public class KnowledgeBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private List<Knowledge> Records;

	public List<Knowledge> getRecords() {
		return Records;
	}

	public void setRecords(List<Knowledge> records) {
		Records = records;
	}
}
