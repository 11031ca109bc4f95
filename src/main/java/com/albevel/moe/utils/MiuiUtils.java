/*
 * Detects a Xiaomi device from the build manufacturer and reads Android system properties, such as
 * the MIUI version name, by running the getprop command and returning the first line of its
 * output.
 */
package com.albevel.moe.utils;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MiuiUtils {
    public static final String TAG = "MiuiUtils";
    
    public static boolean isMiui() {
        // Exact, case-sensitive match against the manufacturer string.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    public static String getMiuiVer() {
        return getSystemProperty("ro.miui.ui.version.name");
    }

    public static String getSystemProperty(String propName){
        String line;
        BufferedReader input = null;
        try
        {
            // Runs the command and reads only its first output line.
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        }
        catch (IOException ex)
        {
            Log.e(TAG, "Unable to read sysprop " + propName, ex);
            // An I/O failure gives null, which is the same result as an empty output.
            return null;
        }
        finally
        {
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (IOException e)
                {
                    Log.e(TAG, "Exception while closing InputStream", e);
                }
            }
        }
        return line;
    }
}
