/*
 * One item of a mixed home screen list, where itemType, one of the nine constants from 0 to 8,
 * decides which of the other fields is filled.
 */
package com.dravevo.redcore.entity;

import com.dravevo.core.model.AppInfo;

import java.util.ArrayList;

public class MixHomeData {

    /**
     * The _LAST variants mark the final item of a run, for example TYPE_APPS_LAST = 3 following
     * TYPE_APPS = 2.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_APPS = 2;
    public static final int TYPE_APPS_LAST = 3;
    public static final int TYPE_NEWS_ONE = 4;
    public static final int TYPE_NEWS_ONE_LAST = 5;
    public static final int TYPE_NEWS_TWO = 6;
    public static final int TYPE_NEWS_TWO_LAST = 7;
    public static final int TYPE_GAP_LINE = 8;

    public int itemType;

    //轮播图
    public Integer[] images;

    //分组名称
    public String appGroupName;
    public boolean roundBottom = false;
    //轮播点击
    public String title;

    //应用分组
    public ArrayList<AppInfo> appInfos;

    //新闻列表
    public VisitorMBean itemNews;

    /**
     * Sets only itemType; the content fields start null and roundBottom starts false.
     */
    public MixHomeData(int itemType) {
        this.itemType = itemType;
    }
}
