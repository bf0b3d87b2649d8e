/*
 * Drives the receivers of the resident service with battery, screen and power broadcasts, and
 * checks which activity each one starts: the lock screen CLActivity, the charge report CMActivity,
 * the auto-boost sheet BDActivity or the boost screen FBActivity. setUp turns the smart lock and
 * the charge report on, grants the overlay, and starts StayService from the Application's start
 * intent. Helpers set a sticky battery state, broadcast and run the main looper, and take the next
 * started activity while asserting its class.
 */
package com.elrerel.clean.a.rcv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.a.svc.StayService;
import com.elrerel.clean.memory.mod.running.RunningAppsHost;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.act.BDActivity;
import com.elrerel.clean.ui.act.CLActivity;
import com.elrerel.clean.ui.act.CMActivity;
import com.elrerel.clean.ui.act.FBActivity;
import com.elrerel.cleaner.booster.security.memory.free.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * RunningAppsHost is installed as a shadow; its run() sets the running apps that the boost tests
 * expect to be killed.
 */
@Config(shadows = RunningAppsHost.class)
public class UsbConnectionReceiverTest extends AppTestCase {

    /**
     * One hour in milliseconds, 60 × 60 × 1000.
     */
    private static final long HOUR = 3600000L;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The user has turned the smart lock and the charge report on, and granted the overlay.
        AppSettings settings = new AppSettings(app);
        settings.setScreenLockEnabled(true);
        settings.setChargeMonitorEnabled(true);
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The Application pulled the resident service up, which registers the screen receiver.
        Intent pull = shadowOf(app).getNextStartedService();
        // onStartCommand runs with flags 0 and startId 1, as the system would call it after
        // create().
        Robolectric.buildService(StayService.class, pull).create().startCommand(0, 1);
        // The pull has been used, so the recorded service starts are emptied.
        shadowOf(app).clearStartedServices();
    }

    private void battery(int level, int plugged) {
        // The intent is sticky, so code that reads the current battery state later sees it.
        // EXTRA_SCALE 100 makes level a percent: level 20 gives "20%". Plugged 0 means on battery.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        // Ten milliseconds of looper time let the receivers handle the change before the next
        // step.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // idle() runs everything queued now, including the receiver's onReceive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextActivity(Class<?> expected) {
        // getNextStartedActivity removes the intent from the queue, so successive calls check the
        // starts in order.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(expected.getSimpleName() + " not started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Checks the percent label, and checks that exactly one stage view is enabled: stage, out of
     * speed, continuous and trickle.
     */
    private CLActivity lockScreen(ActivityController<CLActivity> lock, String percent, int stage) {
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        CLActivity activity = lock.get();
        assertEquals(percent, ((TextView) activity.findViewById(R.id.battery_level)).getText().toString());
        int[] stages = {R.id.text_speed, R.id.text_continuous, R.id.text_trickle};
        for (int id : stages) {
            assertEquals(id == stage, activity.findViewById(id).isEnabled());
        }
        return activity;
    }

    @Test
    public void chargeShowsLockScreenThenReport() {
        // An unplugged reading comes first, so the plug-in has a starting level of 20.
        battery(20, 0);
        battery(20, BatteryManager.BATTERY_PLUGGED_AC);
        broadcast(Intent.ACTION_POWER_CONNECTED);
        ActivityController<CLActivity> lock =
                Robolectric.buildActivity(CLActivity.class, nextActivity(CLActivity.class)).setup();
        // At 20% the lock screen shows the speed stage.
        CLActivity activity = lockScreen(lock, "20%", R.id.text_speed);
        // Swiping to the empty page unlocks.
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(0);
        assertTrue(activity.isFinishing());
        lock.pause().stop().destroy();

        // A screen-on while still plugged opens the lock screen again, now at the continuous stage
        // for 85%.
        battery(85, BatteryManager.BATTERY_PLUGGED_AC);
        broadcast(Intent.ACTION_SCREEN_ON);
        lock = Robolectric.buildActivity(CLActivity.class, nextActivity(CLActivity.class)).setup();
        activity = lockScreen(lock, "85%", R.id.text_continuous);

        // The battery state reads unplugged before the disconnect broadcast, so the receiver sees
        // the final level.
        battery(85, 0);
        broadcast(Intent.ACTION_POWER_DISCONNECTED);
        assertTrue(activity.isFinishing());
        lock.pause().stop().destroy();
        CMActivity report = Robolectric.buildActivity(CMActivity.class, nextActivity(CMActivity.class))
                .setup().get();
        // 65% is the charge gained: 85 − 20.
        assertEquals("65%", ((TextView) report.findViewById(R.id.charge_total)).getText().toString());
        assertEquals(1, new AppSettings(app).getCurrentChargeMonitorCount());

        // Down on battery, then a charge from 30% to 90%.
        battery(84, 0);
        // The plug-in level 30 is the start, so the 84 before it does not count: the report reads
        // 90 − 30 = 60%.
        battery(30, 0);
        battery(30, BatteryManager.BATTERY_PLUGGED_AC);
        broadcast(Intent.ACTION_POWER_CONNECTED);
        // The lock screen is only consumed from the queue, so the report becomes the next start.
        nextActivity(CLActivity.class);
        battery(90, BatteryManager.BATTERY_PLUGGED_AC);
        battery(90, 0);
        broadcast(Intent.ACTION_POWER_DISCONNECTED);
        report = Robolectric.buildActivity(CMActivity.class, nextActivity(CMActivity.class)).setup().get();
        assertEquals("60%", ((TextView) report.findViewById(R.id.charge_total)).getText().toString());
    }

    @Test
    public void lockScreenMenuTurnsSmartLockOff() {
        // With the smart lock on, a screen-on opens the lock screen even when not charging.
        broadcast(Intent.ACTION_SCREEN_ON);
        ActivityController<CLActivity> lock =
                Robolectric.buildActivity(CLActivity.class, nextActivity(CLActivity.class)).setup();
        CLActivity activity = lock.get();
        activity.findViewById(R.id.btn_more).performClick();
        // btn_more opens a popup whose content is a ListView; its first item turns the smart lock
        // off.
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog writes the setting and finishes the lock screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new AppSettings(app).isScreenLockEnabled());
        assertTrue(activity.isFinishing());
        lock.pause().stop().destroy();
    }

    @Test
    public void screenOnOpensNothingWithoutOverlayDuringACallOrWithTheSettingOff() {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED takes the overlay permission away; the first case shows that no lock screen
        // starts without it.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ERRORED);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(ops).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // During a call the screen-on is ignored, even with the overlay allowed again.
        audio.setMode(AudioManager.MODE_IN_CALL);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertNull(shadowOf(app).getNextStartedActivity());

        audio.setMode(AudioManager.MODE_NORMAL);
        // With the overlay allowed and no call, only the turned-off setting now stops the lock
        // screen.
        new AppSettings(app).setScreenLockEnabled(false);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Turns auto boost on and sets memory so ramInUsePercent of it is in use. totalMem is 4000 MB
     * in bytes; for 90, availMem = 4000 MB / 100 × 10 = 400 MB. Dividing before multiplying stays
     * exact here, because 4000 << 20 is a multiple of 100.
     */
    private void autoBoostOn(int ramInUsePercent) {
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putBoolean("enable_auto_boost", true).commit();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4000L << 20;
        memory.availMem = memory.totalMem / 100 * (100 - ramInUsePercent);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(memory);
    }

    /** Unplugs and tells whether auto boost was asked for (else the charge report opens). */
    private boolean unplugAsksForAutoBoost() {
        // Both queues are emptied, so only this unplug's broadcasts and starts are seen.
        shadowOf(app).clearBroadcastIntents();
        shadowOf(app).clearNextStartedActivities();
        broadcast(Intent.ACTION_POWER_DISCONNECTED);
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.elrerel.clean.a.action.autoBoost".equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Waits for the activity a background load starts when it ends. */
    private Intent awaitActivity(Class<?> expected) throws InterruptedException {
        // peek leaves the intent queued, so nextActivity can then take it and check its class.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return nextActivity(expected);
    }

    @Test
    public void unplugWithAutoBoostOnOffersTheSheetWhoseCountdownBoosts() throws Exception {
        RunningAppsHost.run(app, "com.example.maps", "Maps", 2001, 10101, 150000);
        RunningAppsHost.run(app, "com.example.chat", "Chat", 2002, 10102, 50000);
        // 90% of RAM in use passes the high-RAM check.
        autoBoostOn(90);

        broadcast(Intent.ACTION_POWER_DISCONNECTED);
        Intent sheet = awaitActivity(BDActivity.class);
        // Offering the sheet already counts as one fast boost for the day.
        assertEquals(1, new AppSettings(app).getCurrentFastBoostCount());
        BDActivity bottom = Robolectric.buildActivity(BDActivity.class, sheet).setup().get();
        // Six seconds of looper time let the sheet's countdown run out and start FBActivity.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Intent fast = shadowOf(bottom).getNextStartedActivity();
        assertEquals(FBActivity.class.getName(), fast.getComponent().getClassName());

        FBActivity boost = Robolectric.buildActivity(FBActivity.class, fast).setup().get();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Waits until the boost, run on worker threads, has killed a background package.
        await(() -> shadowOf(am).getBackgroundPackage() != null);
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        // getBackgroundPackage reports the last package passed to killBackgroundProcesses.
        assertEquals("com.example.chat", shadowOf(am).getBackgroundPackage());
        // 195.3MB is the two apps' 150000 + 50000 = 200000, divided by 1024.
        assertEquals("Freed 195.3MB of RAM", ((TextView) boost.findViewById(R.id.boost_result_info)).getText().toString());
    }

    @Test
    public void autoBoostWaitsForHighRamAndTheIntervalAndRunsThreeTimesADay() throws Exception {
        AppSettings settings = new AppSettings(app);
        autoBoostOn(50);
        // At 50% in use no boost is asked for, so unplugging opens the charge report.
        assertFalse(unplugAsksForAutoBoost());

        autoBoostOn(90);
        // A boost half an hour ago is too recent, even at 90% in use.
        settings.setLastAutoBoostTime(System.currentTimeMillis() - HOUR / 2);
        assertFalse(unplugAsksForAutoBoost());

        settings.setLastAutoBoostTime(System.currentTimeMillis() - HOUR);
        // An hour has now passed, but three boosts already made on the current day block a fourth.
        settings.setCurrentFastBoostCount(3);
        settings.updateLastDaySpot();
        assertFalse(unplugAsksForAutoBoost());

        // Moving the day spot back 24 hours starts a new day; the next boost resets the count to
        // 1.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putLong("last_day_spot", System.currentTimeMillis() - 24 * HOUR).commit();
        assertTrue(unplugAsksForAutoBoost());
        awaitActivity(BDActivity.class);
        assertEquals(1, settings.getCurrentFastBoostCount());
    }
}
