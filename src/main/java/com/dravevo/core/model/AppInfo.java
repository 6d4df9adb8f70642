/*
 * Describes one app entry that Gson fills from JSON and that passes between components as a
 * Parcelable; it also orders itself so hidden entries sort last. The JSON keys logoUrl and address
 * land in iconUrl and appUrl, and count arrives as text rather than a number.
 */
package com.dravevo.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class AppInfo implements Parcelable, Comparable<AppInfo> {

    @SerializedName("id")
    public String appId;
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;
    @SerializedName("logoUrl")
    public String iconUrl;
    @SerializedName("packageUrl")
    public String packageUrl;
    @SerializedName("count")
    public String count;
    @SerializedName("address")
    public String appUrl;
    @SerializedName("type")
    public int type;
    @SerializedName("isMarketApplication")
    public boolean isMarketApplication;
    @SerializedName("version")
    public String version;
    @SerializedName("isVisible")
    public boolean isVisible;
    /**
     * These four fields have no SerializedName, so Gson uses the field names themselves as JSON
     * keys.
     */
    public String groupName;
    public String scope;
    public String pmaId;
    public boolean isPermissions;


    public boolean isPermissions() {
        return isPermissions;
    }

    public void setPermissions(boolean permissions) {
        isPermissions = permissions;
    }

    public AppInfo() {
    }

    /**
     * Mirrors writeToParcel field by field, and count comes last in both, after the two flag
     * bytes, so the two methods must be changed together.
     */
    protected AppInfo(Parcel in) {
        appId = in.readString();
        name = in.readString();
        description = in.readString();
        iconUrl = in.readString();
        packageUrl = in.readString();
        appUrl = in.readString();
        type = in.readInt();
        // Booleans travel as one byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        isMarketApplication = in.readByte() != 0;
        isVisible = in.readByte() != 0;
        count = in.readString();
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(iconUrl);
        dest.writeString(packageUrl);
        dest.writeString(appUrl);
        dest.writeInt(type);
        dest.writeByte((byte) (isMarketApplication ? 1 : 0));
        dest.writeByte((byte) (isVisible ? 1 : 0));
        dest.writeString(count);
    }

    /**
     * Places items whose name contains "_hidden" after all others; items on the same side compare
     * as equal. A null name counts as not hidden.
     */
    @Override
    public int compareTo(@NonNull AppInfo o) {
        // Example: comparing a_hidden with main gives 1 - 0 = 1, so the hidden entry goes after;
        // two hidden names or two plain names give 0.
        int mine = name != null && name.contains("_hidden") ? 1 : 0;
        int theirs = o.name != null && o.name.contains("_hidden") ? 1 : 0;
        return mine - theirs;
    }
}
