package com.dravevo.redcore.qr.codec;

/**
 * Outcome of decoding one frame: whether a code was found and its text ("" when none).
 */
public class ScanResult {
    public boolean isSucceed;
    public String content;

    public ScanResult(boolean isSucceed, String content) {
        this.isSucceed = isSucceed;
        this.content = content;
    }
}
