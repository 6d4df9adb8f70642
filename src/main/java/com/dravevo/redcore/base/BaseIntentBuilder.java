package com.dravevo.redcore.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Builds the intent that opens one page; subclasses add their extras to getIntent() and return
 * themselves.
 */
public abstract class BaseIntentBuilder {

    private final Context mContext;
    private Intent mIntent;

    public BaseIntentBuilder(Context context) {
        mContext = context;
    }

    /**
     * The same intent on every call, so the setters' extras all land in the one that is started.
     */
    public Intent getIntent() {
        if (mIntent == null) {
            mIntent = new Intent(mContext, getTargetClazz());
            if (!(mContext instanceof Activity)) {
                // started from the application or a service
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        return mIntent;
    }

    /**
     * Called on the first getIntent(), which may run from a subclass's super constructor before
     * that subclass's own fields are set, so it must not depend on them.
     */
    protected abstract Class<?> getTargetClazz();
}
