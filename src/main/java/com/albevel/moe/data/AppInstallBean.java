/*
 * Plain record of one app install event; every field, even flags such as isNetWork, isInsertSD and
 * status, is a String left null until assigned.
 */
package com.albevel.moe.data;

public class AppInstallBean {

    /**
     * <p/>
     * 应用安装
     */
    public String uuId;
    public String appId;
    public String version;
    public String packageName;
    public String networkWay;
    public String isNetWork;
    public String isInsertSD;
    public String downloadSource;
    public String downloadModel;
    public String activateTime;
    public String installTime;
    public String status;
    public String boxNum;
    public String installType;

}
