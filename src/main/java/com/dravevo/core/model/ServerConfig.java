/*
 * Holds a management server address, a company name and proxy host, port and credentials, with
 * Gson annotations fixing the JSON key for each field, such as managerServer for serverAddress.
 */
package com.dravevo.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * Ysp server config model.
 */
public class ServerConfig {
    @SerializedName("managerServer")
    public String serverAddress;
    @SerializedName("companyName")
    public String companyName;
    @SerializedName("proxyHost")
    public String proxyHost;
    @SerializedName("proxyPort")
    public int proxyPort;
    @SerializedName("proxyUserName")
    public String proxyUserName;
    @SerializedName("proxyPassword")
    public String proxyPassword;


    /**
     * Assigns each argument to its field unchanged, with no validation.
     */
    public ServerConfig(String address, String cname, String host, int port, String username, String password) {
        serverAddress = address;
        companyName = cname;
        proxyHost = host;
        proxyPort = port;
        proxyUserName = username;
        proxyPassword = password;
    }
}
