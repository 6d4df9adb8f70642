/*
 * Holds one connection's source and destination endpoints, owning uid and protocol code. At
 * construction it derives a readable protocol name and a validity flag from that code.
 */
package com.garsadex.ssl.l3vpn.service.networkInfo;

public class PacketInfo {
    public String domain;
    public String host;
    public int port;
    public int uid;
    public int proto;
    public String srcHost;
    public int srcPort;
    public String protoStr;
    public boolean isValid;
    public PacketInfo(String domain, String host, int port, int uid, int proto, String srcHost, int srcPort) {
        this.domain = domain;
        this.host = host;
        this.port = port;
        this.uid = uid;
        this.proto = proto;
        this.srcHost = srcHost;
        this.srcPort = srcPort;
        this.isValid = true;

        // Codes 0, 1 and 2 map to TCP, UDP and ICMP. Any other code, for example 6, yields
        // "unknown" and sets isValid to false.
        if (this.proto == 0) {
            this.protoStr = "TCP";
        } else if (this.proto == 1) {
            this.protoStr = "UDP";
        } else if (this.proto == 2) {
            this.protoStr = "ICMP";
        } else {
            this.protoStr = "unknown";
            this.isValid = false;
        }
    }

    public String format() {
        String result = "";
        // Rejects a packet with an unrecognised protocol instead of printing "unknown". For
        // example, proto 0, domain d and port 443 give "TCP d:443".
        if (!this.isValid){
            throw new IllegalArgumentException("error, invalid arugment.");
        }
        result = String.format("%s %s:%d", this.protoStr, this.domain, this.port);
        return result;
    }

    @Override
    public String toString() {
        return String.format("srchost is %s, srcport is %d, deshost is %s(%s), desport is %d, uid is %d, proto is %d = %s", 
            this.srcHost, this.srcPort, this.domain, this.host, this.port, this.uid, this.proto, this.protoStr);
    }
}
