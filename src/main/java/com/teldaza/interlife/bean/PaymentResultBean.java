/*
 * Adds only a PaymentResult Result to BaseBean: the same result PaymentMsgBean holds, without the
 * order or the rate.
 */
package com.teldaza.interlife.bean;

public class PaymentResultBean extends BaseBean {

    private static final long serialVersionUID = 1L;
    private PaymentResult Result;

    public PaymentResult getResult() {
        return Result;
    }

    public void setResult(PaymentResult result) {
        Result = result;
    }

}
