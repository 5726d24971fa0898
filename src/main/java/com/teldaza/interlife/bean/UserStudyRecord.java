package com.teldaza.interlife.bean;

import java.io.Serializable;

/**
 * Where a user last studied in a course cid: the unit uLid, the lesson lid and the checkpoint
 * cpid.
 */
public class UserStudyRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String cid;
	private String uLid;
	private String lid;
	private String cpid;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getuLid() {
		return uLid;
	}

	public void setuLid(String uLid) {
		this.uLid = uLid;
	}

	public String getLid() {
		return lid;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}

	public String getCpid() {
		return cpid;
	}

	public void setCpid(String cpid) {
		this.cpid = cpid;
	}

}
