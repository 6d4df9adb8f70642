/*
 * Describes a web app entry by type, ID, URL, title, icon, description, pmaId, pmaUrl, version and
 * group name, and passes it between Android components as a Parcelable. Three constructors fill
 * progressively more fields, and whatever a constructor does not set keeps its empty-string
 * default. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.dravevo.redcore.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class WebApp implements Parcelable {

    public static final int TYPE_NORMAL = 1;    // 常规应用
    public static final int TYPE_ADAPTER = 2;   // 第三方应用模板适配

    /**
     * appType is not checked against TYPE_NORMAL or TYPE_ADAPTER, so any int passes through.
     */
    public int appType;
    public String id = "";
    public String url = "";
    public String title = "";
    public String icon = "";
    public String desc = "";
    public String pmaId = "";
    public String pmaUrl = "";
    public String version = "";
    public String appGroupName = "";

    /**
     * Sets only type, URL and description; id, title, icon and the pma, version and group fields
     * stay empty strings.
     */
    public WebApp(int type, String url, String desc) {
        this.appType = type;
        this.url = url;
        this.desc = desc;
    }

    /**
     * Adds the pma, version and group fields to the shortest constructor's three; id, title and
     * icon stay empty.
     */
    public WebApp(int type, String url, String desc, String pmaId, String pmaUrl, String version, String appGroupName) {
        this.appType = type;
        this.url = url;
        this.desc = desc;
        this.pmaId = pmaId;
        this.pmaUrl = pmaUrl;
        this.version = version;
        this.appGroupName = appGroupName;
    }

    public WebApp(int type, String id, String url, String title, String icon, String desc, String pmaId, String pmaUrl, String version, String appGroupName) {
        this.appType = type;
        this.id = id;
        this.url = url;
        this.title = title;
        this.icon = icon;
        this.desc = desc;
        this.pmaId = pmaId;
        this.pmaUrl = pmaUrl;
        this.version = version;
        this.appGroupName = appGroupName;
    }

    /**
     * Overwrites every field in writeToParcel's order, so the empty-string defaults do not
     * survive: a field written as null reads back as null.
     */
    protected WebApp(Parcel in) {
        appType = in.readInt();
        id = in.readString();
        url = in.readString();
        title = in.readString();
        icon = in.readString();
        desc = in.readString();
        pmaId = in.readString();
        pmaUrl = in.readString();
        version = in.readString();
        appGroupName = in.readString();
    }

    public static final Creator<WebApp> CREATOR = new Creator<WebApp>() {
        @Override
        public WebApp createFromParcel(Parcel in) {
            return new WebApp(in);
        }

        @Override
        public WebApp[] newArray(int size) {
            return new WebApp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // appType goes first as an int, then the nine strings in declaration order; any change
        // here needs the same change in the Parcel constructor.
        dest.writeInt(appType);
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(icon);
        dest.writeString(desc);
        dest.writeString(pmaId);
        dest.writeString(pmaUrl);
        dest.writeString(version);
        dest.writeString(appGroupName);
    }
}
