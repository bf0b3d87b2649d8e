package com.elrerel.clean.cleaner.mod;

import com.elrerel.clean.memory.mod.running.RunningAppInfo;
import com.elrerel.clean.memory.mod.running.RunningAppModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The battery saver's targets: the apps chosen to stop, kept until the saver screen
 * (BatteryFragment) stops them one by one through BoostEngine.AppScanner.
 */
public class AppKillHelper {

    private static List<RunningAppInfo> targets = new ArrayList<>();

    /**
     * 0: stop every running app. The only mode the callers use.
     */
    private static int killMode;

    /**
     * Makes these apps the targets, one entry per package. Callers pass the same apps twice, as
     * running entries and as converted stats items; for a package already targeted the entry with
     * the larger memory size is kept.
     */
    public static synchronized void killApps(List<RunningAppInfo> apps) {
        Map<String, RunningAppInfo> previous = new HashMap<>();
        for (RunningAppInfo app : targets) {
            previous.put(app.packageName, app);
        }
        Map<String, RunningAppInfo> next = new HashMap<>();
        List<RunningAppInfo> list = new ArrayList<>();
        for (RunningAppInfo app : apps) {
            if (app == null || next.containsKey(app.packageName)) {
                continue;
            }
            RunningAppInfo old = previous.get(app.packageName);
            RunningAppInfo kept = old != null && old.memSize > app.memSize ? old : app;
            next.put(app.packageName, kept);
            list.add(kept);
        }
        targets = list;
    }

    public static void kill(List<RunningAppInfo> apps) {
        killApps(apps);
    }

    public static synchronized void setKillMode(int mode) {
        killMode = mode;
    }

    /**
     * Targets every app of the last running-app scan.
     */
    public static synchronized void killAll() {
        if (killMode == 0) {
            targets = new ArrayList<>(RunningAppModel.INSTANCE.getRunningApps());
        }
    }

    public static synchronized List<RunningAppInfo> getRunningApps() {
        return new ArrayList<>(targets);
    }

    /**
     * Minutes of battery the targets give back: each app's share of the drain in the battery
     * stats, at 3.6 minutes per percent, computed as the analysis screen's
     * DrainageAppAdapter.getSweepAngle does, so both show the same number. Apps without stats add
     * nothing.
     */
    public static synchronized int getSavedTime() {
        List<AppItem> stats = BatteryStatusMonitor.getInstance().getCachedStats();
        if (stats == null) {
            return 0;
        }
        double minutes = 0;
        for (RunningAppInfo app : targets) {
            for (AppItem item : stats) {
                if (item.getPackageName().equals(app.packageName)) {
                    minutes += 0.01f * item.getPercent() * 360;
                    break;
                }
            }
        }
        return (int) minutes;
    }
}
