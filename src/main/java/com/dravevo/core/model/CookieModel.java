/*
 * Pairs a URL with a cookie string and carries the pair between Android components as a
 * Parcelable; both values are set once and only read afterwards.
 */
package com.dravevo.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CookieModel implements Parcelable {
    private String url = "";
    private String cookieStr = "";

    /**
     * Reads url and then cookieStr, the same order writeToParcel writes them; swapping either side
     * would exchange the two values.
     */
    protected CookieModel(Parcel in) {
        url = in.readString();
        cookieStr = in.readString();
    }

    public CookieModel(String url, String cookieStr) {
        this.url = url;
        this.cookieStr = cookieStr;
    }

    public String getUrl() {
        return url;
    }

    public String getCookieStr() {
        return cookieStr;
    }

    /**
     * Lets Android rebuild the model from a parcel through the protected constructor.
     */
    public static final Creator<CookieModel> CREATOR = new Creator<CookieModel>() {
        @Override
        public CookieModel createFromParcel(Parcel in) {
            return new CookieModel(in);
        }

        @Override
        public CookieModel[] newArray(int size) {
            return new CookieModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(cookieStr);
    }
}
