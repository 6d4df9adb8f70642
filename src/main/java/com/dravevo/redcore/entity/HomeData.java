/*
 * Bundles the data for the home screen: a preloaded web app, user info, app center content and a
 * list of AppSWAInfo.
 */
package com.dravevo.redcore.entity;

import java.util.ArrayList;

public class HomeData {

    public WebApp preloadApplication;
    public NewUserInfo newUserInfo;
    /**
     * Both Data holders start non-null, while preloadApplication and newUserInfo start null.
     */
    public Data<AppCenterData> appCenterData = new Data<>();
    public Data<ArrayList<AppSWAInfo>> arrayListData = new Data<>();

    public static final class Data<T> {
        public T content;
        /**
         * Pairs a payload with a flag that defaults to false.
         */
        public boolean noneUpdate;
    }
}
