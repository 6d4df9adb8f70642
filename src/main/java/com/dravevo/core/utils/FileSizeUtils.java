/*
 * Converts a byte count to B, KB, MB or GB using 1024-based divisors and rounds the result to two
 * decimals.
 */
package com.dravevo.core.utils;

import com.dravevo.redcore.tools.FileSizeTool;

/**
 * 文件大小换算；内存大小取自 FileSizeTool
 */
public class FileSizeUtils extends FileSizeTool {

    public static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    public static final int SIZETYPE_MB = 3;
    public static final int SIZETYPE_GB = 4;

    /**
     * 把字节数换算成指定单位（1 B，2 KB，3 MB，4 GB），保留两位小数
     */
    public static double doubleFileSize(long fileS, int sizeType) {
        double value;
        switch (sizeType) {
            case SIZETYPE_KB:
                value = fileS / 1024d;
                break;
            case SIZETYPE_MB:
                value = fileS / 1048576d;
                break;
            case SIZETYPE_GB:
                value = fileS / 1073741824d;
                break;
            default:
                // Any sizeType other than 2, 3 or 4 falls back to plain bytes.
                value = fileS;
                break;
        }
        // Example: 1536000 bytes as MB is 1.46484375; times 100 it rounds to 146, giving 1.46.
        return Math.round(value * 100) / 100d;
    }
}
