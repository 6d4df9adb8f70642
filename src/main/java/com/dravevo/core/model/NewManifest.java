package com.dravevo.core.model;

import java.util.List;

/**
 * Reply of api/client/application/manifest: code 200 means OK, body holds one manifest per app.
 */
public class NewManifest {

    private int code;
    private List<BodyBean> body;

    public int getCode() {
        return code;
    }

    public List<BodyBean> getBody() {
        return body;
    }

    /**
     * Each entry pairs an application id with its manifest, so callers can match manifests by id.
     */
    public static class BodyBean {
        private String applicationId;
        private XCloudManifest manifest;

        public String getApplicationId() {
            return applicationId;
        }

        public XCloudManifest getManifest() {
            return manifest;
        }
    }
}
