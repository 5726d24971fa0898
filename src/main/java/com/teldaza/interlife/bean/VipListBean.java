package com.teldaza.interlife.bean;

/**
 * One VIP package of the vip list: its id Vid, its Duration as text and its Price.
 */
public class VipListBean {

	private String Vid;
	private String Duration;
	private String Price;

	public String getVid() {
		return Vid;
	}

	public String getDuration() {
		return Duration;
	}

	public String getPrice() {
		return Price;
	}

}
