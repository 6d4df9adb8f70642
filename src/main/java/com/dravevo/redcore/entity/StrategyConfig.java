/*
 * Maps the security-policy JSON onto nested objects through Gson: a website list, screenshot and
 * copy switches, and watermark settings. Each JSON key named like a flag holds an object whose
 * status field carries the switch. A key missing from the JSON leaves its field null.
 */
package com.dravevo.redcore.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 安全策略
 */
public class StrategyConfig {

    //是否开启网址列表
    @SerializedName("isWebsiteListEnabled")
    public WebSiteSettings webSiteSettings;
    public static final class WebSiteSettings{
        @SerializedName("type")
        public String type;
        @SerializedName("status")
        public boolean status;
        @SerializedName("websiteList")
        public List<String> websiteList;
    }

    //是否开启截屏功能
    @SerializedName("isScreenShotDisabled")
    public ScreenShot screenShot;
    public class ScreenShot{
        @SerializedName("status")
        public boolean status;
    }

    //是否开启复制功能设置
    @SerializedName("isCopyAppDisabled")
    public CopyApp copyApp;
    public class CopyApp{
        @SerializedName("status")
        public boolean status;
    }

    //是否开启水印功能
    @SerializedName("isWatermarkEnabled")
    public WaterMark waterMark;
    public static final class WaterMark{
        @SerializedName("watermarkList")
        public ArrayList<String> watermarkList;
        @SerializedName("watermarkSize")
        public int size;
        /**
         * watermarkColor is parsed into a long. The JSON status key lands in enable, not in a
         * field named status.
         */
        @SerializedName("watermarkColor")
        public long color;
        @SerializedName("status")
        public boolean enable;
    }
}
