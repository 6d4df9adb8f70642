package com.netease.nim.avchatkit.teamavchat.holder.encrypt.rsa;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA public-key encryption (RSA/ECB/PKCS1Padding) and the Base64 encoding of its results.
 * Public keys are passed as Base64 of the X.509 (SubjectPublicKeyInfo) encoding, the
 * "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQ..." form used by the callers.
 */
public class RSACrypt {

    private static final String KEY_ALGORITHM = "RSA";
    private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
    /** PKCS#1 v1.5 padding takes 11 bytes of each block. */
    private static final int PADDING_OVERHEAD = 11;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Encrypts data with the given public key. Data longer than one block (key size in bytes
     * minus 11) is encrypted block by block and the cipher blocks are concatenated.
     */
    public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // The block size follows the key. A 1024-bit key has a 128-byte modulus, so each block
        // holds 128 - 11 = 117 plain bytes and encrypts to 128 bytes.
        int blockSize = (((RSAPublicKey) key).getModulus().bitLength() + 7) / 8 - PADDING_OVERHEAD;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offset = 0;
        // The do-while makes even empty data produce one block. For example, 300 bytes under a
        // 1024-bit key go as 117 + 117 + 66 and give 384 bytes.
        do {
            int len = Math.min(blockSize, data.length - offset);
            // doFinal resets the cipher, so one Cipher encrypts every block independently.
            out.write(cipher.doFinal(data, offset, len));
            offset += len;
        } while (offset < data.length);
        return out.toByteArray();
    }

    /**
     * Base64 without line breaks.
     */
    public static String encode(byte[] data) {
        // Base64.DEFAULT would add a line break every 76 characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * The user name sent next to an RSA-encrypted password: Base64 of its UTF-8 bytes.
     */
    public static String Base64UserName(String userName) {
        return encode((userName == null ? "" : userName).getBytes(UTF_8));
    }
}
