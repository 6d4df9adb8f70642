/*
 * Carries one device id that Gson reads from the JSON key "deviceId" and that moves between
 * components as a Parcelable.
 */
package com.dravevo.redcore.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 扫描二维码认证
 */
public class QrRequestAuth implements Parcelable {

    @SerializedName("deviceId")
    public String deviceID;

    protected QrRequestAuth(Parcel in) {
        // Reads the single string that writeToParcel writes; the two must stay in step if fields
        // are added.
        deviceID = in.readString();
    }

    /**
     * Android rebuilds instances through this, because the constructor is protected.
     */
    public static final Creator<QrRequestAuth> CREATOR = new Creator<QrRequestAuth>() {
        @Override
        public QrRequestAuth createFromParcel(Parcel in) {
            return new QrRequestAuth(in);
        }

        @Override
        public QrRequestAuth[] newArray(int size) {
            return new QrRequestAuth[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceID);
    }
}
