/*
 * Stores the lock state of each launchable app in the SQLite table comm_lock_info, keyed by
 * package name. getAllApps reads each stored is_set_unlock flag, walks the apps from
 * AppListLoader, and inserts a default row for each new package. It returns one CommLockInfo per
 * launchable app in label order. lockApp, unlockApp and updateUnlockState each change one column
 * of an existing row. Rows for apps that are no longer launchable stay in the table but are not
 * returned.
 */
package com.elrerel.lock.databases;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrerel.lock.data.app.loader.AppListLoader;
import com.elrerel.lock.databases.bean.CommLockInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row per launchable app: is_set_unlock (protection switched off by the user, true until the
 * user locks the app) and is_locked (the app must be unlocked before use).
 */
public class LockDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "comm_lock_info";

    private final Context context;

    public LockDatabase(Context context) {
        // Schema version 1. Only the application context is kept, both here and in the field.
        super(context.getApplicationContext(), "app_lock.db", null, 1);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // New rows default to is_locked 0 and is_set_unlock 1, so a newly inserted package starts
        // unlocked and unprotected.
        db.execSQL("CREATE TABLE " + TABLE + " (package_name TEXT PRIMARY KEY,"
                + " is_locked INTEGER NOT NULL DEFAULT 0, is_set_unlock INTEGER NOT NULL DEFAULT 1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void lockApp(String packageName) {
        update(packageName, "is_locked", true);
    }

    public void unlockApp(String packageName) {
        update(packageName, "is_locked", false);
    }

    public void updateUnlockState(String packageName, boolean isSetUnLock) {
        update(packageName, "is_set_unlock", isSetUnLock);
    }

    private void update(String packageName, String column, boolean value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // Booleans are stored as 1 and 0. A package with no row matches zero rows, so nothing
        // changes.
        getWritableDatabase().update(TABLE, values, "package_name = ?", new String[]{packageName});
    }

    /** The launchable apps with their stored state; an app seen for the first time gets a row, unprotected. */
    public synchronized List<CommLockInfo> getAllApps() {
        // The method is synchronized on this helper, so concurrent calls on one instance do not
        // interleave their reads and inserts.
        SQLiteDatabase db = getWritableDatabase();
        Map<String, Boolean> stored = new HashMap<>();
        // Only is_set_unlock is read; is_locked is not part of the returned info.
        Cursor cursor = db.query(TABLE, new String[]{"package_name", "is_set_unlock"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Any non-zero value reads as true.
                stored.put(cursor.getString(0), cursor.getInt(1) != 0);
            }
        } finally {
            cursor.close();
        }
        List<CommLockInfo> infos = new ArrayList<>();
        for (ApplicationInfo appInfo : AppListLoader.getApps(context)) {
            Boolean isSetUnLock = stored.get(appInfo.packageName);
            // With no stored row, the app is reported with is_set_unlock true, matching the column
            // default. A row holding only package_name is inserted, so the defaults fill the rest.
            if (isSetUnLock == null) {
                isSetUnLock = true;
                ContentValues values = new ContentValues();
                values.put("package_name", appInfo.packageName);
                db.insert(TABLE, null, values);
            }
            // Entries follow AppListLoader's label order, not the table's order.
            CommLockInfo info = new CommLockInfo(appInfo.packageName, isSetUnLock);
            info.setAppInfo(appInfo);
            infos.add(info);
        }
        return infos;
    }
}
