/*
 * Serializable Gson model with three string keys, position, type and path, so it can also pass
 * through Java serialization.
 */
package com.dravevo.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InjectMessageModel implements Serializable{

    @SerializedName("position")
    public String position;
    @SerializedName("type")
    public String type;
    @SerializedName("path")
    public String path;
}
