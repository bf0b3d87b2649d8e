/*
 * Collects app cache junk in three steps. On Android M and later it builds one SystemCache23 from
 * the cache folders of other apps under the shared external-cache parent. Next it reports
 * database-known AppCache entries for installed packages, then asks PackageManager for cache sizes
 * of the remaining non-system packages. Size results arrive asynchronously through
 * PackageStatsCallback, which adds SystemCache items under the task's lock and counts each
 * completion. APP_CACHE is reported only when both appListLoaded and statsComplete are true. That
 * happens either at the end of scanAppCaches when no package is queried, or in the callback that
 * completes the count.
 */
package com.elrerel.clean.mod.jk.scan;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.elrerel.clean.cleaner.mod.CleanModel;
import com.elrerel.clean.mod.junkdb.JunkDbHelper;
import com.elrerel.clean.a.mod.jk.type.AppCache;
import com.elrerel.clean.a.mod.jk.type.BaseJunkInfo;
import com.elrerel.clean.a.mod.jk.type.JunkItem;
import com.elrerel.clean.a.mod.jk.type.JunkType;
import com.elrerel.clean.a.mod.jk.type.SystemCache;
import com.elrerel.clean.a.mod.jk.type.SystemCache23;
import com.elrerel.utils.log.Logger;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppCacheScanTask extends BaseScanTask {

    private List<BaseJunkInfo> junks = new ArrayList<BaseJunkInfo>();

    /**
     * These two flags together gate reportResults; the second is set on the scan thread and the
     * first on the scan thread or a callback thread.
     */
    private boolean statsComplete = false;
    private boolean appListLoaded = false;

    /**
     * appCount is the number of packages queried; completedCount rises once per callback or failed
     * call, inside the synchronized onPackageStatsReceived.
     */
    private int appCount;
    private int completedCount;
    private PackageManager packageManager;

    /**
     * Cached on first use; this returns null while context is null.
     */
    PackageManager getPackageManager() {
        if (packageManager == null && context != null) {
            packageManager = context.getPackageManager();
        }
        return packageManager;
    }

    @Override
    protected Object doInBackground(Void[] params) {
        return scanAppCaches();
    }

    public AppCacheScanTask(ScanListener l, Context ctx, String name) {
        super(l, ctx, name);
    }

    protected Void scanAppCaches(Void... params) {
        notifyStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            String systemPath = getSystemCachePath(context);
            File[] files = (new File(systemPath)).listFiles();
            if (files != null && files.length > 0) {
                SystemCache23 systemCache = new SystemCache23(context);
                for (File file : files) {
                    if (isCancelled()) {
                        break;
                    }
                    // The task's own package folder is skipped by a substring match on the path.
                    if (!file.getAbsolutePath().contains(context.getPackageName())) {
                        File cache = new File(file, "cache");
                        if (cache.exists()) {
                            systemCache.addPath(cache.getAbsolutePath());
                        }
                    }
                }
                // The group is reported whenever the parent folder listing is not empty, even if
                // no child had a cache folder.
                junks.add(systemCache);
                notifyJunkFound(systemCache);
                systemCache.logDetails();
            }
        }
        long time = System.currentTimeMillis();
        List<PackageInfo> packages = CleanModel.getInstance().getInstalledPackages();
        JunkDbHelper db = new JunkDbHelper(context);
        Map<String, AppCache> appCaches = db.queryAppCaches(packages);
        Logger.log("AppCacheScanTask", "read app cache from db, cost:"
                + (System.currentTimeMillis() - time) + "ms");
        for (PackageInfo packageInfo : packages) {
            if (isCancelled()) {
                break;
            }
            // The map is keyed by package name; a null map or a missing key means no database
            // entry for this package.
            AppCache junk = appCaches != null ? appCaches.get(packageInfo.packageName) : null;
            // Entries of zero size are skipped. If getApplicationInfo fails, the entry is still
            // reported, only without app info.
            if (junk != null && junk.getSize() > 0) {
                try {
                    if (getPackageManager() != null) {
                        junk.setAppInfo(
                                getPackageManager().getApplicationInfo(
                                        junk.packageName, 0));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                junks.add(junk);
                notifyJunkFound(junk);
            }
        }
        appListLoaded = true;
        List<PackageInfo> cacheList = new ArrayList<PackageInfo>();
        for (PackageInfo packageInfo : packages) {
            // The own package, the listed vendor and system prefixes, and every package already
            // reported from the database are excluded, so no package is reported by both the
            // database and the stats query.
            if (!packageInfo.packageName.equals(context.getPackageName())
                    && !packageInfo.packageName.startsWith("com.android.")
                    && !packageInfo.packageName.startsWith("com.qualcomm.")
                    && !packageInfo.packageName.startsWith("com.oppo.")
                    && !packageInfo.packageName.startsWith("com.huawei.")
                    && !packageInfo.packageName.startsWith("com.htc.")
                    && !packageInfo.packageName.equals("com.svox.pico")
                    && !packageInfo.packageName.startsWith("com.sec.")
                    && !packageInfo.packageName.startsWith("com.miui.")
                    && !packageInfo.packageName.startsWith("com.yulong.")
                    && !packageInfo.packageName.startsWith("com.google.android.")
                    && !hasCacheFor(packageInfo.packageName)) {
                cacheList.add(packageInfo);
            }
        }
        // The counters are set before the first query, because callbacks can arrive on other
        // threads while this loop is still running. With zero packages, statsComplete starts true.
        appCount = cacheList.size();
        completedCount = 0;
        statsComplete = appCount == 0;
        // If cancellation breaks this loop, completedCount never reaches appCount and the last
        // callback never calls reportResults, so APP_CACHE is not reported; after cancel,
        // notifications are suppressed anyway.
        for (PackageInfo cacheInfo : cacheList) {
            if (isCancelled()) {
                break;
            }
            Logger.log("AppCacheScanTask", "pkgName:" + cacheInfo.packageName);
            queryPackageSize(cacheInfo.packageName, new PackageStatsCallback(cacheInfo, getPackageManager()));
        }
        // Reports here only if no app was queried. Otherwise the last callback reports.
        if (appCount == 0) {
            reportResults();
        }
        return null;
    }

    /**
     * Linear search of junks for a database AppCache with this package name. At the call site,
     * junks holds only the SystemCache23 group and the database entries.
     */
    private boolean hasCacheFor(String pkgName) {
        for (BaseJunkInfo junk : junks) {
            if (junk instanceof SystemCache23) {
                continue;
            }
            if (junk instanceof AppCache) {
                if (((AppCache) junk).packageName.equals(pkgName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * getPackageSizeInfo is reached by reflection, and its result arrives only through the
     * callback. If the call throws, the error is printed, and that package is counted as
     * completed without a callback.
     */
    public void queryPackageSize(String pkgName, IPackageStatsObserver.Stub callback) {
        try {
            Logger.log("AppCacheScanTask",
                    "getPackageInfo packageName:" + pkgName);
            PackageManager packageManager =
                    getPackageManager();
            Method getPackageSizeInfoMethod =
                    packageManager.getClass().getMethod("getPackageSizeInfo",
                            String.class, IPackageStatsObserver.class);

            getPackageSizeInfoMethod.invoke(packageManager, pkgName,
                    callback);
        } catch (Exception e) {
            e.printStackTrace();
            onPackageStatsReceived();
        }
    }

    /**
     * For an external cache dir "/storage/emulated/0/Android/data/com.x/cache" and package
     * "com.x", indexOf finds "com.x" and the result is "/storage/emulated/0/Android/data/". This
     * requires the cache path to contain the package name; without an external cache dir it
     * returns "".
     */
    public static String getSystemCachePath(Context context) {
        File cacheFile = context.getExternalCacheDir();
        String cachePath = null;
        if (cacheFile != null) {
            cachePath = cacheFile.getAbsolutePath();
        }
        if (TextUtils.isEmpty(cachePath)) return "";
        int index = cachePath.indexOf(context.getPackageName());
        return cachePath.substring(0, index);
    }

    /**
     * It does anything only once both flags are set. It is reached from scanAppCaches when nothing
     * was queried, or from onPackageStatsReceived when the last result arrives.
     */
    private void reportResults() {
        if (statsComplete && appListLoaded) {
            notifyJunkTypeFinished(JunkType.APP_CACHE);

            if (junks != null && !junks.isEmpty()) {
                for (JunkItem junk : junks) {
                    Logger.log("AppCacheScanTask", "name:" + junk.getName() + ", size:"
                            + junk.getSize());
                }
            }
        }
    }

    /**
     * One instance per queried package; it carries the PackageInfo needed to label the resulting
     * item.
     */
    private class PackageStatsCallback extends IPackageStatsObserver.Stub {

        PackageInfo packageInfo;
        private PackageManager manager;

        PackageStatsCallback(PackageInfo info, PackageManager manager) {
            this.packageInfo = info;
            this.manager = manager;
        }

        @Override
        public void onGetStatsCompleted(PackageStats stats, boolean succeeded)
                throws RemoteException {
            Logger.log("AppCacheScanTask", "packageStats pkg:"
                    + stats.packageName + ", succeeded:" + succeeded);

            if (succeeded) {
                // Internal and external cache sizes are summed, e.g. 2048 + 1024 gives an item of
                // 3072 bytes.
                long size = stats.cacheSize + stats.externalCacheSize;
                Logger.log("AppCacheScanTask", "packageStats pkg:"
                        + stats.packageName + ", c size:" + stats.cacheSize + ", ext csize:" + stats.externalCacheSize);
                // A failed result, or one of zero size, adds nothing but is still counted as
                // completed below.
                if (size > 0 && manager != null) {
                    SystemCache junk = new SystemCache(context,
                            packageInfo.applicationInfo
                                    .loadLabel(manager).toString(),
                            stats.packageName, size, null, packageInfo.applicationInfo);
                    // Callbacks can run on several threads at once, so additions to junks take the
                    // same monitor that onPackageStatsReceived uses.
                    synchronized (AppCacheScanTask.this) {
                        junks.add(junk);
                    }
                    notifyJunkFound(junk);
                    junk.logDetails();
                }
            }
            onPackageStatsReceived();
        }
    }

    /**
     * Synchronized on the task, so concurrent callbacks cannot lose an increment. With appCount 3,
     * the third call makes completedCount 3 and triggers reportResults.
     */
    private synchronized void onPackageStatsReceived() {
        Logger.log("AppCacheScanTask", "onGetPackageStat completedCount:"
                + completedCount + ", totalCount:" + appCount);
        ++completedCount;
        if (appCount == completedCount) {
            statsComplete = true;
            reportResults();
        }
    }

    /**
     * Doing nothing here keeps the listener set and the thread alive after doInBackground returns,
     * so callbacks that arrive later still pass the checks in the notify methods.
     */
    @Override
    protected void onPostExecute(Object result) {
    }
}
