/*
 * Reacts to a package-added broadcast by deciding whether to open CADActivity with an install
 * dialog for the new app. checkStatus loads the remote gates, then applies them in order: main
 * switch, a percentage check, a minimum gap since the last dialog, and a per-day count cap, with
 * times and counts kept in the common_config_settings preferences. When all pass, checkApkFile
 * locates the APK, stores its label for UninstallConfig, and starts the activity. init must run
 * first, because checkStatus and checkApkFile use the preferences and context it sets.
 */
package com.elrerel.clean.core.mod.config;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elrerel.clean.config.PackageUtils;
import com.elrerel.clean.ui.act.CADActivity;
import com.elrerel.utils.AdUtils;
import com.elrerel.utils.FileUtils;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.StatisticManager;

import java.io.File;

public class InstallConfig extends ConfigBase
{
    private String packageName;
    private ApkInfo apkInfo;

    public void init(Context context) {
        this.context = context;
        // Same file as UninstallConfig uses, so labels stored here can be read there.
        preferences = context.getSharedPreferences("common_config_settings", 0);
        state = 1;
        Logger.log("AppInstallConfig", "init set alarm");
    }

    /**
     * The context argument is not used; checkApkFile uses the one saved by init.
     */
    public void checkStatus(final Context context) {
        Logger.log("AppInstallConfig", "checkStatus android.intent.action.PACKAGE_ADDED");
        try {
            Logger.log("AppInstallConfig", "checkStatus start");
            ConfigHelper.loadAppInstallConfig(this);
            if (!this.mainSwitch) {
                Logger.log("AppInstallConfig", "checkStatus mainSwitch false");
            }
            else if (!AdUtils.checkPercent(this.mainPercent)) {
                Logger.log("AppInstallConfig", "checkStatus mainPercent false");
            }
            else {
                final long shareTime = preferences.getLong("key_app_install_time", 0L);
                // Example: interval 20000 and a dialog 5,000 ms ago give 5,000 < 20,000, so this
                // event only records trigger_interval; a stored time of 0 means no dialog yet and
                // passes.
                if (System.currentTimeMillis() - shareTime < this.interval) {
                    Logger.log("AppInstallConfig", "checkStatus set alarm by interval");
                    StatisticManager.sendEvent("app_install", "trigger_interval");
                }
                else {
                    final long resetTime = preferences.getLong("key_app_install_reset", 0L);
                    // Reset the daily counter once a day has passed
                    if (System.currentTimeMillis() - resetTime > 86400000L) {
                        // The first check finds a reset stamp of 0, so it zeroes the count and
                        // stamps now as the start of the 24-hour window.
                        preferences.edit().putLong("key_app_install_count", 0L).putLong("key_app_install_reset", System.currentTimeMillis()).apply();
                    }
                    final long lastCount = preferences.getLong("key_app_install_count", 0L);
                    Logger.log("AppInstallConfig", "checkStatus lastCount = " + lastCount);
                    // With frequency 3, counts 0, 1 and 2 pass; a fourth event in the same window
                    // records trigger_frequency.
                    if (lastCount >= this.frequency) {
                        Logger.log("AppInstallConfig", "checkStatus set alarm by one day");
                        StatisticManager.sendEvent("app_install", "trigger_frequency");
                    }
                    else {
                        Logger.log("AppInstallConfig", "checkStatus trigger app install");
                        Logger.log("AppInstallConfig", "checkStatus package name = " + this.packageName);
                        checkApkFile();
                        // Time and count are stored even when checkApkFile finds no APK, so a miss
                        // still uses up a slot.
                        preferences.edit().putLong("key_app_install_time", System.currentTimeMillis()).putLong("key_app_install_count", lastCount + 1L).apply();
                        StatisticManager.sendEvent("app_install", "trigger_condition");
                    }
                }
            }
        }
        catch (Exception ex) {}
    }

    public void setPackageName(String name) {
        // Strips the package: scheme from the broadcast data, so package:com.example.app becomes
        // com.example.app.
        packageName = name.replace("package:", "");
    }

    /**
     * Tries the "-1" directory, then "-2", then the path the package manager reports. The path
     * layout changes at API 21.
     */
    private void checkApkFile() {
        File fileTarget = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fileTarget = new File("/data/app/" + packageName + "-1/base.apk");
            Logger.log("AppInstallConfig", "checkApkFile 1 fileTarget = " + fileTarget);
            if (!fileTarget.exists()) {
                fileTarget = new File("/data/app/" + packageName + "-2/base.apk");
            }
            // From Android 8 the folder ends in a random suffix: the package manager knows it.
            String apkPath = PackageUtils.getApkPath(packageName, context.getPackageManager());
            // The package manager path is fetched even when a -1 or -2 path exists, but used only
            // when neither does.
            if (!fileTarget.exists() && apkPath != null) {
                fileTarget = new File(apkPath);
            }
        }
        else {
            // Before API 21 the APK sits directly in /data/app as the package name plus -N.apk.
            fileTarget = new File("/data/app/" + packageName + "-1.apk");
            Logger.log("AppInstallConfig", "checkApkFile 2 fileTarget = " + fileTarget);
            if (!fileTarget.exists()) {
                fileTarget = new File("/data/app/" + packageName + "-2.apk");
            }
        }
        if (fileTarget.exists()) {
            apkInfo = new ApkInfo();
            apkInfo.file = fileTarget;
            apkInfo.apkSize = FileUtils.formatSize(fileTarget.length());
            Logger.log("AppInstallConfig", "checkApkFile apkInfo.apkSize = " + apkInfo.apkSize);
            apkInfo.appName = PackageUtils.getAppLabel(packageName, context.getPackageManager());
            Logger.log("AppInstallConfig", "checkApkFile apkInfo.apkName = " + apkInfo.appName);
            // Stores the label under the package name; UninstallConfig.checkApkName reads it back
            // after removal to name the app.
            putString(packageName, apkInfo.appName);
            Intent intent = new Intent(context, CADActivity.class);
            intent.putExtra("extra_dialog_type", "dialog_type_install");
            intent.putExtra("extra_app_name", apkInfo.appName);
            // FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        else {
            Logger.log("AppInstallConfig", "checkApkFile apkFile not exist");
        }
    }
}
