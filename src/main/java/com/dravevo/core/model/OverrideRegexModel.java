/*
 * Gson maps the JSON keys origin_url and target_url onto a list of strings and one target string.
 */
package com.dravevo.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OverrideRegexModel {
    @SerializedName("origin_url")
    public List<String> matcherList;
    @SerializedName("target_url")
     public String targetURL;
}
