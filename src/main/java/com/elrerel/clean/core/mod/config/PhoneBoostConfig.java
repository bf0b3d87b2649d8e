/*
 * Schedules repeated checks that send a phone boost notification when memory usage is above the
 * configured condition. startAlarm stores context and preferences and books the first alarm a
 * minute ahead. checkStatus then posts memCheckTask, which reloads settings through ConfigHelper
 * and stops at the first failed gate, booking a new alarm. The gates are the main switch, a
 * percent check, the minimum interval since the last notification, and a cap on notifications per
 * rolling day. Only after all of them pass is memory usage measured.
 */
package com.elrerel.clean.core.mod.config;

import android.content.Context;

import com.elrerel.clean.memory.mod.running.BoostEngine.AppScanner;
import com.elrerel.clean.a.svc.StayService;
import com.elrerel.clean.config.MemoryFormatter;
import com.elrerel.utils.AdUtils;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.StatisticManager;

public class PhoneBoostConfig extends ConfigBase {

    /**
     * Call before checkStatus, because memCheckTask uses the context and preferences set here.
     */
    public void startAlarm(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("common_config_settings", Context.MODE_PRIVATE);
        state = 0;
        Logger.log("PhoneBoostConfig", "init set alarm");
        setAlarm(context, "action_config_phone_boost", System.currentTimeMillis() + 60000L);
    }

    /**
     * The passed context is ignored; the task posts immediately and uses the context stored by
     * startAlarm.
     */
    public void checkStatus(Context context) {
        Logger.log("PhoneBoostConfig", "checkStatus ACTION_CONFIG_PHONE_BOOST");
        postDelayed(memCheckTask, 0);
    }

    private Runnable memCheckTask = new Runnable() {
        @Override
        public void run() {
            try {
                Logger.log("PhoneBoostConfig", "memCheckTask start");
                // Reloading on each run means updated thresholds take effect at the next check.
                ConfigHelper.loadPhoneBoostConfig(PhoneBoostConfig.this);
                if (!mainSwitch) {
                    Logger.log("PhoneBoostConfig", "memCheckTask mainSwitch false");
                    setAlarm(context, "action_config_phone_boost", System.currentTimeMillis() + 60000L);
                    return;
                }
                if (!AdUtils.checkPercent(mainPercent)) {
                    Logger.log("PhoneBoostConfig", "memCheckTask mainPercent false");
                    setAlarm(context, "action_config_phone_boost", System.currentTimeMillis() + interval);
                    return;
                }
                // Default 0 lets the first ever check through. Example: interval 2 hours and last
                // notification 30 minutes ago books the alarm 90 minutes from now.
                long lastTime = preferences.getLong("key_phone_boost_time", 0L);
                if (System.currentTimeMillis() - lastTime < interval) {
                    Logger.log("PhoneBoostConfig", "memCheckTask set alarm by interval");
                    StatisticManager.reportConfig("phone_boost", "trigger_interval");
                    setAlarm(context, "action_config_phone_boost", lastTime + interval);
                    return;
                }
                long lastReset = preferences.getLong("key_phone_boost_reset", 0L);
                // The count resets when more than 24 hours (86,400,000 ms) have passed since the
                // stored reset time.
                if (System.currentTimeMillis() - lastReset > 86400000L) {
                    preferences.edit().putLong("key_phone_boost_count", 0).putLong("key_phone_boost_reset", System.currentTimeMillis()).apply();
                }
                long lastCount = preferences.getLong("key_phone_boost_count", 0L);
                Logger.log("PhoneBoostConfig", "memCheckTask lastCount = " + lastCount);
                // The cap is reached when the count in the current window is at least frequency;
                // the next check is booked a day after the last notification.
                if (lastCount >= frequency) {
                    Logger.log("PhoneBoostConfig", "memCheckTask set alarm by one day");
                    StatisticManager.reportConfig("phone_boost", "trigger_frequency");
                    setAlarm(context, "action_config_phone_boost", lastTime + 86400000L);
                    return;
                }
                // Example: with condition 80, a usage of 85 percent sends the notification, while
                // 80 exactly does not, because the test is strictly greater.
                int memoryPercent = MemoryFormatter.memoryUsagePercent(AppScanner.getMemoryInfo());
                Logger.log("PhoneBoostConfig", "memCheckTask percent = " + memoryPercent + " condition = " + condition);
                if (memoryPercent > condition) {
                    Logger.log("PhoneBoostConfig", "memCheckTask Show Notification");
                    // Time and count are written first so the next run's gates include this
                    // notification.
                    preferences.edit().putLong("key_phone_boost_time", System.currentTimeMillis()).putLong("key_phone_boost_count", lastCount + 1).apply();
                    StayService.startWithAction(context, "action_phone_boost_notify");
                    StatisticManager.reportConfig("phone_boost", "trigger_condition");
                    setAlarm(context, "action_config_phone_boost", System.currentTimeMillis() + interval);
                } else {
                    // No alarm is booked here; the task keeps polling every minute until memory
                    // usage exceeds condition.
                    postDelayed(memCheckTask, 60000L);
                }
            } catch (Exception e) {
                //ignore
            }
        }
    };
}
