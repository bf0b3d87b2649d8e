/*
 * Plain mutable record of one notification: id, tag, source package, title, text and post time. It
 * also carries a pendingIntent that the constructor leaves null and the database never stores.
 */
package com.elrerel.clean.cleaner.mod.nt;

import android.app.PendingIntent;

public class NotificationInfo {
    public PendingIntent pendingIntent;

    public int id;
    public String tag;
    public String packageName;
    public String title;
    public String content;
    public long postTime;

    public NotificationInfo(int id, String packageName, String tag, long postTime, String title, String content) {
        this.id = id;
        this.packageName = packageName;
        this.tag = tag;
        this.postTime = postTime;
        this.title = title;
        this.content = content;
    }
}
