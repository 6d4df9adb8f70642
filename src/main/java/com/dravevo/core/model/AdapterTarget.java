/*
 * Bundles what one adapter target needs: an adapter URL, app id, PMA download URL, version and
 * manifest, all set together by the constructor and left as public mutable fields.
 */
package com.dravevo.core.model;

public class AdapterTarget {
    /* adapter URL */
    public String mAdapterURL;
    public String appId;
    public String mPmaDownloadUrl;
    public String version;
    public XCloudManifest xCloudManifest;

    public AdapterTarget(String mAdapterURL, String appId, String mPmaDownloadUrl, String version, XCloudManifest xCloudManifest) {
        this.mAdapterURL = mAdapterURL;
        this.appId = appId;
        this.mPmaDownloadUrl = mPmaDownloadUrl;
        this.version = version;
        this.xCloudManifest = xCloudManifest;
    }
}
