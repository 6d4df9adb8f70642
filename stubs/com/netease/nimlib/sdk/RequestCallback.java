/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.sdk;

/** Answer of a service call: exactly one of the three methods is called. */
public interface RequestCallback<T> {

    void onSuccess(T param);

    /** The call was refused; code is an IM response code (200 is never passed here). */
    void onFailed(int code);

    void onException(Throwable exception);
}
