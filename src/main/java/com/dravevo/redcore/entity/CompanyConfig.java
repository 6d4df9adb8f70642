/*
 * Models a company configuration JSON object for Gson, with one nested class per section: private
 * DNS entries, online document preview, automatic client upgrade and HTTP header settings. Each
 * @SerializedName gives the exact JSON key. A section missing from the JSON leaves its field null,
 * so readers must check each level before use.
 */
package com.dravevo.redcore.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CompanyConfig {

    @SerializedName("privateDNS")
    public PrivateDNS privateDNS;
    @SerializedName("docOnlinePreview")
    public DocOnlinePreview docOnlinePreview;
    @SerializedName("autoUpgrade")
    public AppUpdate appUpdate;
    @SerializedName("httpHeadersCertify")
    public HttpHeadersCertify httpHeadersCertify;

    public static final class PrivateDNS {

        /**
         * Each ItemDNS pairs a name and domain with a list of IP address strings, read from the
         * "ip" array.
         */
        @SerializedName("list")
        public ArrayList<ItemDNS> itemDNS;

        public static final class ItemDNS {

            @SerializedName("name")
            public String name;
            @SerializedName("domain")
            public String domain;
            @SerializedName("ip")
            public ArrayList<String> ipList;
        }
    }

    public static final class DocOnlinePreview {
        /**
         * The JSON key "value" is read as a boolean flag into enable.
         */
        @SerializedName("value")
        public boolean enable;
        @SerializedName("setting")
        public DocSetting docSetting;

        public static final class DocSetting {
            @SerializedName("format")
            public List<String> formats;
            @SerializedName("url")
            public String url;
        }
    }

    public static final class AppUpdate {
        @SerializedName("value")
        public boolean value;
        @SerializedName("setting")
        public UpdateSetting updateSetting;

        public static final class UpdateSetting {
            @SerializedName("Android")
            public Android android;

            public static final class Android {
                /**
                 * JSON keys here start with capitals, such as "ClientVersion", and must match
                 * exactly. ClientDesc keeps the key's spelling as its field name.
                 */
                @SerializedName("ClientVersion")
                public String apkVersion;
                @SerializedName("ClientDesc")
                public String ClientDesc;
                @SerializedName("ClientFileUrl")
                public String downloadURL;
                @SerializedName("ClientFileName")
                public String fileName;
                @SerializedName("ClientFileMd5")
                public String apkMd5;
            }
        }
    }

    public static final class HttpHeadersCertify {
        @SerializedName("setting")
        public UASetting uaSetting;

        public static final class UASetting {
            /**
             * The JSON key "User-Agent" has a hyphen, which a Java name cannot contain, so it is
             * mapped onto ua.
             */
            @SerializedName("User-Agent")
            public String ua;
            @SerializedName("UAtypes")
            public String uaType;
        }
    }
}
