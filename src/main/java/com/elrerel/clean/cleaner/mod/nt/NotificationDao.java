/*
 * Persists NotificationInfo records in the notifications table of the shared NotificationDbHelper
 * database and reads them back. save works as an upsert: it asks exists first, then either calls
 * update or inserts a new row. delete also checks exists before removing, and queryAll returns
 * every row newest first. The public methods are synchronized on the Dao object, so calls through
 * one instance run one at a time, and each write gets the writable database and closes it when
 * done.
 */
package com.elrerel.clean.cleaner.mod.nt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;

public class NotificationDao {
    /**
     * Shared helper from NotificationDbHelper.getInstance, so every Dao in the process opens the
     * same database file.
     */
    private NotificationDbHelper dbHelper;

    public NotificationDao(Context context) {
        dbHelper = NotificationDbHelper.getInstance(context.getApplicationContext());
    }

    /**
     * Checking first keeps the insert from meeting an existing _id, which is the table's integer
     * primary key. A record already stored is overwritten field by field through update instead.
     */
    public synchronized void save(final NotificationInfo notificationInfo) {
        if (exists(notificationInfo.id)) {
            update(notificationInfo);
        } else {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("_id", notificationInfo.id);
            contentValues.put("notification_tag", notificationInfo.tag);
            contentValues.put("notification_package", notificationInfo.packageName);
            contentValues.put("notification_title", notificationInfo.title);
            contentValues.put("notification_content", notificationInfo.content);
            contentValues.put("post_time", notificationInfo.postTime);
            db.insert("notifications", null, contentValues);
            db.close();
        }
    }

    public synchronized void update(NotificationInfo notificationInfo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_id", notificationInfo.id);
        values.put("notification_tag", notificationInfo.tag);
        values.put("notification_package", notificationInfo.packageName);
        values.put("notification_title", notificationInfo.title);
        values.put("notification_content", notificationInfo.content);
        values.put("post_time", notificationInfo.postTime);
        // The id is an int, so joining it into the where text gives a plain numeric match such as
        // _id=42. Rows with other ids are left untouched, and no row is added when none matches.
        db.update("notifications", values, "_id" + "=" + notificationInfo.id, null);
        db.close();
    }

    public synchronized void delete(NotificationInfo notificationInfo) {
        if (exists(notificationInfo.id)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("notifications", "_id = ?", new String[]{String.valueOf(notificationInfo.id)});
            db.close();
        }
    }

    /**
     * Rows come back sorted by post_time descending, so the first element is the latest
     * notification. An empty table, or a failure before the first row, gives an empty list.
     * pendingIntent is not a column, so it is null on every returned item.
     */
    public synchronized LinkedList<NotificationInfo> queryAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cr = null;
        LinkedList notifications = new LinkedList();

        try {
            cr = db.rawQuery("select * from notifications order by post_time DESC", null);
            if (cr != null && cr.moveToFirst()) {
                while (!cr.isAfterLast()) {
                    // Column indexes are looked up by name on every row, so the read does not
                    // depend on the column order set in NotificationDbHelper.
                    int id = cr.getInt(cr.getColumnIndex("_id"));
                    long postTime = cr.getLong(cr.getColumnIndex("post_time"));
                    String content = cr.getString(cr.getColumnIndex("notification_content"));
                    String title = cr.getString(cr.getColumnIndex("notification_title"));
                    String packageName = cr.getString(cr.getColumnIndex("notification_package"));
                    String tag = cr.getString(cr.getColumnIndex("notification_tag"));
                    NotificationInfo notificationInfo = new NotificationInfo(id, packageName, tag, postTime, title, content);
                    notifications.add(notificationInfo);

                    cr.moveToNext();
                }
            }
        } catch (Throwable e) {
            // errors are swallowed; whatever was read so far is returned
        } finally {
            try {
                if (cr != null) {
                    cr.close();
                }
            } catch (Throwable ignored) {
            }
        }
        return notifications;
    }

    /**
     * Returns false only when the cursor is open and holds no rows; any other outcome counts as
     * found. For example, a table holding ids 3 and 7 gives false for 5 and true for 7.
     */
    private boolean exists(int notificationId) {
        Cursor cr = dbHelper.getWritableDatabase().rawQuery("Select * from notifications where _id = " + notificationId, null);

        boolean found;
        if (cr != null && !cr.isClosed() && cr.getCount() <= 0) {
            cr.close();
            found = false;
        } else {
            cr.close();
            found = true;
        }
        return found;
    }
}
