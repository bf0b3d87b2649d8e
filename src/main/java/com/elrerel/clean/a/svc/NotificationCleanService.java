/*
 * Keeps the whitelist store in step with the apps that have a launcher activity, running each
 * request on the IntentService worker thread. On the first run, while the stored flag is false, it
 * saves every launcher entry and sets the flag. On later runs it compares package names both ways.
 * It saves launcher entries whose package is not stored yet and deletes stored apps whose package
 * no longer shows up.
 */
package com.elrerel.clean.a.svc;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.elrerel.clean.cleaner.mod.nt.NotificationWhiteListManager;
import com.elrerel.clean.cleaner.mod.nt.SCNotificationAppInfo;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationCleanService extends IntentService {
    public NotificationCleanService() {
        super("NotificationCleanService");
    }

    /**
     * Both fields are set in onCreate, which runs before any onHandleIntent call.
     */
    private PackageManager packageManager;
    private NotificationWhiteListManager whiteListManager;

    @Override public void onCreate() {
        super.onCreate();
        packageManager = getPackageManager();
        whiteListManager = new NotificationWhiteListManager(this);
    }

    @Override protected void onHandleIntent(Intent intent) {
        if (intent == null) return;

        Logger.debug("NCAppLoadService", "onHandleIntent");
        boolean isDbInitialized = new AppSettings(this).isWhiteBoxDbInitialized();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);//Activity访问类型为Launcher
        // One entry per launcher activity, so a package with two launcher activities appears twice
        // and both entries can reach toInstall.
        List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);
        if (isDbInitialized) {
            List<ResolveInfo> hanging = new ArrayList<>();

            List<SCNotificationAppInfo> apps = whiteListManager.getAppInfos();
            for (ResolveInfo l : list) {
                hanging.add(l);
            }
            // install
            {
                List<ResolveInfo> toInstall = new ArrayList<>();
                // Lookup by package name. For example, stored {a, b} and launcher {b, c} give
                // toInstall [c] and, in the next block, toDelete [a].
                Map<String, SCNotificationAppInfo> m = new HashMap<>();
                for (SCNotificationAppInfo e : apps) {
                    m.put(e.getPackageName(), e);
                }
                for (ResolveInfo entry : hanging) {
                    if (!m.containsKey(entry.activityInfo.packageName)) {
                        toInstall.add(entry);
                    }
                }

                // A NameNotFoundException from saving is printed, and the delete pass below still
                // runs.
                try {
                    if (toInstall.size() != 0) {
                        whiteListManager.saveInstalledApps(toInstall);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            {
                List<SCNotificationAppInfo> toDelete = new ArrayList<>();
                Map<String, ResolveInfo> m = new HashMap<>();
                for (ResolveInfo entry : hanging) {
                    m.put(entry.activityInfo.packageName, entry);
                }

                for (SCNotificationAppInfo info : apps) {
                    if (!m.containsKey(info.getPackageName())) {
                        toDelete.add(info);
                    }
                }

                if (toDelete.size() != 0) {
                    whiteListManager.deleteApps(toDelete);
                }
            }
        } else {
            try {
                whiteListManager.saveInstalledApps(list);
                // The flag is set only after a successful save, so a failed first run repeats the
                // full save next time.
                new AppSettings(this).setWhiteBoxDbInitialized(true);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
