package com.dravevo.redcore.base;

import android.content.Context;
import android.support.v4.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the app's fragments. mContext is the host activity, set in onAttach (null before);
 * mDisposable holds the fragment's subscriptions and is cleared in onDestroy.
 */
public class BaseFragment extends Fragment {

    protected Context mContext;

    protected CompositeDisposable mDisposable = new CompositeDisposable();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear() rather than dispose(): the container stays usable, so anything added after this
        // is still tracked instead of being disposed at once.
        mDisposable.clear();
    }
}
