/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.impl;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The observers registered for one kind of event. */
public final class Observers<T> {

    private final List<Observer<T>> observers = new CopyOnWriteArrayList<>();

    public void register(Observer<T> observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
    }

    /** Tells every observer, on the calling thread. */
    public void fire(T event) {
        for (Observer<T> observer : observers) {
            observer.onEvent(event);
        }
    }

    /** Tells every observer on the main thread (at once when already on it). */
    public void fireOnMain(final T event) {
        Looper main = Looper.getMainLooper();
        if (main == null || Looper.myLooper() == main) {
            fire(event);
        } else {
            new Handler(main).post(new Runnable() {
                @Override
                public void run() {
                    fire(event);
                }
            });
        }
    }
}
