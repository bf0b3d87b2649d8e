/*
 * Keeps one process-wide copy of the LockDatabase app list that any thread can read. load runs
 * getAllApps on the AsyncTask pool and swaps the result in while holding the store's lock. A load
 * that throws leaves the previous list in place. getLockInfos returns the current list, which is
 * empty before the first load and after clear.
 */
package com.elrerel.lock.core.db.store;

import android.content.Context;
import android.os.AsyncTask;

import com.elrerel.lock.databases.LockDatabase;
import com.elrerel.lock.databases.bean.CommLockInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps offered on the app lock card, loaded in the background from LockDatabase. No event
 * follows a load: callers read the list when they are next built.
 */
public class LockRecordStore {

    /**
     * Read and written only inside the synchronized getInstance.
     */
    private static LockRecordStore instance;

    private final Context context;
    private List<CommLockInfo> lockInfos = new ArrayList<>();
    private boolean loading;

    private LockRecordStore(Context context) {
        this.context = context;
    }

    public static synchronized LockRecordStore getInstance(Context context) {
        // A call with a different application context replaces the store, dropping its list and
        // its loading flag.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LockRecordStore(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized List<CommLockInfo> getLockInfos() {
        // Returns the held list, not a copy. Loads and clear swap in a new list instead of
        // changing this one.
        return lockInfos;
    }

    /** Starts a load unless one is running. */
    public synchronized void load() {
        // A call made while a load is running is dropped, not queued, so at most one database read
        // per store is in flight.
        if (loading) {
            return;
        }
        loading = true;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<CommLockInfo> infos = null;
                LockDatabase database = new LockDatabase(context);
                try {
                    infos = database.getAllApps();
                } finally {
                    database.close();
                    // Runs in finally, so loading is reset even when getAllApps throws; the
                    // exception still ends the pool task.
                    synchronized (LockRecordStore.this) {
                        if (infos != null) {
                            lockInfos = infos;
                        }
                        loading = false;
                    }
                }
            }
        });
    }

    public synchronized void clear() {
        // Swaps in a new list, so a list already handed to a caller stays as it was.
        lockInfos = new ArrayList<>();
    }
}
