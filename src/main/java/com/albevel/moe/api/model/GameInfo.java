/*
 * Plain public fields with no logic. Every value, counts and size included, is held as a string,
 * so callers parse numbers themselves.
 */
package com.albevel.moe.api.model;

/**
 * A game of the server's pack list, or the download info of one game.
 */
public class GameInfo {
    public String cntid;
    /**
     * Package name.
     */
    public String packid;
    public String version;
    public String icon;
    public String title;
    public String areacode;
    public String areatype;
    public String gamesize;
    public String downcount;
    /**
     * Download link of the APK.
     */
    public String and_link;
    public String userid;
}
