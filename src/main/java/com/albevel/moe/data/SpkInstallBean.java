/*
 * Plain record of a first install, with device identifiers such as model, MAC, IMSI, IMEI and SIM
 * operator; every field is a String.
 */
package com.albevel.moe.data;

public class SpkInstallBean {

    /**
     * <p/>
     * 模拟器首次
     */
    public String uuId;
    public String version;
    public String installTime;
    public String boxNum;
    public String installPackageName;
    public String model;
    public String mac;
    public String imsi;
    public String networkCountryIso;
    public String simOperatorName;
    public String imei;
    public String manufacturer;
}
