/*
 * Turns the system's usage statistics for the past 24 hours into AppItems. Each package's
 * foreground time is summed over the daily buckets and divided by the total of all packages. The
 * launcher package is handed to the whitelist filter before any app is checked against it. The
 * result is sorted by AppItem's natural order.
 */
package com.elrerel.clean.cleaner.mod;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.format.DateUtils;

import com.elrerel.clean.memory.mod.running.ProcessFilter;
import com.elrerel.clean.memory.mod.running.ProcessFilters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-app battery use of the last day, estimated from foreground time (screen and CPU follow the
 * app in front). Needs usage access; without it, or below API 21, the list is empty.
 */
class BatteryStatsReader {

    private final Context context;

    BatteryStatsReader(Context context) {
        // The application context is kept, so the reader never holds on to a screen.
        this.context = context.getApplicationContext();
    }

    /**
     * Any failure of the system queries, other than an unknown package, propagates to the caller.
     */
    List<AppItem> readStats() throws Exception {
        List<AppItem> items = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return items;
        }
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                now - DateUtils.DAY_IN_MILLIS, now);
        // Daily buckets can split one package, so times are summed per package.
        Map<String, Long> times = new HashMap<>();
        long total = 0;
        for (UsageStats s : stats) {
            long time = s.getTotalTimeInForeground();
            // Entries with no foreground time are skipped, so they never become 0 % items.
            if (time > 0) {
                Long sum = times.get(s.getPackageName());
                times.put(s.getPackageName(), sum == null ? time : sum + time);
                // The total includes packages that are dropped later. If a package is not
                // installed, the remaining shares add up to less than 100.
                total += time;
            }
        }

        PackageManager pm = context.getPackageManager();
        // DEFAULT is a shared filter, so setting its launcher package here changes it for everyone
        // else who uses it.
        ProcessFilter filter = ProcessFilters.DEFAULT;
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo ri = pm.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        if (ri != null && ri.activityInfo != null) {
            filter.setLauncherPackage(ri.activityInfo.packageName);
        }
        for (Map.Entry<String, Long> entry : times.entrySet()) {
            String pkg = entry.getKey();
            ApplicationInfo appInfo;
            try {
                appInfo = pm.getApplicationInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // Packages that are no longer installed get no item.
                continue;
            }
            AppItem item = new AppItem(pkg, appInfo.loadLabel(pm).toString(), appInfo.loadIcon(pm),
                    100.0 * entry.getValue() / total);
            item.uid = appInfo.uid;
            item.appInfo = appInfo;
            item.hidden = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || pkg.equals(context.getPackageName());
            item.excluded = filter.isWhitelisted(pkg);
            items.add(item);
        }
        // The sort uses AppItem.compareTo, so the largest percent comes first.
        Collections.sort(items);
        return items;
    }
}
