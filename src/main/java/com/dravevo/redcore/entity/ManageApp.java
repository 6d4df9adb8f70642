/*
 * One row of an app management list: type says whether the row is a title or a list of apps.
 */
package com.dravevo.redcore.entity;

import com.dravevo.core.model.AppInfo;

import java.util.ArrayList;

public class ManageApp {
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_CONTENT = 1;

    public int type;

    public String title;

    public ArrayList<AppInfo> appInfos;

    /**
     * Each constructor fills only the field that fits its row type; nothing checks that the type
     * and data agree.
     */
    public ManageApp(int type) {
        this.type = type;
    }

    public ManageApp(int type, String title) {
        this.type = type;
        this.title = title;
    }

    public ManageApp(int type, ArrayList<AppInfo> appInfos) {
        this.type = type;
        this.appInfos = appInfos;
    }
}
