/*
 * Schedules repeated checks that send a junk-clean notification once more than a day has passed
 * since the previous one. startAlarm stores context and preferences and books the first alarm.
 * checkStatus then posts junkCheckTask, which reloads settings through ConfigHelper and applies
 * the same gates as the other config checks: main switch, percent check, interval, and daily cap.
 * Unlike them, the trigger here is elapsed time rather than a device reading, and condition is
 * only logged. Before sending the notification, the task sets durationDays.
 */
package com.elrerel.clean.core.mod.config;

import android.content.Context;

import com.elrerel.clean.a.svc.StayService;
import com.elrerel.utils.AdUtils;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.StatisticManager;

public class JunkCleanConfig extends ConfigBase {

    // days since the last junk notification, clamped to 1..30
    public static long durationDays;

    /**
     * Must run before checkStatus, since junkCheckTask reads the context and preferences saved
     * here; the first check runs one minute later.
     */
    public void startAlarm(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("common_config_settings", Context.MODE_PRIVATE);
        state = 0;
        Logger.log("JunkCleanConfig", "init set alarm");
        setAlarm(context, "action_config_junk_file_clean", System.currentTimeMillis() + 60000L);
    }

    public void checkStatus(Context context) {
        Logger.log("JunkCleanConfig", "checkStatus ACTION_CONFIG_JUNK_FILE_CLEAN");
        postDelayed(junkCheckTask, 0);
    }

    private Runnable junkCheckTask = new Runnable() {
        @Override
        public void run() {
            try {
                Logger.log("JunkCleanConfig", "juckCheckTask start");
                ConfigHelper.loadJunkCleanConfig(JunkCleanConfig.this);
                // With the main switch off, this check waits a full day before retrying, where the
                // CPU and memory checks retry after a minute.
                if (!mainSwitch) {
                    Logger.log("JunkCleanConfig", "juckCheckTask mainSwitch false");
                    setAlarm(context, "action_config_junk_file_clean", System.currentTimeMillis() + 86400000L);
                    return;
                }
                if (!AdUtils.checkPercent(mainPercent)) {
                    Logger.log("JunkCleanConfig", "juckCheckTask mainPercent false");
                    setAlarm(context, "action_config_junk_file_clean", System.currentTimeMillis() + interval);
                    return;
                }
                // A missing key reads as 0, so a device that has never been notified passes this
                // gate and later the one-day test.
                long lastTime = preferences.getLong("key_junk_clean_time", 0L);
                if (System.currentTimeMillis() - lastTime < interval) {
                    Logger.log("JunkCleanConfig", "juckCheckTask set alarm by interval");
                    StatisticManager.reportConfig("junk_clean", "trigger_interval");
                    setAlarm(context, "action_config_junk_file_clean", lastTime + interval);
                    return;
                }
                long lastReset = preferences.getLong("key_junk_clean_reset", 0L);
                // A rolling 24-hour window: the per-day count is cleared once more than 86,400,000
                // ms have passed since the stored reset time.
                if (System.currentTimeMillis() - lastReset > 86400000L) {
                    preferences.edit().putLong("key_junk_clean_count", 0).putLong("key_junk_clean_reset", System.currentTimeMillis()).apply();
                }
                long lastCount = preferences.getLong("key_junk_clean_count", 0L);
                Logger.log("JunkCleanConfig", "juckCheckTask lastCount = " + lastCount);
                // Once the cap is reached, the next check is booked one day after the last
                // notification.
                if (lastCount >= frequency) {
                    Logger.log("JunkCleanConfig", "juckCheckTask set alarm by one day");
                    StatisticManager.reportConfig("junk_clean", "trigger_frequency");
                    setAlarm(context, "action_config_junk_file_clean", lastTime + 86400000L);
                    return;
                }
                Logger.log("JunkCleanConfig", "juckCheckTask trigger junk file check condition = " + condition);
                // Example: a last notification 45 days ago gives 45, which is clamped to 30. A
                // never-set lastTime of 0 also yields 30.
                if (System.currentTimeMillis() - lastTime > 86400000L) {
                    durationDays = (System.currentTimeMillis() - lastTime) / 86400000L;
                    if (durationDays > 30) {
                        durationDays = 30;
                    } else if (durationDays < 1) {
                        durationDays = 1;
                    }
                    Logger.log("JunkCleanConfig", "juckCheckTask duration = " + durationDays);
                    StayService.startWithAction(context, "action_junk_clean_notify");
                    // Storing the new time and count before the next alarm lets the interval and
                    // cap gates count this notification.
                    preferences.edit().putLong("key_junk_clean_time", System.currentTimeMillis()).putLong("key_junk_clean_count", lastCount + 1).apply();
                    StatisticManager.reportConfig("junk_clean", "trigger_condition");
                    setAlarm(context, "action_config_junk_file_clean", System.currentTimeMillis() + interval);
                } else {
                    // Less than a day since the last notification, so the task polls again each
                    // minute without booking an alarm.
                    postDelayed(junkCheckTask, 60000L);
                }
            } catch (Exception e) {
                //ignore
            }
        }
    };
}
