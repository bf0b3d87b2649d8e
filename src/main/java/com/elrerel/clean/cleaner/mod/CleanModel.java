/*
 * Runs the junk and running-app scans and the combined cleaning pass as one shared instance, and
 * relays every result over EventBus. startScan cancels earlier tasks, resets the per-category done
 * flags and launches the running-app scanner and three scan tasks. The tasks report back through
 * the ScanListener callbacks, which file each item into one of five junk lists. Running-app
 * results arrive as Handler messages in onScanMessage. startClean passes the selected junk to a
 * JunkCleaner and the selected apps to the app scanner, merges both progress streams into
 * MemoryProgressEvent, and posts CleanFinishedEvent once both halves report done.
 */
package com.elrerel.clean.cleaner.mod;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;

import com.elrerel.clean.mod.jk.scan.AdCacheScanTask;
import com.elrerel.clean.mod.jk.scan.AppCacheScanTask;
import com.elrerel.clean.mod.jk.scan.JunkCleaner;
import com.elrerel.clean.mod.jk.scan.ResidualScanTask;
import com.elrerel.clean.mod.jk.scan.ScanListener;
import com.elrerel.clean.a.mod.jk.type.BaseJunkInfo;
import com.elrerel.clean.a.mod.jk.type.JunkType;
import com.elrerel.clean.memory.mod.running.BoostEngine;
import com.elrerel.clean.memory.mod.running.RunningAppInfo;
import com.elrerel.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CleanModel implements ScanListener {
    private static CleanModel instance;
    private Context context;

    /**
     * Each junk list is wrapped with Collections.synchronizedList so that single add and clear
     * calls from the scan callbacks are synchronized. The getters hand out these live lists, so
     * callers see later additions and clears.
     */
    private List<BaseJunkInfo> appCacheJunk = Collections.synchronizedList(new ArrayList<BaseJunkInfo>());
    private List<BaseJunkInfo> residualJunk = Collections.synchronizedList(new ArrayList<BaseJunkInfo>());

    private List<BaseJunkInfo> obsoleteApkJunk = Collections.synchronizedList(new ArrayList<BaseJunkInfo>());
    private List<BaseJunkInfo> adCacheJunk = Collections.synchronizedList(new ArrayList<BaseJunkInfo>());
    private List<BaseJunkInfo> tmpLogJunk = Collections.synchronizedList(new ArrayList<BaseJunkInfo>());
    /**
     * Running apps are added and cleared only by onScanMessage, never by the ScanListener
     * callbacks.
     */
    private List<RunningAppInfo> runningApps = new ArrayList<RunningAppInfo>();

    /**
     * Cache behind getInstalledPackages, emptied by startScan so each scan cycle queries the
     * package manager once.
     */
    private List<PackageInfo> installedPackages = new ArrayList<PackageInfo>();
    private AppCacheScanTask appCacheScanner;
    private ResidualScanTask residualScanner;
    private AdCacheScanTask adCacheScanner;

    /**
     * One flag per scan category. startScan resets them all to false and onJunkTypeFinished or
     * onScanMessage sets them.
     */
    private boolean appCacheDone = false;
    private boolean residualDone = false;
    private boolean obsoleteApkDone = false;
    private boolean adCacheDone = false;
    private boolean tmpLogDone = false;
    private boolean ramDone = false;
    /**
     * Completion flags of the two halves of a clean. startClean resets them and tryFinishClean
     * needs both.
     */
    private boolean junkCleanDone = false;
    private boolean memoryCleanDone = false;

    /**
     * Progress counters in bytes: junk removed so far and junk total. postMemoryProgress adds
     * these to the memory pair below.
     */
    private long junkSizeSelected = 0;
    private long junkSizeTotal = 0;

    private long memorySelected;
    private long memoryTotal = 0;

    private boolean scanning = false;
    private boolean cleaning = false;

    public static CleanModel getInstance() {
        if (instance == null) {
            instance = new CleanModel();
            EventBus.getDefault().register(instance);
        }
        return instance;
    }

    public List<BaseJunkInfo> getAppCacheJunk() {
        return appCacheJunk;
    }

    public List<BaseJunkInfo> getResidualJunk() {
        return residualJunk;
    }

    public List<BaseJunkInfo> getAdCacheJunk() {
        return adCacheJunk;
    }

    public List<BaseJunkInfo> getObsoleteApkJunk() {
        return obsoleteApkJunk;
    }

    public List<RunningAppInfo> getRunningApps() {
        return runningApps;
    }

    public List<BaseJunkInfo> getTmpLogJunk() {
        return tmpLogJunk;
    }

    /**
     * True only after every category, including the running-app scan, has reported done in this
     * cycle. startScan resets all six flags.
     */
    public boolean isScanFinished() {
        return appCacheDone && residualDone && obsoleteApkDone
                && adCacheDone && tmpLogDone && ramDone;
    }

    /**
     * stopScan runs first so that the previous cycle's tasks are cancelled before the flags and
     * lists are reset.
     */
    public synchronized void startScan(Context context) {
        Logger.d("CleanModel", "startScan()");
        stopScan();

        scanning = true;
        appCacheDone = false;
        residualDone = false;
        obsoleteApkDone = false;
        adCacheDone = false;
        tmpLogDone = false;
        ramDone = false;

        // Keeps the application context, which outlives any Activity passed in; later calls such
        // as getInstalledPackages rely on it.
        this.context = context.getApplicationContext();

        // Emptying the cache makes the next getInstalledPackages call query the package manager
        // again.
        installedPackages.clear();
        Logger.d("CleanModel", "initialized call startScanningTasks()");
        startScanningTasks();
    }

    /**
     * Fills the cache from the package manager when it is empty and returns a copy, so callers
     * can't change the cache. An exception, including a null context before the first startScan,
     * is swallowed and leaves the cache empty, so the next call tries again.
     */
    public synchronized List<PackageInfo> getInstalledPackages() {
        try {
            if (installedPackages.size() == 0) {
                List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
                if (packages != null && packages.size() > 0) {
                    installedPackages.addAll(packages);
                }
            }
        } catch (Exception ignored) {
        }

        return new ArrayList<PackageInfo>(installedPackages);
    }

    @Override
    public synchronized void onStart() {
    }

    @Override
    public synchronized void onJunkFound(BaseJunkInfo junkInfo) {
        JunkType type = junkInfo.getJunkType();
        if (type == JunkType.AD_CACHE) {
            adCacheJunk.add(junkInfo);
            EventBus.getDefault().post(junkInfo);
        } else if (type == JunkType.TMP_LOG) {
            tmpLogJunk.add(junkInfo);
            EventBus.getDefault().post(junkInfo);
        } else if (type == JunkType.APP_RESIDUAL) {
            residualJunk.add(junkInfo);
            EventBus.getDefault().post(junkInfo);
        } else if (type == JunkType.APP_CACHE) {
            appCacheJunk.add(junkInfo);
            EventBus.getDefault().post(junkInfo);
        } else if (type == JunkType.GALLERY_THUMB) {
            tmpLogJunk.add(junkInfo);
            EventBus.getDefault().post(junkInfo);
        } else if (type == JunkType.OBSOLETE_APK) {
            obsoleteApkJunk.add(junkInfo);
            EventBus.getDefault().post(junkInfo);
        }
    }

    @Override
    public synchronized void onJunkTypeFinished(JunkType type) {
        // ad cache and temp files are reported together once both are done
        if (type == JunkType.AD_CACHE) {
            adCacheDone = true;
            if (tmpLogDone) {
                EventBus.getDefault().post(new CleanTypeEvent(JunkType.AD_CACHE));
            }
        } else if (type == JunkType.TMP_LOG) {
            tmpLogDone = true;
            if (adCacheDone) {
                EventBus.getDefault().post(new CleanTypeEvent(JunkType.AD_CACHE));
            }
        } else if (type == JunkType.APP_RESIDUAL) {
            residualDone = true;
            EventBus.getDefault().post(new CleanTypeEvent(JunkType.APP_RESIDUAL));
        } else if (type == JunkType.APP_CACHE) {
            appCacheDone = true;
            EventBus.getDefault().post(new CleanTypeEvent(JunkType.APP_CACHE));
        } else if (type == JunkType.OBSOLETE_APK) {
            obsoleteApkDone = true;
            EventBus.getDefault().post(new CleanTypeEvent(JunkType.OBSOLETE_APK));
        }
    }

    /**
     * Clears the five junk lists before any task starts, so a fast task can't add an item that is
     * then wiped. Each task gets this instance as its listener, and the app scanner reports
     * through a new UiHandler.
     */
    private synchronized void startScanningTasks() {
        Logger.d("CleanModel", "startScanningTasks()");
        appCacheJunk.clear();
        residualJunk.clear();
        obsoleteApkJunk.clear();
        adCacheJunk.clear();
        tmpLogJunk.clear();

        BoostEngine.AppScanner.startScan(new UiHandler());

        appCacheScanner = new AppCacheScanTask(this, context.getApplicationContext(), "appcache");
        appCacheScanner.execute();

        residualScanner = new ResidualScanTask(this, context.getApplicationContext(), "residualJunk");
        residualScanner.execute();

        adCacheScanner = new AdCacheScanTask(this, context.getApplicationContext(), "adCache");
        adCacheScanner.execute();
    }

    /**
     * Cancels and drops the three scan tasks. Items already collected stay in the lists until the
     * next startScan.
     */
    public synchronized void stopScan() {
        Logger.d("CleanModel", "stopScan()");
        if (appCacheScanner != null) {
            appCacheScanner.cancel();
            appCacheScanner = null;
        }

        if (residualScanner != null) {
            residualScanner.cancel();
            residualScanner = null;
        }

        if (adCacheScanner != null) {
            adCacheScanner.cancel();
            adCacheScanner = null;
        }

        scanning = false;
    }

    /**
     * Adds up every item, selected or not. Running-app memSize is multiplied by 1024 before the
     * cast, so memSize 300 adds 307200.
     */
    public long getTotalSize() {
        long totalSize = 0;
        for (BaseJunkInfo junkInfo : appCacheJunk) {
            totalSize += junkInfo.getSize();
        }

        for (BaseJunkInfo junkInfo : residualJunk) {
            totalSize += junkInfo.getSize();
        }

        for (BaseJunkInfo junkInfo : obsoleteApkJunk) {
            totalSize += junkInfo.getSize();
        }

        for (BaseJunkInfo junkInfo : adCacheJunk) {
            totalSize += junkInfo.getSize();
        }

        for (BaseJunkInfo junkInfo : tmpLogJunk) {
            totalSize += junkInfo.getSize();
        }

        for (RunningAppInfo runningApp : runningApps) {
            totalSize += (long) (runningApp.memSize * 1024);
        }

        return totalSize;
    }

    /**
     * Same walk, but only items whose isSelected() is true. Running apps use getSize() here rather
     * than memSize.
     */
    public long getTotalSelectedSize() {
        long totalSize = 0;
        for (BaseJunkInfo junkInfo : appCacheJunk) {
            totalSize += junkInfo.isSelected() ? junkInfo.getSize() : 0;
        }

        for (BaseJunkInfo junkInfo : residualJunk) {
            totalSize += junkInfo.isSelected() ? junkInfo.getSize() : 0;
        }

        for (BaseJunkInfo junkInfo : obsoleteApkJunk) {
            totalSize += junkInfo.isSelected() ? junkInfo.getSize() : 0;
        }

        for (BaseJunkInfo junkInfo : adCacheJunk) {
            totalSize += junkInfo.isSelected() ? junkInfo.getSize() : 0;
        }

        for (BaseJunkInfo junkInfo : tmpLogJunk) {
            totalSize += junkInfo.isSelected() ? junkInfo.getSize() : 0;
        }

        for (RunningAppInfo runningApp : runningApps) {
            totalSize += runningApp.isSelected() ? runningApp.getSize() : 0;
        }

        return totalSize;
    }

    /**
     * Static nested class, so it holds no reference to a model object and looks up the instance
     * for each message. The no-argument Handler constructor ties it to the looper of the thread
     * that creates it.
     */
    private static final class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            CleanModel.getInstance().onScanMessage(msg);
        }
    }

    /**
     * Handles codes 0, 1 and 2 from the running-app scan and codes 4 and 5 from the memory clean
     * started by startClean. Any other code is ignored.
     */
    void onScanMessage(Message msg) {
        switch (msg.what) {
            case 1: // running app found
                runningApps.add((RunningAppInfo) msg.obj);
                EventBus.getDefault().post(msg.obj);
                break;

            case 0: // running app scan started
                runningApps.clear();
                break;

            case 4: // memory clean progress
                // arg1 carries the amount freed and arg2 the total.
                updateMemoryProgress(msg.arg1, msg.arg2);
                break;

            case 5:
                Logger.d("CleanModel", "clean mem finished");
                memoryCleanDone = true;
                tryFinishClean();
                break;

            case 2: // running app scan finished
                ramDone = true;
                EventBus.getDefault().post(new CleanTypeEvent(JunkType.RAM_JUNK));
                break;
        }
    }

    /**
     * The current junk cleaner, kept so that the next startClean can stop it before starting
     * another.
     */
    private JunkCleaner junkCleaner;

    /**
     * Called from both completion paths. Whichever of junk or memory finishes second sends the
     * single CleanFinishedEvent.
     */
    private void tryFinishClean() {
        if (junkCleanDone && memoryCleanDone) {
            postCleanFinished();
        }
    }

    /**
     * Merges both halves into one figure. For example, 500 of 2000 junk bytes and 307200 of
     * 1228800 memory bytes post freed 307700 of total 1230800.
     */
    private void postMemoryProgress() {
        EventBus.getDefault().post(new MemoryProgressEvent(memorySelected + junkSizeSelected,
                junkSizeTotal + memoryTotal));
    }

    private void postCleanFinished() {
        EventBus.getDefault().post(new CleanFinishedEvent());
    }

    /**
     * Arguments are widened to long before scaling by 1024. For example, freed 300 and
     * total 1200 give 307200 of 1228800.
     */
    private void updateMemoryProgress(int freed, int total) {
        memoryTotal = (long) total * 1024;
        memorySelected = (long) freed * 1024;
        postMemoryProgress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JunkCleaner.CleanStartEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JunkCleaner.CleanProgressEvent event) {
        // Bytes removed so far. For example, total 10000 with 4000 remaining gives 6000.
        junkSizeSelected = event.totalSize - event.remainingSize;
        junkSizeTotal = event.totalSize;
        postMemoryProgress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JunkCleaner.CleanFinishedEvent event) {
        Logger.d("CleanModel", "clean junk finished");
        junkCleanDone = true;

        tryFinishClean();
    }

    /**
     * Collects items whose isSelected() is true and stops any previous JunkCleaner. It then seeds
     * the progress totals from the selection and starts junk and memory cleaning side by side.
     * Both done flags are reset first so tryFinishClean waits for this run's two completions.
     */
    public void startClean() {
        // Resetting these first keeps a completion left over from an earlier clean from ending
        // this one.
        junkCleanDone = false;
        memoryCleanDone = false;

        List<BaseJunkInfo> selectedJunk = new ArrayList<BaseJunkInfo>();
        List<RunningAppInfo> selectedApps = new ArrayList<RunningAppInfo>();
        for (BaseJunkInfo junkInfo : appCacheJunk) {
            if (junkInfo.isSelected()) {
                selectedJunk.add(junkInfo);
            }
        }

        for (BaseJunkInfo junkInfo : residualJunk) {
            if (junkInfo.isSelected()) {
                selectedJunk.add(junkInfo);
            }
        }

        for (BaseJunkInfo junkInfo : obsoleteApkJunk) {
            if (junkInfo.isSelected()) {
                selectedJunk.add(junkInfo);
            }
        }

        for (BaseJunkInfo junkInfo : adCacheJunk) {
            if (junkInfo.isSelected()) {
                selectedJunk.add(junkInfo);
            }
        }

        for (BaseJunkInfo junkInfo : tmpLogJunk) {
            if (junkInfo.isSelected()) {
                selectedJunk.add(junkInfo);
            }
        }

        for (RunningAppInfo runningApp : runningApps) {
            if (runningApp.isSelected()) {
                selectedApps.add(runningApp);
            }
        }

        // Stops the earlier cleaner so two cleaners never report progress into the same counters.
        if (junkCleaner != null) {
            junkCleaner.stop();
        }

        junkSizeSelected = 0;
        memorySelected = 0;

        for (RunningAppInfo info : selectedApps) {
            memorySelected += info.getSize();
        }

        for (BaseJunkInfo info : selectedJunk) {
            junkSizeSelected += info.getSize();
        }

        // Until the first progress event, selected and total are both the size of the selection.
        // Progress events from JunkCleaner and code 4 then replace them with amounts freed so far.
        memoryTotal = memorySelected;
        junkSizeTotal = junkSizeSelected;

        junkCleaner = new JunkCleaner(selectedJunk, "junkClean");
        junkCleaner.start();

        // Memory cleaning reuses the running-app scanner with the selected apps. Its codes 4 and 5
        // come back through onScanMessage.
        BoostEngine.AppScanner.startScan(selectedApps, new UiHandler());
    }

    /**
     * Progress across junk and memory combined, in bytes, posted on every progress update from
     * either half.
     */
    public static class MemoryProgressEvent {
        public final long freedBytes;
        public final long totalBytes;

        public MemoryProgressEvent(long freedBytes, long totalBytes) {
            this.freedBytes = freedBytes;
            this.totalBytes = totalBytes;
        }
    }

    public static class CleanFinishedEvent {
    }

    /**
     * Posted when a scan category finishes. AD_CACHE stands for ad cache and temp files together,
     * and RAM_JUNK stands for the running-app scan.
     */
    public static class CleanTypeEvent {
        public final JunkType type;
        public CleanTypeEvent(JunkType type) {
            this.type = type;
        }
    }
}
