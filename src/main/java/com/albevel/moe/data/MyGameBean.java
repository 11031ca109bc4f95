/*
 * Serializable record of one game entry with room info, sizes and download progress. The progress
 * fields start at zero, and affiliations_count starts as the string "0" rather than null. Size is
 * kept twice, as the int size and the String apkSize.
 */
package com.albevel.moe.data;

import java.io.Serializable;

public class MyGameBean implements Serializable{

    public Long    id;
    
    public String    name;
    public String    packageName;
    public String    version ;
    public String    roomid ;        //房间号
    public String    downcount ;
    public String    areatype ;        //地方房间标记
    
    public int  size ;
    public String    iconUrl ;            //应用icon

    public int alreadyDownloadPercent = 0;      //已下载的百分比
    public int downloadStatus = 0;
    public String    downloadUrl ;        //下载链接
    
    public String    apkSize ;        //游戏大小
    public String    affiliations_count = "0";

    public boolean needUpdate ;
 
}
