/*
 * Prepares the process when the app starts. It records the first launch, then sets up remote
 * config and the analytics reporters. It then wires each shared singleton model to the application
 * context, and only after that launches the resident service, so the service finds the models
 * ready.
 */
package com.elrerel.clean;

import com.elrerel.clean.cleaner.mod.BatteryStatusMonitor;
import com.elrerel.clean.cleaner.mod.BatteryTemperatureData;
import com.elrerel.clean.cleaner.mod.CleanProgressColor;
import com.elrerel.clean.cleaner.mod.GameCenterModel;
import com.elrerel.clean.cleaner.mod.MemoryMonitor;
import com.elrerel.clean.cleaner.mod.NetworkSpeedMonitor;
import com.elrerel.clean.cleaner.mod.StorageStats;
import com.elrerel.clean.config.ServiceLauncher;
import com.elrerel.clean.memory.mod.running.BoostEngine;
import com.elrerel.clean.memory.mod.running.RunningAppModel;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.remoteconf.TagManagerInitializer;
import com.elrerel.utils.stats.AppsFlyerEventReporter;
import com.elrerel.utils.stats.StatisticManager;

import org.litepal.LitePalApplication;

/**
 * The application: starts the shared models, the remote config and the analytics once per process,
 * then the resident service.
 */
public class CleanApplication extends LitePalApplication {

    @Override
    public void onCreate() {
        // The LitePal base class's setup runs before any model below is started.
        super.onCreate();
        new AppSettings(this).recordFirstLaunch();
        // The bundled container resource is passed as the default configuration.
        TagManagerInitializer.init(this, "GTM-DEFAULT", R.raw.gtm_default_container);
        StatisticManager.initAnalytics(this, "UA-DEFAULT", "organic", getString(R.string.app_name));
        StatisticManager.initUmeng(this, "default", getString(R.string.app_name), "DEFAULT");
        AppsFlyerEventReporter.setAppContext(this);

        RunningAppModel.INSTANCE.init(this);
        BoostEngine.AppScanner.init(this);
        MemoryMonitor.getInstance().init(this);
        // The monitor is given the context before it is started.
        MemoryMonitor.getInstance().start();
        BatteryStatusMonitor.getInstance().init(this);
        BatteryTemperatureData.getInstance().init(this);
        NetworkSpeedMonitor.getInstance().init(this);
        // Reached through a static field rather than a getter, and refreshed without a context.
        StorageStats.instance.refresh();
        CleanProgressColor.getInstance().init(this);
        GameCenterModel.getInstance().startWorkerThread();

        // Launched last, after every model above is set up, with "CleanApplication" passed as its
        // tag.
        ServiceLauncher.launch(this, "CleanApplication");
    }
}
