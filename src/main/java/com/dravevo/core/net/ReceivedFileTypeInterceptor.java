/*
 * Collects Content-Disposition header values from every response that passes through into one
 * static buffer shared by all instances.
 */
package com.dravevo.core.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ReceivedFileTypeInterceptor implements Interceptor {
    static StringBuffer disposition = new StringBuffer();


    static public StringBuffer getFileTpye() {
        return disposition;
    }

    static public void setFileType() {
        disposition.setLength(0);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (!response.headers("content-disposition").isEmpty()) {
            for (String params : response.headers("content-disposition")) {
                // Each value is appended with a trailing comma, so attachment; filename=a.pdf
                // becomes "attachment; filename=a.pdf,", and entries accumulate until setFileType
                // clears the buffer.
                disposition.append(params + ",");
            }
        }
        return response;
    }
}
