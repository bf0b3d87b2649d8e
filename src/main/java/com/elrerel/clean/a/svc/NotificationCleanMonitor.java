/*
 * Collects other apps' clearable notifications into a shared model and replaces them with one
 * summary notification. When the cleaning setting is on and the posting package is neither this
 * app nor on the whitelist, onNotificationPosted caches the StatusBarNotification, turns it into a
 * NotificationInfo and passes it to the NotificationModel singleton, then cancels the original.
 * The model calls back through three listeners, and each callback rebuilds the ongoing summary
 * under id 4140, or cancels it when the model is empty. onCreate registers the listeners before
 * asking the model to load, so the first load is reported; onDestroy unregisters them and the
 * permission-guarded control receiver.
 */
package com.elrerel.clean.a.svc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.elrerel.clean.cleaner.mod.nt.NotificationInfo;
import com.elrerel.clean.cleaner.mod.nt.NotificationModel;
import com.elrerel.clean.cleaner.mod.nt.NotificationWhiteListManager;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.act.HMActivity;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.log.Logger;

import java.util.ArrayList;

public class NotificationCleanMonitor extends NotificationListenerService {
    private AppSettings settings;

    private NotificationWhiteListManager appFilter;

    private NotificationManager notificationManager;

    private Notification summaryNotification;

    /**
     * Cached originals, matched everywhere by getId() alone, so a later post with the same id
     * replaces the earlier one. They are kept so that a tap can fire an original's contentIntent.
     */
    private ArrayList<StatusBarNotification> notifications = new ArrayList<>();

    /**
     * Rebuilds the summary once the model finishes loadNotifications().
     */
    private NotificationModel.NotificationsLoadedListener loadedListener = new NotificationModel
            .NotificationsLoadedListener() {
        @Override public void onNotificationsLoaded() {
            Logger.debug("TRACE", "onNotificationLoaded.....");
            updateNotificationClean();
        }
    };

    private NotificationModel.NotificationAddedListener addedListener = new NotificationModel
            .NotificationAddedListener() {
        @Override public void onNotificationAdded(NotificationInfo info) {
            Logger.debug("TRACE", "onNotificationAdded.....");
            updateNotificationClean();
        }
    };

    /**
     * Drops the cached original with the removed entry's id before rebuilding the summary. If
     * nothing matches, only the summary is rebuilt.
     */
    private NotificationModel.NotificationRemovedListener removedListener =
            new NotificationModel.NotificationRemovedListener() {
                @Override public void onNotificationRemoved(NotificationInfo info) {
                    StatusBarNotification updated = null;
                    for (StatusBarNotification n : notifications) {
                        if (n.getId() == info.id) {
                            updated = n;
                            break;
                        }
                    }
                    if (updated != null) {
                        notifications.remove(updated);
                    }
                    updateNotificationClean();
                }
            };

    /**
     * Rebuilds the summary from the model's current list rather than from the cache, so entries
     * loaded by the model count even if this service never saw them posted. For example, 6 entries
     * give the message "6 Notifications" and icons for the first four entries; the other two get
     * no icon.
     */
    private void updateNotificationClean() {
        ArrayList<NotificationInfo> n = NotificationModel.getInstance(this).getNotifications();
        Logger.debug("TRACE", "updateNotificationClean: " + n.size());

        if (n.size() == 0) {
            // Fetched lazily because this can run from a model callback before the other branch
            // has ever set it.
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context
                        .NOTIFICATION_SERVICE);
            }
            // 4140 must match the id passed to notify() below, or the old summary would stay
            // visible once the list is empty.
            notificationManager.cancel(4140);
            return;
        }

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.n_clean);
        contentView.setTextViewText(R.id.message, n.size() + " Notifications");
        // Every branch sets the visibility of all four icon slots, so any slot beyond the count is
        // hidden. With 2 entries, slots 3 and 4 are GONE.
        if (n.size() == 1) {
            loadAppIcon(contentView, R.id.icon_1, n.get(0));
            contentView.setViewVisibility(R.id.icon_1, View.VISIBLE);
            contentView.setViewVisibility(R.id.icon_2, View.GONE);
            contentView.setViewVisibility(R.id.icon_3, View.GONE);
            contentView.setViewVisibility(R.id.icon_4, View.GONE);
        } else if (n.size() == 2) {
            loadAppIcon(contentView, R.id.icon_1, n.get(0));
            loadAppIcon(contentView, R.id.icon_2, n.get(1));
            contentView.setViewVisibility(R.id.icon_1, View.VISIBLE);
            contentView.setViewVisibility(R.id.icon_2, View.VISIBLE);
            contentView.setViewVisibility(R.id.icon_3, View.GONE);
            contentView.setViewVisibility(R.id.icon_4, View.GONE);
        } else if (n.size() == 3) {
            loadAppIcon(contentView, R.id.icon_1, n.get(0));
            loadAppIcon(contentView, R.id.icon_2, n.get(1));
            loadAppIcon(contentView, R.id.icon_3, n.get(2));
            contentView.setViewVisibility(R.id.icon_1, View.VISIBLE);
            contentView.setViewVisibility(R.id.icon_2, View.VISIBLE);
            contentView.setViewVisibility(R.id.icon_3, View.VISIBLE);
            contentView.setViewVisibility(R.id.icon_4, View.GONE);
        } else {
            loadAppIcon(contentView, R.id.icon_1, n.get(0));
            loadAppIcon(contentView, R.id.icon_2, n.get(1));
            loadAppIcon(contentView, R.id.icon_3, n.get(2));
            loadAppIcon(contentView, R.id.icon_4, n.get(3));
            contentView.setViewVisibility(R.id.icon_1, View.VISIBLE);
            contentView.setViewVisibility(R.id.icon_2, View.VISIBLE);
            contentView.setViewVisibility(R.id.icon_3, View.VISIBLE);
            contentView.setViewVisibility(R.id.icon_4, View.VISIBLE);
        }
        // Ongoing and not auto-cancelled, so the user cannot swipe the summary away and tapping it
        // does not remove it. Above API 14 the when-time is Long.MAX_VALUE, which makes it the
        // newest-looking entry wherever notifications are ordered by time.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.ic_notification_sbar)
                        .setContent(contentView).setAutoCancel(false).setOngoing(true).setWhen(
                                Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
                                        Long.MAX_VALUE : System.currentTimeMillis());
        // Hides the summary on a secure lock screen.
        builder.setVisibility(Notification.VISIBILITY_SECRET);
        Intent i = new Intent(this, HMActivity.class);
        // HMActivity reads these two extras to decide which screen to open and to record where it
        // was opened from.
        i.putExtra("intent_goto", "NotificationCleaner");
        i.putExtra("entry_point", "junk_notification_cleaner");
        builder.setContentIntent(
                PendingIntent.getActivity(this, 4140, i, PendingIntent.FLAG_UPDATE_CURRENT));
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context
                    .NOTIFICATION_SERVICE);
        }
        summaryNotification = builder.build();
        // A failing notify() is swallowed, so the previously shown summary stays as it was.
        try {
            notificationManager.notify(4140, summaryNotification);
        } catch (Exception ignored) {
        }
    }

    /**
     * RemoteViews cannot carry a Drawable, so the app icon is painted at its intrinsic size into
     * an ARGB_8888 bitmap. That bitmap is then sent to the view. An uninstalled package falls back
     * to this app's launcher icon.
     */
    private void loadAppIcon(RemoteViews views, int imageId, NotificationInfo info) {
        PackageManager pm = getPackageManager();
        try {
            Drawable icon = pm.getApplicationIcon(info.packageName);
            Bitmap bmp = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas can = new Canvas(bmp);
            icon.setBounds(0, 0, can.getWidth(), can.getHeight());
            icon.draw(new Canvas(bmp));
            views.setImageViewBitmap(imageId, bmp);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            views.setImageViewResource(imageId, R.mipmap.ic_launcher);
        }
    }

    private void cleanAll() {
    }

    private void dismissNotification(int id) {
    }

    /**
     * Prefers replaying the cached original's contentIntent. Without a cached entry it starts the
     * package's launcher activity, if the package has one. dismissNotification runs in both cases.
     */
    private void openNotificationApp(int id, String packageName) {

        StatusBarNotification updated = null;
        for (StatusBarNotification n : notifications) {
            if (n.getId() == id) {
                updated = n;
                break;
            }
        }
        if (null != updated) {
            try {
                updated.getNotification().contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        } else if (packageName != null) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            if (null != launchIntent) {
                startActivity(launchIntent);
            }
        }
        dismissNotification(id);
    }

    /**
     * Dispatches on the EXTRA_CMD string: "clean_all", "cancel_cmd" or "start_app". Any other
     * command is ignored, and a missing id extra defaults to 0.
     */
    class NlsControlReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("fast.junk.cleaner.service.NLSCONTROL")) {
                if (intent.getStringExtra("fast.junk.cleaner.service.EXTRA_CMD")
                        .equals("clean_all")) {
                    cleanAll();
                } else if (intent.getStringExtra("fast.junk.cleaner.service.EXTRA_CMD")
                        .equals("cancel_cmd")) {
                    int id = intent.getIntExtra("fast.junk.cleaner.service.EXTRA_ID", 0);
                    dismissNotification(id);
                } else if (intent.getStringExtra("fast.junk.cleaner.service.EXTRA_CMD")
                        .equals("start_app")) {
                    int id = intent.getIntExtra("fast.junk.cleaner.service.EXTRA_ID", 0);
                    String packageName = intent.getStringExtra("fast.junk.cleaner.service.EXTRA_ID");
                    openNotificationApp(id, packageName);
                }
            }
        }
    }

    /**
     * The same instance has to be passed to registerReceiver and unregisterReceiver.
     */
    private NlsControlReceiver controlReceiver = new NlsControlReceiver();

    /**
     * Until settings is assigned here, isCleanEnabled() returns false, so notifications posted
     * earlier are left alone. All three listeners are added before loadNotifications() so that its
     * completion callback is not missed.
     */
    @Override public void onCreate() {
        Log.e("TRACE", "onCreate...");
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("fast.junk.cleaner.service.NLSCONTROL");
        // Only apps signed like this one may send the control commands.
        registerReceiver(controlReceiver, filter, getPackageName() + ".permission.NLSCONTROL", null);
        settings = new AppSettings(this);
        appFilter = new NotificationWhiteListManager(this);

        NotificationModel.getInstance(this).addLoadedListener(loadedListener);
        NotificationModel.getInstance(this).addAddedListener(addedListener);
        NotificationModel.getInstance(this).addRemovedListener(removedListener);
        NotificationModel.getInstance(this).loadNotifications();
    }

    /**
     * The model is a singleton, so without this removal it would keep calling into a destroyed
     * service.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(controlReceiver);

        NotificationModel.getInstance(this).removeLoadedListener(loadedListener);
        NotificationModel.getInstance(this).removeAddedListener(addedListener);
        NotificationModel.getInstance(this).removeRemovedListener(removedListener);
    }

    @Override public void onListenerConnected() {
    }

    /**
     * Touches the singleton so the model exists once the system binds. The superclass binder is
     * returned because the listener framework talks through it.
     */
    @Override public IBinder onBind(Intent intent) {
        Log.e("TRACE", "onBind...");
        NotificationModel.getInstance(this);
        return super.onBind(intent);
    }

    /**
     * Notifications that are null, not clearable (such as ongoing ones) or posted while cleaning
     * is off pass through untouched.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification n) {
        if (!(isCleanEnabled() && n != null && n.isClearable())) {
            return;
        }
        String packageName = n.getPackageName();
        if (isCleanablePackage(packageName)) {
            // Checking for an existing entry and then adding or updating happen under one lock on
            // the cache.
            synchronized (notifications) {
                if (containsNotification(n)) {
                    updateNotification(n);
                } else {
                    addNotification(n);
                }
            }
            // Once collected, the original notification is removed from the status bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cancelNotification(n.getKey());
            } else {
                cancelNotification(n.getPackageName(), n.getTag(), n.getId());
            }
        }
    }

    /**
     * Checks the cache and then the model, both by id. An entry that the model loaded but this
     * service never cached still counts as present and takes the update path.
     */
    private boolean containsNotification(StatusBarNotification n) {
        for (StatusBarNotification s : notifications) {
            if (s.getId() == n.getId()) {
                return true;
            }
        }
        for (NotificationInfo info : NotificationModel.getInstance(this).getNotifications()) {
            if (info.id == n.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only an entry already in the cache is swapped for the new post; an entry known only to the
     * model is not added to the cache. Content here is EXTRA_TEXT alone, without the ticker and
     * sub-text fallbacks that addNotification uses.
     */
    private void updateNotification(StatusBarNotification n) {
        StatusBarNotification updated = null;
        for (StatusBarNotification s : notifications) {
            if (s.getId() == n.getId()) {
                updated = s;
                break;
            }
        }
        if (null != updated) {
            notifications.remove(updated);
            notifications.add(n);
        }
        int id = n.getId();
        String packageName = n.getPackageName();
        Bundle extras = n.getNotification().extras;
        String title;
        String content;
        title = getText(extras, Notification.EXTRA_TITLE);
        content = getText(extras, Notification.EXTRA_TEXT);

        long time = n.getPostTime();
        String iconLabel = n.getTag();
        Logger.debug("TRACE", "Notification updated: "
                + n.getPackageName()
                + " title: "
                + title
                + " category: "
                + n.getNotification().category
                + " content: "
                + n.getNotification().tickerText
                + " subText: "
                + extras.getString(Notification.EXTRA_SUB_TEXT)
                + " Info: "
                + extras.getString(Notification.EXTRA_INFO_TEXT)
                + " textLines: "
                + extras.getString(Notification.EXTRA_TEXT_LINES)
                + " contentIntent: "
                + n.getNotification().contentIntent);
        NotificationInfo info = new NotificationInfo(id, packageName, iconLabel, time, title,
                content);
        info.pendingIntent = n.getNotification().contentIntent;

        // The model decides how the updated info replaces its existing entry. Its removed and
        // added callbacks are what refresh the summary.
        NotificationModel.getInstance(this).updateNotification(info);
    }

    /**
     * Content falls back from EXTRA_TEXT to tickerText and then to EXTRA_SUB_TEXT, and an empty
     * string counts as missing. For example, text "" with ticker "New mail" gives content "New
     * mail".
     */
    private void addNotification(StatusBarNotification n) {
        notifications.add(n);
        int id = n.getId();
        String packageName = n.getPackageName();
        Bundle extras = n.getNotification().extras;
        String title;
        String content;
        title = getText(extras, Notification.EXTRA_TITLE);
        content = getText(extras, Notification.EXTRA_TEXT);
        if (TextUtils.isEmpty(content) && n.getNotification().tickerText != null) {
            content = new StringBuilder(n.getNotification().tickerText).toString();
        }
        if (TextUtils.isEmpty(content)) {
            content = getText(extras, Notification.EXTRA_SUB_TEXT);
        }
        long time = n.getPostTime();
        String iconLabel = n.getTag();
        Logger.info("TRACE",
                "Notification add: " + n.getPackageName() + " id: " + n.getId());
        Logger.debug("TRACE", "Notification add: "
                + n.getPackageName()
                + " title: "
                + title
                + " category: "
                + n.getNotification().category
                + " content: "
                + n.getNotification().tickerText
                + " subText: "
                + extras.getString(Notification.EXTRA_SUB_TEXT)
                + " Info: "
                + extras.getString(Notification.EXTRA_INFO_TEXT)
                + " textLines: "
                + extras.getString(Notification.EXTRA_TEXT_LINES)
                + " contentIntent: "
                + n.getNotification().contentIntent);

        NotificationInfo info = new NotificationInfo(id, packageName, iconLabel, time, title, content);
        info.pendingIntent = n.getNotification().contentIntent;
        // The model's added-listener callback then rebuilds the summary.
        NotificationModel.getInstance(this).addNotification(info);
    }

    /**
     * Turns a possibly styled CharSequence into a plain String, and returns null when the key is
     * absent.
     */
    private static String getText(Bundle extras, String key) {
        CharSequence cs = extras.getCharSequence(key);
        return cs != null ? cs.toString() : null;
    }

    private boolean isCleanEnabled() {
        return settings != null && settings.isNotificationClean();
    }

    /**
     * This app is excluded so that its own summary is never collected and cancelled.
     */
    private boolean isCleanablePackage(String packageName) {
        return !getPackageName().equals(packageName) && !appFilter.isWhite(packageName);
    }

    /**
     * Only logs. The cache and the model are not changed when a notification is removed from the
     * status bar.
     */
    @Override public void onNotificationRemoved(StatusBarNotification n) {
        if (n.isClearable()) {
            Logger.info("TRACE", "Notification removed: " + n.getPackageName());
        }
    }
}
