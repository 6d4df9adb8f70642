/* Stand-in for RxPermissions rx2 (com.tbruyelle.rxpermissions2, not served by any registry): only the members this app calls. */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Runtime permission requests as Observables. Permissions already granted answer at once; the
 * others are asked through a headless fragment added to the activity. Subscribe on the main thread.
 */
public class RxPermissions {

    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    /** Emits once: true when every permission is granted. */
    public Observable<Boolean> request(final String... permissions) {
        // With no permissions this emits nothing and completes, so request gives true; the library
        // throws IllegalArgumentException instead.
        return requestEach(permissions)
                .all(permission -> permission.granted)
                .toObservable();
    }

    /** Emits one Permission per requested permission, in the order asked, then completes. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(final ObservableEmitter<Permission> emitter) {
                final Map<String, Permission> answers = new LinkedHashMap<>();
                List<String> toAsk = new ArrayList<>();
                for (String name : permissions) {
                    if (ContextCompat.checkSelfPermission(mActivity, name) == PackageManager.PERMISSION_GRANTED) {
                        answers.put(name, new Permission(name, true, false));
                    } else {
                        answers.put(name, null);
                        toAsk.add(name);
                    }
                }
                if (toAsk.isEmpty()) {
                    emitAll(emitter, answers);
                    return;
                }
                RxPermissionsFragment.request(mActivity, toAsk.toArray(new String[0]),
                        new RxPermissionsFragment.ResultListener() {
                            @Override
                            public void onResult(String[] asked, int[] grantResults) {
                                for (int i = 0; i < asked.length && i < grantResults.length; i++) {
                                    answers.put(asked[i], answer(asked[i],
                                            grantResults[i] == PackageManager.PERMISSION_GRANTED));
                                }
                                // an interrupted request comes back empty: count what is missing as denied
                                for (Map.Entry<String, Permission> e : answers.entrySet()) {
                                    if (e.getValue() == null) e.setValue(answer(e.getKey(), false));
                                }
                                emitAll(emitter, answers);
                            }
                        });
            }
        });
    }

    private Permission answer(String name, boolean granted) {
        return new Permission(name, granted,
                !granted && ActivityCompat.shouldShowRequestPermissionRationale(mActivity, name));
    }

    private static void emitAll(ObservableEmitter<Permission> emitter, Map<String, Permission> answers) {
        if (emitter.isDisposed()) return;
        for (Permission permission : answers.values()) {
            emitter.onNext(permission);
        }
        emitter.onComplete();
    }
}
