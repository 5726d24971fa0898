/*
 * Wraps a list of Exercise records in a BaseBean response; the list stays null until setRecords is
 * called.
 */
package com.teldaza.interlife.bean;

import java.util.List;

public class ExerciseBean extends BaseBean{
	
	private static final long serialVersionUID = 1L;
	private List<Exercise> Records;

	public List<Exercise> getRecords() {
		return Records;
	}

	public void setRecords(List<Exercise> records) {
		Records = records;
	}
}
