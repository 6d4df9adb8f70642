/*
 * Shares one writable database handle across callers through a process-wide singleton and a
 * reference count. Each openDB must be paired with exactly one closeDB, and only the close that
 * brings the count back to zero actually closes the handle. clear shows the pairing around a
 * transaction that empties all three tables.
 */
package com.dravevo.core.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {
    private AdapterConfigDbHelper helper;
    private SQLiteDatabase mDB;
    /**
     * Number of openDB calls not yet matched by a closeDB.
     */
    private int count;

    private DBManager() {
    }

    public static DBManager getInstance() {
        return DBManagerInner.instance;
    }

    public synchronized SQLiteDatabase openDB(Context context) {
        if (helper == null) {
            // The application context is stored rather than the caller's context, so the
            // long-lived helper does not keep an activity reachable.
            helper = new AdapterConfigDbHelper(context.getApplicationContext());
        }
        // Only the first opener fetches the database; later callers reuse mDB until the count
        // drops back to zero.
        if (count == 0) {
            mDB = helper.getWritableDatabase();
        }
        count++;
        return mDB;
    }

    public synchronized void closeDB() {
        count--;
        if(count == 0) {
            mDB.close();
            mDB = null;
        }
    }

    /**
     * 清空数据
     */
    public void clear(Context context) {
        SQLiteDatabase database = openDB(context);
        database.beginTransaction();
        try {
            database.delete("adapter_info", null, null);
            database.delete("runtime_engine_info", null, null);
            database.delete("universal_web_app_info", null, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        closeDB();
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static final class DBManagerInner {
        private static final DBManager instance = new DBManager();
    }
}
