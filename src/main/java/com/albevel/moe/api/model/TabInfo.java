/*
 * Plain fields; unreadCount stays 0 until something sets it.
 */
package com.albevel.moe.api.model;

/**
 * One tab of a tab page: its title and the web page it shows.
 */
public class TabInfo {
    public String title;
    public String url;
    public int unreadCount;
}
