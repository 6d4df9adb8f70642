/*
 * Carries a domain and gateway host pair that Gson fills from JSON and Android passes between
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the two strings
 * in the same order.
 */
package com.dravevo.redcore.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FwknopDomain implements Parcelable {
    @SerializedName("domain")
    public String domain; // 公司域名
    @SerializedName("gatewayHost")
    public String gatewayHost; // 隧道IP

    /**
     * Reads the fields in the order writeToParcel wrote them, domain then gatewayHost; swapping
     * either side would mix up the values.
     */
    protected FwknopDomain(Parcel in) {
        domain = in.readString();
        gatewayHost = in.readString();
    }

    /**
     * Android calls this to rebuild instances, because the constructor is protected.
     */
    public static final Creator<FwknopDomain> CREATOR = new Creator<FwknopDomain>() {
        @Override
        public FwknopDomain createFromParcel(Parcel in) {
            return new FwknopDomain(in);
        }

        @Override
        public FwknopDomain[] newArray(int size) {
            return new FwknopDomain[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(domain);
        dest.writeString(gatewayHost);
    }
}
