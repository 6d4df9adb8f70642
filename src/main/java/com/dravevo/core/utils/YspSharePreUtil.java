/*
 * Provides a process-wide key-value store, shaped like web localStorage, over the private
 * SharedPreferences file sp_save_name. It supports string set, get (empty string when the key is
 * absent), remove and clear. getInstance builds one instance from the first context passed and
 * returns that same instance afterwards. Every write calls commit and so waits until the change is
 * saved, while set and remove return "succeed" without checking commit's result.
 */
package com.dravevo.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("ApplySharedPref")
public class YspSharePreUtil {
    private static final String SP_SAVE_NAME = "sp_save_name";
    SharedPreferences webSharedPreferences = null;
    private static YspSharePreUtil instance;

    private YspSharePreUtil(Context context) {
        // A null context is only reported by a printed stack trace. The getSharedPreferences call
        // below then throws NullPointerException.
        if(context == null) {
            try {
                throw new Exception("YspSharePreUtil() context is null !!!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        webSharedPreferences = context.getSharedPreferences(SP_SAVE_NAME, Context.MODE_PRIVATE);
    }

    public static YspSharePreUtil getInstance(Context context) {
        // The context is used only when the instance is first created, and contexts passed later
        // are ignored.
        if(instance == null) {
            synchronized (YspSharePreUtil.class) {
                if(instance == null) {
                    instance = new YspSharePreUtil(context);
                }
            }
        }
        return instance;

    }

    public String setLocalStorage(String localkey, String value) {
        webSharedPreferences.edit().putString(localkey, value).commit();
        return "succeed";
    }

    public String getLocalStorage(String getKey) {
        return webSharedPreferences.getString(getKey, "");
    }

    public String removeLocalStorage(String removeKey) {
        webSharedPreferences.edit().remove(removeKey).commit();
        return "succeed";
    }

    public void clear() {
        webSharedPreferences.edit().clear().commit();
    }


}
