/*
 * Shared base for the feature configs: it holds the tunable gates that ConfigHelper fills from
 * remote config, SharedPreferences access, a wall-clock alarm that fires ConfigInfoReceiver, and a
 * delayed-task runner. The worker thread and its Handler are static, so every subclass instance
 * posts to one thread, created on first use.
 */
package com.elrerel.clean.core.mod.config;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.elrerel.clean.a.rcv.ConfigInfoReceiver;

public abstract class ConfigBase
{

    protected static Handler workHandler;
    protected static WorkThread workThread;
    protected Context context;
    protected SharedPreferences preferences;
    public int state;

    /**
     * These defaults stay in effect until a ConfigHelper loader overwrites them; interval is in
     * milliseconds and is compared against differences of System.currentTimeMillis.
     */
    public boolean mainSwitch = true;
    public int mainPercent = 100;
    public int frequency = 3;
    public long interval = 20000;
    public int condition = 90;

    protected void setAlarm(Context context, String action, long time) {
        final AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent(context, ConfigInfoReceiver.class);
        intent.setAction(action);
        // Request code 0 plus the action identify the PendingIntent, so each action has one alarm
        // and setting it again replaces the earlier one.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        // RTC takes wall-clock milliseconds and does not wake a sleeping device.
        alarmManager.set(AlarmManager.RTC, time, pendingIntent);
    }

    protected void postDelayed(Runnable runnable, long time) {
        if (workThread == null) {
            workThread = new WorkThread();
            workThread.start();
        }
        if (workHandler == null) {
            // getLooper blocks until the freshly started thread has its Looper ready, so the
            // Handler binds to a live looper.
            workHandler = new Handler(workThread.getLooper());
        }
        workHandler.postDelayed(runnable, time);
    }

    protected void putString(String key, String value) {
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    protected String getString(String key) {
        String str = null;
        // Returns null when preferences are unset or the key is absent.
        if (preferences != null && preferences.contains(key)) {
            str = preferences.getString(key, null);
        }
        return str;
    }

    private final class WorkThread extends HandlerThread
    {

        public WorkThread() {
            super("CommonWorkThread", 10);
        }

    }

}
