package com.albevel.moe.ui.container;

import com.albevel.moe.data.PageDataBean;
import com.albevel.moe.download.DownloadTask;

public interface IContainer {

    /**
     * 内容有更新
     *
     * @param bean
     */
    public void updateContent(PageDataBean bean);

    /**
     * 页面开始
     */
    public void beginPage();

    /**
     * 页面的结束
     */
    public void endPage();

    /**
     * 获取数据地址
     */
    public String getDataUrl();

    /**
     * 下载状态的更新
     */
    public void notifyDownloadState(DownloadTask task);

    /**
     * 页面回到前台
     */
    public void onResume();

    /**
     * 应用操作
     */
    public void onAppAction(String packName);
}
