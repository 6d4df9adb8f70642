/*
 * Gson binds the JSON keys matcher, url and title to these fields, and url starts as an empty
 * string.
 */
package com.dravevo.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RegexModel {
    @SerializedName("matcher")
    public List<String> matcherList;
    @SerializedName("url")
    public String targetURl = "";
    @SerializedName("title")
    public String title;
}
