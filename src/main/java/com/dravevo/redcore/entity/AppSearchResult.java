/*
 * Holds one search result row whose kind is given by type, with optional app, title and search key
 * fields.
 */
package com.dravevo.redcore.entity;

import com.dravevo.core.model.AppInfo;

public class AppSearchResult {

    /**
     * Row kinds 0 to 3. type is a plain int, and nothing here checks it against these values.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_LOCAL_APP = 1;
    public static final int TYPE_DIVIDER = 2;
    public static final int TYPE_BAIDU_SEARCH = 3;

    public int type;
    public AppInfo appInfo;
    public String title;
    public String searchKey;

    @Override
    public String toString() {
        return "AppSearchResult{" +
                "type=" + type +
                ", appInfo=" + appInfo +
                ", title='" + title + '\'' +
                ", searchKey='" + searchKey + '\'' +
                '}';
    }
}
