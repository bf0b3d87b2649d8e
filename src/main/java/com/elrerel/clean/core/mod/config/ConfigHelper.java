/*
 * Copies remote settings from the Tag Manager container held by ConfContainerHolderSingleton into
 * a config object's five public gate fields. Each loader follows the same steps with its own key
 * prefix: fetch the holder, require a successful status and a non-null container, then assign and
 * log. When any of those checks fails, the object keeps its current values, which are the
 * ConfigBase defaults on first load. InstallConfig and UninstallConfig run a loader at the start
 * of each checkStatus, so every check uses the latest container.
 */
package com.elrerel.clean.core.mod.config;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.remoteconf.ConfContainerHolderSingleton;

public class ConfigHelper
{
    /**
     * Overwritten by every loader; it only keeps the most recently fetched holder.
     */
    private static ContainerHolder containerHolder;

    public static void loadPhoneBoostConfig(PhoneBoostConfig config) {
        containerHolder = ConfContainerHolderSingleton.getContainerHolder();
        // The status check screens out a holder whose container failed to load, leaving the config
        // fields untouched.
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                // Tag Manager returns false for a missing boolean key and 0 for a missing number,
                // so an absent phone_boost_main_enable turns the feature off rather than keeping
                // the default true.
                config.mainSwitch = container.getBoolean("phone_boost_main_enable");
                // Numbers arrive as long and are narrowed to int; interval is a long field but
                // still passes through the int cast.
                config.mainPercent = (int)container.getLong("phone_boost_main_percent");
                config.frequency = (int)container.getLong("phone_boost_frequency");
                // Milliseconds; with 0, the now-minus-last-show < interval test in checkStatus
                // never holds, so no minimum gap applies.
                config.interval = (int)container.getLong("phone_boost_interval");
                config.condition = (int)container.getLong("phone_boost_condition");
                Logger.log("ConfigHelper"  , "getPhoneBoostConfig mainSwitch = " + config.mainSwitch);
                Logger.log("ConfigHelper"  , "getPhoneBoostConfig mainPercent = " + config.mainPercent);
                Logger.log("ConfigHelper"  , "getPhoneBoostConfig frequency = " + config.frequency);
                Logger.log("ConfigHelper"  , "getPhoneBoostConfig interval = " + config.interval);
                Logger.log("ConfigHelper"  , "getPhoneBoostConfig condition = " + config.condition);
            }
        }
    }

    /**
     * Same steps as the phone boost loader, reading the junk_clean_* keys.
     */
    public static void loadJunkCleanConfig(JunkCleanConfig config) {
        containerHolder = ConfContainerHolderSingleton.getContainerHolder();
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                config.mainSwitch = container.getBoolean("junk_clean_main_enable");
                config.mainPercent = (int)container.getLong("junk_clean_main_percent");
                config.frequency = (int)container.getLong("junk_clean_frequency");
                config.interval = (int)container.getLong("junk_clean_interval");
                config.condition = (int)container.getLong("junk_clean_condition");
                Logger.log("ConfigHelper"  , "getJunkCleanConfig mainSwitch = " + config.mainSwitch);
                Logger.log("ConfigHelper"  , "getJunkCleanConfig mainPercent = " + config.mainPercent);
                Logger.log("ConfigHelper"  , "getJunkCleanConfig frequency = " + config.frequency);
                Logger.log("ConfigHelper"  , "getJunkCleanConfig interval = " + config.interval);
                Logger.log("ConfigHelper"  , "getJunkCleanConfig condition = " + config.condition);
            }
        }
    }

    /**
     * Same steps with the app_uninstall_* keys; UninstallConfig.checkStatus reads these fields
     * right after this call.
     */
    public static void loadAppUninstallConfig(UninstallConfig config) {
        containerHolder = ConfContainerHolderSingleton.getContainerHolder();
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                config.mainSwitch = container.getBoolean("app_uninstall_main_enable");
                config.mainPercent = (int)container.getLong("app_uninstall_main_percent");
                // A stored frequency sets how many uninstall dialogs one 24-hour window allows.
                config.frequency = (int)container.getLong("app_uninstall_frequency");
                config.interval = (int)container.getLong("app_uninstall_interval");
                config.condition = (int)container.getLong("app_uninstall_condition");
                Logger.log("ConfigHelper"  , "getAppUninstallConfig mainSwitch = " + config.mainSwitch);
                Logger.log("ConfigHelper"  , "getAppUninstallConfig mainPercent = " + config.mainPercent);
                Logger.log("ConfigHelper"  , "getAppUninstallConfig frequency = " + config.frequency);
                Logger.log("ConfigHelper"  , "getAppUninstallConfig interval = " + config.interval);
                Logger.log("ConfigHelper"  , "getAppUninstallConfig condition = " + config.condition);
            }
        }
    }

    /**
     * Same steps with the app_install_* keys, run once per package-added broadcast through
     * InstallConfig.checkStatus.
     */
    public static void loadAppInstallConfig(InstallConfig config) {
        containerHolder = ConfContainerHolderSingleton.getContainerHolder();
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                config.mainSwitch = container.getBoolean("app_install_main_enable");
                config.mainPercent = (int)container.getLong("app_install_main_percent");
                // A value of 0 blocks every dialog: lastCount starts at 0 and lastCount >= 0
                // already holds.
                config.frequency = (int)container.getLong("app_install_frequency");
                config.interval = (int)container.getLong("app_install_interval");
                config.condition = (int)container.getLong("app_install_condition");
                Logger.log("ConfigHelper"  , "getAppInstallConfig mainSwitch = " + config.mainSwitch);
                Logger.log("ConfigHelper"  , "getAppInstallConfig mainPercent = " + config.mainPercent);
                Logger.log("ConfigHelper"  , "getAppInstallConfig frequency = " + config.frequency);
                Logger.log("ConfigHelper"  , "getAppInstallConfig interval = " + config.interval);
                Logger.log("ConfigHelper"  , "getAppInstallConfig condition = " + config.condition);
            }
        }
    }

    /**
     * Same steps with the cpu_cooler_* keys.
     */
    public static void loadCpuCoolerConfig(CpuCoolerConfig config) {
        containerHolder = ConfContainerHolderSingleton.getContainerHolder();
        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            Container container = containerHolder.getContainer();
            if (container != null) {
                config.mainSwitch = container.getBoolean("cpu_cooler_main_enable");
                config.mainPercent = (int)container.getLong("cpu_cooler_main_percent");
                config.frequency = (int)container.getLong("cpu_cooler_frequency");
                config.interval = (int)container.getLong("cpu_cooler_interval");
                config.condition = (int)container.getLong("cpu_cooler_condition");
                Logger.log("ConfigHelper"  , "getCpuCoolerConfig mainSwitch = " + config.mainSwitch);
                Logger.log("ConfigHelper"  , "getCpuCoolerConfig mainPercent = " + config.mainPercent);
                Logger.log("ConfigHelper"  , "getCpuCoolerConfig frequency = " + config.frequency);
                Logger.log("ConfigHelper"  , "getCpuCoolerConfig interval = " + config.interval);
                Logger.log("ConfigHelper"  , "getCpuCoolerConfig condition = " + config.condition);
            }
        }
    }

}
