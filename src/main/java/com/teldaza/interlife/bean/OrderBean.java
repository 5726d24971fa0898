/*
 * Adds a list of transaction Records, a USDToCNY rate and a separate ExchangeRate to BaseBean. The
 * two rates are independent fields, each reads 0.0 when unset, and nothing here converts any
 * amount with either one.
 */
package com.teldaza.interlife.bean;

import java.util.List;

public class OrderBean extends BaseBean {

    private double USDToCNY;//美元转人民币汇率
    private List<OrderDataBean> Records;//交易记录
    private double ExchangeRate;

    public double getExchangeRate() {
        return ExchangeRate;
    }

    public void setExchangeRate(double exchangeRate) {
        ExchangeRate = exchangeRate;
    }

    public double getUSDToCNY() {
        return USDToCNY;
    }

    public void setUSDToCNY(double uSDToCNY) {
        this.USDToCNY = uSDToCNY;
    }

    public List<OrderDataBean> getRecords() {
        return Records;
    }

    public void setRecords(List<OrderDataBean> records) {
        Records = records;
    }
}
