package com.elrerel.clean.config;

import android.content.Context;

import com.elrerel.clean.cleaner.mod.AppItem;
import com.elrerel.clean.memory.mod.running.RunningAppInfo;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.utils.remoteconf.config.BatterySaverConfigure;

import java.util.ArrayList;
import java.util.List;

public class AppInfoConverter {

    /**
     * One RunningAppInfo per battery-stats item, with no pids and no memory size.
     */
    public static List<RunningAppInfo> convert(List<AppItem> items) {
        List<RunningAppInfo> apps = new ArrayList<>();
        for (AppItem item : items) {
            apps.add(new RunningAppInfo(new int[0], item.uid, item.getPackageName(), item.getName(),
                    0, item.getIcon(), item.appInfo));
        }
        return apps;
    }

    /**
     * The auto battery saver's remote gate: enabled, version and attribution filters, the count
     * cap and the interval since the last battery saver run.
     */
    public static boolean isAutoSaverEnabled(Context context) {
        BatterySaverConfigure configure = BatterySaverConfigure.getCurrentConfigure();
        if (!configure.enable || !AutoBoostUtils.passesFilters(context, configure.maxVersionCode,
                configure.attributeFilter, configure.mediaSourceFilter)) {
            return false;
        }
        AppSettings settings = new AppSettings(context);
        return settings.getAutoSaverCount() < configure.maxCount
                && System.currentTimeMillis() - settings.getLastBatterySaverTime() >= configure.interval;
    }
}
