package com.dravevo.core.common;

import com.dravevo.core.common.bridge.inter.JsCallback;

/**
 * 组件回调
 */

public interface QRCodeDecoderListener {
    /**
     * The page asks for a QR scan; the decoded result goes back through the given callback.
     */
    void scanQRCode(JsCallback jsCallback);
}
