/* Stand-in for the iflytek identity verifier SDK (not served by any registry): only the members this app calls. */
package com.iflytek.cloud;

/** Told once, on the main thread, whether the verifier is ready (0 means success). */
public interface InitListener {
    void onInit(int code);
}
