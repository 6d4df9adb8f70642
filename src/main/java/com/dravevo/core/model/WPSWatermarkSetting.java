/*
 * Describes the image-watermark layout for a WPS preview: tile width and height, a fill-style
 * string, a font string and a rotation. The no-arg constructor keeps the field defaults, while the
 * five-argument constructor replaces all five. The class has no setters, so values are fixed after
 * construction. It is a Parcelable, written and read back in one fixed field order, and
 * WPSPreviewConfig carries it as a nested parcel field.
 */
package com.dravevo.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ************************************************************
 * 文件名称：WPSWatermarkSetting
 * 文件描述：WPS 预览文件 配置 -》水印配置 WPSWatermarkSetting
 * **********************************************************
 */
public class WPSWatermarkSetting implements Parcelable {


    /**
     * Leaves width 195, height 170 and the default style, font and rotation in place.
     */
    public WPSWatermarkSetting() {}


    public WPSWatermarkSetting(int width, int height, String fileStyle, String font, float rotate) {
        this.width = width;
        this.height = height;
        this.fileStyle = fileStyle;
        this.font = font;
        this.rotate = rotate;
    }

    //必须和setWatermarkType 下的参数设置同时使用
    private int width = 195;
    private int height = 170;
    private String fileStyle = "rgba(192,192,192,0.6)";
    private String font = "bold 20px Serif";
    private float rotate = -0.785F;



    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFileStyle() {
        return fileStyle;
    }

    public String getFont() {
        return font;
    }

    public float getRotate() {
        return rotate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order (width, height, fileStyle, font, rotate) must match the reads in the
        // Parcel constructor exactly.
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeString(fileStyle);
        parcel.writeString(font);
        parcel.writeFloat(rotate);
    }


    /**
     * The field initializers run first, and these reads then overwrite all five fields in write
     * order.
     */
    protected WPSWatermarkSetting(Parcel parcel) {
        width = parcel.readInt();
        height = parcel.readInt();
        fileStyle = parcel.readString();
        font = parcel.readString();
        rotate = parcel.readFloat();
    }

    public static final Creator<WPSWatermarkSetting> CREATOR = new Creator<WPSWatermarkSetting>() {
        @Override
        public WPSWatermarkSetting createFromParcel(Parcel in) {
            return new WPSWatermarkSetting(in);
        }

        @Override
        public WPSWatermarkSetting[] newArray(int size) {
            return new WPSWatermarkSetting[size];
        }
    };
}
