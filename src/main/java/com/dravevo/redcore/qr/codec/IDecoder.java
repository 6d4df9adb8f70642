package com.dravevo.redcore.qr.codec;

import android.graphics.Rect;

import com.google.zxing.Result;

/**
 * Decodes a code from one region of a camera frame.
 */
public interface IDecoder {
    /**
     * data holds the frame's luminance plane first (width * height bytes, row by row); rect is the
     * region to decode, in frame pixel coordinates. Throws when nothing can be decoded.
     */
    Result decode(byte[] data, int width, int height, Rect rect) throws Exception;
}
