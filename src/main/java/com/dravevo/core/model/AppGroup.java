/*
 * Gson model of a named group of apps that can also travel between Android components as a
 * Parcelable. The JSON keys id, name, type and applicationList fill the fields. The parcel methods
 * write and read id, name, type and the app list in that fixed order, and the list goes through
 * AppInfo's own parcel format.
 */
package com.dravevo.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppGroup implements Parcelable{
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String appGroupName;
    @SerializedName("type")
    public int type;
    @SerializedName("applicationList")
    public ArrayList<AppInfo> appInfos;
    public boolean isPermissions;


    public boolean isPermissions() {
        return isPermissions;
    }

    public void setPermissions(boolean permissions) {
        isPermissions = permissions;
    }

    public ArrayList<AppInfo> getAppInfos() {
        return appInfos;
    }

    public void setAppInfos(ArrayList<AppInfo> appInfos) {
        this.appInfos = appInfos;
    }

    public AppGroup() {
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    protected AppGroup(Parcel in) {
        id = in.readString();
        appGroupName = in.readString();
        type = in.readInt();
        appInfos = in.createTypedArrayList(AppInfo.CREATOR);
    }

    public static final Creator<AppGroup> CREATOR = new Creator<AppGroup>() {
        @Override
        public AppGroup createFromParcel(Parcel in) {
            return new AppGroup(in);
        }

        @Override
        public AppGroup[] newArray(int size) {
            return new AppGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(appGroupName);
        dest.writeInt(type);
        dest.writeTypedList(appInfos);
    }
}
