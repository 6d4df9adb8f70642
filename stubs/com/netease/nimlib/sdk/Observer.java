/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.sdk;

import java.io.Serializable;

/** Receives the events of an observe* registration. */
public interface Observer<T> extends Serializable {

    void onEvent(T event);
}
