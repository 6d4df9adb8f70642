package com.netease.nim.avchatkit.teamavchat.holder.encrypt.sm;

/**
 * Hex conversions for SM2 keys and cipher texts.
 */
public class Util {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * "04A1..." → {0x04, (byte) 0xA1, ...}. Upper and lower case are accepted; surrounding white
     * space is ignored; null gives an empty array. An odd length or a non-hex character throws
     * IllegalArgumentException.
     */
    public static byte[] hexToByte(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        // Only the ends are trimmed. A space inside the string still fails as a non-hex character.
        String s = hex.trim();
        if (s.length() % 2 != 0) {
            throw new IllegalArgumentException("hex string has an odd length: " + s.length());
        }
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit also takes non-ASCII digits and letters, such as full-width ones.
            int hi = Character.digit(s.charAt(i * 2), 16);
            int lo = Character.digit(s.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not a hex string: " + s);
            }
            // For example, "A1" gives (10 << 4) | 1 = 161. The cast keeps the low 8 bits, so the
            // byte is -95.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /**
     * Upper-case hex of the bytes.
     */
    public static String byteToHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The & 0x0f after the shift drops the sign extension of negative bytes.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
