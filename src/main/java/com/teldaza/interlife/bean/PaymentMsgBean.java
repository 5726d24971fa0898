/*
 * Combines an Order of type PayMent, a USDToCNY rate and a PaymentResult on top of BaseBean, so
 * one object carries the order, the rate and the outcome together.
 */
package com.teldaza.interlife.bean;

public class PaymentMsgBean extends BaseBean {

    private static final long serialVersionUID = 1L;
    private PayMent   Order;
    private double  USDToCNY;
    private PaymentResult Result;

    public PayMent getOrder() {
        return Order;
    }

    public void setOrder(PayMent order) {
        Order = order;
    }

    public double getUSDToCNY() {
        return USDToCNY;
    }

    public void setUSDToCNY(double uSDToCNY) {
        USDToCNY = uSDToCNY;
    }

    public PaymentResult getResult() {
        return Result;
    }

    public void setResult(PaymentResult result) {
        Result = result;
    }
}
