/*
 * Carries the result of a VIP purchase as five plain properties, each with a getter and setter and
 * no logic.
 */
package com.teldaza.interlife.bean;

public class VipBuyResultBean {

	private String Duration;		
	private String Price;			
	private String Role;			
	/**
	 * EndTime and Balance are primitive longs, so an unset value reads as 0 rather than null.
	 */
	private long EndTime;				
	private long Balance;
	public String getDuration() {
		return Duration;
	}
	public void setDuration(String duration) {
		Duration = duration;
	}
	public String getPrice() {
		return Price;
	}
	public void setPrice(String price) {
		Price = price;
	}
	public String getRole() {
		return Role;
	}
	public void setRole(String role) {
		Role = role;
	}
	public long getEndTime() {
		return EndTime;
	}
	public void setEndTime(long endTime) {
		EndTime = endTime;
	}
	public long getBalance() {
		return Balance;
	}
	public void setBalance(long balance) {
		Balance = balance;
	}
	
}
