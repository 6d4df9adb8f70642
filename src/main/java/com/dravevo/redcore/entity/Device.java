/*
 * Holds one device record that Gson reads from JSON; the SerializedName keys fix the JSON names,
 * so deviceID comes from "id" and the other fields use their own names.
 */
package com.dravevo.redcore.entity;

import com.google.gson.annotations.SerializedName;

public class Device {

    @SerializedName("id")
    public String deviceID;

    @SerializedName("platform")
    public int platform;

    @SerializedName("lastLoginTime")
    public String lastLoginTime;

    @SerializedName("model")
    public String model;

    @SerializedName("operatingSystem")
    public String operatingSystem;

    @SerializedName("operatingSystemArchitecture")
    public String operatingSystemArchitecture;

    @SerializedName("clientVersion")
    public String clientVersion;
}
