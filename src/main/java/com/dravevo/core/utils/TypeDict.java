/*
 * Maps a file extension, ignoring case, to a fixed code string.
 */
package com.dravevo.core.utils;

import java.util.Locale;

/**
 * 文件扩展名到文档转换服务 convertType 的对照
 */
public class TypeDict {

    private TypeDict() {
    }

    /**
     * @param fileType 不带点的扩展名
     * @return "14" pdf，"23" 图片，"19" 压缩包，其他 "0"
     */
    public static String fileType(String fileType) {
        // Null becomes "" and so "0". "PDF" matches "pdf" and gives "14", but ".pdf" with its dot
        // gives "0".
        String type = fileType == null ? "" : fileType.toLowerCase(Locale.ROOT);
        switch (type) {
            case "pdf":
                return "14";
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "tif":
                return "23";
            case "zip":
            case "rar":
            case "tar":
            case "7z":
                return "19";
            default:
                return "0";
        }
    }
}
