package com.elrerel.clean.config;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.utils.remoteconf.ConfContainerHolderSingleton;
import com.elrerel.utils.remoteconf.config.ChargeLockConfigure;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Gates of the charging lock screen ("smart lock" / charge master) and the charge report, plus
 * the two time formats the charge report shows.
 */
public class PermissionChecker {

    private static Context appContext;

    /**
     * Whether the charging lock screen may be offered: the remote switch and its version and
     * attribution filters.
     */
    public static boolean hasPermission(Context context) {
        ChargeLockConfigure configure = ChargeLockConfigure.getCurrentConfigure();
        return configure.enable && AutoBoostUtils.passesFilters(context, configure.maxVersionCode,
                configure.attributeFilter, configure.mediaSourceFilter);
    }

    /**
     * The lock screen is started from the background, which needs the overlay permission from
     * API 23 on.
     */
    public static boolean canShowLockScreen(Context context) {
        appContext = context.getApplicationContext();
        return hasPermission(context)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionUtils.canDrawOverlays(context));
    }

    /**
     * Checked right after canShowLockScreen: no lock screen while a call rings or is going on,
     * when the screen turns on and off with the phone at the ear.
     */
    public static boolean isLockScreenAllowed() {
        if (appContext == null) {
            return true;
        }
        AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        return am == null || am.getMode() == AudioManager.MODE_NORMAL;
    }

    public static boolean canShowChargeMonitor(Context context) {
        return ConfContainerHolderSingleton.isChargeMonitorFunctionEnable()
                && new AppSettings(context).isChargeMonitorEnabled();
    }

    /**
     * Clock time, e.g. "14:05".
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm").format(new Date(millis));
    }

    /**
     * Duration between two times, e.g. "1h 25m"; a negative range counts as 0.
     */
    public static String formatTimeRange(long start, long end) {
        long minutes = Math.max(0, end - start) / 60000;
        return (minutes / 60) + "h " + (minutes % 60) + "m";
    }
}
