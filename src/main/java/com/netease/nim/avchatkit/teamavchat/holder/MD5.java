package com.netease.nim.avchatkit.teamavchat.holder;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest helper: the digest of a string's UTF-8 bytes as 32 lower-case hex characters.
 */
public class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * A null string is digested as "".
     */
    public static String getStringMD5(String str) {
        // UTF-8 is fixed, so a text hashes the same whatever the platform's default charset is.
        byte[] input = (str == null ? "" : str).getBytes(Charset.forName("UTF-8"));
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input);
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // High nibble first. The & 0x0f undoes the sign extension of the shift, e.g. byte
                // 0xA5 (-91) gives "a5".
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime provides MD5.
            throw new IllegalStateException(e);
        }
    }
}
