package com.netease.nim.avchatkit.teamavchat.holder.encrypt.sm;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECPoint;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * SM2 public-key encryption (GM/T 0003, curve sm2p256v1) on BouncyCastle's lightweight API.
 *
 * Wire format of the result: upper-case hex of C1 || C2 || C3, where C1 is the uncompressed
 * ephemeral point (0x04 || x || y, 65 bytes), C2 the cipher text (same length as the data) and
 * C3 the SM3 digest (32 bytes). The server decrypts with the matching private key in the same
 * C1C2C3 order.
 */
public class SM2Utils {

    /**
     * The curve is looked up once. The domain below hands its G, N and H to the engine.
     */
    private static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters SM2_DOMAIN = new ECDomainParameters(
            SM2_CURVE.getCurve(), SM2_CURVE.getG(), SM2_CURVE.getN(), SM2_CURVE.getH());

    /**
     * @param publicKey the public key point: 65 bytes 0x04||x||y, 64 bytes x||y, 33 bytes
     *                  compressed, or a DER SubjectPublicKeyInfo
     * @param data      the plain text
     * @return the cipher text as hex, see the class comment
     * @throws IOException when the key is missing or not a point of the curve, or encryption fails
     */
    public static String encrypt(byte[] publicKey, byte[] data) throws IOException {
        if (publicKey == null || publicKey.length == 0) {
            throw new IOException("SM2 public key is empty");
        }
        if (data == null) {
            data = new byte[0];
        }
        try {
            // decodePoint checks the prefix and that the point lies on the curve. A bad key throws
            // here and is rethrown below as IOException.
            ECPoint point = SM2_CURVE.getCurve().decodePoint(pointBytes(publicKey));
            // The part order has to match what the decrypting side expects. Another order would
            // give a text it cannot read.
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C2C3);
            // A new random ephemeral key is used on each call, so the same data gives a different
            // cipher text every time.
            engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(point, SM2_DOMAIN), new SecureRandom()));
            byte[] cipher = engine.processBlock(data, 0, data.length);
            return Util.byteToHex(cipher);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("SM2 encryption failed: " + e.getMessage(), e);
        }
    }

    private static byte[] pointBytes(byte[] key) throws IOException {
        // A bare x||y of 64 bytes gets the 0x04 uncompressed prefix added.
        if (key.length == 64) {
            byte[] p = new byte[65];
            p[0] = 0x04;
            System.arraycopy(key, 0, p, 1, 64);
            return p;
        }
        // A key longer than a point that starts with a DER SEQUENCE tag is read as
        // SubjectPublicKeyInfo, whose bit string holds the point.
        if (key.length > 65 && key[0] == 0x30) {
            return SubjectPublicKeyInfo.getInstance(key).getPublicKeyData().getBytes();
        }
        // 65- and 33-byte keys go on unchanged, for decodePoint to accept or reject.
        return key;
    }
}
