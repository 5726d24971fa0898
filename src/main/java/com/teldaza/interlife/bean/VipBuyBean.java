/*
 * Bundles the VipBuy option records with a Rule text, an ExchangeRate, a Prerogative text and a
 * UserInfo on top of BaseBean, so one object carries the options and the user together. Lists and
 * objects are stored and returned as given.
 */
package com.teldaza.interlife.bean;

import java.util.List;

public class VipBuyBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private List<VipBuy> Records;
    private String Rule;
    /**
     * A double that reads 0.0 when unset; nothing here applies it to the prices in Records.
     */
    private double ExchangeRate;
    private String Prerogative;
    private UserInfo User;

    public List<VipBuy> getRecords() {
        return Records;
    }

    public void setRecords(List<VipBuy> records) {
        Records = records;
    }

    public String getRule() {
        return Rule;
    }

    public void setRule(String rule) {
        Rule = rule;
    }

    public double getExchangeRate() {
        return ExchangeRate;
    }

    public void setExchangeRate(double exchangeRate) {
        ExchangeRate = exchangeRate;
    }

    public String getPrerogative() {
        return Prerogative;
    }

    public void setPrerogative(String prerogative) {
        Prerogative = prerogative;
    }

    public UserInfo getUser() {
        return User;
    }

    public void setUser(UserInfo user) {
        User = user;
    }
}
