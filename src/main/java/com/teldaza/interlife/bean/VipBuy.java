/*
 * Describes one purchasable option with identifiers, duration, prices, description, date and type.
 * The price types are mixed: DiscountedPrice is an int and DiscountedUSD is a double, while Price
 * and USD are strings, so comparing or computing with them needs conversion first.
 */
package com.teldaza.interlife.bean;

public class VipBuy {

    private String 	Vid;
    private String 	CardID;
    /**
     * A string, so any arithmetic on the duration needs parsing first.
     */
    private String  Duration;
    /**
     * An int, so it cannot hold a fractional discounted price, unlike the double DiscountedUSD.
     */
    private int     DiscountedPrice;
    private String  Price;
    private String  USD;
    private double  DiscountedUSD;
    private String  Description;
    /**
     * Kept as a string; no date parsing or format is applied here.
     */
    private String  Date;
    private String  Type;

    public String getVid() {
        return Vid;
    }

    public void setVid(String vid) {
        Vid = vid;
    }

    public String getCardID() {
        return CardID;
    }

    public void setCardID(String cardID) {
        CardID = cardID;
    }

    public String getDuration() {
        return Duration;
    }

    public void setDuration(String duration) {
        Duration = duration;
    }

    public int getDiscountedPrice() {
        return DiscountedPrice;
    }

    public void setDiscountedPrice(int discountedPrice) {
        DiscountedPrice = discountedPrice;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getUSD() {
        return USD;
    }

    public void setUSD(String uSD) {
        USD = uSD;
    }

    public double getDiscountedUSD() {
        return DiscountedUSD;
    }

    public void setDiscountedUSD(double discountedUSD) {
        DiscountedUSD = discountedUSD;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

}
