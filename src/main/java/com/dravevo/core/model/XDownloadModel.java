/*
 * Carries one download request: URL, HTTP method and form data, content disposition, user agent,
 * cookie, length, file name and document type. The three constructors fill different subsets of
 * these fields. Fields a constructor skips stay null or zero, except method and formData, which
 * default to "GET" and an empty string. The class is Serializable and has no setters, so its
 * fields are fixed after construction.
 */
package com.dravevo.core.model;

import java.io.Serializable;

/**
 * 下载模型
 */
@SuppressWarnings("unused")
public class XDownloadModel implements Serializable {
    private String url;
    /**
     * Only the third constructor replaces these two defaults, and it stores whatever it is given,
     * including null.
     */
    private String method = "GET";
    private String formData = "";
    private String contentDisposition;
    private String userAgent;
    private String cookie;
    private long contentLength;
    private String fileName;
    private String docType;

    public XDownloadModel(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
    }

    /**
     * Here docType stays null, and method and formData keep their defaults.
     */
    public XDownloadModel(String url, String contentDisposition, String cookie, long contentLength, String fileName, String userAgent) {
        this.url = url;
        this.contentDisposition = contentDisposition;
        this.cookie = cookie;
        this.contentLength = contentLength;
        this.fileName = fileName;
        this.userAgent = userAgent;
    }

    /**
     * contentDisposition and userAgent stay null and contentLength stays 0 with this constructor.
     */
    public XDownloadModel(String url, String method, String cookie, String fileName, String formData, String docType) {
        this.url = url;
        this.method = method;
        this.cookie = cookie;
        this.fileName = fileName;
        this.formData = formData;
        this.docType = docType;
    }

    public String getUrl() {
        return url;
    }

    public String getContentDisposition() {
        return contentDisposition;
    }

    public String getCookie() {
        return cookie;
    }

    public long getContentLength() {
        return contentLength;
    }

    public String getDocType() {
        return docType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getMethod() {
        return method;
    }

    public String getFormData() {
        return formData;
    }

    @Override
    public String toString() {
        // Joins eight fields with newlines, leaving out docType; null fields print as "null".
        return url + "\n" + contentDisposition + "\n" + cookie + "\n" + contentLength + "\n" + fileName + "\n" + userAgent + "\n" + method + "\n" + formData;
    }
}
