/*
 * Gson wrapper that unpacks the JSON manifest key into an XCloudManifest.
 */
package com.dravevo.core.model;

import com.google.gson.annotations.SerializedName;

public class ContainerManifest {
    @SerializedName("manifest")
    public XCloudManifest xCloudManifest;
}
