/*
 * Main-server token pair kept by ObjectBox, read from JSON by Gson and passed between components
 * as a Parcelable. ObjectBox assigns _id, and the Parcel carries it along with the tokens and
 * expiryDate.
 */
package com.dravevo.redcore.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * Access and refresh token of the main server.
 */
@Entity
public class Token implements Parcelable {

    @Id
    @Expose
    public long _id;
    @SerializedName("accessToken")
    public String accessToken;
    @SerializedName("refreshToken")
    public String refreshToken;
    @SerializedName("expiryDate")
    public long expiryDate;

    public Token() {
    }

    /**
     * Fields are read in writeToParcel's order: long, string, string, long. Changing one side only
     * would read values into the wrong fields.
     */
    protected Token(Parcel in) {
        _id = in.readLong();
        accessToken = in.readString();
        refreshToken = in.readString();
        expiryDate = in.readLong();
    }

    public static final Creator<Token> CREATOR = new Creator<Token>() {
        @Override
        public Token createFromParcel(Parcel in) {
            return new Token(in);
        }

        @Override
        public Token[] newArray(int size) {
            return new Token[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeString(accessToken);
        dest.writeString(refreshToken);
        dest.writeLong(expiryDate);
    }
}
