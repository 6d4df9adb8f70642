/*
 * Holds the settings for a WPS document preview: server and app credentials, file password,
 * file-source mode, copy/print/screenshot switches, watermark type with its text or image
 * settings, and the allowed document types. Required values come through the public constructor,
 * and optional ones come through setters that leave the field defaults in place when they are not
 * called. The class is an Android Parcelable, so it can travel in an Intent or Bundle.
 * writeToParcel and the Parcel constructor share one field order, and the nested watermark setting
 * is carried as its own Parcelable.
 */
package com.dravevo.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * ************************************************************
 * 文件名称：WPSPreviewConfig
 * 文件描述：WPS 预览文件所需要的配置
 * **********************************************************
 */
public class WPSPreviewConfig implements Parcelable {

    /**
     * Server, appId and appSecret have no setters, so once a constructor has filled them they stay
     * fixed.
     */
    private String server;
    private String appId;
    private String appSecret;
    /**
     * Empty unless setPassword is called, and setPassword accepts null in its place.
     */
    private String password = "";
    /**getFileWay:获取文件的方式，默认 'localfile'
     * 使用本地文件  'localfile'，使用网络文件  'netfile'
     */
    private String getFileWay = "localfile";
    /*true,false :是否允许拷贝文字*/
    private boolean enableCopy = true;
    /**watermarkType:水印类型，默认 0
     * 无水印  0，文字水印 1，图片水印 2
     */
    private int watermarkType = 0;
    /*watermark:水印的内容（比如：通用公司请注意使用）,
     */
    private String watermark = "";
    /*WPSWatermarkSetting 当watermarkType 为2 的时候使用
     * */
    private WPSWatermarkSetting wpsWatermarkSetting;
    /*enablePrint:是否启用打印，默认 true
     * */
    private boolean enablePrint = true;
    /*enableScreenShot:是否启用截屏，默认 true*/
    private boolean enableScreenShot = true;
    /*需要支持的文件类型*/
    private ArrayList<String> docTypes;

    /**
     * The list is stored as given, not copied, so later changes the caller makes to it also show
     * up here and through getDocTypes.
     */
    public WPSPreviewConfig(String server, String appId, String appSecret, ArrayList<String> docTypes) {
        this.server = server;
        this.appId = appId;
        this.appSecret = appSecret;
        this.docTypes = docTypes;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setGetFileWay(String getFileWay) {
        this.getFileWay = getFileWay;
    }

    public void setEnableCopy(boolean enableCopy) {
        this.enableCopy = enableCopy;
    }

    public void setWatermarkType(int watermarkType) {
        this.watermarkType = watermarkType;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    public void setWpsWatermarkSetting(WPSWatermarkSetting wpsWatermarkSetting) {
        this.wpsWatermarkSetting = wpsWatermarkSetting;
    }

    public void setEnablePrint(boolean enablePrint) {
        this.enablePrint = enablePrint;
    }

    public void setEnableScreenShot(boolean enableScreenShot) {
        this.enableScreenShot = enableScreenShot;
    }

    public String getServer() {
        return server;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getPassword() {
        return password;
    }

    public String getGetFileWay() {
        return getFileWay;
    }

    public boolean isEnableCopy() {
        return enableCopy;
    }

    public int getWatermarkType() {
        return watermarkType;
    }

    public String getWatermark() {
        return watermark;
    }

    public WPSWatermarkSetting getWpsWatermarkSetting() {
        return wpsWatermarkSetting;
    }

    public boolean isEnablePrint() {
        return enablePrint;
    }

    public boolean isEnableScreenShot() {
        return enableScreenShot;
    }

    /**
     * Returns the same list instance the config holds; it is null if the constructor got null or
     * the parcel carried a null list.
     */
    public ArrayList<String> getDocTypes() {
        return docTypes;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This field order is the wire format: each write must line up with the matching read in
        // the Parcel constructor, so adding or reordering a field needs the same change in both
        // places.
        parcel.writeString(server);
        parcel.writeString(appId);
        parcel.writeString(appSecret);
        parcel.writeString(password);
        parcel.writeString(getFileWay);
        // Booleans go out as one byte, 1 or 0, and any nonzero byte reads back as true.
        parcel.writeByte((byte) (enableCopy ? 1 : 0));
        parcel.writeInt(watermarkType);
        parcel.writeString(watermark);
        // A null watermark setting is written as a null marker, and readParcelable then returns
        // null.
        parcel.writeParcelable(wpsWatermarkSetting, flags);
        parcel.writeByte((byte) (enablePrint ? 1 : 0));
        parcel.writeByte((byte) (enableScreenShot ? 1 : 0));
        // A null list is written as a null marker, so createStringArrayList restores null rather
        // than an empty list.
        parcel.writeStringList(docTypes);
    }

    /**
     * Rebuilds a config in the same order writeToParcel used; code outside the package and
     * subclasses reaches it through CREATOR.
     */
    protected WPSPreviewConfig(Parcel parcel) {
        server = parcel.readString();
        appId = parcel.readString();
        appSecret = parcel.readString();
        password = parcel.readString();
        getFileWay = parcel.readString();
        enableCopy = parcel.readByte() != 0;
        watermarkType = parcel.readInt();
        watermark = parcel.readString();
        // Passes the WPSWatermarkSetting class loader so the nested object's CREATOR can be found
        // while reading.
        wpsWatermarkSetting = parcel.readParcelable(WPSWatermarkSetting.class.getClassLoader());
        enablePrint = parcel.readByte() != 0;
        enableScreenShot = parcel.readByte() != 0;
        docTypes = parcel.createStringArrayList();
    }

    /**
     * Android looks up this static CREATOR field by name when unparceling, for example from Intent
     * extras.
     */
    public static final Creator<WPSPreviewConfig> CREATOR = new Creator<WPSPreviewConfig>() {
        @Override
        public WPSPreviewConfig createFromParcel(Parcel in) {
            return new WPSPreviewConfig(in);
        }

        @Override
        public WPSPreviewConfig[] newArray(int size) {
            return new WPSPreviewConfig[size];
        }
    };
}
