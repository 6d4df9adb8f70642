/*
 * Holds one event of the event log upload, filled only through setters and read by Gson. The
 * SerializedName keys fix the JSON names apart from the field names. ServerLocInfo nests under
 * serverLocInfo and stays null until setServerLocInfo is called. The int fields have no unset
 * state, so an int never set is sent as 0.
 */
package com.dravevo.redcore.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One event of the event log upload, sent as a JSON list.
 */
public class LogEventItem {

    @SerializedName("eventType")
    private String eventType;
    @SerializedName("appType")
    private int appType;
    @SerializedName("applicationId")
    private String applicationId;
    @SerializedName("strategyId")
    private String strategyId;
    @SerializedName("eventStartTime")
    private String eventStartTime;
    @SerializedName("eventEndTime")
    private String eventEndTime;
    @SerializedName("url")
    private String url;
    @SerializedName("referer")
    private String referer;
    @SerializedName("strategyResult")
    private String strategyResult;
    /**
     * Example: an event whose result is never set goes out with eventResult 0, the same as an
     * explicit 0.
     */
    @SerializedName("eventResult")
    private int eventResult;
    /**
     * Also an int: a duration of 0 and a missing duration look the same in the JSON.
     */
    @SerializedName("responseDuration")
    private int responseDuration;
    @SerializedName("serverLocInfo")
    private ServerLocInfo serverLocInfo;

    /**
     * Public no-argument constructor; every field starts empty and is set one by one.
     */
    public LogEventItem() {
    }

    /**
     * Each setter overwrites its field; with no getters, values leave this object only through
     * serialization.
     */
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setStrategyId(String strategyId) {
        this.strategyId = strategyId;
    }

    public void setEventStartTime(String eventStartTime) {
        this.eventStartTime = eventStartTime;
    }

    public void setEventEndTime(String eventEndTime) {
        this.eventEndTime = eventEndTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setStrategyResult(String strategyResult) {
        this.strategyResult = strategyResult;
    }

    public void setEventResult(int eventResult) {
        this.eventResult = eventResult;
    }

    public void setResponseDuration(int responseDuration) {
        this.responseDuration = responseDuration;
    }

    public void setServerLocInfo(ServerLocInfo serverLocInfo) {
        this.serverLocInfo = serverLocInfo;
    }

    /**
     * Where the app's server is: its geolocation and address.
     */
    public static class ServerLocInfo {
        /**
         * The first four keys match those of Location, so a Location's city, location, latitude
         * and longitude can be copied across one to one.
         */
        @SerializedName("city")
        private String city;
        @SerializedName("location")
        private String location;
        @SerializedName("latitude")
        private String latitude;
        @SerializedName("longitude")
        private String longitude;
        @SerializedName("ip")
        private String ip;
        /**
         * An unset port goes out as 0.
         */
        @SerializedName("port")
        private int port;

        public ServerLocInfo() {
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setPort(int port) {
            this.port = port;
        }
    }
}
