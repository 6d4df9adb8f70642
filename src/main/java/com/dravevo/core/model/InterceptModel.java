/*
 * Gson model whose lists start empty; since Gson builds it through its default constructor, a
 * missing type or ignore key leaves an empty list instead of null.
 */
package com.dravevo.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InterceptModel {

    @SerializedName("type")
    public List<String> types = new ArrayList<>();

    @SerializedName("ignore")
    public List<String> ignoreResMatcherList = new ArrayList<>();
}
