/*
 * Decodes QR codes with ZXing from a region of a camera frame's luminance plane. One
 * MultiFormatReader is configured with hints in the constructor and reused for every call. For
 * that reason decode is synchronized and resets the reader after each attempt.
 */
package com.dravevo.redcore.qr.codec;

import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * ZXing QR code decoder for the luminance plane of a camera frame. The region is clamped to the
 * frame; an empty region or a frame without a readable code throws NotFoundException.
 */
public class QrcodeDecoder implements IDecoder {
    /**
     * Shared by every decode call; access is guarded by the synchronized decode.
     */
    private final MultiFormatReader mReader;

    public QrcodeDecoder() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        // TRY_HARDER trades speed for accuracy, and CHARACTER_SET is the charset used for the
        // code's text.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mReader = new MultiFormatReader();
        mReader.setHints(hints);
    }

    @Override
    public synchronized Result decode(byte[] data, int width, int height, Rect rect) throws Exception {
        // Copies the caller's Rect, because intersect modifies it in place; a null rect means the
        // whole frame. For example, rect (-10,0,100,50) on an 80x60 frame is clamped to
        // (0,0,80,50).
        Rect area = rect == null ? new Rect(0, 0, width, height) : new Rect(rect);
        if (!area.intersect(0, 0, width, height) || area.isEmpty()) {
            throw NotFoundException.getNotFoundInstance();
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                area.left, area.top, area.width(), area.height(), false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            // decodeWithState keeps the hints set in the constructor instead of passing them again
            // on each call.
            return mReader.decodeWithState(bitmap);
        } finally {
            // Runs even when decoding throws, so the next frame starts without state left over
            // from this one.
            mReader.reset();
        }
    }
}
