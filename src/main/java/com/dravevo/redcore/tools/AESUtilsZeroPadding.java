/*
 * Encrypts and decrypts with AES in ECB mode without cipher padding, filling the plaintext with
 * zero bytes itself up to the block size. The string encrypt turns text into UTF-8, encrypts it
 * with the key string's own UTF-8 bytes and returns single-line Base64. The string decrypt reads
 * hex, derives the key through createKey and decodes the result as UTF-8. The byte-level methods
 * print failures and return null rather than throwing.
 */
package com.dravevo.redcore.tools;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密（零填充）
 *
 */
public class AESUtilsZeroPadding {

    /**
     * NoPadding makes the cipher reject input whose length is not a multiple of the 16-byte block,
     * which is why the byte encrypt pads with zeros itself.
     */
    private final static String CipherMode = "AES/ECB/NoPadding";

    // 创建密钥
    private static SecretKeySpec createKey(String password) {
        if(password == null){
            password = "";
        }
        // The password is forced to exactly 16 characters: short ones are right-padded with the
        // character '0' and long ones are truncated, e.g. "abc" becomes "abc0000000000000".
        StringBuffer sb = new StringBuffer(16);
        sb.append(password);
        while (sb.length() < 16) {
            sb.append("0");
        }
        if(sb.length() > 16){
            sb.setLength(16);
        }

        byte[] data = null;

        try{
            // Characters outside ASCII encode to several UTF-8 bytes, so the key is 16 bytes long
            // only when the 16 characters are ASCII.
            data = sb.toString().getBytes("UTF-8");
        }
        catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }

        return new SecretKeySpec(data,"AES");
    }

    // 生成iv
    private static IvParameterSpec createIV(String password) {
        if (password == null) {
            password = "";
        }
        // Builds the IV bytes with the same pad-or-truncate rule as createKey.
        StringBuffer sb = new StringBuffer(16);
        sb.append(password);
        while (sb.length() < 16) {
            sb.append("0");
        }
        if (sb.length() > 16) {
            sb.setLength(16);
        }

        byte[] data = null;

        try {
            data = sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new IvParameterSpec(data);
    }


    // 加密
    public static byte[] encrypt(byte[] encryptText, String encryptKey) {

        try{
            Cipher cipher = Cipher.getInstance(CipherMode);

            int blocksize = cipher.getBlockSize();

            int length = encryptText.length;

            // Rounds the length up to the next multiple of the block size, e.g. 20 bytes with
            // 16-byte blocks becomes 20 + (16 - 4) = 32; the added bytes of the new array stay
            // zero.
            if (length % blocksize != 0) {
                length += (blocksize - (length % blocksize));
            }

            byte[] plaintext = new byte[length];
            System.arraycopy(encryptText, 0, plaintext, 0, encryptText.length);

            // Here the key string is used as given, not passed through createKey, so it must
            // encode to 16, 24 or 32 bytes.
            SecretKeySpec keyspec = new SecretKeySpec(encryptKey.getBytes("UTF-8"), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, keyspec);

            return cipher.doFinal(plaintext);
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    // 加密
    public static String encrypt(String encryptKey, String encryptText) {
        byte[] plaintext = null;
        try{
            plaintext = encryptText.getBytes("UTF-8");
        }
        catch(Exception e){
            e.printStackTrace();
        }

        // Base64.DEFAULT inserts line breaks, and they are stripped so the result is a single
        // line.
        return Base64.encodeToString(encrypt(plaintext, encryptKey),
                Base64.DEFAULT).replaceAll(System.getProperty("line.separator"), "");
    }


    // 解密
    public static byte[] decrypt(byte[] decryptText, String decryptKey, String iv) {
        try{
            SecretKeySpec skeySpec = createKey(decryptKey);
            Cipher cipher = Cipher.getInstance(CipherMode);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // The zero bytes added during encryption are not removed, so decrypted text can end
            // with NUL characters.
            return cipher.doFinal(decryptText);
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    // 解密
    public static String decrypt(String decryptKey, String decryptText, String iv) {
        byte[] ciphertext = null;

        try{
            // decryptText is read as hex pairs, e.g. "0AFF" gives the bytes 0x0A and 0xFF.
            ciphertext = hex2byte(decryptText);
        }
        catch(Exception e){
            e.printStackTrace();
        }

        byte[] reuslt = decrypt(ciphertext, decryptKey, iv);
        if(reuslt == null){
            return null;
        }

        String stringReuslt = null;
        try{
            stringReuslt = new String(reuslt,"UTF-8");
        }
        catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }

        return stringReuslt;
    }


    // 加密字节转16进制字符串
    public static String byte2hex(byte[] b) {
        StringBuffer sb = new StringBuffer(b.length * 2);

        for (int i = 0; i < b.length; i++) {
            // Masking with 0xff maps the signed byte to 0..255, e.g. -1 becomes 255 and prints as
            // "ff"; single digits get a leading zero so every byte yields exactly two characters.
            int v = b[i] & 0xff;

            String hv = Integer.toHexString(v);

            if (hv.length() == 1) {
                sb.append("0");
            }

            sb.append(hv);
        }

        return sb.toString().toUpperCase();
    }


    // 加密16进制字符串转字节
    private static byte[] hex2byte(String s) {
        // Null or one-character input gives an empty array; an odd trailing character is dropped
        // by the integer division, and a non-hex pair makes parseInt throw NumberFormatException.
        if (s == null || s.length() < 2) {
            return new byte[0];
        }

        s = s.toLowerCase();

        int l = s.length() / 2;
        byte[] result = new byte[l];

        for (int i = 0; i < l; ++i) {
            String tmp = s.substring(2 * i, 2 * i + 2);

            result[i] = (byte) (Integer.parseInt(tmp, 16) & 0xFF);
        }

        return result;
    }

}
