/*
 * Picks a file-type drawable from a file name. extension takes the text after the last dot,
 * trimmed and lowercased, and bigIcon switches on it; a null name, a name without a dot or one
 * ending in a dot gives "", which lands on the unknown icon.
 */
package com.tallatix.im.file;

import com.tallatix.im.R;

import java.util.Locale;

/**
 * Picks the large file-type icon shown for a file, by the extension of its name.
 */
public class FileIcons {

    /**
     * The drawable for the file name's extension, for example "report.docx" gives the document
     * icon; a name without a known extension gives the generic file icon.
     */
    public static int bigIcon(String fileName) {
        String ext = extension(fileName);
        // A switch on a null String would throw, so extension returns "" rather than null.
        switch (ext) {
            case "doc":
            case "docx":
            case "wps":
            case "rtf":
            case "uot":
            case "uof":
                return R.drawable.imclasses_file_word;
            case "xls":
            case "xlsx":
            case "xlt":
            case "csv":
            case "uos":
                return R.drawable.imclasses_file_excel;
            case "ppt":
            case "pptx":
            case "pot":
            case "uop":
                return R.drawable.imclasses_file_ppt;
            case "pdf":
                return R.drawable.imclasses_file_pdf;
            case "txt":
            case "log":
                return R.drawable.imclasses_file_txt;
            case "zip":
            case "rar":
            case "7z":
            case "gz":
            case "tar":
                return R.drawable.imclasses_file_zip;
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return R.drawable.imclasses_file_image;
            case "mp4":
            case "3gp":
            case "avi":
            case "mov":
            case "mkv":
            case "rmvb":
                return R.drawable.imclasses_file_video;
            case "mp3":
            case "wav":
            case "amr":
            case "aac":
            case "m4a":
                return R.drawable.imclasses_file_audio;
            case "htm":
            case "html":
                return R.drawable.imclasses_file_html;
            default:
                return R.drawable.imclasses_file_unknown;
        }
    }

    private static String extension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // "notes." has its dot at length minus one and returns "", while "archive.tar.gz" yields
        // "gz" and the zip icon.
        if (dot < 0 || dot == fileName.length() - 1) {
            return "";
        }
        // Locale.ROOT keeps matching stable: under a Turkish locale "AVI" would lowercase to a
        // dotless i and miss "avi". Trim drops trailing spaces, so "Report.DOCX " gives "docx".
        return fileName.substring(dot + 1).trim().toLowerCase(Locale.ROOT);
    }
}
