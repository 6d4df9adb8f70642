/*
 * Builds an access token by RSA-encrypting a "currentMillis|source" string with the embedded
 * public key, then encoding the ciphertext with RSACrypt.encode.
 */
package com.dravevo.core.net;

import com.netease.nim.avchatkit.teamavchat.holder.encrypt.rsa.RSACrypt;

public class NetConfig {
    //登录的公钥
    public static final String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDHqtzxyXB4KGAQbssXaDekERWRZAEO7ZjE10uZ8ptGwj7JdvNX959jtF5B8ixf3uVLpGWZC6mHg2ssARXXP53ZL9qzv0Dq+v9BBcphWNBBvC8myIOaU9BSMXyHZ+0k5xIh/9glIVBB6ITUWyNlDVavjXbr1qbPzSR7liOiuCVKyQIDAQAB";

    /**
     * Returns a different token on each call because of the timestamp, or an empty string if
     * encryption or encoding throws.
     */
    public String RSAString() {
        long timeMillis = System.currentTimeMillis();
        StringBuffer stringBuffer = new StringBuffer().append(timeMillis).append("|").append("在线办公");
        //格式为 当前时间|来源
        byte[] plainData = stringBuffer.toString().getBytes();
        try {
            //用公钥加密后转码的字符串
            return RSACrypt.encode(RSACrypt.encryptByPublicKey(plainData, publicKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
