package com.netease.nim.uikit.business.team.bean;

/**
 * Answer of the portal's api/file/upload (multipart field file): {code, message, body}, where
 * body is the URL of the stored file.
 */
public class Upload {

    private int code;
    private String message;
    private String body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * "" when the upload failed or the key is missing. Check getCode() before using the body as a
     * file URL.
     */
    public String getBody() {
        return body == null ? "" : body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
