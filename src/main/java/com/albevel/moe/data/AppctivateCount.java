/*
 * Plain record of one app activation event, holding both activate and install times; all fields
 * are Strings, left null until assigned.
 */
package com.albevel.moe.data;

public class AppctivateCount {

    /**
     * <p/>
     * 应用激活
     */
    public String uuId;
    public String appId;
    public String version;
    public String packageName;
    public String networkWay;
    public String isNetwork;
    public String isInsertSD;
    public String downloadSource;
    public String downloadModel;
    public String activateTime;
    public String installTime;
    public String boxNum;

}
