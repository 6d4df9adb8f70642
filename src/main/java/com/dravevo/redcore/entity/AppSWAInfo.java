/*
 * Describes an app entry parsed by Gson, with JSON keys mapped to fields by @SerializedName, plus
 * an optional AppSWAAccount, and moves between components as a Parcelable. The Parcel constructor
 * and writeToParcel handle the same eleven fields in the same order, ints included, so any new
 * field must be added to both at the same position.
 */
package com.dravevo.redcore.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppSWAInfo implements Parcelable {
    @SerializedName("applicationId")
    public String id;
    /**
     * The "" defaults apply only when a constructor runs; the Parcel constructor replaces them
     * with whatever was written, which may be null.
     */
    @SerializedName("url")
    public String url = "";
    @SerializedName("name")
    public String appName;
    @SerializedName("logoUrl")
    public String appIconUrl;
    @SerializedName("type")
    public int type;
    @SerializedName("loginType")
    public int loginType;
    @SerializedName("alias")
    public String alias;
    @SerializedName("usernameXpath")
    public String userNameXPath = "";
    @SerializedName("passwordXpath")
    public String passwordXPath = "";
    @SerializedName("loginButtonXpath")
    public String btnXPath = "";
    @Expose
    public AppSWAAccount appSWAAccount;


    protected AppSWAInfo(Parcel in) {
        id = in.readString();
        url = in.readString();
        appName = in.readString();
        appIconUrl = in.readString();
        type = in.readInt();
        loginType = in.readInt();
        alias = in.readString();
        userNameXPath = in.readString();
        passwordXPath = in.readString();
        btnXPath = in.readString();
        // A null account is written as a null marker by writeParcelable and read back as null.
        appSWAAccount = in.readParcelable(AppSWAAccount.class.getClassLoader());
    }

    public static final Creator<AppSWAInfo> CREATOR = new Creator<AppSWAInfo>() {
        @Override
        public AppSWAInfo createFromParcel(Parcel in) {
            return new AppSWAInfo(in);
        }

        @Override
        public AppSWAInfo[] newArray(int size) {
            return new AppSWAInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(appName);
        dest.writeString(appIconUrl);
        dest.writeInt(type);
        dest.writeInt(loginType);
        dest.writeString(alias);
        dest.writeString(userNameXPath);
        dest.writeString(passwordXPath);
        dest.writeString(btnXPath);
        dest.writeParcelable(appSWAAccount, flags);
    }
}
