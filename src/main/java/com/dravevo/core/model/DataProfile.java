/*
 * Gson model of a profile document: a valid count, uuid, timestamp, sdk_sum text, device token,
 * company details and a nested list of apps. The apps sit three levels down, under datajsApps,
 * then incrementalVersions, then applications, so a reader must null-check each level when a key
 * is absent from the JSON.
 */
package com.dravevo.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataProfile {
    @SerializedName("validCount")
    public int validCount;
    @SerializedName("uuid")
    public String uuid;
    @SerializedName("timestamp")
    public long timestamp;
    @SerializedName("sdk_sum")
    public String sdkSum;
    @SerializedName("deviceToken")
    public String deviceToken;
    @SerializedName("company")
    public Company company;
    @SerializedName("datajsApps")
    public DataJSApps dataJSApps;

    public static final class DataJSApps {
        @SerializedName("incrementalVersions")
        public IncrementalVersions incrementalVersions;

        public static final class IncrementalVersions {
            @SerializedName("applications")
            public List<Application> applications;

            /**
             * One downloadable app: its id, name, logo, version and scope, and two URLs, one under
             * downloadUrl and one under runtimeDownloadUrl.
             */
            public static final class Application {
                @SerializedName("appId")
                public String appId;
                @SerializedName("name")
                public String name;
                @SerializedName("downloadUrl")
                public String downloadUrl;
                @SerializedName("runtimeDownloadUrl")
                public String runtimeDownloadUrl;
                @SerializedName("logoUrl")
                public String logoUrl;
                @SerializedName("version")
                public String version;
                @SerializedName("scope")
                public String scope;
            }
        }
    }

    /**
     * Company settings. The decryption key holds a nested object that repeats privateDeployment,
     * managerServer, website, companyId and created, so each of these can be read at either level.
     */
    public static final class Company {
        @SerializedName("companyId")
        public String companyID;
        @SerializedName("created")
        public String created;
        @SerializedName("domain_name")
        public String domainName;
        @SerializedName("decryption")
        public Decryption decryption;
        @SerializedName("privateDeployment")
        public boolean privateDeployment;
        @SerializedName("useManager")
        public boolean useManager;
        @SerializedName("managerServer")
        public String managerServer;
        @SerializedName("website")
        public String website;
        /**
         * The logs key is a plain list of strings.
         */
        @SerializedName("logs")
        public List<String> logInfos;
    }

    /**
     * Appears only as Company.decryption; its JSON keys match the keys of the same name on
     * Company.
     */
    public static final class Decryption {
        @SerializedName("privateDeployment")
        public boolean privateDeployment;
        @SerializedName("managerServer")
        public String managerServer;
        @SerializedName("website")
        public String website;
        @SerializedName("companyId")
        public String companyID;
        @SerializedName("created")
        public String created;
    }
}
