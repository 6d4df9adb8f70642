package com.dravevo.core.common;

import com.dravevo.core.common.bridge.inter.JsCallback;

public interface PageLocationListener {
    /**
     * The page asks for a location; the result goes back through the given callback.
     */
    void locationBegin(JsCallback jsCallback);
}
