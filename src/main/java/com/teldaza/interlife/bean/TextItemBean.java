package com.teldaza.interlife.bean;

/**
 * One line of a dialogue text as shown: the speaker name, the line with its pinyin (pyName), its
 * translation (fyName), and whether it is a remark. resId is the speaker's image, -1 until it is
 * looked up.
 */
public class TextItemBean {

	private String name;
	private String pyName;
	private String fyName;
	private int resId = -1;
	private boolean isRemark;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPyName() {
		return pyName;
	}

	public void setPyName(String pyName) {
		this.pyName = pyName;
	}

	public String getFyName() {
		return fyName;
	}

	public void setFyName(String fyName) {
		this.fyName = fyName;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public boolean isRemark() {
		return isRemark;
	}

	public void setIsRemark(boolean isRemark) {
		this.isRemark = isRemark;
	}

}
