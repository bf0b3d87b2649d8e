/*
 * Tracks battery state from BatteryInfo events on the EventBus, estimates remaining and charging
 * time, and runs a 15-minute window of per-minute TickleEvents once the device is plugged in at
 * 100%. It is a process-wide singleton, and init must be called first: it registers on the bus,
 * builds the stats reader and starts a background HandlerThread. refresh queues monitorRunnable on
 * that thread, which recomputes a memory-based drain factor and the per-app stats list under the
 * instance lock and then posts BatteryStatsUpdateEvent. getCachedStats reads that list under the
 * same lock, and the two AsyncTasks repost themselves every 30 minutes while tickleScheduled is
 * true.
 */
package com.elrerel.clean.cleaner.mod;

import android.content.Context;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.android.internal.os.PowerProfile;
import com.elrerel.clean.config.ReflectionHelper;
import com.elrerel.clean.event.BatteryInfo;
import com.elrerel.clean.event.BatteryStatsUpdateEvent;
import com.elrerel.clean.event.TickleEvent;
import com.elrerel.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;
import java.util.List;

public class BatteryStatusMonitor extends PhoneStateListener {

    private static final String TAG = "BatteryStatusMonitor";
    private Context context;
    private BatteryManager batteryManager;
    private TelephonyManager telephonyManager;
    /**
     * Updated only on API 23 and later; otherwise it keeps its initial 0.
     */
    private int signalLevel = 0;
    private boolean tickleScheduled = false;
    /**
     * Wall-clock milliseconds when the tickle window began; 0 means no window, which
     * getRemainingTickleSeconds and cancelTickle rely on.
     */
    private long lastTickleTime = 0;
    private PowerProfile powerProfile;
    private PowerManager powerManager;
    /**
     * Null until the first BatteryInfo event, so each getter returns 0 before then.
     */
    private BatteryInfo lastStatus;
    /**
     * 0 means not computed; because a failed computation also returns 0, getEstimate retries on
     * every call until one succeeds.
     */
    private double drainFactor = 0;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Removing callbacks before reposting keeps at most one pending copy. Started at t, it fires
     * at t, t+1min and so on; at t+14min 60 seconds remain, so it reposts, and at t+15min it posts
     * a last event with 0 remaining and stops, about 16 events in all.
     */
    private Runnable tickleRunnable = new Runnable() {
        @Override
        public void run() {
            // send tickle event
            EventBus.getDefault().post(new TickleEvent());
            if (getRemainingTickleSeconds() > 0) {
                mainHandler.removeCallbacks(tickleRunnable);
                mainHandler.postDelayed(tickleRunnable, DateUtils.MINUTE_IN_MILLIS);
            }
        }
    };
    private Runnable factorRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                CalculateFactorTask task = new CalculateFactorTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } catch (Exception e) {
                //ignore
            }
        }
    };
    private Runnable statsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                ReadBatteryStatsTask task = new ReadBatteryStatsTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } catch (Exception e) {
                //ignore
            }
        }
    };
    /**
     * Written by ReadBatteryStatsTask and monitorRunnable while holding the instance lock, and
     * read through the synchronized getCachedStats.
     */
    private List<AppItem> cachedStats;
    private BatteryStatsReader statsReader;
    private BatteryMonitorThread monitorThread;
    private Handler monitorHandler;

    private static BatteryStatusMonitor instance;

    private BatteryStatusMonitor() {
    }

    public static BatteryStatusMonitor getInstance() {
        if (null == instance) {
            instance = new BatteryStatusMonitor();
        }
        return instance;
    }

    public int getPlugged() {
        return lastStatus != null ? lastStatus.plugged : 0;
    }

    public int getTemperature() {
        return lastStatus != null ? lastStatus.temperature : 0;
    }

    public int getPercent() {
        // Float division avoids integer truncation to 0; level 57 with scale 100 gives 57.
        return lastStatus != null ? (int) ((lastStatus.level / (float) lastStatus.scale) * 100) : 0;
    }

    public boolean isPlugged() {
        return getPlugged() != 0;
    }

    /**
     * 由于拿不到真实的充电速度和耗电速度，这里设置为固定值
     */
    public int getEstimatedTime() {
        int time = 0;
        // Uses fixed per-percent rates of 90 when plugged equals 1 and 144 otherwise; plugged 2 at
        // 40% gives 144 * 60 = 8640.
        int per = getPlugged() == 1 ? 90 : 144;
        time = per * (100 - getPercent());
        return time;
    }

    /**
     * Get the remaining time the battery can be used
     *
     * @return Second
     */
    public int getEstimate() {
        int timeSeconds = 0;
        if (lastStatus == null) return timeSeconds;
        /**
         * 由于拿不到真实的耗电速度，
         * 这里按剩余内存占总内存的一定比率来估计耗电速度
         */
        if (0 == drainFactor) drainFactor = computeMemoryFactor();
        // Maps a memory proportion of 0..1 onto a factor of 0.5..1.0.
        double factor = drainFactor * 0.5 + 0.5;
        Log.d(TAG, "factor():" + factor);
        // A full battery gives a base of 36 * 60 = 2160; level 80, scale 100 and drainFactor 0.4
        // give 0.7 * 1728 = 1209.6, truncated to 1209.
        timeSeconds = (int) (factor * (36.0 * lastStatus.level / lastStatus.scale * 60.0));
        return timeSeconds;
    }

    /**
     * Calls the hidden Process.readProcLines by reflection to fill outSizes in the same order as
     * tagsToFind, then returns the share of memory that is free, buffered or cached. Any
     * reflection or invocation exception leaves the result at 0.
     */
    private static double computeMemoryFactor() {
        double proportion = 0.0;
        try {
            // 1.Total memory, 2.Free,3.Buffers,4.Cached
            Method loadData = ReflectionHelper.findMethod("android.os.Process",
                    "readProcLines", String.class,
                    String[].class, long[].class);
            String[] tagsToFind = {"MemTotal:", "MemFree:", "Buffers:", "Cached:"};
            long[] outSizes = new long[]{30L, -30L, 0L, 0L};
            loadData.invoke(null, "/proc/meminfo", tagsToFind, outSizes);
            for (int index = 0; index < outSizes.length; index++) {
                Log.d(TAG, "outSizes[" + index + "]:" + outSizes[index]);
            }
            //Total memory
            long memTotal = outSizes[0];
            //free
            long memFree = outSizes[1];
            //buffers
            long memBuffers = outSizes[2];
            //cached
            long memCached = outSizes[3];

            long usableMemory = memFree + memBuffers + memCached;
            // For example, free 500000, buffers 100000, cached 1400000 and total 4000000 give 0.5;
            // a total of 0 yields Infinity or NaN from floating division rather than an exception.
            proportion = usableMemory * 1.0 / memTotal;
        } catch (Exception exception) {
            /**
             * do nothing
             */
        }
        return proportion;
    }


    /**
     * Keeps only the application context. A second call registers again on EventBus, which throws
     * for a subscriber that is already registered.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();

        batteryManager = (BatteryManager) this.context.getSystemService(Context.BATTERY_SERVICE);
        powerProfile = new PowerProfile(this.context);

        telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);

        powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);

        EventBus.getDefault().register(this);

        // Receives the caller's context as passed, not the application context stored above.
        statsReader = new BatteryStatsReader(context);

        startMonitorThread();
    }

    @Subscribe
    public void onEvent(BatteryInfo status) {
        Log.d(TAG, "BatteryStatus event");
        if (null != lastStatus) {
            int oldPercent = getPercent();
            float level = status.level;
            float scale = status.scale;
            int newPercent = (int) ((level / scale) * 100);
            Log.d(TAG, "BatteryStatus event, oldPercent:" + oldPercent +
                    ", new Percent:" + newPercent);
            // Just plugged in while already full.
            if ((!isPlugged() && 0 != status.plugged) &&
                    100 == newPercent) {
                Log.d(TAG, "start start tickle");
                // tickle start
                scheduleTickle();
            } else if (isPlugged() && 0 == status.plugged) {
                cancelTickle();
            } else if ((isPlugged() && oldPercent != 100) && newPercent == 100) {
                // tickle start
                Log.d(TAG, "full start tickle");
                scheduleTickle();
            }
        } else {
            // First event since startup: tickle only if it is already plugged in and full.
            float level = status.level;
            float scale = status.scale;
            int newPercent = (int) ((level / scale) * 100);
            if (0 != status.plugged && newPercent == 100) {
                // tickle start
                Log.d(TAG, "first launch --> start start tickle");
                scheduleTickle();
            }
        }
        // Must run last so the comparisons above see the old status.
        lastStatus = status;
    }

    private void scheduleTickle() {
        // Restarts the 15-minute window; if a delayed run is still pending, the immediate run
        // removes it before reposting, so the chains do not multiply.
        lastTickleTime = System.currentTimeMillis();
        mainHandler.post(tickleRunnable);
    }

    private void cancelTickle() {
        mainHandler.removeCallbacks(tickleRunnable);
        lastTickleTime = 0;
    }

    public int getRemainingTickleSeconds() {
        int remainingSeconds = 0;
        if (0 != lastTickleTime) {
            // 200 seconds after the start this gives 900 - 200 = 700; past 15 minutes it clamps to
            // 0.
            long seconds = 15 * 60 - (System.currentTimeMillis() - lastTickleTime) / 1000;
            remainingSeconds = seconds < 0 ? 0 : (int) seconds;
        }
        return remainingSeconds;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength strength) {
        super.onSignalStrengthsChanged(strength);
        Log.d(TAG, "onSignalStrengthsChanged strength:" + strength.getGsmSignalStrength());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            signalLevel = strength.getLevel();
        }
    }

    /**
     * Computes the factor on a pool thread and stores it on the main thread, then reposts
     * lastStatus so subscribers recompute. Passing the same status back into onEvent matches no
     * branch, because old and new plug state and percent are equal.
     */
    private class CalculateFactorTask extends AsyncTask<Void, Void, Double> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "CalculateFactorTask onPreExecute");
        }

        @Override
        protected Double doInBackground(Void... params) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            Log.d(TAG, "CalculateFactorTask doInBackground");
            return computeMemoryFactor();
        }

        @Override
        protected void onPostExecute(Double d) {
            super.onPostExecute(d);
            Log.d(TAG, "CalculateFactorTask onPostExecute factor:" + d);
            drainFactor = d;
            if (null != lastStatus) {
                EventBus.getDefault().post(lastStatus);
            }
            if (tickleScheduled && null != mainHandler) {
                // refresh after 30 minute
                mainHandler.removeCallbacks(factorRunnable);
                mainHandler.postDelayed(factorRunnable, 30 * DateUtils.MINUTE_IN_MILLIS);
            }
        }
    }

    private class ReadBatteryStatsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "ReadBatteryStatsTask onPreExecute");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            Log.d(TAG, "ReadBatteryStatsTask doInBackground");
            Boolean result;
            try {
                // Uses the same lock as getCachedStats and monitorRunnable.
                synchronized (BatteryStatusMonitor.this) {
                    cachedStats = statsReader.readStats();
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                // On failure, no update event is posted and cachedStats keeps its previous list.
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.d(TAG, "ReadBatteryStatsTask onPostExecute result:" + result);
            if (result) {
                EventBus.getDefault().post(new BatteryStatsUpdateEvent());
            }
            // Reposts itself in 30 minutes while tickleScheduled is true.
            if (tickleScheduled && null != mainHandler) {
                // refresh after 30 minute
                mainHandler.removeCallbacks(statsRunnable);
                mainHandler.postDelayed(statsRunnable, 30 * DateUtils.MINUTE_IN_MILLIS);
            }
        }
    }

    public synchronized List<AppItem> getCachedStats() {
        return cachedStats;
    }

    /**
     * The null check makes repeated calls harmless, and HandlerThread.getLooper waits until the
     * looper exists, so the handler can be built right after start.
     */
    public void startMonitorThread() {
        if (null == monitorThread) {
            monitorThread = new BatteryMonitorThread();
            monitorThread.start();
            monitorHandler = new Handler(monitorThread.getLooper());
        }
    }

    /**
     * Removing the pending run first collapses rapid calls into at most one queued run, plus any
     * run already in progress.
     */
    public void refresh() {
        if (null != monitorHandler) {
            monitorHandler.removeCallbacks(monitorRunnable);
            monitorHandler.post(monitorRunnable);
        }
    }

    private class BatteryMonitorThread extends HandlerThread {

        public BatteryMonitorThread() {
            super("DAM", Process.THREAD_PRIORITY_BACKGROUND);
        }
    }

    /**
     * Runs on the monitor thread and holds the lock for both computations, so getCachedStats
     * blocks until they finish. The update event is posted from this thread, so default-mode
     * subscribers run here, and any exception is printed with no event.
     */
    private Runnable monitorRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long startTime = System.currentTimeMillis();
                synchronized (BatteryStatusMonitor.this) {
                    drainFactor = computeMemoryFactor();
                    cachedStats = statsReader.readStats();
                }
                Logger.debug(TAG, "monitorTask cost:" +
                        (System.currentTimeMillis() - startTime) + "ms");
                EventBus.getDefault().post(new BatteryStatsUpdateEvent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
