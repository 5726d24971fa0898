/*
 * Adds a list of Word records to BaseBean; the list holds null until setRecords assigns one.
 */
package com.teldaza.interlife.bean;

import java.util.List;

public class WordBean extends BaseBean{

	private static final long serialVersionUID = 1L;

	private List<Word> Records;

	public List<Word> getRecords() {
		return Records;
	}

	public void setRecords(List<Word> records) {
		Records = records;
	}
	
	
}
