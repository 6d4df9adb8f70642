/*
 * Holds the options for a camera or photo-library image request: quality, image source, target
 * size, whether to save to the album, and a camera direction flag. The no-argument constructor
 * keeps the field defaults, while the full constructor replaces every one. The nested enum turns
 * the source strings camera and photo into constants.
 */
package com.dravevo.core.model;

public class JSCameraConfigModel {
    //图片的质量,默认100
    private int quality = 100;
    //图片的来源，camera表示相机,photo表示相册
    private ImageSourceType sourceType = ImageSourceType.CAMERA;

    //目标宽度
    private int targetWidth;
    //目标高度
    private int targetHeight;
    //是否将拍照的图片保存到相册,默认false
    private boolean saveToPhotoAlbum;
    //摄像头方向,默认false
    private boolean cameraDirection;

    public JSCameraConfigModel() {
    }

    /**
     * Every argument here overrides the defaults, including a null sourceType, which getSourceType
     * then returns as it is.
     */
    public JSCameraConfigModel(int quality,
                               ImageSourceType sourceType,
                               int targetWidth,
                               int targetHeight,
                               boolean saveToPhotoAlbum,
                               boolean cameraDirection) {
        this.quality = quality;
        this.sourceType = sourceType;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.saveToPhotoAlbum = saveToPhotoAlbum;
        this.cameraDirection = cameraDirection;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public ImageSourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(ImageSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public void setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public void setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
    }

    public boolean isSaveToPhotoAlbum() {
        return saveToPhotoAlbum;
    }

    public void setSaveToPhotoAlbum(boolean saveToPhotoAlbum) {
        this.saveToPhotoAlbum = saveToPhotoAlbum;
    }

    public boolean isCameraDirection() {
        return cameraDirection;
    }

    public void setCameraDirection(boolean cameraDirection) {
        this.cameraDirection = cameraDirection;
    }

    public enum ImageSourceType {
        CAMERA("camera"),
        PHOTO("photo");
        /**
         * Holds the string that getType compares against.
         */
        private String value;

        ImageSourceType(String value) {
            this.value = value;
        }

        /**
         * Matches the text exactly, case included, so camera gives CAMERA and photo gives PHOTO,
         * while Camera, an unknown string or null gives null; callers must handle that null.
         */
        public static ImageSourceType getType(String value) {
            if (CAMERA.getValue().equals(value)) {
                return CAMERA;
            } else if (PHOTO.getValue().equals(value)) {
                return PHOTO;
            } else {
                return null;
            }
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
