package com.elrerel.utils.remoteconf;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.elrerel.utils.log.Logger;

/**
 * Holds the Tag Manager container set by TagManagerInitializer and reads the remote config keys
 * from it. Without a holder, a successful load or a container, the getters give null, false or 0,
 * and the configures keep their cached or fallback values.
 */
public class ConfContainerHolderSingleton {

    private static final String TAG = "ConfContainerHolder";

    /**
     * Tag Manager allows one container refresh per 15 minutes.
     */
    private static final long REFRESH_INTERVAL = 15 * 60 * 1000L;

    /**
     * Both loads of TagManagerInitializer write here; the last writer wins.
     */
    private static volatile ContainerHolder containerHolder;

    private static long lastRefreshTime;

    public static void setContainerHolder(ContainerHolder holder) {
        containerHolder = holder;
    }

    public static ContainerHolder getContainerHolder() {
        return containerHolder;
    }

    /**
     * Asks for a fresh container, at most once per REFRESH_INTERVAL.
     */
    public static synchronized void triggerRefresh() {
        ContainerHolder holder = containerHolder;
        long now = System.currentTimeMillis();
        if (holder != null && now - lastRefreshTime >= REFRESH_INTERVAL) {
            lastRefreshTime = now;
            Logger.debug(TAG, "refresh container");
            holder.refresh();
        }
    }

    private static Container getContainer() {
        ContainerHolder holder = containerHolder;
        if (holder != null && holder.getStatus().isSuccess()) {
            return holder.getContainer();
        }
        return null;
    }

    private static String getString(String key) {
        Container container = getContainer();
        return container != null ? container.getString(key) : null;
    }

    /**
     * The native or interstitial config JSON of a placement, keyed by the placement id.
     */
    public static String getNativeConfig(String key) {
        return getString(key);
    }

    public static String getAppIconConfig() {
        return getString("app_icon_config");
    }

    public static String getAutoBoostConfigure() {
        return getString("auto_boost_config");
    }

    public static String getBatterySaverConfig() {
        return getString("battery_saver_config");
    }

    public static String getChargeLockConfig() {
        return getString("charge_lock_config");
    }

    public static String getChargeLockReloadConfig() {
        return getString("charge_lock_reload_config");
    }

    public static String getFloatingWindowConfig() {
        return getString("floating_window_config");
    }

    public static String getForceUpdateConfig() {
        return getString("force_update_config");
    }

    /**
     * Whether the charge monitor feature is offered at all.
     */
    public static boolean isChargeMonitorFunctionEnable() {
        Container container = getContainer();
        return container != null && container.getBoolean("charge_monitor_function_enable");
    }

    public static boolean isNotificationEnabled() {
        Container container = getContainer();
        return container != null && container.getBoolean("notification_clean_enable");
    }

    /**
     * Rollout percent of the notification cleaner, 0..100.
     */
    public static int getNotificationEnablePercent() {
        Container container = getContainer();
        return container != null ? (int) container.getLong("notification_clean_percent") : 0;
    }
}
