/*
 * Produces an encrypted token: the current time in milliseconds and a fixed label are joined by a
 * pipe, encrypted with the embedded RSA public key and encoded to text by RSACrypt. For example, a
 * time of 1234 gives 1234| followed by the label before encryption.
 */
package com.dravevo.redcore.data;

import com.netease.nim.avchatkit.teamavchat.holder.encrypt.rsa.RSACrypt;

public class Config {
    public final static String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDHqtzxyXB4KGAQbssXaDekERWRZAEO7ZjE10uZ8ptGwj7JdvNX959jtF5B8ixf3uVLpGWZC6mHg2ssARXXP53ZL9qzv0Dq+v9BBcphWNBBvC8myIOaU9BSMXyHZ+0k5xIh/9glIVBB6ITUWyNlDVavjXbr1qbPzSR7liOiuCVKyQIDAQAB";

    public String RSAString() {
        long date = System.currentTimeMillis();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(date)
                .append("|")
                .append("在线办公");
        // getBytes uses the platform default charset, which is UTF-8 on Android, for the non-ASCII
        // label; any exception is printed and an empty string is returned in place of a token.
        try {
            byte[] encryptedData = RSACrypt.encryptByPublicKey(stringBuffer.toString().getBytes(), publicKey);
            return RSACrypt.encode(encryptedData);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
