/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.RequestCallback;

/**
 * The future behind every service call. It may be completed before or after setCallback; the callback is
 * called once, on the thread that completes it or sets it last.
 * Codes used by this stand-in: 200 ok, 302 bad login, 404 no such friend, 414 bad argument,
 * 802 no permission, 803 no such team, 804 not a team member, 1000 not logged in / local failure.
 */
public final class Call<T> implements InvocationFuture<T> {

    public static final int OK = 200;
    public static final int BAD_LOGIN = 302;
    public static final int NOT_FOUND = 404;
    public static final int BAD_ARGUMENT = 414;
    public static final int NO_PERMISSION = 802;
    public static final int NO_TEAM = 803;
    public static final int NOT_IN_TEAM = 804;
    public static final int LOCAL_FAILURE = 1000;

    private boolean done;
    private int code;
    private T result;
    private Throwable error;
    private RequestCallback<T> callback;

    public static <T> Call<T> ok(T result) {
        Call<T> call = new Call<>();
        call.succeed(result);
        return call;
    }

    public static <T> Call<T> failed(int code) {
        Call<T> call = new Call<>();
        call.fail(code);
        return call;
    }

    public void succeed(T value) {
        finish(OK, value, null);
    }

    public void fail(int failCode) {
        finish(failCode, null, null);
    }

    public void raise(Throwable exception) {
        finish(LOCAL_FAILURE, null, exception);
    }

    private void finish(int finishCode, T value, Throwable exception) {
        RequestCallback<T> target;
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            code = finishCode;
            result = value;
            error = exception;
            target = callback;
        }
        if (target != null) {
            deliver(target);
        }
    }

    @Override
    public void setCallback(RequestCallback<T> requestCallback) {
        boolean now;
        synchronized (this) {
            callback = requestCallback;
            now = done;
        }
        if (now && requestCallback != null) {
            deliver(requestCallback);
        }
    }

    private void deliver(RequestCallback<T> target) {
        if (error != null) {
            target.onException(error);
        } else if (code == OK) {
            target.onSuccess(result);
        } else {
            target.onFailed(code);
        }
    }
}
