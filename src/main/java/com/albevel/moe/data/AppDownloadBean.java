/*
 * Plain record of one app download; every field, including times, is held as a String.
 */
package com.albevel.moe.data;

public class AppDownloadBean {

    /**
     * <p/>
     * 应用下载
     */


    public String appId;
    public String version;
    public String packageName;
    public String downloadSource;
    public String downloadModel;
    public String roomId;
    public String activit;
    public String installTime;


}
