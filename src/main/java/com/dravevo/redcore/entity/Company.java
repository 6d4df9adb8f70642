/*
 * Represents a company that Gson fills from JSON, ObjectBox stores as an entity and Android passes
 * around as a Parcelable. CompanyCursor and Company_ describe how its fields are stored, while the
 * Parcel constructor and writeToParcel must keep one shared field order.
 */
package com.dravevo.redcore.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class Company implements Parcelable {

    /**
     * Local ObjectBox key, separate from the server's companyId; CompanyCursor.put replaces it
     * with the id the store assigns.
     */
    @Id
    @Expose
    public long _id;
    @SerializedName("id")
    public String companyId;
    @SerializedName("name")
    public String companyName;
    /**
     * Kept as an int flag, not a boolean, both in JSON and in the Parcel.
     */
    @SerializedName("isPrivateDevelopment")
    public int isPrivateDevelopment;
    @SerializedName("edition")
    public int edition;
    @SerializedName("domainName")
    public String domainName;
    @SerializedName("managerServer")
    public String managerServer;

    public Company() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, starting with _id.
     */
    protected Company(Parcel in) {
        _id = in.readLong();
        companyId = in.readString();
        companyName = in.readString();
        isPrivateDevelopment = in.readInt();
        edition = in.readInt();
        domainName = in.readString();
        managerServer = in.readString();
    }

    public static final Creator<Company> CREATOR = new Creator<Company>() {
        @Override
        public Company createFromParcel(Parcel in) {
            return new Company(in);
        }

        @Override
        public Company[] newArray(int size) {
            return new Company[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeString(companyId);
        dest.writeString(companyName);
        dest.writeInt(isPrivateDevelopment);
        dest.writeInt(edition);
        dest.writeString(domainName);
        dest.writeString(managerServer);
    }
}
