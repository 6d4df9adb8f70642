/*
 * Gson maps the message key of a JSON object onto one public string field.
 */
package com.dravevo.core.model;

import com.google.gson.annotations.SerializedName;

public class SDKMessage {
    @SerializedName("message")
    public String message;
}
