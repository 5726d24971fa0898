package com.teldaza.interlife.bean;

/**
 * The user's state after a payment: Role, gold Balance and the VIP EndTime (Unix seconds, as
 * text).
 */
public class PaymentResult {

	private String Role;
	private long Balance;
	private String EndTime;

	public String getRole() {
		return Role;
	}

	public long getBalance() {
		return Balance;
	}

	public String getEndTime() {
		return EndTime;
	}

}
