/*
 * Static store of JSON arrays in SQLite, keyed by user, stock and psiType, with a write timestamp.
 * Every public method is synchronized on the class and first calls initDb, so callers need no
 * setup step. insertData and updateData take a JSON object with user, stock, psiType and a data
 * array. queryData returns an object of the same shape, plus a time field when a row exists.
 */
package com.valtaren.pt.cache;

import android.app.Application;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;

public class CacheHelper {
    /**
     * One helper shared by all calls, created on first use.
     */
    private static PtHtmlCacheDb ptHtmlCacheDb;


    private static synchronized void initDb(Application mContext) {
        if (ptHtmlCacheDb == null) {
            ptHtmlCacheDb = new PtHtmlCacheDb(mContext, "ptCache", null, 1);
        }
    }


    /**
     * Parse and SQL failures are caught and reported as false. Existing keys are not checked, so
     * inserting the same key twice adds a second row.
     */
    public static synchronized boolean insertData(String json, Application mContext) {
        initDb(mContext);
        try {
            JSONObject object = new JSONObject(json);
            String user = object.getString("user");
            String stock = object.getString("stock");
            String psiType = object.getString("psiType");
            JSONArray data = object.getJSONArray("data");
            String sql = "insert into ptCache values(?,?,?,?,?)";
            // Values follow the table's column order: username, stock, psiType, content, time;
            // time is epoch milliseconds as text.
            ptHtmlCacheDb.getWritableDatabase().execSQL(sql, new Object[]{user, stock, psiType, data.toString(), String.valueOf(System.currentTimeMillis())});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unlike the other methods, failures here reach the caller as exceptions, e.g. stored content
     * that is not a JSON array.
     */
    public static synchronized String queryData(String user, String stock, String psiType, Application mContext) throws Exception {
        initDb(mContext);
        String sql = "select * from ptCache where username = ? and stock=? and psiType=?";
        // String.valueOf turns a null argument into the text "null", which is then matched
        // literally.
        Cursor cursor = ptHtmlCacheDb.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(user), String.valueOf(stock), String.valueOf(psiType)});
        JSONObject re = new JSONObject();
        re.put("user", user);
        re.put("stock", stock);
        re.put("psiType", psiType);
        // With no row, data is an empty array and no time key is added. With several rows, only
        // the first is read, by position: column 3 is content and column 4 is time.
        if (cursor.getCount() <= 0) {
            re.put("data", new JSONArray());
        } else {
            cursor.moveToFirst();
            String data = cursor.getString(3);
            String time = cursor.getString(4);
            JSONArray dataArray = new JSONArray(data);
            re.put("data", dataArray);
            re.put("time", time);

        }
        cursor.close();
        return re.toString();
    }

    public static synchronized boolean deleteData(String user, String stock, String psiType, Application mContext) {
        initDb(mContext);
        try {
            String sql = "delete from ptCache where username = ? and stock=? and psiType=?";
            // Removes every matching row; it returns true even when nothing matched.
            ptHtmlCacheDb.getReadableDatabase().execSQL(sql, new Object[]{String.valueOf(user), String.valueOf(stock), String.valueOf(psiType)});
            return true;
        } catch (Exception e) {
            return false;
        }

    }


    /**
     * Changes content and time on every row with the key; if none match, nothing changes and it
     * still returns true.
     */
    public static synchronized boolean updateData(String json, Application mContext) {
        initDb(mContext);
        try {
            JSONObject object = new JSONObject(json);
            String user = object.getString("user");
            String stock = object.getString("stock");
            String psiType = object.getString("psiType");
            JSONArray data = object.getJSONArray("data");
            String sql = "update ptCache set content = ?,time=? where username = ? and stock=? and psiType=?";
            ptHtmlCacheDb.getWritableDatabase().execSQL(sql, new Object[]{data.toString(), String.valueOf(System.currentTimeMillis()), user, stock, psiType});

            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
