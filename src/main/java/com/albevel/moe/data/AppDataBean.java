/*
 * Serializable record of one downloadable app: listing details plus download progress fields that
 * callers change later.
 */
package com.albevel.moe.data;

import com.albevel.moe.download.DownloadTask;

import java.io.Serializable;

public class AppDataBean implements Serializable {

    public long id;
    public String name;

    /**
     * 包名
     */
    public String packName;

    /**
     * 版本号
     */
    public String version;

    /**
     * apk大小
     */
    public int size;

    /**
     * 下载次数
     */
    public long downloads;

    /**
     * apk包体icon地址
     */
    public String iconUrl;

    /**
     * download 地址
     */
    public String downloadUrl;

    /**
     * 评分
     */
    public int score;

    /**
     * 说明
     */
    public String explain;


    /**
     * Defaults to DownloadTask.STATE_NONE, and the percent below defaults to zero, until a caller
     * assigns new values.
     */
    public int downloadStatus = DownloadTask.STATE_NONE;

    /**
     * 已下载的百分比
     */
    public int alreadyDownloadPercent = 0;
}
