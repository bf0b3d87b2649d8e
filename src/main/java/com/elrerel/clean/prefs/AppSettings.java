/*
 * Persists the app's flags, counters, timestamps and a few strings in one private
 * SharedPreferences file named "settings", with a getter and usually a setter per key. Every write
 * goes through apply(), so the in-memory value changes at once and the disk write happens in the
 * background. Readers fall back to a per-key default when a key was never written: false, 0, -1,
 * null or a unit sign, with a few flags defaulting to true. checkNotificationCleanConfig is the
 * only method that combines stored state with remote config and a statistics report.
 */
package com.elrerel.clean.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.elrerel.utils.remoteconf.ConfContainerHolderSingleton;
import com.elrerel.utils.stats.StatisticManager;

public class AppSettings {

    /**
     * Kept only so checkNotificationCleanConfig can pass it to StatisticManager when it reports
     * the notification cleaner entry.
     */
    private Context context;
    private SharedPreferences prefs;

    public AppSettings(Context context) {
        this.context = context;
        // Every accessor below reads or writes this one file, so instances built from any Context
        // of the same app see the same values.
        this.prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public boolean isToolTabFirstImpression() {
        return prefs.getBoolean("tool_tab_first_impression", false);
    }

    public void setToolTabFirstImpression(boolean bool) {
        prefs.edit().putBoolean("tool_tab_first_impression", bool).apply();
    }

    public boolean isAfConvSaved() {
        return prefs.getBoolean("af_conv_saved", false);
    }

    public void setAfConvSaved(boolean bool) {
        prefs.edit().putBoolean("af_conv_saved", bool).apply();
    }

    /**
     * Returns null rather than an empty string when nothing was stored; the media source and CPU
     * temperature path getters behave the same way.
     */
    public String getAfStatus() {
        return prefs.getString("af_status", null);
    }

    public void setAfStatus(String value) {
        prefs.edit().putString("af_status", value).apply();
    }

    public String getAfMediaSource() {
        return prefs.getString("af_media_source", null);
    }

    public void setAfMediaSource(String value) {
        prefs.edit().putString("af_media_source", value).apply();
    }

    public String getCpuTempPath() {
        return prefs.getString("cpu_temp_path", null);
    }

    public void setCpuTempPath(String value) {
        prefs.edit().putString("cpu_temp_path", value).apply();
    }

    public boolean isScreenLockEnabled() {
        return prefs.getBoolean("enable_screen_lock", false);
    }

    /**
     * Defaults to true, unlike most flags here, so notifications count as on until false is
     * stored; isBoostChargeEnabled also defaults to true.
     */
    public boolean isNotificationEnabled() {
        return prefs.getBoolean("enable_notification", true);
    }

    public void setScreenLockEnabled(boolean bool) {
        prefs.edit().putBoolean("enable_screen_lock", bool).apply();
    }

    public boolean isBoostChargeEnabled() {
        return prefs.getBoolean("enable_boost_charge", true);
    }

    /**
     * Always returns false without reading preferences, so a caller's call-protection branch is
     * never taken.
     */
    public boolean isCallProtectionAvailable() {
        return false;
    }

    public void setFloatingSettingInit(boolean init) {
        prefs.edit().putBoolean("floating_setting_init", init).apply();
    }

    public boolean isFloatingSettingInit() {
        return prefs.getBoolean("floating_setting_init", false);
    }

    public void setShortcutCreated(boolean bool) {
        prefs.edit().putBoolean("created_shortcut", bool).apply();
    }

    public boolean isShortcutCreated() {
        return prefs.getBoolean("created_shortcut", false);
    }

    public void setLauncherShortcutCreated(boolean bool) {
        prefs.edit().putBoolean("created_launcher_shortcut", bool).apply();
    }

    public boolean isLauncherShortcutCreated() {
        return prefs.getBoolean("created_launcher_shortcut", false);
    }

    /**
     * Stores wall-clock milliseconds from System.currentTimeMillis; the getter returns 0 until the
     * first call, so an elapsed check such as now minus getLastCoolerTime() gives a very large
     * value when nothing was recorded.
     */
    public void updateLastCoolerTime() {
        prefs.edit().putLong("last_cooler_time", System.currentTimeMillis()).apply();
    }

    public long getLastCoolerTime() {
        return prefs.getLong("last_cooler_time", 0L);
    }

    public void updateLastBatterySaverTime() {
        prefs.edit().putLong("last_battery_saver_time", System.currentTimeMillis()).apply();
    }

    public long getLastBatterySaverTime() {
        return prefs.getLong("last_battery_saver_time", 0L);
    }

    public void updateLastAutoBoostTime() {
        prefs.edit().putLong("last_auto_boost_time", System.currentTimeMillis()).apply();
    }

    /**
     * Writes the same key as updateLastAutoBoostTime but with a caller-chosen value; passing 0
     * makes getLastAutoBoostTime look as if no boost was ever recorded.
     */
    public void setLastAutoBoostTime(long time) {
        prefs.edit().putLong("last_auto_boost_time", time).apply();
    }

    public long getLastAutoBoostTime() {
        return prefs.getLong("last_auto_boost_time", 0L);
    }

    public void setCurrentFastBoostCount(int count) {
        prefs.edit().putInt("current_fast_boost_count",count).apply();
    }

    public int getCurrentFastBoostCount() {
        return prefs.getInt("current_fast_boost_count", 0);
    }

    public void setAutoSaverCount(int count) {
        prefs.edit().putInt("auto_saver_count", count).apply();
    }

    public int getAutoSaverCount() {
        return prefs.getInt("auto_saver_count", 0);
    }

    public void setAutoBoostTrigger(boolean bool) {
        prefs.edit().putBoolean("auto_boost_trigger",bool).apply();
    }

    public boolean isAutoBoostTrigger() {
        return prefs.getBoolean("auto_boost_trigger", false);
    }

    public void setFirstClickNotificationCleaner(boolean bool) {
        prefs.edit().putBoolean("first_click_notification_cleaner", bool).apply();
    }

    public boolean isFirstClickNotificationCleaner() {
        return prefs.getBoolean("first_click_notification_cleaner", false);
    }

    public void setFirstClickBatterySaver(boolean bool) {
        prefs.edit().putBoolean("first_click_battery_saver", bool).apply();
    }

    public boolean isFirstClickBatterySaver() {
        return prefs.getBoolean("first_click_battery_saver", false);
    }

    /**
     * Writes the current time only while the stored value is still the default 0, so the first
     * call fixes the timestamp and later calls leave it unchanged.
     */
    public void recordFirstLaunch() {
        if(getFirstLaunch() == 0) {
            prefs.edit().putLong("first_launch",System.currentTimeMillis()).apply();
        }
    }

    public long getFirstLaunch() {
        return prefs.getLong("first_launch",0);
    }

    public void updateLastDaySpot() {
        prefs.edit().putLong("last_day_spot",System.currentTimeMillis()).apply();
    }

    public long getLastDaySpot() {
        return prefs.getLong("last_day_spot",0);
    }

    public void setAutoBoostEnabled(boolean bool) {
        prefs.edit().putBoolean("enable_auto_boost", bool).apply();
    }

    public boolean isAutoBoostEnabled() {
        return prefs.getBoolean("enable_auto_boost", false);
    }

    public void setFloatingOnlyHomeEnabled(boolean bool) {
        prefs.edit().putBoolean("enable_floating_only_home", bool).apply();
    }

    public boolean isFloatingOnlyHomeEnabled() {
        return prefs.getBoolean("enable_floating_only_home", false);
    }

    public void setFloatingWindowEnabled(boolean bool) {
        prefs.edit().putBoolean("enable_floating_window", bool).apply();
    }

    public boolean isFloatingWindowEnabled() {
        return prefs.getBoolean("enable_floating_window", false);
    }

    /**
     * X and Y go to separate keys in two separate edits; getFloatingPosition reads them back as a
     * pair.
     */
    public void setFloatingPosition(int x, int y) {
        prefs.edit().putInt("setting_floating_position_x", x).apply();
        prefs.edit().putInt("setting_floating_position_y", y).apply();
    }

    /**
     * Returns a new two-element array [x, y]; each coordinate is -1 when it was never stored.
     */
    public int[] getFloatingPosition() {
        return new int[]{ prefs.getInt("setting_floating_position_x",-1), prefs.getInt("setting_floating_position_y",-1)};
    }

    /**
     * Defaults to the Celsius sign string when no unit was stored.
     */
    public String getTempUnit() {
        return prefs.getString("temp_unit","℃");
    }

    public void updateLastBoostTime() {
        prefs.edit().putLong("last_boost_time", System.currentTimeMillis()).apply();
    }

    public long getLastBoostTime() {
        return prefs.getLong("last_boost_time", 0L);
    }

    public long getLastNotificationActiveTime() {
        return prefs.getLong("last_notification_active_time", 0L);
    }

    public boolean isSmartLockGuided() {
        return prefs.getBoolean("smart_lock_guided", false);
    }

    public void markSmartLockGuided() {
        prefs.edit().putBoolean("smart_lock_guided", true).apply();
    }

    public boolean isNotificationCleanerGuided() {
        return prefs.getBoolean("notification_cleaner_guided", false);
    }

    public void markNotificationCleanerGuided() {
        prefs.edit().putBoolean("notification_cleaner_guided", true).apply();
    }

    // Decides from the remote config whether the notification cleaner is offered.
    public boolean checkNotificationCleanConfig() {
        // Below API 21 returns false at once, without touching the first-check flag or the stored
        // decision.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return false;

        // The first-check flag is cleared before the remote config is consulted, so this branch
        // runs at most once while this preferences file exists; its result is saved, and the
        // entry-display statistic is sent only when the feature is enabled.
        if(isFirstCheckConfigNotificationClean()) {
            prefs.edit().putBoolean("first_check_config_notification_clean",false).apply();
            if(ConfContainerHolderSingleton.isNotificationEnabled()) {
                setConfigNotificationClean(true);
                StatisticManager.reportNotificationEntryDisplay(context);
                return true;
            }
            else {
                setConfigNotificationClean(false);
                return false;
            }
        }
        else {
            // Later calls follow the rollout percentage: 0 and 100 store and return false or true,
            // and any other value returns the decision stored earlier. Example: the first call
            // stores true, a later percent of 30 returns true, percent 0 then stores false, and a
            // following 30 returns false.
            int percent = ConfContainerHolderSingleton.getNotificationEnablePercent();
            if(percent == 0) {
                setConfigNotificationClean(false);
                return false;
            }
            else if (percent == 100) {
                setConfigNotificationClean(true);
                return true;
            }
            else {
                return prefs.getBoolean("config_notification_clean", false);
            }
        }
    }

    public void setConfigNotificationClean(boolean bool) {
        prefs.edit().putBoolean("config_notification_clean", bool).apply();
    }

    /**
     * Defaults to true, meaning no check has run yet; only checkNotificationCleanConfig sets it to
     * false.
     */
    public boolean isFirstCheckConfigNotificationClean() {
        return prefs.getBoolean("first_check_config_notification_clean", true);
    }

    /**
     * Reports the stored flag only on API 20 and above and returns false on API 19 and below
     * whatever is stored; this gate is API 20, while checkNotificationCleanConfig gates at API 21.
     */
    public boolean isNotificationClean() {
        boolean success = false;
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            success = prefs.getBoolean("notification_clean",false);
        }
        return success;
    }

    public void setNotificationClean(boolean bool) {
        prefs.edit().putBoolean("notification_clean",bool).apply();
    }

    public boolean isWhiteBoxDbInitialized() {
        return prefs.getBoolean("init_white_box_db", false);
    }

    public void setWhiteBoxDbInitialized(boolean isInit) {
        prefs.edit().putBoolean("init_white_box_db", isInit).apply();
    }

    public boolean isAutoBoostGuided() {
        return prefs.getBoolean("auto_boost_guided", false);
    }

    public void markAutoBoostGuided() {
        prefs.edit().putBoolean("auto_boost_guided", true).apply();
    }

    public int getAppLaunchCount() {
        return prefs.getInt("app_launch_count", 0);
    }

    public void setAppLaunchCount(int count) {
        prefs.edit().putInt("app_launch_count", count).apply();
    }

    public boolean isDownGuideShown() {
        return prefs.getBoolean("down_guide_shown", false);
    }

    public void setTotalSpace(long space) {
        prefs.edit().putLong("total_space", space).apply();
    }

    public long getTotalSpace() {
        return prefs.getLong("total_space", 0L);
    }

    public boolean isChargeMonitorEnabled() {
        return prefs.getBoolean("enable_charge_monitor", false);
    }

    public void setChargeMonitorEnabled(boolean bool) {
        prefs.edit().putBoolean("enable_charge_monitor", bool).apply();
    }

    /**
     * Charging start, ok and end times are independent keys, each set to now by its update method
     * and 0 until first set; nothing here checks their order.
     */
    public void updateChargingStartTime() {
        prefs.edit().putLong("charging_start_time", System.currentTimeMillis()).apply();
    }

    public long getChargingStartTime() {
        return prefs.getLong("charging_start_time", 0L);
    }

    public void updateChargingOkTime() {
        prefs.edit().putLong("charging_ok_time", System.currentTimeMillis()).apply();
    }

    public long getChargingOkTime() {
        return prefs.getLong("charging_ok_time", 0L);
    }

    /**
     * Battery percentages are stored as given, with no range check, and read back as 0 when unset.
     */
    public void setBatteryStartPercent(int percent) {
        prefs.edit().putInt("battery_start_percent", percent).apply();
    }

    public int getBatteryStartPercent() {
        return prefs.getInt("battery_start_percent", 0);
    }

    public void setBatteryEndPercent(int percent) {
        prefs.edit().putInt("battery_end_percent", percent).apply();
    }

    public int getBatteryEndPercent() {
        return prefs.getInt("battery_end_percent", 0);
    }

    public void updateChargingEndTime() {
        prefs.edit().putLong("charging_end_time", System.currentTimeMillis()).apply();
    }

    public long getChargingEndTime() {
        return prefs.getLong("charging_end_time", 0L);
    }

    public void setCurrentChargeMonitorCount(int count) {
        prefs.edit().putInt("current_charge_monitor_count",count).apply();
    }

    public int getCurrentChargeMonitorCount() {
        return prefs.getInt("current_charge_monitor_count", 0);
    }

    public void setCharging(boolean bool) {
        prefs.edit().putBoolean("is_charging", bool).apply();
    }

    public boolean isCharging() {
        return prefs.getBoolean("is_charging", false);
    }

    /**
     * Defaults to true, so a caller sees the first click as pending until false is stored under
     * this key.
     */
    public boolean isFirstClickCallProtection() {
        return prefs.getBoolean("first_click_call_protection", true);
    }
}
