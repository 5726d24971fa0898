/*
 * Wraps a list of LessonBaseBean records in a BaseBean response; the list is null until setRecords
 * is called.
 */
package com.teldaza.interlife.bean;

import java.util.List;

public class LessonBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private List<LessonBaseBean> Records;

	public List<LessonBaseBean> getRecords() {
		return Records;
	}

	public void setRecords(List<LessonBaseBean> records) {
		Records = records;
	}
}
