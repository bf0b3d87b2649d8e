/*
 * Asks the PackageManager for every activity that answers MAIN with LAUNCHER and keeps one
 * ApplicationInfo per package, skipping the calling app's own package. The list comes back sorted
 * by the labels the package manager reports.
 */
package com.elrerel.lock.data.app.loader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The installed apps with a launcher entry, this app left out, sorted by label.
 */
public final class AppListLoader {

    private AppListLoader() {
    }

    public static List<ApplicationInfo> getApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Keyed by package name so an app with several launcher activities appears once. The first
        // ApplicationInfo found for a package is the one kept.
        Map<String, ApplicationInfo> apps = new LinkedHashMap<>();
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 0)) {
            ApplicationInfo appInfo = resolveInfo.activityInfo.applicationInfo;
            if (!appInfo.packageName.equals(context.getPackageName()) && !apps.containsKey(appInfo.packageName)) {
                apps.put(appInfo.packageName, appInfo);
            }
        }
        List<ApplicationInfo> list = new ArrayList<>(apps.values());
        // Orders by the loaded labels, not by package names.
        Collections.sort(list, new ApplicationInfo.DisplayNameComparator(packageManager));
        return list;
    }
}
