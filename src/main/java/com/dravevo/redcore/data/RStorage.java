/*
 * Keeps one ObjectBox BoxStore for the app behind a holder-class singleton. The store is built by
 * the first init call, and later calls do nothing. getBoxStore returns null until init has run.
 */
package com.dravevo.redcore.data;

import android.app.Application;

import com.dravevo.redcore.entity.MyObjectBox;

import io.objectbox.BoxStore;

public class RStorage {

    /**
     * ObjectBox存储
     */
    private BoxStore mBoxStore;
    private boolean mInitialized = false;

    private RStorage() {

    }

    public static RStorage getInstance() {
        return Holder.instance;
    }

    /*
    * ObjectBox的初始化
    * */
    public void init(Application application) {
        if (!mInitialized) {
            mInitialized = true;
            // The store lives in the parent of the app's files directory.
            mBoxStore = MyObjectBox.builder().baseDirectory(application.getFilesDir().getParentFile()).build();
        }
    }

    public BoxStore getBoxStore() {
        return mBoxStore;
    }

    private static final class Holder {
        private static final RStorage instance = new RStorage();
    }
}
