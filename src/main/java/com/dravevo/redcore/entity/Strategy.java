/*
 * Keeps the active strategy id and its version as an ObjectBox entity that Gson fills from JSON
 * and that is passed between components as a Parcelable. Unlike SSO, the parcel includes _id, so a
 * copy read back still refers to the same stored row.
 */
package com.dravevo.redcore.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 应用当前策略id
 */
@Entity
public class Strategy implements Parcelable {

    @Id
    @Expose
    public long _id;

    @SerializedName("activeId")
    public String activeId;
    @SerializedName("version")
    public int version;

    public Strategy() {
    }

    public Strategy(String activeId, int version) {
        this.activeId = activeId;
        this.version = version;
    }

    /**
     * Reads fields in the same order writeToParcel writes them: long, string, then int. A change
     * to either method must be made in the other.
     */
    protected Strategy(Parcel in) {
        _id = in.readLong();
        activeId = in.readString();
        version = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeString(activeId);
        dest.writeInt(version);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Strategy> CREATOR = new Creator<Strategy>() {
        @Override
        public Strategy createFromParcel(Parcel in) {
            return new Strategy(in);
        }

        @Override
        public Strategy[] newArray(int size) {
            return new Strategy[size];
        }
    };
}
