/*
 * Returns the device UUID as text, going through DeviceUuidFactory and its preferences on every
 * call.
 */
package com.albevel.moe.utils;

import android.content.Context;

public class InfoUtil {

    /**
     * The device id that the server keys quick accounts by.
     */
    public static String getUUID(Context context) {
        return new DeviceUuidFactory(context).getDeviceUuid().toString();
    }
}
