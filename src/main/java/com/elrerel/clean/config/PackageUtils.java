/*
 * Looks up a package by name through the given PackageManager. It reports whether the package is
 * installed, its display label, or its APK path; a NameNotFoundException becomes false or null.
 */
package com.elrerel.clean.config;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {
    /**
     * Treats a package as installed when getPackageInfo succeeds. Only NameNotFoundException
     * counts as absent; any other exception reaches the caller.
     */
    public static boolean isInstalled(String pkgName, PackageManager pm) {
        boolean res = true;
        try {
            pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            res = false;
        }
        return res;
    }

    /**
     * Returns null when the package isn't found, after printing the stack trace.
     */
    public static String getAppLabel(String pkgName, PackageManager pm) {
        String label = null;
        try {
            PackageInfo info = pm.getPackageInfo(pkgName, 0);
            label = pm.getApplicationLabel(info.applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return label;
    }

    /**
     * Where the package's APK lies, as the package manager reports it; null when not found.
     */
    public static String getApkPath(String pkgName, PackageManager pm) {
        String path = null;
        try {
            path = pm.getApplicationInfo(pkgName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return path;
    }
}
