package com.dravevo.redcore.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The "server" part of the login profile. Nothing in the app reads its contents, so it carries
 * none; it only travels with the profile.
 */
public class Server implements Parcelable {

    public Server() {
    }

    protected Server(Parcel in) {
    }

    public static final Creator<Server> CREATOR = new Creator<Server>() {
        @Override
        public Server createFromParcel(Parcel in) {
            return new Server(in);
        }

        @Override
        public Server[] newArray(int size) {
            return new Server[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, so the Parcel constructor reads nothing. A field added later must be written
     * here and read there in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
