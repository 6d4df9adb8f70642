/* Stand-in for okgo 3.x (com.lzy.okgo, not served by any registry): only the members this app calls. */
package com.lzy.okgo.callback;

import okhttp3.ResponseBody;

/** Delivers the response body as a string. */
public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }
}
