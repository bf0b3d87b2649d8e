/*
 * Scans external storage for junk in a fixed order on the task's background thread. It first takes
 * ad cache entries read from the junk database, then APK files in folders listed by the database,
 * then the gallery thumbnail folder, and last the .log, .tmp and .temp files found by a
 * depth-limited walk. Each item found is added to junks and reported through notifyJunkFound.
 * notifyJunkTypeFinished follows the ad cache, APK and temp/log phases. The installed package set
 * is rebuilt before any APK is checked, so each ObsoleteApk can be told whether its package is
 * installed.
 */
package com.elrerel.clean.mod.jk.scan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.elrerel.clean.cleaner.mod.CleanModel;
import com.elrerel.clean.mod.junkdb.JunkDbHelper;
import com.elrerel.clean.a.mod.jk.type.AdCache;
import com.elrerel.clean.a.mod.jk.type.BaseJunkInfo;
import com.elrerel.clean.a.mod.jk.type.GalleryThumbs;
import com.elrerel.clean.a.mod.jk.type.JunkItem;
import com.elrerel.clean.a.mod.jk.type.JunkType;
import com.elrerel.clean.a.mod.jk.type.ObsoleteApk;
import com.elrerel.clean.a.mod.jk.type.TempLogJunks;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.FileUtils;
import com.elrerel.utils.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <pre>
 * 扫描广告缓存、过期安装包、缩略图和临时/日志文件
 * </pre>
 */
public class AdCacheScanTask extends BaseScanTask {

    /**
     * Holds every item reported during this scan; it is read again only for the diagnostic log at
     * the end.
     */
    private List<BaseJunkInfo> junks = new ArrayList<BaseJunkInfo>();
    /**
     * Database folder strings are appended to this with no separator in between, so each stored
     * folder needs its own leading "/" to name a child path.
     */
    private static final String storageRoot = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    /**
     * The root is walked at depth 0 and subfolders are entered only while depth is below this
     * value, so folders down to depth 4 are listed.
     */
    private final int maxDepth = 4;
    /**
     * Created lazily on the first matching file; a null value means nothing of that kind was
     * found, so no item is reported for it.
     */
    private TempLogJunks tmpJunk;
    private TempLogJunks logJunk;

    /**
     * Package names of installed apps, filled by scanAdCaches and read by scanApk.
     */
    private Set<String> installedPackages = new HashSet<String>();

    public AdCacheScanTask(ScanListener l, Context ctx, String name) {
        super(l, ctx, name);
    }

    @Override
    protected Object doInBackground(Void[] params) {
        return scanAdCaches();
    }

    /**
     * Depth-first walk that sorts files by a case-sensitive suffix check, so "a.log" matches but
     * "a.LOG" does not. A folder whose listing is null or empty is only logged and yields nothing.
     */
    private void scanDirectory(File file, int depth) {
        if (file == null || !file.exists() || depth > maxDepth) {
            return;
        }
        File[] files = file.listFiles();
        if (files != null && files.length != 0) {
            for (File f : files) {
                // Returning here ends only this folder's loop; each enclosing level checks
                // cancellation again at its next entry, so the whole walk unwinds.
                if (isCancelled()) {
                    return;
                }
                if (f.isFile()) {
                    String name = f.getName();
                    if (name.endsWith(".log")) {
                        if (logJunk == null) {
                            logJunk = new TempLogJunks(context, context.getString(R.string.log_clean), R.mipmap.ic_junk_log);
                        }
                        logJunk.addPath(f.getAbsolutePath());
                    } else if (name.endsWith(".tmp") || name.endsWith(".temp")) {
                        if (tmpJunk == null) {
                            tmpJunk = new TempLogJunks(context, context.getString(R.string.tmp_clean), R.mipmap.ic_junk_tmp);
                        }
                        tmpJunk.addPath(f.getAbsolutePath());
                    }
                } else {
                    // Repeats the guard at the top of scanDirectory, so no call is made that would
                    // return at once.
                    if (depth < maxDepth) {
                        scanDirectory(f, depth + 1);
                    }
                }
            }
        } else {
            Logger.log("AdCachesScanTask", "empty root = " + file);
        }
    }

    protected Void scanAdCaches(Void... params) {
        notifyStart();
        long time = System.currentTimeMillis();
        JunkDbHelper db = new JunkDbHelper(context);
        try {
            // The map key is passed to AdCache as the name and the value as the path. If the query
            // throws, the ad cache phase ends, but AD_CACHE is still reported finished.
            Map<String, String> adCaches = db.queryAdCaches();
            Logger.log("AdCachesScanTask", "read ad cache from db, cost:"
                    + (System.currentTimeMillis() - time) + "ms");
            Logger.log("AdCachesScanTask", "adCaches:" + adCaches.size());

            for (Map.Entry<String, String> entry : adCaches.entrySet()) {
                if (isCancelled()) {
                    break;
                }
                // The per-entry try keeps one bad entry from stopping the rest of the loop.
                try {
                    Logger.log("AdCachesScanTask", "path:" + entry.getValue()
                            + ", name:" + entry.getKey());
                    AdCache ad = new AdCache(context,
                            entry.getValue(), entry.getKey());
                    // Entries whose folders hold zero bytes are not reported.
                    if (ad.getSize() > 0) {
                        junks.add(ad);
                        notifyJunkFound(ad);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each notifyJunkTypeFinished call comes after all items of that category have been reported.
        notifyJunkTypeFinished(JunkType.AD_CACHE);
        PackageManager pm = context.getPackageManager();
        // Cleared first, so a package uninstalled since an earlier run on this task is not still
        // counted as installed.
        installedPackages.clear();
        List<PackageInfo> packages = CleanModel.getInstance().getInstalledPackages();
        for (PackageInfo pkg : packages) {
            installedPackages.add(pkg.packageName);
        }
        time = System.currentTimeMillis();
        List<String> apkList;
        try {
            apkList = db.queryApks();
            Logger.log("AdCachesScanTask", "read apk from db, cost:"
                    + (System.currentTimeMillis() - time) + "ms");
            Logger.log("AdCachesScanTask", "apk list size:" + apkList.size());
            for (String root : apkList) {
                if (isCancelled()) {
                    break;
                }
                try {
                    Logger.log("AdCachesScanTask", "scan path: "
                            + storageRoot + root);
                    // For example, a stored folder "/Download" is checked as storageRoot +
                    // "/Download".
                    File file = new File(storageRoot + root);
                    if (file.exists() && file.isDirectory()) {
                        // Only direct children are checked, not subfolders. If the listing fails,
                        // the catch below skips that folder and the loop moves on to the next one.
                        for (File f : file.listFiles()) {
                            if (isCancelled()) {
                                // This break ends only the child loop; the outer loop checks
                                // cancellation before the next folder.
                                break;
                            }
                            Logger.log("AdCachesScanTask", "scan child: "
                                    + f.getAbsolutePath());
                            if (f.exists() && !f.isDirectory()
                                    && f.getName().endsWith(".apk")) {
                                scanApk(pm, f);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        notifyJunkTypeFinished(JunkType.OBSOLETE_APK);
        // The thumbnail folder becomes one item only when its total size is positive, and it gets
        // no finished notification of its own.
        File thumbsFile = new File(Environment.getExternalStorageDirectory(), "DCIM/.thumbnails");
        if (thumbsFile.exists() && FileUtils.getSize(thumbsFile) > 0) {
            GalleryThumbs thumbs = new GalleryThumbs(context, "Thumbnails",
                    thumbsFile.getAbsolutePath());
            junks.add(thumbs);
            notifyJunkFound(thumbs);
        }
        File root = Environment.getExternalStorageDirectory();
        if (root != null) {
            scanDirectory(root, 0);
        }
        // The temp and log groups are reported only after the whole walk, so each group already
        // holds every matching path.
        if (tmpJunk != null) {
            junks.add(tmpJunk);
            notifyJunkFound(tmpJunk);
        }
        if (logJunk != null) {
            junks.add(logJunk);
            notifyJunkFound(logJunk);
        }
        notifyJunkTypeFinished(JunkType.TMP_LOG);

        // Diagnostic only: this loop logs the ad cache items and changes nothing.
        for (JunkItem junk : junks) {
            if (junk instanceof AdCache) {
                Logger.log("AdCachesScanTask", "name:" + ((AdCache) junk).getName() + ", size:"
                        + ((AdCache) junk).getSize() + ", adC:" + ((AdCache) junk).isSelectedByDefault());
            }
        }
        return null;
    }

    private void scanApk(PackageManager pm, File f) {
        Logger.log("AdCachesScanTask", "checkApk " + f.getAbsolutePath());
        try {
            // A null result means the file could not be parsed as a package, so it is skipped
            // without a report.
            PackageInfo pi = pm.getPackageArchiveInfo(f.getAbsolutePath(), PackageManager.GET_META_DATA);
            if (pi != null) {
                // Pointing both source directories at the archive lets loadLabel read the label
                // from the APK file itself rather than from an installed app.
                pi.applicationInfo.sourceDir = f.getAbsolutePath();
                pi.applicationInfo.publicSourceDir = f.getAbsolutePath();
                ObsoleteApk apk = new ObsoleteApk(context,
                        pi.applicationInfo.loadLabel(pm).toString(),
                        pi.packageName, f.getAbsolutePath(),
                        installedPackages.contains(pi.packageName), pi.applicationInfo);
                junks.add(apk);
                notifyJunkFound(apk);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
