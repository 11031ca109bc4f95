/*
 * The name is a public field, while the package name and version are read-only after construction;
 * the version is kept as the text the constructor received.
 */
package com.albevel.moe.data;

/**
 * An app installed on the device.
 */
public class AppInfo {
    public String name;
    private String packname;
    private String version;

    public AppInfo(String name, String packname, String version) {
        this.name = name;
        this.packname = packname;
        this.version = version;
    }

    public String getPackname() {
        return packname;
    }

    /**
     * The version name, such as "1.2.0".
     */
    public String getVersion() {
        return version;
    }
}
