/*
 * Plain record of one download-rate sample; numeric values such as currentSize, totalSize, speed
 * and time are all held as Strings, left null until set.
 */
package com.albevel.moe.data;

public class DownloadSpeed {

    /**
     * <p/>
     * 下载速率
     */



    public String uuId;
    public String appId;
    public String appName;
    public String packageName;
    public String version;
    public String currentSize;
    public String totalSize;
    public String speed;
    public String networkWay;
    public String boxNum;
    public String time;
    public String downloadSource;
    public String downloadModel;
    public String unique;


}
