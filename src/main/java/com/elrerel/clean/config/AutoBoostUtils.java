package com.elrerel.clean.config;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.remoteconf.ConfContainerHolderSingleton;
import com.elrerel.utils.remoteconf.config.AutoBoostConfigure;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;

public class AutoBoostUtils {

    private static final String TAG = "AutoBoostUtils";

    /**
     * The user's switch plus every remote gate: enabled, version and attribution filters, the
     * daily count cap, the interval since the last auto boost and the RAM use threshold.
     */
    public static boolean isAutoBoostEnabled(Context context) {
        AppSettings settings = new AppSettings(context);
        if (!settings.isAutoBoostEnabled()) {
            return false;
        }
        AutoBoostConfigure configure = AutoBoostConfigure.getCurrentConfigure();
        if (!configure.enable || !passesFilters(context, configure.maxVersionCode,
                configure.attributeFilter, configure.mediaSourceFilter)) {
            return false;
        }
        // The count is the current day's: it starts again 24 h after the last day spot.
        if (System.currentTimeMillis() - settings.getLastDaySpot() >= 86400000L) {
            settings.setCurrentFastBoostCount(0);
            settings.updateLastDaySpot();
        }
        if (settings.getCurrentFastBoostCount() >= configure.maxCount) {
            return false;
        }
        if (System.currentTimeMillis() - settings.getLastAutoBoostTime() < configure.interval) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        int percent = MemoryFormatter.memoryUsagePercent(memoryInfo);
        Logger.debug(TAG, "ram:" + percent + ", threshold:" + configure.ramShreshold);
        return percent >= configure.ramShreshold;
    }

    /**
     * Remote switch "auto_boost_direct": kill at once instead of offering the bottom sheet first.
     */
    public static boolean isDirectBoostEnabled(Context context) {
        ContainerHolder holder = ConfContainerHolderSingleton.getContainerHolder();
        Container container = holder != null && holder.getStatus().isSuccess() ? holder.getContainer() : null;
        return container != null && container.getBoolean("auto_boost_direct");
    }

    /**
     * The remote configures' common gate, as FloatingWindowUtil.isConditionMet applies it: maxVersionCode
     * -1 or at least this app's version, and the attribution status and media source each found
     * (ignoring case) in their filter. A null filter lets everything through.
     */
    static boolean passesFilters(Context context, int maxVersionCode, String[] attributeFilter,
                                 String[] mediaSourceFilter) {
        if (maxVersionCode != -1) {
            try {
                int versionCode = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionCode;
                if (versionCode > maxVersionCode) {
                    return false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        AppSettings settings = new AppSettings(context);
        return matches(attributeFilter, settings.getAfStatus())
                && matches(mediaSourceFilter, settings.getAfMediaSource());
    }

    private static boolean matches(String[] filter, String value) {
        if (filter == null) {
            return true;
        }
        for (String s : filter) {
            if (s != null && value != null && s.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }
}
