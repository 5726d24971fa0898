package com.teldaza.interlife.bean;

/**
 * The progress of one checkpoint, identified by Cpid: its Status and Progress (1 when done, else
 * 0).
 */
public class LessonProCpBean {

	private String Cpid;
	private int Status;
	private int Progress;

	public String getCpid() {
		return Cpid;
	}

	public void setCpid(String cpid) {
		Cpid = cpid;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public int getProgress() {
		return Progress;
	}

	public void setProgress(int progress) {
		Progress = progress;
	}

}
