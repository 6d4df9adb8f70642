/*
 * Holds two lists of AppGroup side by side, appGroups and marketAppGroups, exactly as passed to
 * the constructor.
 */
package com.dravevo.redcore.entity;

import com.dravevo.core.model.AppGroup;

import java.util.ArrayList;

public class AppCenterData {
    public ArrayList<AppGroup> appGroups;
    public ArrayList<AppGroup> marketAppGroups;

    public AppCenterData(ArrayList<AppGroup> appGroups, ArrayList<AppGroup> marketAppGroups) {
        this.appGroups = appGroups;
        this.marketAppGroups = marketAppGroups;
    }
}
