/* Stand-in for okgo 3.x (com.lzy.okgo, not served by any registry): only the members this app calls. */
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Response;

/**
 * convertResponse runs on OkHttp's worker thread; onSuccess or onError, then onFinish, run on the
 * main thread.
 */
public abstract class AbsCallback<T> {

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        Throwable e = response.getException();
        if (e != null) Log.w("OkGo", "request failed", e);
    }

    public void onFinish() {
    }
}
