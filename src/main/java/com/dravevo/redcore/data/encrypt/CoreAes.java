/*
 * Offers Base64 helpers and AES encryption keyed by a Base64-encoded key string, plus ways to
 * produce such a key. encrypt and decrypt decode the key with decryptBASE64, wrap it in a
 * SecretKeySpec and run a Cipher. initKey returns a fresh random key already passed through
 * encryptBASE64, so its output can go straight back in as the key argument. Unlike AesEncryption,
 * failures here are thrown to the caller.
 */
package com.dravevo.redcore.data.encrypt;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Base64;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("GetInstance")
public class CoreAes {
    /**
     * Only the algorithm name is given, so Cipher.getInstance uses the provider's default mode and
     * padding.
     */
    private static final String ALGORITHM = "AES";

    /**
     * BASE64解码
     *
     * @param base64String
     * @return
     * @throws Exception
     */
    public static byte[] decryptBASE64(String base64String) throws Exception {

        return Base64.decode(base64String,Base64.DEFAULT);
    }

    /**
     * BASE64编码
     *
     * @param key
     * @return
     * @throws Exception
     */
    public static String encryptBASE64(byte[] key) throws Exception {

        // Uses Base64.DEFAULT, so the output is line-wrapped and ends with a newline.
        return Base64.encodeToString(key,Base64.DEFAULT);
    }

    /**
     * 转换密钥
     *
     * @param key
     * @return
     * @throws Exception
     */
    private static Key toKey(byte[] key) throws Exception {

        return new SecretKeySpec(key, ALGORITHM);
    }

    /**
     * 解密
     *
     * @param data
     * @param key
     * @return
     * @throws Exception
     */
    public static byte[] decrypt(byte[] data, String key) throws Exception {

        // The decoded key must be 16, 24 or 32 bytes long for AES, otherwise init throws.
        Key k = toKey(decryptBASE64(key));

        Cipher cipher = Cipher.getInstance(ALGORITHM);

        cipher.init(Cipher.DECRYPT_MODE, k);

        return cipher.doFinal(data);

    }

    /**
     * 加密
     *
     * @param data
     * @param key
     * @return
     * @throws Exception
     */
    public static byte[] encrypt(byte[] data, String key) throws Exception {

        Key k = toKey(decryptBASE64(key));

        Cipher cipher = Cipher.getInstance(ALGORITHM);

        cipher.init(Cipher.ENCRYPT_MODE, k);

        return cipher.doFinal(data);
    }

    /**
     * 生成密钥
     *
     * @return
     * @throws Exception
     */
    public static String initKey() throws Exception {
        return initKey(null);
    }

    /**
     * 生成密钥
     *
     * @param seed
     * @return
     * @throws Exception
     */
    private static String initKey(String seed) throws Exception {
        // A non-null seed is itself Base64, and its decoded bytes seed the SecureRandom. initKey()
        // always passes null, so the random source seeds itself.
        SecureRandom secureRandom = null;

        if (seed != null) {
            secureRandom = new SecureRandom(decryptBASE64(seed));
        } else {
            secureRandom = new SecureRandom();
        }

        KeyGenerator kg = KeyGenerator.getInstance(ALGORITHM);
        // Only the random source is set, so the key size is the generator's default.
        kg.init(secureRandom);

        SecretKey secretKey = kg.generateKey();

        return encryptBASE64(secretKey.getEncoded());
    }

    /**
     * 把密钥补"0"或截断为32位。
     *
     * @param pass 传入的密钥
     * @return
     */
    public static String generateKey(String pass) {
        // Null or empty input gives "", otherwise exactly 32 characters. For example, "abc" gets
        // 29 '0' characters appended, and a 40-character pass keeps its first 32. The 31-zero
        // literal is long enough because len is at least 1 here.
        String tmpkey = "";
        if (TextUtils.isEmpty(pass)) {
            return "";
        }

        int len = pass.length();
        if (len < 32) {
            tmpkey = pass + "0000000000000000000000000000000".substring(0, 32 - len);
        } else if (len > 32) {
            tmpkey = pass.substring(0, 32);
        } else {
            tmpkey = pass;
        }
        return tmpkey;
    }
}
