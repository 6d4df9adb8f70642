/*
 * Utilities for removing files and directory trees, reading a whole file into memory, and working
 * out a download's file name. guessFileName tries the RFC 5987 filename* form of a
 * Content-Disposition header first, then falls back to Android's URLUtil.guessFileName. The
 * private decode helper percent-decodes either result and leaves a plus sign as a literal
 * character.
 */
package com.dravevo.redcore.tools;

import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类描述：文件工具类（删除、读取、下载文件名推断）。
 */
public class FileTool {

    /**
     * Content-Disposition 中 RFC 5987 形式的文件名，例如 filename*=UTF-8''%E6%96%87%E4%BB%B6.pdf
     */
    private static final Pattern ENCODED_FILE_NAME = Pattern.compile(
            "filename\\*\\s*=\\s*([^']*)'[^']*'([^;\\s]+)", Pattern.CASE_INSENSITIVE);

    /**
     * 删除文件；传入目录时递归删除目录及其中的全部内容。文件不存在时返回 true。
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        boolean result = true;
        // Children are deleted first because File.delete fails on a non-empty directory; a null
        // listFiles result skips this step, and the directory delete is still attempted.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // The non-short-circuit &= still tries every child after a failure, and any
                    // single failure makes the final result false.
                    result &= deleteFile(child);
                }
            }
        }
        // delete() is evaluated first, so the file itself is always attempted even when a child
        // failed.
        return file.delete() && result;
    }

    /**
     * 读取整个文件的内容。
     */
    public static byte[] toByteArray(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new IOException("file not found: " + path);
        }
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is presized to the file length, with a floor of 32, so typical reads do
            // not regrow it; reads then copy 8 KB chunks until read returns -1.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(file.length(), 32));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            // Runs even when a read throws, so the stream is always closed.
            in.close();
        }
    }

    /**
     * 推断下载文件名：先取 Content-Disposition 中编码过的 filename*，再交给 URLUtil.guessFileName，
     * 最后把 URL 编码的名称（例如中文文件名）解码。
     */
    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        String fileName = null;
        if (!TextUtils.isEmpty(contentDisposition)) {
            Matcher matcher = ENCODED_FILE_NAME.matcher(contentDisposition);
            if (matcher.find()) {
                // Example: for "filename*=UTF-8''a%20b.pdf", group 1 is "UTF-8" and the name
                // becomes "a b.pdf"; an empty charset, as in "filename*=''a%20b.pdf", falls back
                // to UTF-8.
                String charset = TextUtils.isEmpty(matcher.group(1)) ? "UTF-8" : matcher.group(1);
                fileName = decode(matcher.group(2), charset);
            }
        }
        // Reached when the header is empty, has no filename* form, or decodes to an empty name.
        if (TextUtils.isEmpty(fileName)) {
            fileName = decode(URLUtil.guessFileName(url, contentDisposition, mimeType), "UTF-8");
        }
        return fileName;
    }

    private static String decode(String value, String charset) {
        if (value == null) {
            return null;
        }
        try {
            // "+" is protected first so URLDecoder does not turn it into a space: "a+b%20c"
            // becomes "a%2Bb%20c", then "a+b c". An unknown charset or a malformed escape returns
            // the input unchanged.
            return URLDecoder.decode(value.replace("+", "%2B"), charset);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
