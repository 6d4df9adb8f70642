/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.api.model;

/** Answer of a kit query: success, the result (null on failure) and the IM service code (200 on success). */
public interface SimpleCallback<T> {

    void onResult(boolean success, T result, int code);
}
