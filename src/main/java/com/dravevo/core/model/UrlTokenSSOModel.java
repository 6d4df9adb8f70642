/*
 * Carries a host and a parameter string for URL-based login across Android Parcel boundaries.
 */
package com.dravevo.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * URL登录
 */
public class UrlTokenSSOModel implements Parcelable {
    private String host;
    private String params;

    /**
     * NonNull is only an annotation here; the constructor stores both values without checking
     * them.
     */
    public UrlTokenSSOModel(@NonNull String host, @NonNull String params) {
        this.host = host;
        this.params = params;
    }

    /**
     * Reads host and then params, matching the order writeToParcel writes them; swapping either
     * order would exchange the two values.
     */
    protected UrlTokenSSOModel(Parcel in) {
        host = in.readString();
        params = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        dest.writeString(params);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<UrlTokenSSOModel> CREATOR = new Creator<UrlTokenSSOModel>() {
        @Override
        public UrlTokenSSOModel createFromParcel(Parcel in) {
            return new UrlTokenSSOModel(in);
        }

        @Override
        public UrlTokenSSOModel[] newArray(int size) {
            return new UrlTokenSSOModel[size];
        }
    };

    public String getHost() {
        return host;
    }

    public String getParams() {
        return params;
    }
}
