package com.elrerel.clean.cleaner.mod;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

/**
 * One app's share of the battery drain, in percent of the total (0..100). The natural order puts
 * the biggest drain first.
 */
public class AppItem implements Comparable<AppItem> {

    /**
     * System apps and this app itself: never offered to stop.
     */
    public boolean hidden;

    /**
     * Whitelisted apps: listed, but the auto saver leaves them running.
     */
    public boolean excluded;

    public int uid;

    public ApplicationInfo appInfo;

    private String packageName;
    private String name;
    private Drawable icon;
    private double percent;

    public AppItem(String packageName, String name, Drawable icon, double percent) {
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
        this.percent = percent;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public double getPercent() {
        return percent;
    }

    @Override
    public int compareTo(AppItem another) {
        return Double.compare(another.percent, percent);
    }
}
