/*
 * Holds one order, mixing received values such as IDs, currencies, amounts and timestamps with
 * display values such as a formatted time string, a styled holdStr and type and status labels. It
 * is Parcelable: writeToParcel writes seventeen values in a fixed sequence. readFromParcel,
 * reached only through the Parcel constructor that CREATOR calls, reads them back in that same
 * sequence. The styled text goes through TextUtils, which writes the characters and their
 * parcelable spans together.
 */
package com.teldaza.interlife.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;

public class OrderDataBean implements Parcelable {

    /**
     * Declared first but written and read near the end, after orderType, so the wire order differs
     * from the declaration order.
     */
    private String Product;
    private String OrderID;// 订单号
    private String ProductName;// 产品名称
    private int StatusCode;// 订单状态
    private String CardID;
    private String Currency;// 订单币种
    private String PayCurrency;
    private double Amount;
    private double PayAmount;
    private double DeductAmount;
    private long HSC;
    private long CreateTime;// 创建时间
    private String time;//创建时间的另一类表达形式
    private String TypeOrderID;
    /**
     * Kept as a SpannableString so styling can be attached. It is parcelled with TextUtils instead
     * of writeString, because a plain string would lose the spans.
     */
    private SpannableString holdStr;
    private String orderType;
    private String statusName;

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String orderID) {
        OrderID = orderID;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public int getStatusCode() {
        return StatusCode;
    }

    public void setStatusCode(int statusCode) {
        StatusCode = statusCode;
    }

    public String getCardID() {
        return CardID;
    }

    public void setCardID(String cardID) {
        CardID = cardID;
    }

    public String getCurrency() {
        return Currency;
    }

    public void setCurrency(String currency) {
        Currency = currency;
    }

    public String getPayCurrency() {
        return PayCurrency;
    }

    public void setPayCurrency(String payCurrency) {
        PayCurrency = payCurrency;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public double getPayAmount() {
        return PayAmount;
    }

    public void setPayAmount(double payAmount) {
        PayAmount = payAmount;
    }

    public double getDeductAmount() {
        return DeductAmount;
    }

    public void setDeductAmount(double deductAmount) {
        DeductAmount = deductAmount;
    }

    public long getHSC() {
        return HSC;
    }

    public void setHSC(long hSC) {
        HSC = hSC;
    }

    public long getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(long createTime) {
        CreateTime = createTime;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getTypeOrderID() {
        return TypeOrderID;
    }

    public void setTypeOrderID(String typeOrderID) {
        TypeOrderID = typeOrderID;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public SpannableString getHoldStr() {
        return holdStr;
    }

    public void setHoldStr(SpannableString holdStr) {
        this.holdStr = holdStr;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getProduct() {
        return Product;
    }

    public void setProduct(String product) {
        Product = product;
    }

    /**
     * Must mirror writeToParcel value for value; reading a long where an int was written, or
     * skipping a value, shifts every field read after it.
     */
    private void readFromParcel(Parcel in) {
        OrderID = in.readString();
        ProductName = in.readString();
        StatusCode = in.readInt();
        CardID = in.readString();
        Currency = in.readString();
        PayCurrency = in.readString();
        Amount = in.readDouble();
        PayAmount = in.readDouble();
        DeductAmount = in.readDouble();
        HSC = in.readLong();
        CreateTime = in.readLong();
        time = in.readString();
        TypeOrderID = in.readString();
        // Reads back the block that TextUtils.writeToParcel wrote, so it must stay between
        // TypeOrderID and orderType, exactly where the writer puts it.
        holdStr = (SpannableString) TextUtils.CHAR_SEQUENCE_CREATOR
                .createFromParcel(in);
        orderType = in.readString();
        Product = in.readString();
        statusName = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 signals that none of the parcelled values is a file descriptor.
        return 0;
    }

    public static final Parcelable.Creator<OrderDataBean> CREATOR = new Parcelable.Creator<OrderDataBean>() {

        @Override
        public OrderDataBean createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which makes readFromParcel the one place that
            // decodes a parcelled order.
            return new OrderDataBean(in);
        }

        @Override
        public OrderDataBean[] newArray(int size) {
            // The Parcelable contract requires this array factory, which Android uses when it
            // unparcels arrays of orders.
            return new OrderDataBean[size];
        }
    };

    public OrderDataBean(Parcel in) {
        // The parcel must be positioned at the start of a record produced by writeToParcel.
        readFromParcel(in);
    }

    /**
     * Leaves every field null or zero, for callers that fill the order through setters.
     */
    public OrderDataBean() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence here is the contract for readFromParcel: OrderID through TypeOrderID, then
        // holdStr, orderType, Product and statusName. A new field belongs at the same position in
        // both methods.
        dest.writeString(OrderID);
        dest.writeString(ProductName);
        dest.writeInt(StatusCode);
        dest.writeString(CardID);
        dest.writeString(Currency);
        dest.writeString(PayCurrency);
        dest.writeDouble(Amount);
        dest.writeDouble(PayAmount);
        dest.writeDouble(DeductAmount);
        dest.writeLong(HSC);
        dest.writeLong(CreateTime);
        dest.writeString(time);
        dest.writeString(TypeOrderID);
        // flags is passed only to this call, because TextUtils.writeToParcel accepts it for
        // writing spans; the other writes take no flags.
        TextUtils.writeToParcel(holdStr, dest, flags);
        dest.writeString(orderType);
        dest.writeString(Product);
        dest.writeString(statusName);
    }

}
