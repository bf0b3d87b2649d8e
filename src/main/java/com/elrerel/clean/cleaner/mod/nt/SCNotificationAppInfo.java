package com.elrerel.clean.cleaner.mod.nt;

import android.content.pm.ApplicationInfo;

import org.litepal.crud.DataSupport;

/**
 * One launcher app in the notification cleaner's whitelist table. packageName, isWhite and
 * appName are stored; the transient fields are filled in memory by the settings screen.
 */
public class SCNotificationAppInfo extends DataSupport {

    private String packageName;
    private boolean isWhite;
    private String appName;

    private transient ApplicationInfo appInfo;
    private transient boolean sysApp;

    public SCNotificationAppInfo() {
    }

    public SCNotificationAppInfo(String packageName, boolean isWhite) {
        this.packageName = packageName;
        this.isWhite = isWhite;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isWhite() {
        return isWhite;
    }

    public void setIsWhite(boolean isWhite) {
        this.isWhite = isWhite;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public ApplicationInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(ApplicationInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setSysApp(boolean sysApp) {
        this.sysApp = sysApp;
    }
}
