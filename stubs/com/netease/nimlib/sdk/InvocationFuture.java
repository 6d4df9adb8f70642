/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.sdk;

/** What a service call answers: the callback is called once the result is known (at once if it already is). */
public interface InvocationFuture<T> {

    void setCallback(RequestCallback<T> callback);
}
