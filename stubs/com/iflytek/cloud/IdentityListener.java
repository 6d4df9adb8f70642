/* Stand-in for the iflytek identity verifier SDK (not served by any registry): only the members this app calls. */
package com.iflytek.cloud;

import android.os.Bundle;

/** Receives the outcome of a verifier session or command on the main thread. */
public interface IdentityListener {
    void onResult(IdentityResult result, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
