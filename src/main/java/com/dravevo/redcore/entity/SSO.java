/*
 * Stores a single-sign-on setting as an ObjectBox entity that Gson fills from JSON and that is
 * passed between Android components as a Parcelable. The parcel carries only type, frequencyType
 * and interval. _id is left out, so an instance rebuilt from a parcel has _id 0.
 */
package com.dravevo.redcore.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * SSO 单点登录
 */
@Entity
public class SSO implements Parcelable {

    @Id
    @Expose
    public long _id;

    @SerializedName("type")
    public int type;
    @SerializedName("frequencyType")
    public int frequencyType;//认证频率类型
    @SerializedName("interval")
    public long interval;

    public SSO() {
    }

    /**
     * Reads in the exact order writeToParcel writes: int, int, then long.
     */
    protected SSO(Parcel in) {
        type = in.readInt();
        frequencyType = in.readInt();
        interval = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(frequencyType);
        dest.writeLong(interval);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SSO> CREATOR = new Creator<SSO>() {
        @Override
        public SSO createFromParcel(Parcel in) {
            return new SSO(in);
        }

        @Override
        public SSO[] newArray(int size) {
            return new SSO[size];
        }
    };
}
