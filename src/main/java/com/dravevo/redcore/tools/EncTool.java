/*
 * Collects hashing and encryption helpers with no shared state. They cover repeating-key XOR of a
 * file, wrappers around CoreAes keyed by a seed and around AesEncryption keyed by a 32-character
 * string, AES/ECB/PKCS5 with a 16-character key, MD5 and SHA-1 hex digests, whitespace stripping,
 * and joining two path parts with a single slash. Several methods catch exceptions and report
 * failure as null or an empty string.
 */
package com.dravevo.redcore.tools;

import android.text.TextUtils;
import android.util.Base64;

import com.dravevo.redcore.data.encrypt.AesEncryption;
import com.dravevo.redcore.data.encrypt.CoreAes;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 类描述：获取加密后的数据的工具类
 */
public class EncTool {

    /**
     * 方法描述：返回加密后的字节流（ 密钥可以循环使用）
     *
     * @param path     需要加密的文件
     * @param password 密钥
     * @return
     */
    public static byte[] getEncData(String path, String password) throws IOException {
        // Each data byte is XORed with key byte i % len, e.g. with key "ab" bytes 0, 1 and 2 use
        // 'a', 'b' and 'a'; len counts characters, so the key is assumed to be single-byte text,
        // and applying the same key again restores the input.
        byte[] keyBytes = password.getBytes();
        int len = password.length();
        byte[] data = null;
        try {
            data = FileTool.toByteArray(path);
            byte[] result = new byte[data.length];
            for (int i = 0; i < data.length; i++) {
                // The compound assignment also overwrites data in place, and result receives the
                // same value.
                byte bt = data[i] ^= keyBytes[i % len];
                result[i] = bt;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encrypt(String seed, String cleartext) {
        // CoreAes.generateKey derives the key from the seed, so decrypt must be given the same
        // seed to reverse this.
        String code = CoreAes.generateKey(seed);
        String result = null;
        try {
            result = CoreAes.encryptBASE64(CoreAes.encrypt(cleartext.getBytes(), code));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String decrypt(String seed, String encrypted) {
        String code = CoreAes.generateKey(seed);
        String result = null;
        try {
            // new String without a charset uses the platform default, as does cleartext.getBytes()
            // in encrypt.
            result = new String(CoreAes.decrypt(CoreAes.decryptBASE64(encrypted), code));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 拼接路径
     *
     * @param path1
     * @param path2
     * @return
     */
    public static String dealSeparator(String path1, String path2) {
        int file1Length = path1.length();
        // 只要有 一个 为空或者为null就返回null
        if ((TextUtils.isEmpty(path1)) || (TextUtils.isEmpty(path2))) {
            return null;
        }
        // 如果 path1 的最后一个字符不是/ , 而并且 path2 的第一个字符是 / ，或者 path1 的最后一个字符是/ , 而 path2 的第一个字符不是/，
        // 那么都需要将 path1 和 path2进行全部的拼接
        if (path1.charAt(file1Length - 1) == '/' && path2.charAt(0) != '/' || path1.charAt(file1Length - 1) != '/' && path2.charAt(0) == '/') {
            return path1 + path2;
        }
        // 如果 path1 的最后一个字符是 ‘/’ 并且 path2 的第一个字符是 ‘/’，那么就要先截取path2 ，然后再和 path1拼接
        else if (path1.charAt(file1Length - 1) == '/' && path2.charAt(0) == '/') {
            return path1 + path2.substring(1, path2.length());
        }
        // 如果 path1 的最后一个不是 '/' 并且 path2 的第一个字符也不是 ‘/’ ，则需要加上 ‘/'
        else if (path1.charAt(file1Length - 1) != '/' && path2.charAt(0) != '/') {
            // e.g. "a" and "b" give "a" + File.separator + "b", which is "a/b" on Android.
            return path1 + File.separator + path2;
        }
        return null;
    }

    /**
     * 将任意字符串截取为16位字符串(只将32位的MD5值截取一下而已)
     *
     * @param sourceStr
     * @return
     */
    public static String get16MD5(final String sourceStr) {
        // Keeps the middle 16 hex characters, indexes 8 to 23, of the 32-character MD5; if hashing
        // failed, getMD5 returns the input, which is cut only when it has 32 or more characters.
        String result = getMD5(sourceStr);
        if (!TextUtils.isEmpty(result) && result.length() >= 32) {
            result = result.substring(8, 24);
        }
        return result;
    }

    /**
     * 通过MD5散列重新生成一串16进制的数字</br>
     * <p>
     * java.security.MessageDigest digest = null; <br>
     * （该对象通过使用 getInstance 静态方法创建） <br>
     * digest.update(inputStr.getBytes()); <br>
     * return this.bytesToHexString(digest.digest()); <br>
     *
     * @param sourceStr
     * @return
     */
    public static String getMD5(final String sourceStr) {

        // Starting from the input means that if MD5 is unavailable, the source string is returned
        // unchanged instead of a hash.
        String result = sourceStr;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(sourceStr.getBytes());
            byte b[] = md.digest();
            int i;
            StringBuilder buf = new StringBuilder("");
            for (int offset = 0; offset < b.length; offset++) {
                // Adding 256 maps negative bytes to 0..255, e.g. -16 becomes 240, which prints as
                // "f0"; values under 16 get a leading zero, so every byte gives two lowercase hex
                // digits.
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            result = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 生成 SHA1加密
     *
     * @param str
     * @return
     */
    public static String sha1(String str) {
        // Null or empty input short-circuits to an empty result instead of a digest.
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        MessageDigest mDigest = null;
        try {
            //指定sha1算法
            mDigest = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (mDigest != null) {
            //初始sha1算法
            mDigest.update(str.getBytes());
            StringBuilder buf = new StringBuilder();
            int i;
            //循环编码
            for (byte b : mDigest.digest()) {
                i = b;
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        }
        return "";
    }


    /**
     * 采用CBC加密方式 </br>
     *
     * @param sourceStr 需要加密的字符串
     * @return 加密之后的字符串
     */
    public static String cbcEncrypt(String key, String sourceStr) {
        // The key must be exactly 32 characters: characters 0 to 15 are passed as the key and 16
        // to 31 as the IV, and replaceBlank then strips whitespace and '*' from the output.
        if (TextUtils.isEmpty(key) || (key.length() != 32)) {
            return "";
        }
        return replaceBlank(com.dravevo.redcore.data.encrypt.AesEncryption.encrypt(sourceStr, key.substring(0, 16), key.substring(16, 32)));
    }

    /**
     * 采用CBC解密方式</br>
     *
     * @param sourceStr 需要解密的字符串
     * @return 解密后的明文字符串
     */
    public static String cbcDecrypt(String key, String sourceStr) {
        // A key that is not exactly 32 characters returns an empty string without decrypting
        // anything.
        if (TextUtils.isEmpty(key) || (key.length() != 32)) {
            return "";
        }
        String seed = key.substring(0, 16);
        String ivstr = key.substring(16, 32);
        return com.dravevo.redcore.data.encrypt.AesEncryption.decrypt(sourceStr, key, ivstr);
    }


    /**
     * 加密
     *
     * @param sSrc 加密源
     * @param sKey 密匙
     * @return
     */
    public static String Encrypt(String sSrc, String sKey) {
        try {
            if (sKey == null) {
                System.out.print("Key为空null");
                return null;
            }
            // 判断Key是否为16位
            if (sKey.length() != 16) {
                System.out.print("Key长度不是16位");
                return null;
            }

            byte[] raw = sKey.getBytes("utf-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            // PKCS5 padding accepts input of any length, and in ECB the same input and key always
            // give the same output.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");//"算法/模式/补码方式"

            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(sSrc.getBytes("utf-8"));

            // Base64.DEFAULT adds line breaks, which replaceBlank can remove if a single line is
            // needed.
            return android.util.Base64.encodeToString(encrypted, Base64.DEFAULT);//此处使用BASE64做转码功能
        } catch (Exception e) {
            // A cipher error returns an empty string, while the key checks above return null, so
            // callers see two different failure values.
            return "";
        }
    }

    /**
     * \s already covers tab, newline and carriage return, e.g. "a b\n*c" becomes "abc"; a null str
     * throws NullPointerException.
     */
    public static String replaceBlank(String str) {
        //匹配空白字符（空格、制表符、换行等）以及*
        return str.replaceAll("[\\s*\t\n\r]", "");
    }
}
