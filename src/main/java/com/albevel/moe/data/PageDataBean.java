/*
 * A single public list field, with no paging details.
 */
package com.albevel.moe.data;

import java.util.List;

/**
 * One page of apps that a content container shows.
 */
public class PageDataBean {
    public List<AppDataBean> list;
}
