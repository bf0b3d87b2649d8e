/*
 * Reacts to a package-removed broadcast by opening CADActivity with an uninstall dialog naming the
 * removed app. checkStatus applies the same gate sequence as InstallConfig with its own
 * key_app_uninstall_* time, count and reset entries, so the two features are throttled separately.
 * The app name comes from the label InstallConfig stored under the package name in the shared
 * common_config_settings file.
 */
package com.elrerel.clean.core.mod.config;

import android.content.Context;
import android.content.Intent;

import com.elrerel.clean.ui.act.CADActivity;
import com.elrerel.utils.AdUtils;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.StatisticManager;

public class UninstallConfig extends ConfigBase
{
    private String packageName;
    private String apkName;

    public void init(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("common_config_settings", 0);
        state = 1;
        Logger.log("AppUninstallConfig", "init set alarm");
    }

    /**
     * The context argument is not used; checkApkName starts the activity from the context saved by
     * init.
     */
    public void checkStatus(final Context context) {
        Logger.log("AppUninstallConfig", "checkStatus android.intent.action.PACKAGE_REMOVED");
        try {
            Logger.log("AppUninstallConfig", "checkStatus start");
            ConfigHelper.loadAppUninstallConfig(this);
            if (!this.mainSwitch) {
                Logger.log("AppUninstallConfig", "checkStatus mainSwitch false");
            }
            else if (!AdUtils.checkPercent(this.mainPercent)) {
                Logger.log("AppUninstallConfig", "checkStatus mainPercent false");
            }
            else {
                final long shareTime = preferences.getLong("key_app_uninstall_time", 0L);
                // A stored time of 0 lets the first event through; a dialog 5,000 ms earlier with
                // interval 20,000 stops this one.
                if (System.currentTimeMillis() - shareTime < this.interval) {
                    Logger.log("AppUninstallConfig", "checkStatus set alarm by interval");
                    StatisticManager.sendEvent("app_uninstall", "trigger_interval");
                }
                else {
                    final long resetTime = preferences.getLong("key_app_uninstall_reset", 0L);
                    // Reset the daily counter once a day has passed
                    if (System.currentTimeMillis() - resetTime > 86400000L) {
                        // Once more than 86,400,000 ms have passed since the stamp, the count
                        // returns to 0 and the window restarts now.
                        preferences.edit().putLong("key_app_uninstall_count", 0L).putLong("key_app_uninstall_reset", System.currentTimeMillis()).apply();
                    }
                    final long lastCount = preferences.getLong("key_app_uninstall_count", 0L);
                    Logger.log("AppUninstallConfig", "checkStatus lastCount = " + lastCount);
                    // With frequency 3, the fourth uninstall in one window records
                    // trigger_frequency and shows nothing.
                    if (lastCount >= this.frequency) {
                        Logger.log("AppUninstallConfig", "checkStatus set alarm by one day");
                        StatisticManager.sendEvent("app_uninstall", "trigger_frequency");
                    }
                    else {
                        Logger.log("AppUninstallConfig", "checkStatus trigger app uninstall");
                        checkApkName();
                        // Counted even when checkApkName finds no label and opens nothing.
                        preferences.edit().putLong("key_app_uninstall_time", System.currentTimeMillis()).putLong("key_app_uninstall_count", lastCount + 1L).apply();
                        StatisticManager.sendEvent("app_uninstall", "trigger_condition");
                    }
                }
            }
        }
        catch (Exception ex) {}
    }

    public void setPackageName(String name) {
        // Strips the package: prefix so the name matches the key InstallConfig used with
        // putString.
        packageName = name.replace("package:", "");
    }

    /**
     * Opens no dialog when no label was stored under this package name.
     */
    public void checkApkName() {
        this.apkName = getString(packageName);
        Logger.log("AppUninstallConfig", "checkApkName apkName = " + apkName);
        if (apkName != null) {
            Intent intent = new Intent(this.context, CADActivity.class);
            intent.putExtra("extra_dialog_type", "dialog_type_uninstall");
            intent.putExtra("extra_app_name", apkName);
            // FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
