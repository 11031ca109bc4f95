/*
 * Titled group of AppUninstallBean rows; the constructor gives each group an empty, non-null list
 * and type 1.
 */
package com.albevel.moe.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题和数据
 */
public class AppUninstallGroup {

    public String mTitle;//标题
    public List<AppUninstallBean> mList; //列表数据
    public int type;//分组类型

    public AppUninstallGroup() {
        mList = new ArrayList<>();
        type = 1;
    }
}
