/* Stand-in for RxPermissions rx2 (com.tbruyelle.rxpermissions2, not served by any registry): only the members this app calls. */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

/**
 * Headless fragment that asks the framework for permissions and hands the answer back, then
 * removes itself. A platform fragment gets its result from the activity even when the activity
 * overrides onRequestPermissionsResult without calling super. The XXPermissions stand-in asks
 * through it too.
 */
public class RxPermissionsFragment extends Fragment {

    public interface ResultListener {
        void onResult(String[] permissions, int[] grantResults);
    }

    private static final int REQUEST_CODE = 42;
    private static int sCounter;

    private ResultListener mListener;

    /** Must be called on the main thread. */
    public static void request(Activity activity, String[] permissions, ResultListener listener) {
        // A new fragment per request, removed once answered; the library keeps one fragment per
        // activity and reuses it.
        RxPermissionsFragment fragment = new RxPermissionsFragment();
        fragment.mListener = listener;
        activity.getFragmentManager().beginTransaction()
                .add(fragment, "RxPermissionsFragment" + (sCounter++))
                .commitNowAllowingStateLoss();
        fragment.requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mListener == null) {
            // recreated after the request's owner went away: nobody to answer
            removeSelf();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) return;
        ResultListener listener = mListener;
        mListener = null;
        removeSelf();
        if (listener != null) {
            listener.onResult(permissions, grantResults);
        }
    }

    private void removeSelf() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
