/*
 * Gson fills these string fields from the JSON keys errCode, errMessage, message and status of a
 * log-upload reply.
 */
package com.lanbenia.logger.log;

import com.google.gson.annotations.SerializedName;

public class SendLogResponse {

    @SerializedName("errCode")
    public String errCode;

    @SerializedName("errMessage")
    public String errMessage;

    @SerializedName("message")
    public String message;

    @SerializedName("status")
    public String status;

}
