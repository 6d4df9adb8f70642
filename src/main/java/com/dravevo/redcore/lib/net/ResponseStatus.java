package com.dravevo.redcore.lib.net;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Status part of the main server's envelope. errCode and its predicates come from the SDK's
 * ResponseStatus; this server words its message under "msg", which getMessage prefers.
 */
public class ResponseStatus extends com.dravevo.core.net.ResponseStatus {

    @SerializedName("msg")
    public String msg;

    public String getMessage() {
        // Falls back to the SDK's message when msg is missing or empty.
        return TextUtils.isEmpty(msg) ? message : msg;
    }
}
