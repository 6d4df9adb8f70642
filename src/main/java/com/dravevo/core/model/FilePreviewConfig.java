/*
 * Describes how documents are previewed: a mode taken from the two TYPE constants, a document
 * conversion server, an external-preview flag, a proxy address and port, and the document types
 * covered. A Builder sets these through the plain setters, and the finished object can cross
 * Android components as a Parcelable. Writing and reading the parcel must follow the same field
 * order.
 */
package com.dravevo.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FilePreviewConfig implements Parcelable {

    public static final int TYPE_MOBILE_DOWNLOAD_PREVIEW = 0;
    public static final int TYPE_ONLINE_PREVIEW = 1;
    /**
     * Defaults to 0 when no type is set, which equals TYPE_MOBILE_DOWNLOAD_PREVIEW.
     */
    private int type;
    private String docConvertServer;
    private boolean isExternalPreview = false;
    private String proxyIP = "";
    private int proxyPort;
    /**
     * May stay null; writeStringList and createStringArrayList carry a null list through the
     * parcel as null.
     */
    private ArrayList<String> docTypes;

    public void setDocTypes(ArrayList<String> docTypes) {
        this.docTypes = docTypes;
    }

    public ArrayList<String> getDocTypes() {
        return docTypes;
    }

    public FilePreviewConfig() {
    }

    /**
     * Reads type, server, flag byte, proxy IP, port and doc types, in exactly the order
     * writeToParcel writes them.
     */
    protected FilePreviewConfig(Parcel in) {
        type = in.readInt();
        docConvertServer = in.readString();
        isExternalPreview = in.readByte() != 0;
        proxyIP = in.readString();
        proxyPort = in.readInt();
        docTypes = in.createStringArrayList();
    }

    public static final Creator<FilePreviewConfig> CREATOR = new Creator<FilePreviewConfig>() {
        @Override
        public FilePreviewConfig createFromParcel(Parcel in) {
            return new FilePreviewConfig(in);
        }

        @Override
        public FilePreviewConfig[] newArray(int size) {
            return new FilePreviewConfig[size];
        }
    };

    public int getType() {
        return type;
    }

    public String getDocConvertServer() {
        return docConvertServer;
    }

    public boolean isExternalPreview() {
        return isExternalPreview;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDocConvertServer(String docConvertServer) {
        this.docConvertServer = docConvertServer;
    }

    public void setExternalPreview(boolean externalPreview) {
        isExternalPreview = externalPreview;
    }

    public String getProxyIP() {
        return proxyIP;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyIP(String proxyIP) {
        this.proxyIP = proxyIP;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    /**
     * Fills the one FilePreviewConfig it creates, and each setter returns the builder so calls can
     * chain.
     */
    public static class Builder {
        private FilePreviewConfig filePreviewConfig = new FilePreviewConfig();

        public Builder setType(int type) {
            filePreviewConfig.setType(type);
            return this;
        }

        public Builder setDocConvertServer(String docConvertServerUri) {
            filePreviewConfig.setDocConvertServer(docConvertServerUri);
            return this;
        }

        public Builder setExternalPreview(boolean externalPreview) {
            filePreviewConfig.setExternalPreview(externalPreview);
            return this;
        }

        /**
         * Sets the IP and the port together, so the two proxy values change as a pair.
         */
        public Builder setFilePreviewServerProxy(String proxyIP, int proxyPort) {
            filePreviewConfig.setProxyIP(proxyIP);
            filePreviewConfig.setProxyPort(proxyPort);
            return this;
        }

        public Builder setDocTypes(ArrayList<String> docTypes) {
            filePreviewConfig.setDocTypes(docTypes);
            return this;
        }

        /**
         * Returns the same instance every time rather than a copy, so a setter called after build
         * also changes the object already returned.
         */
        public FilePreviewConfig build() {
            return filePreviewConfig;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(docConvertServer);
        dest.writeByte((byte) (isExternalPreview ? 1 : 0));
        dest.writeString(proxyIP);
        dest.writeInt(proxyPort);
        dest.writeStringList(docTypes);
    }
}
