/*
 * Carries a host and a map of header names to values across Android Parcel boundaries.
 * writeToParcel writes the host and then the map, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so both sides must change together.
 */
package com.dravevo.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class RequestHeaderSSOModel implements Parcelable {
    private String host = "";
    private HashMap<String, String> addHeaders = new HashMap<>();

    public RequestHeaderSSOModel(String host, HashMap<String, String> addHeaders) {
        this.host = host;
        this.addHeaders = addHeaders;
    }

    protected RequestHeaderSSOModel(Parcel in) {
        host = in.readString();
        // Reads the map written by writeMap in writeToParcel, using the HashMap class loader to
        // rebuild its entries.
        addHeaders = in.readHashMap(HashMap.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        dest.writeMap(addHeaders);
    }

    @Override
    public int describeContents() {
        // Returns 0 because only a string and a map are written, with no file descriptors.
        return 0;
    }

    public static final Creator<RequestHeaderSSOModel> CREATOR = new Creator<RequestHeaderSSOModel>() {
        @Override
        public RequestHeaderSSOModel createFromParcel(Parcel in) {
            return new RequestHeaderSSOModel(in);
        }

        @Override
        public RequestHeaderSSOModel[] newArray(int size) {
            return new RequestHeaderSSOModel[size];
        }
    };

    public String getHost() {
        return host;
    }

    /**
     * Returns the stored map itself, so changes made by a caller show up in this instance.
     */
    public HashMap<String, String> getAddHeaders() {
        return addHeaders;
    }
}
