/*
 * Owns one instance of each feature config and routes broadcasts to them. init creates any missing
 * config and arms it: the phone boost, junk clean and CPU cooler configs start alarms, while the
 * install and uninstall configs only bind their context and preferences, since package broadcasts
 * drive them. handleIntent matches the intent action and calls the matching config's checkStatus;
 * before init the configs are null, so an intent that arrives early is dropped.
 */
package com.elrerel.clean.core.mod.config;

import android.content.Context;
import android.content.Intent;

public class ConfigManager
{
    private static ConfigManager instance;

    private PhoneBoostConfig phoneBoostConfig;
    private JunkCleanConfig junkCleanConfig;
    private UninstallConfig appUninstallConfig;
    private InstallConfig appInstallConfig;
    private CpuCoolerConfig cpuCoolerConfig;

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Repeat calls keep the existing config objects and their fields but run startAlarm or init on
     * each again.
     */
    public void init(Context context) {
        if (phoneBoostConfig == null) {
            phoneBoostConfig = new PhoneBoostConfig();
        }
        phoneBoostConfig.startAlarm(context);
        if (junkCleanConfig == null) {
            junkCleanConfig = new JunkCleanConfig();
        }
        junkCleanConfig.startAlarm(context);
        if (appUninstallConfig == null) {
            appUninstallConfig = new UninstallConfig();
        }
        appUninstallConfig.init(context);
        if (appInstallConfig == null) {
            appInstallConfig = new InstallConfig();
        }
        appInstallConfig.init(context);
        if (cpuCoolerConfig == null) {
            cpuCoolerConfig = new CpuCoolerConfig();
        }
        cpuCoolerConfig.startAlarm(context);
    }

    public void handleIntent(Context context, Intent intent) {
        final String action = intent.getAction();
        // action != null is checked in each branch, so an intent with no action matches nothing.
        if (action != null && action.equals("action_config_phone_boost")) {
            if (phoneBoostConfig != null) {
                phoneBoostConfig.checkStatus(context);
            }
        } else if (action != null && action.equals("action_config_junk_file_clean")) {
            if (junkCleanConfig != null) {
                junkCleanConfig.checkStatus(context);
            }
        } else if (action != null && action.equals("android.intent.action.PACKAGE_REMOVED")) {
            if (appUninstallConfig != null) {
                // The package name must be set before checkStatus, which reads it; the data string
                // has the form package:com.example.app and setPackageName strips the prefix.
                appUninstallConfig.setPackageName(intent.getDataString());
                appUninstallConfig.checkStatus(context);
            }
        } else if (action != null && action.equals("android.intent.action.PACKAGE_ADDED")) {
            if (appInstallConfig != null) {
                appInstallConfig.setPackageName(intent.getDataString());
                appInstallConfig.checkStatus(context);
            }
        } else if (action != null && action.equals("action_config_cpu_cooler")) {
            if (cpuCoolerConfig != null) {
                cpuCoolerConfig.checkStatus(context);
            }
        }
    }

}
