/*
 * Checks BMActivity, reached through HMActivity's intent_goto extra. Its BAFragment lists running
 * apps that used the battery, the checked ones are killed, and BOFragment shows the result. Apps
 * come from a day of usage stats plus RunningAppsHost processes. Time is driven by frames(...)
 * while the Choreographer is paused. The saver time that one run stores in AppSettings turns
 * need_do_optimize off for the next entry.
 */
package com.elrerel.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.memory.mod.running.RunningAppsHost;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.cleaner.booster.security.memory.free.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowUsageStatsManager;

@Config(shadows = RunningAppsHost.class)
public class BMActivityTest extends AppTestCase {

    /**
     * One hour in milliseconds; the foreground times below are 7, 3 and 1 of them.
     */
    private static final long HOUR = 3600 * 1000L;

    @Test
    public void saverListsDrainingAppsKillsCheckedAndThenGoesStraightToResult() throws Exception {
        // With the Choreographer paused, frame callbacks and animations only move when the test
        // advances time.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        app(app, "com.test.video", 10061, 7 * HOUR, 5100);
        app(app, "com.test.chat", 10062, 3 * HOUR, 5200);
        app(app, "com.test.idle", 10063, HOUR, 0);

        ActivityController<BMActivity> first = openSaver(app, null);
        Fragment analyze = first.get().getSupportFragmentManager().findFragmentByTag("BAFragment");
        assertTrue(analyze.getArguments().getBoolean("need_do_optimize"));
        RecyclerView list = (RecyclerView) analyze.getView().findViewById(R.id.recycler_view);
        // Advances time in steps until the list gets its adapter, giving up after 1000 steps.
        for (int i = 0; i < 1000 && list.getAdapter() == null; i++) {
            frames(20);
        }
        // Two apps, not three: com.test.idle was given pid 0, so no process runs for it.
        assertEquals("2 apps are draining battery", text(analyze, R.id.running_app_label));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Extend battery life by 229 min", text(analyze, R.id.battery_saver_message));

        analyze.getView().findViewById(R.id.btn_saver).performClick();
        frames(100);
        Fragment saver = first.get().getSupportFragmentManager().findFragmentByTag("BOFragment");
        assertNotNull(saver);
        assertEquals("Battery life extended by 229 min", text(saver, R.id.battery_saver_message));
        frames(3000);
        // getBackgroundPackage reports the package of the last killBackgroundProcesses call, so
        // com.test.video was killed after any other checked app.
        assertEquals("com.test.video", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertTrue(new AppSettings(app).getLastBatterySaverTime() > 0);
        first.pause().stop().destroy();

        ActivityController<BMActivity> second = openSaver(app, null);
        analyze = second.get().getSupportFragmentManager().findFragmentByTag("BAFragment");
        // The first run stored a saver time, so this entry's analyze fragment is told not to
        // optimize. It still hands over to BOFragment once enough time passes.
        assertFalse(analyze.getArguments().getBoolean("need_do_optimize"));
        frames(6500);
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
        // Each test starts from a fresh application and fresh preferences, so one run through this
        // entry point counts 1.
        assertEquals(1, settings.getAutoSaverCount());
        assertTrue(settings.getLastBatterySaverTime() > 0);
    }

    private static ActivityController<BMActivity> openSaver(Application app, String entryPoint) throws InterruptedException {
        Intent goTo = new Intent(app, HMActivity.class).putExtra("intent_goto", "BatterySaver");
        if (entryPoint != null) {
            goTo.putExtra("entry_point", entryPoint);
        }
        HMActivity home = Robolectric.buildActivity(HMActivity.class, goTo).setup().get();
        // HMActivity starts BMActivity while it is being set up, so the saver's intent is the next
        // one recorded.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(BMActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<BMActivity> saver = Robolectric.buildActivity(BMActivity.class, next).setup();
        frames(100);
        return saver;
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * An installed app with a day's foreground time; a non-zero pid makes it a running one.
     */
    private static void app(Application app, String pkg, int uid, long foreground, int pid) {
        RunningAppsHost.install(app, pkg, pkg, uid);
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2)
                        .setTotalTimeInForeground(foreground).build());
        if (pid != 0) {
            // The pid doubles as the PSS passed to RunningAppsHost. com.test.video runs as pid
            // 5100 with 5100 kB, and com.test.chat as pid 5200 with 5200 kB.
            RunningAppsHost.run(app, pkg, pkg, pid, uid, pid);
        }
    }
}
