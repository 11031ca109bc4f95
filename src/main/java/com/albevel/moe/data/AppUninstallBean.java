package com.albevel.moe.data;

/**
 * 用户卸载应用列表类
 */
public class AppUninstallBean {
    
    /**
     * Selection state for the uninstall list; false until set.
     */
    public boolean isSelect;//选择
    public long lastOpenTime;//上次打开时间
    public long size;//大小
    public String packname;//包名
    public String appname;//app名称
    public boolean isSystemApp; //是否是系统应用
    public long installTime;


}
