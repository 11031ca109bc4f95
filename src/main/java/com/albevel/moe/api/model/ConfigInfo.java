package com.albevel.moe.api.model;

import java.util.List;
import java.util.Map;

/**
 * App configuration from "native/getconfig", cached by CacheManager.
 */
public class ConfigInfo {
    /**
     * Image URLs shown in turn on the splash screen.
     */
    public List<String> startlogos;
    /**
     * Tabs of each tab page, keyed by page ("wanba", "fuli", "dingdong").
     */
    public Map<String, List<TabInfo>> topnav;
    /**
     * 1 lists the installed games in the game chat panel.
     */
    public int gamechat;
}
