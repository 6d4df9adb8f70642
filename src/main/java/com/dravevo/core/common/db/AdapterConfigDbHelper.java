/*
 * Opens the local config database and keeps its schema of three tables current. A fresh install
 * builds all three in onCreate. An older database gets only the tables its version lacks, from
 * onUpgrade. Both paths use the same private create methods, and their "if not exists" makes a
 * repeated run harmless.
 */
package com.dravevo.core.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdapterConfigDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "xcloud_config.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, so a new
     * table also needs a matching case in onUpgrade.
     */
    private static final int DB_VERSION = 3;//数据库版本

    public AdapterConfigDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //首个版本 创建安卓适配版本数据表
        db.execSQL("create table if not exists adapter_info(appId text not null unique, pac_name text not null,version text not null);");
        //版本迁移 创建Runtime引擎数据表
        createRuntimeEngineTable(db);
        //版本迁移 创建安卓通用web应用数据表
        createUniversalWebAppTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each pass performs one step from version i to i+1, so an upgrade from 1 to 3 runs case 1
        // and then case 2, while an upgrade from 2 to 3 runs only case 2.
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i) {
                case 1:
                    createRuntimeEngineTable(db);
                    break;
                case 2:
                    createUniversalWebAppTable(db);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 创建Runtime引擎表
     */
    private void createRuntimeEngineTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists runtime_engine_info(runtime_version text not null unique, enc_manager_server text not null);");
    }

    /**
     * 创建通用Web应用表
     */
    private void createUniversalWebAppTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists universal_web_app_info(appId text not null unique, pkg_name text not null,version text not null);");
    }
}
