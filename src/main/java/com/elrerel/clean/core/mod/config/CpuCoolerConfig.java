/*
 * Schedules repeated checks that send a CPU cooler notification when the battery temperature
 * reading is above the configured condition. startAlarm stores the context and preferences and
 * books the first alarm. checkStatus then posts cpuTempTask, which reloads settings through
 * ConfigHelper and runs them through a chain of gates: main switch, percent check, minimum
 * interval, and daily cap. Each failed gate books a new alarm and stops. When every gate passes
 * but the temperature is too low, the task posts itself again a minute later instead.
 */
package com.elrerel.clean.core.mod.config;

import android.content.Context;

import com.elrerel.clean.cleaner.mod.BatteryTemperatureData;
import com.elrerel.clean.a.svc.StayService;
import com.elrerel.utils.AdUtils;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.StatisticManager;

public class CpuCoolerConfig extends ConfigBase {

    /**
     * Must run before checkStatus, because cpuTempTask reads the context and preferences stored
     * here; the first check is booked 60,000 ms (one minute) ahead.
     */
    public void startAlarm(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("common_config_settings", Context.MODE_PRIVATE);
        state = 0;
        Logger.log("CpuCoolerConfig", "init set alarm");
        setAlarm(context, "action_config_cpu_cooler", System.currentTimeMillis() + 60000L);
    }

    /**
     * The context argument is unused; the task relies on the one saved by startAlarm.
     */
    public void checkStatus(Context context) {
        Logger.log("CpuCoolerConfig", "checkStatus ACTION_CONFIG_CPU_COOLER");
        postDelayed(cpuTempTask, 0);
    }

    private Runnable cpuTempTask = new Runnable() {
        @Override
        public void run() {
            try {
                Logger.log("CpuCoolerConfig", "cpuTempTask start");
                // Settings are reloaded on every run, so changes to mainSwitch, interval,
                // frequency or condition apply from the next check.
                ConfigHelper.loadCpuCoolerConfig(CpuCoolerConfig.this);
                if (!mainSwitch) {
                    Logger.log("CpuCoolerConfig", "cpuTempTask mainSwitch false");
                    setAlarm(context, "action_config_cpu_cooler", System.currentTimeMillis() + 60000L);
                    return;
                }
                if (!AdUtils.checkPercent(mainPercent)) {
                    Logger.log("CpuCoolerConfig", "cpuTempTask mainPercent false");
                    setAlarm(context, "action_config_cpu_cooler", System.currentTimeMillis() + interval);
                    return;
                }
                // lastTime defaults to 0, so before any notification this gate passes. Example:
                // with a one-hour interval and the last notification 10 minutes ago, the alarm
                // lands 50 minutes from now.
                long lastTime = preferences.getLong("key_cpu_cooler_time", 0L);
                if (System.currentTimeMillis() - lastTime < interval) {
                    Logger.log("CpuCoolerConfig", "cpuTempTask set alarm by interval");
                    StatisticManager.reportConfig("cpu_cooler", "trigger_interval");
                    setAlarm(context, "action_config_cpu_cooler", lastTime + interval);
                    return;
                }
                long lastReset = preferences.getLong("key_cpu_cooler_reset", 0L);
                // The count resets once more than 86,400,000 ms (24 hours) have passed since the
                // last reset, a rolling window not tied to midnight.
                if (System.currentTimeMillis() - lastReset > 86400000L) {
                    preferences.edit().putLong("key_cpu_cooler_count", 0).putLong("key_cpu_cooler_reset", System.currentTimeMillis()).apply();
                }
                long lastCount = preferences.getLong("key_cpu_cooler_count", 0L);
                Logger.log("CpuCoolerConfig", "cpuTempTask lastCount = " + lastCount);
                // With frequency 3 and three notifications already in this window, the next check
                // is one day after the last notification.
                if (lastCount >= frequency) {
                    Logger.log("CpuCoolerConfig", "cpuTempTask set alarm by one day");
                    StatisticManager.reportConfig("cpu_cooler", "trigger_frequency");
                    setAlarm(context, "action_config_cpu_cooler", lastTime + 86400000L);
                    return;
                }
                float cpuTemperature = BatteryTemperatureData.getInstance().getTemperature();
                Logger.log("CpuCoolerConfig", "cpuTempTask cpuTemperature = " + cpuTemperature + " condition = " + condition);
                if (cpuTemperature > condition) {
                    Logger.log("CpuCoolerConfig", "cpuTempTask Show Notification");
                    // Time and count are saved before the notification starts, so the next run's
                    // interval and cap gates include this one.
                    preferences.edit().putLong("key_cpu_cooler_time", System.currentTimeMillis()).putLong("key_cpu_cooler_count", lastCount + 1).apply();
                    StayService.startWithAction(context, "action_cpu_cooler_notify");
                    StatisticManager.reportConfig("cpu_cooler", "trigger_condition");
                    setAlarm(context, "action_config_cpu_cooler", System.currentTimeMillis() + interval);
                } else {
                    // Below the limit no alarm is booked; polling continues every minute until the
                    // temperature rises.
                    postDelayed(cpuTempTask, 60000L);
                }
            } catch (Exception e) {
                //ignore
            }
        }
    };
}
