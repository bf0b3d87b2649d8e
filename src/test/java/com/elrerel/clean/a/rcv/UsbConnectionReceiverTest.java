package com.elrerel.clean.a.rcv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.a.svc.StayService;
import com.elrerel.clean.memory.mod.running.RunningAppsHost;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.act.BDActivity;
import com.elrerel.clean.ui.act.FBActivity;
import com.elrerel.cleaner.booster.security.memory.free.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@Config(shadows = RunningAppsHost.class)
public class UsbConnectionReceiverTest extends AppTestCase {

    private static final long HOUR = 3600000L;

    private Application app;
    private ActivityManager am;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putBoolean("enable_auto_boost", true).commit();
    }

    private void ramInUse(int percent) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4000L << 20;
        memory.availMem = memory.totalMem / 100 * (100 - percent);
        shadowOf(am).setMemoryInfo(memory);
    }

    /** Unplugs and tells whether auto boost was asked for. */
    private boolean unplugAsksForAutoBoost() {
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.elrerel.clean.a.action.autoBoost".equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void unplugWithAutoBoostOnOffersTheSheetWhoseCountdownBoosts() throws Exception {
        RunningAppsHost.run(app, "com.example.maps", "Maps", 2001, 10101, 150000);
        RunningAppsHost.run(app, "com.example.chat", "Chat", 2002, 10102, 50000);
        ramInUse(90);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(StayService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(StayService.class, service).create().startCommand(0, 1);

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        Intent sheet = null;
        for (int i = 0; i < 300 && sheet == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sheet = shadowOf(app).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals(BDActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals(1, new AppSettings(app).getCurrentFastBoostCount());
        BDActivity bottom = Robolectric.buildActivity(BDActivity.class, sheet).setup().get();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Intent fast = shadowOf(bottom).getNextStartedActivity();
        assertEquals(FBActivity.class.getName(), fast.getComponent().getClassName());

        FBActivity boost = Robolectric.buildActivity(FBActivity.class, fast).setup().get();
        for (int i = 0; i < 300 && shadowOf(am).getBackgroundPackage() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertEquals("com.example.chat", shadowOf(am).getBackgroundPackage());
        assertEquals("Freed 195.3MB of RAM", ((TextView) boost.findViewById(R.id.boost_result_info)).getText().toString());
    }

    @Test
    public void autoBoostWaitsForHighRamAndTheIntervalAndRunsThreeTimesADay() {
        AppSettings settings = new AppSettings(app);
        ramInUse(50);
        assertFalse(unplugAsksForAutoBoost());

        ramInUse(90);
        settings.setLastAutoBoostTime(System.currentTimeMillis() - HOUR / 2);
        assertFalse(unplugAsksForAutoBoost());

        settings.setLastAutoBoostTime(System.currentTimeMillis() - HOUR);
        settings.setCurrentFastBoostCount(3);
        settings.updateLastDaySpot();
        assertFalse(unplugAsksForAutoBoost());

        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putLong("last_day_spot", System.currentTimeMillis() - 24 * HOUR).commit();
        assertTrue(unplugAsksForAutoBoost());
    }
}
