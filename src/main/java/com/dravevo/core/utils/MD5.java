/*
 * Produces MD5 digests as 32-character lowercase hex strings. String hashing is handed to a
 * same-named class in another package. File hashing streams the file through a MessageDigest here
 * and turns every failure into "".
 */
package com.dravevo.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，32 位小写十六进制
 */
public class MD5 {

    private MD5() {
    }

    public static String getMD5(String str) {
        return com.netease.nim.avchatkit.teamavchat.holder.MD5.getStringMD5(str);
    }

    /**
     * 文件内容的 MD5，读取失败时返回 ""
     */
    public static String getFileMD5(File file) {
        // Null, missing files and directories give "" before any stream is opened. An existing
        // empty file still hashes to a full 32-character value.
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // Reading 8192 bytes at a time keeps memory use flat for large files.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking to 0–255 and padding to two digits keeps each of the 16 digest bytes at
                // two characters, e.g. 0x0A gives "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
