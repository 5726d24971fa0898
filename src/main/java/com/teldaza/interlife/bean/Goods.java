package com.teldaza.interlife.bean;

/**
 * One gold package for sale: CardID is the item to order, Denomination and Title name it,
 * DiscountPrice is its price in yuan and Dollar its price in US dollars.
 */
public class Goods {

	private String CardID;
	private String Denomination;
	private String Title;
	private int DiscountPrice;
	private double Dollar;

	public String getCardID() {
		return CardID;
	}

	public String getDenomination() {
		return Denomination;
	}

	public String getTitle() {
		return Title;
	}

	public int getDiscountPrice() {
		return DiscountPrice;
	}

	public double getDollar() {
		return Dollar;
	}

}
