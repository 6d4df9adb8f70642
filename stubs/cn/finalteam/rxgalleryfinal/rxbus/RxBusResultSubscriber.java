/* Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal, not served by any registry): only the members this app calls. */
package cn.finalteam.rxgalleryfinal.rxbus;

import android.util.Log;

/**
 * Receives the gallery's result on the main thread: onEvent with the result (when the user
 * picked something), then onCompleted when the gallery is closed.
 */
public abstract class RxBusResultSubscriber<T> {

    protected abstract void onEvent(T t) throws Exception;

    public void onCompleted() {
    }

    public void onError(Throwable e) {
        Log.e("RxGalleryFinal", "result handling failed", e);
    }

    public final void onNext(T t) {
        try {
            onEvent(t);
        } catch (Exception e) {
            onError(e);
        }
    }
}
