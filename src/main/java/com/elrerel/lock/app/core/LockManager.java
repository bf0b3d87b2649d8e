package com.elrerel.lock.app.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.litepal.LitePalApplication;

/**
 * The app lock's preferences. "is_lock" stays true (the default) until the first pattern is saved.
 * It reads the application's context, or the one given to init(); with neither, reads return the
 * defaults and writes are dropped.
 */
public class LockManager {

    private static final LockManager instance = new LockManager();

    private Context context;

    public static void init(Context context) {
        instance.context = context.getApplicationContext();
    }

    public static LockManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        Context appContext = LitePalApplication.getContext() != null ? LitePalApplication.getContext() : context;
        return appContext == null ? null : appContext.getSharedPreferences("app_lock", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defValue : prefs.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defValue : prefs.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public void putString(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    public void putInt(String key, int value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    /** True once a pattern is set up. */
    public boolean isEnabled() {
        return !getBoolean("is_lock", true);
    }
}
