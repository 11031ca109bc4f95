/*
 * Plain record of one app download event; all fields, including the time, are Strings left null
 * until set.
 */
package com.albevel.moe.data;

public class AppDownloadCount {

    /**
     * <p/>
     * 应用下载
     */
    public String uuId;
    public String appId;
    public String version;
    public String packageName;
    public String downloadSource;
    public String downloadModel;
    public String networkWay;
    public String downloadTime;
    public String boxNum;


}
