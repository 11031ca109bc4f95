/*
 * Startup event record: UUID, start time, box number and MAC, all Strings.
 */
package com.albevel.moe.data;

public class SpkStart {

    /**
     * <p/>
     * SPK开机打点
     */
    public String uuId;
    public String startTime;
    public String boxNum;
    public String mac;
}
