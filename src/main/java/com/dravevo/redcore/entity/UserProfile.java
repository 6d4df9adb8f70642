/*
 * Holds a device flag, a phone number and nested user, company, SSO, strategy, token, server and
 * data-aware objects. Gson fills the fields from the JSON keys named in the annotations, and the
 * object moves between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, because a Parcel is read back strictly in
 * the sequence it was written.
 */
package com.dravevo.redcore.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserProfile implements Parcelable {

    /**
     * Reads in exactly the order writeToParcel writes; each nested object is rebuilt with its own
     * class's loader, and one written as null reads back as null.
     */
    protected UserProfile(Parcel in) {
        // The boolean travels as one byte, and any nonzero value reads as true.
        isNewDevice = in.readByte() != 0;
        phoneNumber = in.readString();
        user = in.readParcelable(User.class.getClassLoader());
        company = in.readParcelable(Company.class.getClassLoader());
        sso = in.readParcelable(SSO.class.getClassLoader());
        strategy = in.readParcelable(Strategy.class.getClassLoader());
        token = in.readParcelable(Token.class.getClassLoader());
        server = in.readParcelable(Server.class.getClassLoader());
        dataAware = in.readParcelable(DataAware.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    @SerializedName("isNewDevice")
    public boolean isNewDevice = false;
    @SerializedName("mobile")
    public String phoneNumber;
    @SerializedName("user")
    public User user;
    @SerializedName("company")
    public Company company;
    @SerializedName("sso")
    public SSO sso;
    @SerializedName("strategy")
    public Strategy strategy;
    @SerializedName("token")
    public Token token;
    @SerializedName("server")
    public Server server;
    @SerializedName("dataAware")
    public DataAware dataAware;


    /**
     * Leaves phoneNumber and server null and isNewDevice false; callers that need them must set
     * the public fields afterwards.
     */
    public UserProfile(
            User user, Company company, SSO sso,
            Strategy strategy, Token token, DataAware dataAware

    ) {
        this.user = user;
        this.company = company;
        this.sso = sso;
        this.strategy = strategy;
        this.token = token;
        this.dataAware = dataAware;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 for a new device and 0 otherwise, which the nonzero test on read turns back
        // into the same boolean.
        dest.writeByte((byte) (isNewDevice ? 1 : 0));
        dest.writeString(phoneNumber);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(company, flags);
        dest.writeParcelable(sso, flags);
        dest.writeParcelable(strategy, flags);
        dest.writeParcelable(token, flags);
        dest.writeParcelable(server, flags);
        dest.writeParcelable(dataAware, flags);
    }
}
