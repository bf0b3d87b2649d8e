/*
 * Owns the SQLite file notifications.db at schema version 1 and creates its single notifications
 * table, whose columns match the keys NotificationDao reads and writes. One process-wide instance
 * is handed out by getInstance.
 */
package com.elrerel.clean.cleaner.mod.nt;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotificationDbHelper extends SQLiteOpenHelper {
    private static NotificationDbHelper instance;

    public static final synchronized  NotificationDbHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold on to whatever
            // Activity or Service first asked for it.
            instance = new NotificationDbHelper(context.getApplicationContext());
        }

        return instance;
    }

    public NotificationDbHelper(Context context) {
        super(context, "notifications.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createTableSQL = "create table " +
                "notifications" +
                "(" +
                "_id" + " integer primary key, " +
                "notification_package" + " text, " +
                "notification_tag" + " text, " +
                "post_time" + " long, " +
                "notification_title" + " text, " +
                "notification_content" + " text" +
                ")";
        db.execSQL(createTableSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table with all stored notifications, and onCreate then
        // builds it again empty.
        db.execSQL(String.format("drop table if exists %s", "notifications"));
        onCreate(db);
    }
}
