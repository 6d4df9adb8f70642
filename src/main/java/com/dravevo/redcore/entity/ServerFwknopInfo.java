/*
 * Holds a server's host name, IP address and port, all set together by the only constructor.
 */
package com.dravevo.redcore.entity;

/**
 * knock服务端信息
 */
public class ServerFwknopInfo {
    public String serverHost;
    public String ip;
    public int port = -1;

    public ServerFwknopInfo(String serverHost, String ip, int port) {
        this.serverHost = serverHost;
        this.ip = ip;
        this.port = port;
    }


}
