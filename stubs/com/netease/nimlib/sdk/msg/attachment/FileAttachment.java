/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.sdk.msg.attachment;

import com.google.gson.JsonObject;

/** A file payload: where it is online (url), where it is locally (path) and what it is. */
public class FileAttachment implements MsgAttachment {

    private String path;
    private long size;
    private String md5;
    private String url;
    private String displayName;
    private String extension;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String toJson(boolean send) {
        JsonObject json = new JsonObject();
        json.addProperty("md5", md5);
        json.addProperty("name", displayName);
        json.addProperty("url", url);
        json.addProperty("size", size);
        json.addProperty("ext", extension);
        if (!send) {
            json.addProperty("path", path);
        }
        return json.toString();
    }
}
