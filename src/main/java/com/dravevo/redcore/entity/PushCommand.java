/*
 * A pushed command with a timestamp string and a type string. The five constants are the type
 * values the code names, but Gson accepts any string there.
 */
package com.dravevo.redcore.entity;

import com.google.gson.annotations.SerializedName;

public class PushCommand {
    public static final String CLIENT_UPDATE = "clientUpdate";
    public static final String REMOVE_DEVICE = "removeDevice";
    public static final String REMOVE_USER = "removeUser";
    public static final String DISABLE_USER = "disableUser";
    public static final String UPDATE_STRATEGY = "updateStrategy";

    /**
     * Read from the JSON "timeStamp" key and kept as an unparsed string.
     */
    @SerializedName("timeStamp")
    public String time;

    @SerializedName("type")
    public String type;
}
