package com.elrerel.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.memory.mod.running.ShadowProcessPss;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.cleaner.booster.security.memory.free.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;

@Config(shadows = ShadowProcessPss.class)
public class BMActivityTest extends AppTestCase {

    private static final long HOUR = 3600 * 1000L;

    @Test
    public void saverListsDrainingAppsKillsCheckedAndThenGoesStraightToResult() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        app(app, services, "com.test.video", 10061, 7 * HOUR, 5100);
        app(app, services, "com.test.chat", 10062, 3 * HOUR, 5200);
        app(app, services, "com.test.idle", 10063, HOUR, 0);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(services);

        ActivityController<BMActivity> first = openSaver(app, null);
        Fragment analyze = first.get().getSupportFragmentManager().findFragmentByTag("BAFragment");
        assertTrue(analyze.getArguments().getBoolean("need_do_optimize"));
        RecyclerView list = (RecyclerView) analyze.getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < 1000 && list.getAdapter() == null; i++) {
            run(20);
        }
        assertEquals("2 apps are draining battery", text(analyze, R.id.running_app_label));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Extend battery life by 229 min", text(analyze, R.id.battery_saver_message));

        analyze.getView().findViewById(R.id.btn_saver).performClick();
        run(100);
        Fragment saver = first.get().getSupportFragmentManager().findFragmentByTag("BOFragment");
        assertNotNull(saver);
        assertEquals("Battery life extended by 229 min", text(saver, R.id.battery_saver_message));
        run(3000);
        assertEquals("com.test.video", shadowOf(am).getBackgroundPackage());
        assertTrue(new AppSettings(app).getLastBatterySaverTime() > 0);
        first.pause().stop().destroy();

        ActivityController<BMActivity> second = openSaver(app, null);
        analyze = second.get().getSupportFragmentManager().findFragmentByTag("BAFragment");
        assertFalse(analyze.getArguments().getBoolean("need_do_optimize"));
        run(6500);
        assertNotNull(second.get().getSupportFragmentManager().findFragmentByTag("BOFragment"));
    }

    /**
     * The auto saver's way in (SDActivity's intent; the auto saver itself stays off above SDK 23):
     * straight to the saver run, counted and timed.
     */
    @Test
    public void autoSaverEntryGoesStraightToSaverAndCountsTheRun() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<BMActivity> saver = openSaver(app, "auto_battery_saver");
        assertNotNull(saver.get().getSupportFragmentManager().findFragmentByTag("BOFragment"));
        AppSettings settings = new AppSettings(app);
        assertEquals(1, settings.getAutoSaverCount());
        assertTrue(settings.getLastBatterySaverTime() > 0);
    }

    private static ActivityController<BMActivity> openSaver(Application app, String entryPoint) throws InterruptedException {
        Intent goTo = new Intent(app, HMActivity.class).putExtra("intent_goto", "BatterySaver");
        if (entryPoint != null) {
            goTo.putExtra("entry_point", entryPoint);
        }
        HMActivity home = Robolectric.buildActivity(HMActivity.class, goTo).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(BMActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<BMActivity> saver = Robolectric.buildActivity(BMActivity.class, next).setup();
        run(100);
        return saver;
    }

    /**
     * Runs the main looper for ms in frame-sized steps (the Choreographer is paused, so each step
     * gives one frame), letting the app's loader threads work meanwhile.
     */
    private static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(1);
        }
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * An installed app with a day's foreground time; a non-zero pid makes it a running one.
     */
    private static void app(Application app, List<ActivityManager.RunningServiceInfo> services,
                            String pkg, int uid, long foreground, int pid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2)
                        .setTotalTimeInForeground(foreground).build());
        if (pid != 0) {
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.process = pkg;
            service.pid = pid;
            service.uid = uid;
            service.service = new ComponentName(pkg, pkg + ".Sync");
            services.add(service);
        }
    }
}
