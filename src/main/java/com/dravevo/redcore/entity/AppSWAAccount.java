/*
 * Carries a URL, user name and password as public strings that can travel between Android
 * components as a Parcelable; CREATOR rebuilds an instance from a Parcel.
 */
package com.dravevo.redcore.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AppSWAAccount implements Parcelable {

    public String url;
    public String userName;
    public String password;

    public AppSWAAccount(String url, String userName, String password) {
        this.url = url;
        this.userName = userName;
        this.password = password;
    }

    /**
     * Reads url, userName and password in the same order writeToParcel writes them; changing one
     * order without the other mixes up the fields.
     */
    protected AppSWAAccount(Parcel in) {
        url = in.readString();
        userName = in.readString();
        password = in.readString();
    }

    public static final Creator<AppSWAAccount> CREATOR = new Creator<AppSWAAccount>() {
        @Override
        public AppSWAAccount createFromParcel(Parcel in) {
            return new AppSWAAccount(in);
        }

        @Override
        public AppSWAAccount[] newArray(int size) {
            return new AppSWAAccount[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(userName);
        dest.writeString(password);
    }
}
