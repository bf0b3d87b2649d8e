package com.elrerel.lock.databases.bean;

import android.content.pm.ApplicationInfo;

/**
 * One launchable app in the app lock list. isSetUnLock is true while the user has protection off
 * for it; appInfo is filled in memory for the label and icon.
 */
public class CommLockInfo {

    private final String packageName;
    private boolean isSetUnLock;
    private ApplicationInfo appInfo;

    public CommLockInfo(String packageName, boolean isSetUnLock) {
        this.packageName = packageName;
        this.isSetUnLock = isSetUnLock;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isSetUnLock() {
        return isSetUnLock;
    }

    public void setSetUnLock(boolean isSetUnLock) {
        this.isSetUnLock = isSetUnLock;
    }

    public ApplicationInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(ApplicationInfo appInfo) {
        this.appInfo = appInfo;
    }
}
