package com.elrerel.clean.core.mod.tracker;

import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.format.Formatter;

import com.elrerel.clean.mod.jk.scan.AppCacheScanTask;

import java.text.Collator;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Installed-apps model: loads every installed package with its label and install date on a worker
 * thread, then its size, and keeps the list in step with package broadcasts. Each screen reads it
 * through its own EntrySource, whose callbacks run on the main thread while it is started.
 */
public class AppManager {
    private static AppManager instance;
    private static String ownPackage;

    /** User-installed apps (updated system apps count as such), without this app. */
    public static final SortHelper sortHelper = new SortHelper() {
        @Override
        public boolean filterApp(AppEntry entry) {
            int flags = entry.appInfo.flags;
            return !entry.appInfo.packageName.equals(ownPackage)
                    && ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 || (flags & ApplicationInfo.FLAG_SYSTEM) == 0);
        }
    };
    /** Newest install first. */
    public static final Comparator<AppEntry> dateComparator = new Comparator<AppEntry>() {
        @Override
        public int compare(AppEntry a, AppEntry b) {
            return b.installTime < a.installTime ? -1 : (b.installTime == a.installTime ? 0 : 1);
        }
    };
    /** Largest first; sizes not yet known (-1) last. */
    public static final Comparator<AppEntry> sizeComparator = new Comparator<AppEntry>() {
        @Override
        public int compare(AppEntry a, AppEntry b) {
            return b.size < a.size ? -1 : (b.size == a.size ? 0 : 1);
        }
    };
    public static final Comparator<AppEntry> nameComparator = new Comparator<AppEntry>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(AppEntry a, AppEntry b) {
            return collator.compare(a.name, b.name);
        }
    };
    /** Most launched first. */
    public static final Comparator<AppEntry> launchComparator = new Comparator<AppEntry>() {
        @Override
        public int compare(AppEntry a, AppEntry b) {
            return b.launchCount - a.launchCount;
        }
    };

    private final Application app;
    private final PackageManager pm;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Handler worker;
    private final ArrayList<AppEntry> entries = new ArrayList<>();
    /** Started and not yet released; touched on the main thread only. */
    private final ArrayList<EntrySource> sessions = new ArrayList<>();
    private boolean loadRequested, receiverRegistered;
    private volatile boolean loaded;
    private boolean sizesDone;
    private int pendingSizes;

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String pkg = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;
            final boolean removed = Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction());
            // An update sends REMOVED then ADDED, both with EXTRA_REPLACING; ADDED replaces the entry.
            if (pkg == null || (removed && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))) return;
            worker.post(new Runnable() {
                @Override
                public void run() {
                    updatePackage(pkg, removed);
                }
            });
        }
    };

    private AppManager(Application app) {
        this.app = app;
        this.pm = app.getPackageManager();
        ownPackage = app.getPackageName();
        HandlerThread thread = new HandlerThread("AppManager", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        worker = new Handler(thread.getLooper());
    }

    /** A new Application (only under test hosts) gets a new model. */
    public static synchronized AppManager getInstance(Application app) {
        if (instance == null || instance.app != app) {
            instance = new AppManager(app);
        }
        return instance;
    }

    public EntrySource createDataSource(Callback callback) {
        return new EntrySource(callback);
    }

    public void loadEntryIcon(AppEntry entry) {
        if (entry.icon == null) {
            entry.icon = entry.appInfo.loadIcon(pm);
        }
    }

    private void loadEntries() {
        ArrayList<AppEntry> list = new ArrayList<>();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            if (info.applicationInfo != null) {
                list.add(new AppEntry(info, pm));
            }
        }
        synchronized (entries) {
            entries.clear();
            entries.addAll(list);
        }
        loaded = true;
        postCatchUp(null, null);
        computeSizes(list);
    }

    private void updatePackage(String pkg, boolean removed) {
        AppEntry added = null;
        if (!removed) {
            try {
                added = new AppEntry(pm.getPackageInfo(pkg, 0), pm);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        synchronized (entries) {
            for (int i = entries.size() - 1; i >= 0; i--) {
                if (entries.get(i).appInfo.packageName.equals(pkg)) entries.remove(i);
            }
            if (added != null) entries.add(added);
        }
        postCatchUp(removed, null);
        if (added != null) computeSizes(Collections.singletonList(added));
    }

    /**
     * On the main thread, tells started sessions of a package change or of one more size, then
     * brings each up to date (sizedPackage counts one pending size query as done).
     */
    private void postCatchUp(final Boolean removed, final String sizedPackage) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sizedPackage != null && --pendingSizes == 0) sizesDone = true;
                for (EntrySource source : new ArrayList<>(sessions)) {
                    if (!source.resumed) continue;
                    if (removed != null) source.callback.onEntriesChanged(removed);
                    if (sizedPackage != null) source.callback.onPackageSizeChanged(sizedPackage);
                    if (sizedPackage == null || pendingSizes == 0) source.catchUp();
                }
            }
        });
    }

    /**
     * Sizes come from StorageStatsManager on API 26+ when usage access allows, else from the
     * getPackageSizeInfo query of AppCacheScanTask.
     */
    private void computeSizes(final List<AppEntry> list) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                pendingSizes += list.size();
            }
        });
        AppCacheScanTask sizeQuery = new AppCacheScanTask(null, app, "AppManagerSizes");
        for (final AppEntry entry : list) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    StorageStats stats = ((StorageStatsManager) app.getSystemService(Context.STORAGE_STATS_SERVICE))
                            .queryStatsForPackage(entry.appInfo.storageUuid, entry.appInfo.packageName, Process.myUserHandle());
                    onSizeComputed(entry, stats.getAppBytes() + stats.getDataBytes());
                    continue;
                } catch (Exception e) {
                    // No usage access: fall back to the older query.
                }
            }
            sizeQuery.queryPackageSize(entry.appInfo.packageName, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                    onSizeComputed(entry, succeeded && stats != null ? stats.codeSize + stats.dataSize + stats.cacheSize
                            + stats.externalCodeSize + stats.externalDataSize + stats.externalCacheSize : -1);
                }
            });
        }
        sizeQuery.cancel();
    }

    private void onSizeComputed(AppEntry entry, long size) {
        if (size >= 0) {
            synchronized (entry) {
                entry.size = size;
                entry.sizeText = Formatter.formatFileSize(app, size);
            }
        }
        postCatchUp(null, entry.appInfo.packageName);
    }

    private void setReceiverRegistered(boolean register) {
        if (register == receiverRegistered) return;
        receiverRegistered = register;
        if (register) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            app.registerReceiver(packageReceiver, filter);
        } else {
            app.unregisterReceiver(packageReceiver);
        }
    }

    /** One screen's view of the model. All methods are called on the main thread. */
    public class EntrySource {
        final Callback callback;
        boolean resumed;
        private boolean loadedSent, sizesSent;
        private SortHelper lastHelper;
        private Comparator<AppEntry> lastComparator;

        EntrySource(Callback callback) {
            this.callback = callback;
        }

        /** Every loaded entry, unfiltered and unsorted; empty before loading. */
        public ArrayList<AppEntry> getEntries() {
            synchronized (entries) {
                return new ArrayList<>(entries);
            }
        }

        /** A filtered, sorted copy; null while loading (onLoadEntriesCompleted follows). */
        public ArrayList<AppEntry> rebuild(SortHelper helper, Comparator<AppEntry> comparator) {
            lastHelper = helper;
            lastComparator = comparator;
            if (!loaded) return null;
            ArrayList<AppEntry> list = new ArrayList<>();
            for (AppEntry entry : getEntries()) {
                if (helper == null || helper.filterApp(entry)) list.add(entry);
            }
            if (comparator != null) Collections.sort(list, comparator);
            return list;
        }

        public void start() {
            if (resumed) return;
            resumed = true;
            if (!sessions.contains(this)) sessions.add(this);
            setReceiverRegistered(true);
            if (!loaded) callback.onLoadStarted();
            if (!loadRequested) {
                loadRequested = true;
                worker.post(new Runnable() {
                    @Override
                    public void run() {
                        loadEntries();
                    }
                });
            } else if (loaded) {
                // Catches up with what happened while stopped, e.g. an app uninstalled meanwhile.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resumed) catchUp();
                    }
                });
            }
        }

        /** Pauses callbacks; package changes are still tracked and delivered on the next start. */
        public void stop() {
            resumed = false;
        }

        /**
         * Releases this source; a later start reports as to a new one. The package receiver goes
         * with the last source; changes are untracked from then on, so the next start loads again.
         */
        public void refresh() {
            resumed = loadedSent = sizesSent = false;
            sessions.remove(this);
            if (sessions.isEmpty()) {
                setReceiverRegistered(false);
                loadRequested = sizesDone = false;
            }
        }

        void catchUp() {
            if (!loaded) return;
            if (!loadedSent) {
                loadedSent = true;
                callback.onLoadEntriesCompleted();
            } else if (lastComparator != null) {
                callback.onRebuildComplete(rebuild(lastHelper, lastComparator));
            }
            if (sizesDone && !sizesSent) {
                sizesSent = true;
                callback.onAllSizesComputed();
            }
        }
    }

    /** The fields are read under the entry's lock. */
    public static class AppEntry {
        public String name;
        public Drawable icon;
        /** Null until the size is computed. */
        public String sizeText;
        public long size = -1;
        public String date;
        public ApplicationInfo appInfo;
        public int launchCount;
        public long installTime;

        AppEntry(PackageInfo info, PackageManager pm) {
            appInfo = info.applicationInfo;
            name = appInfo.loadLabel(pm).toString();
            installTime = info.firstInstallTime;
            date = DateFormat.getDateInstance().format(new Date(installTime));
        }
    }

    public interface SortHelper {
        boolean filterApp(AppEntry entry);
    }

    public interface Callback {
        void onEntriesChanged(boolean removed);

        void onLoadStarted();

        void onRebuildComplete(ArrayList<AppEntry> entries);

        void onSortRebuilt();

        void onPackageSizeChanged(String packageName);

        void onAllSizesComputed();

        void onLoadEntriesCompleted();
    }
}
