/*
 * Gives the auto-boost screens' analytics calls readable names. Each static method passes its
 * arguments unchanged to a single StatisticManager report and adds no logic, so what gets recorded
 * is decided there.
 */
package com.elrerel.utils.stats;

import android.app.Activity;
import android.content.Context;

/**
 * Event names of the auto-boost screens, each sent through its StatisticManager report.
 */
public class Analytics {

    public static void trackEntryPoint(Activity activity, String entryPoint) {
        StatisticManager.reportEnterAutoBoost(activity, entryPoint);
    }

    public static void trackEvent(String when) {
        StatisticManager.reportAutoBoostEvent(when);
    }

    public static void trackAdShown(Activity activity, String entryPoint, String path) {
        StatisticManager.reportAutoBoostShowAds(activity, entryPoint, path);
    }

    /**
     * The entry point is sent as the placement of the Wemob native impression report.
     */
    public static void trackNativeImpression(Context context, String entryPoint) {
        StatisticManager.reportWemobNativeImpression(context, entryPoint);
    }

    /**
     * True means the whole native view takes clicks, not just its button.
     */
    public static void trackWholeViewClickable(boolean wholeView) {
        StatisticManager.reportFastBoostNative(wholeView);
    }

    public static void trackEnableClicked(Context context, String entryPoint) {
        StatisticManager.reportEnableAutoBoost(context, entryPoint);
    }

    /**
     * Closing the enable guide is reported as a cancelled enable.
     */
    public static void trackGuideClosed(Context context) {
        StatisticManager.reportCancelEnableAutoBoost(context);
    }

    public static void trackGuideShown(Context context) {
        StatisticManager.reportEnterEnableAutoBoost(context);
    }
}
