/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry point of the SDK. Services are plain in-process classes that keep their state (static) for the
 * life of the process; getService hands out one instance per service class.
 */
public final class NIMClient {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();
    private static volatile boolean notificationEnabled = true;

    private NIMClient() {
    }

    public static <T> T getService(Class<T> clazz) {
        Object service = SERVICES.get(clazz);
        if (service == null) {
            try {
                service = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("not an IM service: " + clazz.getName(), e);
            }
            Object previous = SERVICES.putIfAbsent(clazz, service);
            if (previous != null) {
                service = previous;
            }
        }
        return clazz.cast(service);
    }

    /** Turns the status-bar notification of new messages on or off. */
    public static void toggleNotification(boolean on) {
        notificationEnabled = on;
    }

    public static boolean isNotificationEnabled() {
        return notificationEnabled;
    }
}
