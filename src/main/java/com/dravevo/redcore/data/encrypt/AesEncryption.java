/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, turning any key string and IV
 * string into fixed 16-byte values. The byte[] methods build the key and IV, run the Cipher and
 * return null on any exception. The String methods wrap them, UTF-8 encoding the plaintext and
 * passing ciphertext through the Base64 helpers in CoreAes. Exceptions at each step are printed
 * and swallowed, so callers see failure only as a null or empty result.
 */
package com.dravevo.redcore.data.encrypt;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryption {

    private static final String CIPHER_MODE = "AES/CBC/PKCS5Padding";
    /**
     * Pads the seed with '0' characters or cuts it to exactly 16 characters, then uses their UTF-8
     * bytes as the key. For example, "abc" becomes "abc0000000000000", and null is treated as
     * empty, giving sixteen '0' characters.
     */
    private static SecretKeySpec createKey(String seed) {

        byte[] data = null;
        if (seed == null) {
            seed = "";
        }
        StringBuilder sb = new StringBuilder(16);
        sb.append(seed);
        while (sb.length() < 16) {
            sb.append("0");
        }
        if (sb.length() > 16) {
            sb.setLength(16);
        }

        try {
            data = sb.toString().getBytes("UTF-8");
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new SecretKeySpec(data, "AES");
    }

    /**
     * Derives the IV by the same pad-or-truncate rule as createKey, so a 20-character password
     * keeps only its first 16 characters.
     */
    private static IvParameterSpec createIV(String password) {

        byte[] data = null;
        if (password == null) {
            password = "";
        }
        StringBuilder sb = new StringBuilder(16);
        sb.append(password);
        while (sb.length() < 16) {
            sb.append("0");
        }
        if (sb.length() > 16) {
            sb.setLength(16);
        }

        try {
            data = sb.toString().getBytes("UTF-8");
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new IvParameterSpec(data);
    }

    public static byte[] encrypt(byte[] src, String key, String iv) {

        try {
            SecretKeySpec skeySpec = createKey(key);
            Cipher cipher = Cipher.getInstance(CIPHER_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, createIV(iv));
            return cipher.doFinal(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the Base64 text of the ciphertext, or an empty string if encoding fails.
     */
    public static String encrypt (String content, String key, String iv) {
        byte[] data = null;
        try {
            data = content.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        data = encrypt(data, key, iv);
        String str = "";
        try {
            str = CoreAes.encryptBASE64(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static byte[] decrypt(byte[] encrypted, String key, String iv) {

        try {
            SecretKeySpec skeySpec = createKey(key);
            Cipher cipher = Cipher.getInstance(CIPHER_MODE);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, createIV(iv));
            return cipher.doFinal(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects Base64 input. Returns null when decryption fails, for instance with a wrong key or
     * IV, and otherwise the decrypted UTF-8 text.
     */
    public static String decrypt(String str , String key, String iv) {
        byte[] data = null;
        try {
            data = CoreAes.decryptBASE64(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        data = decrypt(data, key, iv);
        if (data == null)
            return null;
        String content = null;
        try {
            content = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return content;
    }

}
