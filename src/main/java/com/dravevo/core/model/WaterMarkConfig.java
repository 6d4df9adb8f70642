/*
 * Holds settings for a local text watermark: whether to show the time and device ID, text colour,
 * text size, transparency and the lines of text. The no-arg constructor and every setter are
 * private, so in code the nested Builder is the way to set fields, while CREATOR rebuilds a config
 * from a Parcel. The Builder fills one config object in place, and build hands back that same
 * object. writeToParcel and the Parcel constructor share one field order.
 */
package com.dravevo.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * ************************************************************
 * 文件名称：WaterMarkConfig
 * 文件描述：EE 宿主使用 本地水印的配置WaterMarkConfig
 * **********************************************************
 */
public class WaterMarkConfig implements Parcelable {

    /*是否是显示时间*/
    private boolean showDateTime = false;
    /*是否是显示 DeviceID */
    private boolean showDeviceID = false;
    /*文本的颜色 必须是"#XXXXXX" 格式*/
    private String wtmColor = "#CDCDCD";
    /*文本大小*/
    private int wtmTextSize = 50;
    /*透明度 0-1*/
    private float wtmTransparency = .25f;
    /*文本*/
    private List<String> wtmTexts = new ArrayList<>();


    /**
     * Only this class and its Builder can create a config with all defaults this way.
     */
    private WaterMarkConfig() {
    }

    /**
     * These private setters are reachable only from this class and its nested Builder, so a built
     * config exposes only getters for the scalar fields.
     */
    private void setShowDateTime(boolean showDateTime) {
        this.showDateTime = showDateTime;
    }

    private void setShowDeviceID(boolean showDeviceID) {
        this.showDeviceID = showDeviceID;
    }

    private void setWtmColor(String wtmColor) {
        this.wtmColor = wtmColor;
    }

    private void setWtmTextSize(int wtmTextSize) {
        this.wtmTextSize = wtmTextSize;
    }

    private void setWtmTransparency(float wtmTransparency) {
        this.wtmTransparency = wtmTransparency;
    }

    private void setWtmTexts(List<String> wtmTexts) {
        this.wtmTexts = wtmTexts;
    }

    public boolean isShowDateTime() {
        return showDateTime;
    }

    public boolean isShowDeviceID() {
        return showDeviceID;
    }

    public String getWtmColor() {
        return wtmColor;
    }

    public int getWtmTextSize() {
        return wtmTextSize;
    }

    public float getWtmTransparency() {
        return wtmTransparency;
    }

    /**
     * Returns the live list, not a copy; the Builder appends to it through this getter.
     */
    public List<String> getWtmTexts() {
        return wtmTexts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.showDateTime ? 1 : 0));
        dest.writeByte((byte) (this.showDeviceID ? 1 : 0));
        dest.writeString(this.wtmColor);
        dest.writeInt(this.wtmTextSize);
        dest.writeFloat(this.wtmTransparency);
        // On read, createStringArrayList builds a new ArrayList, so the unparceled config gets its
        // own list.
        dest.writeStringList(this.wtmTexts);
    }

    /**
     * Reads the six fields back in the same order writeToParcel wrote them.
     */
    protected WaterMarkConfig(Parcel in) {
        this.showDateTime = in.readByte() != 0;
        this.showDeviceID = in.readByte() != 0;
        this.wtmColor = in.readString();
        this.wtmTextSize = in.readInt();
        this.wtmTransparency = in.readFloat();
        this.wtmTexts = in.createStringArrayList();
    }

    public static final Creator<WaterMarkConfig> CREATOR = new Creator<WaterMarkConfig>() {
        @Override
        public WaterMarkConfig createFromParcel(Parcel source) {
            return new WaterMarkConfig(source);
        }

        @Override
        public WaterMarkConfig[] newArray(int size) {
            return new WaterMarkConfig[size];
        }
    };

    /**
     * Wraps one WaterMarkConfig created in the constructor; each setter changes that object and
     * returns the builder for chaining.
     */
    public static final class Builder {

        private WaterMarkConfig waterMarkConfig;

        public Builder() {
            waterMarkConfig = new WaterMarkConfig();
        }

        public Builder setShowDateTime(boolean showDateTime) {
            waterMarkConfig.setShowDateTime(showDateTime);
            return this;
        }

        public Builder setShowDeviceID(boolean showDeviceID) {
            waterMarkConfig.setShowDeviceID(showDeviceID);
            return this;
        }

        public Builder setWtmColor(String wtmColor) {
            waterMarkConfig.setWtmColor(wtmColor);
            return this;
        }

        public Builder setWtmTextSize(int wtmTextSize) {
            waterMarkConfig.setWtmTextSize(wtmTextSize);
            return this;
        }

        public Builder setWtmTransparency(float wtmTransparency) {
            waterMarkConfig.setWtmTransparency(wtmTransparency);
            return this;
        }

        /**
         * Appends to the current list rather than replacing it: two calls with ["a"] and then
         * ["b"] leave ["a","b"]. Null or empty input leaves the list unchanged.
         */
        public Builder setWtmTexts(List<String> wtmTexts) {
            if (wtmTexts != null && wtmTexts.size() > 0) {
                this.waterMarkConfig.getWtmTexts().addAll(wtmTexts);
            }
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so setter calls on the same builder
         * after build still change the returned config, and a second build returns the same
         * object.
         */
        public WaterMarkConfig build() {
            return waterMarkConfig;
        }
    }


}
