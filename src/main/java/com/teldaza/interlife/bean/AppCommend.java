/*
 * Holds one app entry as six String values, with getters and setters that store and return them
 * unchanged, with no checks or conversion.
 */
package com.teldaza.interlife.bean;

public class AppCommend {
    private String AppId;  //String	AppId	应用ID
    private String AppIcoURL;  //String	AppIcoURL	应用图标地址
    private String AppName;  //String	AppName	应用名称
    private String AppDescription;  //String	AppDescription	应用描述
    private String AppURL;  //String	AppURL	应用App下载地址
    /**
     * The update time is kept as text, so any date comparison or formatting has to parse it first.
     */
    private String AppUpdated;  //String	AppUpdated	应用最新一次更新时间

    public String getAppId() {
        return AppId;
    }

    /**
     * Setters assign the capitalized fields without this., since the parameter names differ from
     * them only in case.
     */
    public void setAppId(String appId) {
        AppId = appId;
    }

    public String getAppIcoURL() {
        return AppIcoURL;
    }

    public void setAppIcoURL(String appIcoURL) {
        AppIcoURL = appIcoURL;
    }

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    public String getAppDescription() {
        return AppDescription;
    }

    public void setAppDescription(String appDescription) {
        AppDescription = appDescription;
    }

    public String getAppURL() {
        return AppURL;
    }

    public void setAppURL(String appURL) {
        AppURL = appURL;
    }

    public String getAppUpdated() {
        return AppUpdated;
    }

    public void setAppUpdated(String appUpdated) {
        AppUpdated = appUpdated;
    }
}
