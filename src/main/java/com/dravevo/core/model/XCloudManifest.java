/*
 * Maps a manifest JSON document into public fields through Gson, binding each field to a
 * snake_case key with @SerializedName, with a nested Options block for user agent, language and
 * resource inject and intercept rules.
 */
package com.dravevo.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class XCloudManifest {
    @SerializedName("name")
    public String name;
    @SerializedName("start_url")
    public String startURL;
    @SerializedName("runtime_env")
    public String runtimeEnv;
    /**
     * The runtime_version key fills runtimVersion.
     */
    @SerializedName("runtime_version")
    public String runtimVersion;
    @SerializedName("scope")
    public String scope;
    @SerializedName("options")
    public Options options;
    /**
     * The adapter_urls key fills regexModels and override_urls fills overrideRegexModels, so the
     * Java names differ from the JSON keys.
     */
    @SerializedName("adapter_urls")
    public List<RegexModel> regexModels;
    @SerializedName("override_urls")
    public List<OverrideRegexModel> overrideRegexModels;

    public final static class Options {
        @SerializedName("user_agent")
        public String userAgent;
        @SerializedName("accept_language")
        public String acceptLanguage;
        @SerializedName("resource_inject")
        public List<InjectMessageModel> injectMessageModels;
        @SerializedName("resource_intercept")
        public InterceptModel interceptModel;
    }
}
