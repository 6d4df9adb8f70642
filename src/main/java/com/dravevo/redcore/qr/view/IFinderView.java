/*
 * Contract for a finder view that toggles scanning and decodes a frame region with a settable
 * decoder.
 */
package com.dravevo.redcore.qr.view;

import android.graphics.Rect;

import com.dravevo.redcore.qr.codec.IDecoder;
import com.dravevo.redcore.qr.codec.ScanResult;

public interface IFinderView {
    void setDecoder(IDecoder decoder);

    void startSacn();

    void stopScan();

    ScanResult decode(byte[] data, int width, int height, Rect rect);
}
