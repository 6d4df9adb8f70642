/*
 * Gson wrapper that reads the Token from the JSON "data" key.
 */
package com.dravevo.redcore.entity;

import com.google.gson.annotations.SerializedName;

public class NewToken {

    @SerializedName("data")
    public Token token;
}
