/*
 * Adds one VipBuyResultBean, under the Result property, to BaseBean.
 */
package com.teldaza.interlife.bean;

public class VipBuyResultBaseBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private VipBuyResultBean Result;

    public VipBuyResultBean getResult() {
        return Result;
    }

    public void setResult(VipBuyResultBean result) {
        Result = result;
    }
}
