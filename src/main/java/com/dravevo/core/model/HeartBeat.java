/*
 * Gson model holding the validCount, timestamp and sdk_sum keys; sdk_sum lands in sdkSum as text.
 */
package com.dravevo.core.model;

import com.google.gson.annotations.SerializedName;

public class HeartBeat {
    @SerializedName("validCount")
    public int validCount;
    @SerializedName("timestamp")
    public long timestamp;
    @SerializedName("sdk_sum")
    public String sdkSum;
}
