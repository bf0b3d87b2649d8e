/*
 * Keeps one process-wide ActivityManager.MemoryInfo and, once started, refreshes it on a Timer
 * thread and posts each refresh to the default EventBus as a MemoryEvent. init must run before
 * start or startRefreshing, because the timer task reads the ActivityManager and MemoryInfo that
 * init sets; without them the task throws and the catch only prints the trace. Every event carries
 * the same MemoryInfo object, which each tick overwrites in place.
 */
package com.elrerel.clean.cleaner.mod;

import android.app.ActivityManager;
import android.content.Context;

import com.elrerel.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class MemoryMonitor
{

    private static MemoryMonitor instance;

    private static final String TAG = MemoryMonitor.class.getSimpleName();

    private Context context;
    private ActivityManager activityManager;
    private ActivityManager.MemoryInfo memoryInfo;
    private Timer timer;

    public static MemoryMonitor getInstance() {
        if (MemoryMonitor.instance == null) {
            MemoryMonitor.instance = new MemoryMonitor();
        }
        return MemoryMonitor.instance;
    }

    public void init(Context context) {
        // Keeps the application context, so the singleton does not hold on to an Activity passed
        // in by the caller.
        this.context = context.getApplicationContext();
        activityManager = (ActivityManager)this.context.getSystemService(Context.ACTIVITY_SERVICE);
        memoryInfo = new ActivityManager.MemoryInfo();
        // Fills the info once so getMemoryInfo has values before the first timer tick.
        activityManager.getMemoryInfo(memoryInfo);
    }

    private MemoryMonitor() {
    }

    public ActivityManager.MemoryInfo getMemoryInfo() {
        return this.memoryInfo;
    }

    public synchronized void start() {
        // The first refresh comes after 4 s, then one every 4 s.
        startRefreshing(4000L);
    }

    public synchronized void startRefreshing(final long interval) {
        // Only the first call schedules; later calls, with any interval, are ignored while the
        // timer exists.
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        Logger.log(TAG, "run:" + Thread.currentThread().getName());
                        activityManager.getMemoryInfo(memoryInfo);
                        // Publish the refreshed memory info on the event bus
                        EventBus.getDefault().post(new MemoryEvent(memoryInfo));
                    } catch (Exception ex) {
                        // Catching here keeps the Timer alive, since an exception escaping run
                        // would end the Timer's thread and stop all later refreshes.
                        ex.printStackTrace();
                    }
                }
            }, interval, interval);
        }
    }

    public static class MemoryEvent {
        public final ActivityManager.MemoryInfo memoryInfo;

        public MemoryEvent(ActivityManager.MemoryInfo info) {
            this.memoryInfo = info;
        }
    }
}
