/*
 * SQLiteOpenHelper that defines the ptCache table CacheHelper reads and writes; the table is
 * created when the database file is first opened.
 */
package com.valtaren.pt.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

public class PtHtmlCacheDb extends SQLiteOpenHelper {
    public PtHtmlCacheDb(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * No key or unique constraint, so several rows can share one username, stock and psiType
     * triple.
     */
    private static final String CREATE_CACHE = "create table  ptCache (" +
            "username varchar(50)," +
            "stock varchar(50)," +
            "psiType varchar(50)," +
            "content text," +
            "time varchar(50)" +
            ")";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_CACHE);
    }

    /**
     * A version change runs nothing, so the schema stays as first created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {

    }
}
