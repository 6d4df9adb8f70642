/*
 * Gson model for a version report: a time, an active strategy id and a list of type and version
 * pairs, all kept as given.
 */
package com.dravevo.redcore.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class IncrementVersion {

    @SerializedName("time")
    public String time;

    @SerializedName("activeStrategyId")
    public String activeStrategyId;

    @SerializedName("versionList")
    public ArrayList<ChildVersion> versionList;

    /**
     * Both numbers default to 0 when missing from the JSON.
     */
    public static final class ChildVersion {
        @SerializedName("type")
        public int type;

        @SerializedName("version")
        public int version;
    }

}
