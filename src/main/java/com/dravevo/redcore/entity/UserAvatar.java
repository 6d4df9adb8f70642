/*
 * Gson reads the JSON key "url" into avatarUrl, which stays an empty string when the key is
 * absent.
 */
package com.dravevo.redcore.entity;

import com.google.gson.annotations.SerializedName;

public class UserAvatar {

    @SerializedName("url")
    public String avatarUrl = "";

}
