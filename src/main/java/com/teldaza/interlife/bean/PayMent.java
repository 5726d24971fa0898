/*
 * Mutable, Serializable holder for one payment order, with a getter and setter for every field.
 * The amount fields mix types: Price and HscPrice are double, ActualAmount and HsNum are text, and
 * Hsc is an int. Convert the text fields before comparing or adding them to the numeric ones.
 */
package com.teldaza.interlife.bean;

import java.io.Serializable;

/**
 * One payment order: the order (OrderID, UserID, CardId of the item, Product, OrderType), what is
 * paid in money (Price in Currency, ActualAmount) and in gold (Hsc coins worth HscPrice, HsNum),
 * the provider's transaction id TypeOrderID, and when it was saved (TimeStamp).
 */
public class PayMent implements Serializable {

	/**
	 * Fixed at 1. Changing it makes orders serialized under the old value fail to read back.
	 */
	private static final long serialVersionUID = 1L;

	private String OrderID;
	private String UserID;
	/**
	 * Spelled CardId here but CardID in Goods, so mapping between the two needs the names matched
	 * by hand.
	 */
	private String CardId;
	private String Product;
	private String OrderType;
	private String Currency;
	/**
	 * A double, so sums can carry binary rounding; for example, 0.1 + 0.2 gives
	 * 0.30000000000000004. Round before showing or comparing amounts.
	 */
	private double Price;
	private String ActualAmount;
	private String TypeOrderID;
	private String HsNum;
	/**
	 * Hsc is a whole number of coins. HsNum, though related, is stored as text, so it must be
	 * parsed before any arithmetic.
	 */
	private int Hsc;
	private double HscPrice;
	private long TimeStamp;

	public String getOrderID() {
		return OrderID;
	}

	public void setOrderID(String orderID) {
		OrderID = orderID;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getCardId() {
		return CardId;
	}

	public void setCardId(String cardId) {
		CardId = cardId;
	}

	public String getProduct() {
		return Product;
	}

	public void setProduct(String product) {
		Product = product;
	}

	public String getOrderType() {
		return OrderType;
	}

	public void setOrderType(String orderType) {
		OrderType = orderType;
	}

	public String getCurrency() {
		return Currency;
	}

	public void setCurrency(String currency) {
		Currency = currency;
	}

	public double getPrice() {
		return Price;
	}

	public void setPrice(double price) {
		Price = price;
	}

	public String getActualAmount() {
		return ActualAmount;
	}

	public void setActualAmount(String actualAmount) {
		ActualAmount = actualAmount;
	}

	public String getTypeOrderID() {
		return TypeOrderID;
	}

	public void setTypeOrderID(String typeOrderID) {
		TypeOrderID = typeOrderID;
	}

	public String getHsNum() {
		return HsNum;
	}

	public void setHsNum(String hsNum) {
		HsNum = hsNum;
	}

	public int getHsc() {
		return Hsc;
	}

	public void setHsc(int hsc) {
		Hsc = hsc;
	}

	public double getHscPrice() {
		return HscPrice;
	}

	public void setHscPrice(double hscPrice) {
		HscPrice = hscPrice;
	}

	public long getTimeStamp() {
		return TimeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		TimeStamp = timeStamp;
	}

}
