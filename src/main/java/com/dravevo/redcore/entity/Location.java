package com.dravevo.redcore.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Geolocation of an IP address, as the log server answers it; also kept as JSON in
 * SP_CLIENT_LOCATION.
 */
public class Location {

    @SerializedName("city")
    private String city;
    @SerializedName("location")
    private String location;
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;

    public Location() {
    }

    public String getCity() {
        return city;
    }

    public String getLocation() {
        return location;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
