/*
 * Checks StayService's foreground toggle against fixed CPU temperature and memory readings. The
 * test sets those readings before the app's start runs, takes the pull intent that start queued,
 * starts the service with it, and sends battery broadcasts that rebuild the toggle. Each assertion
 * inflates the notification's RemoteViews to read the icons or click the buttons. It ends by
 * draining queued service starts and firing the keep-alive alarm, so the last pull seen can only
 * come from that alarm.
 */
package com.elrerel.clean.a.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.cleaner.mod.MemoryMonitor;
import com.elrerel.clean.ui.act.HMActivity;
import com.elrerel.cleaner.booster.security.memory.free.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The start pulls StayService up; it goes foreground with the toggle notification, whose
 * boost icon shows the RAM use and whose cooler icon shows the CPU temperature, rebuilt on battery
 * broadcasts; the toggle's buttons open HMActivity on their screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StayServiceTest extends AppTestCase {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Throws ClassCastException if the view with that id in the inflated toggle is not an
     * ImageView.
     */
    private ImageView toggleIcon(View toggle, int id) {
        return (ImageView) toggle.findViewById(id);
    }

    @Test
    public void startRunsForegroundToggleWhoseButtonsOpenTheirScreens() throws Exception {
        // The reading is in thousandths of a degree ("60000" shows as "CPU 60.0℃" in
        // ConfigManagerTest), hot enough for the hot cooler icon.
        cpuTemp("60000");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Shifting by 20 turns MiB into bytes: 4000 MiB total with 600 MiB free gives (4000 - 600)
        // / 4000 = 85% used.
        memory.totalMem = 4000L << 20;
        memory.availMem = 600L << 20; // 85% used
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        MemoryMonitor.getInstance().init(app); // reads it now, as the start does (else in 4 s)
        // Runs the app start's queued work, which includes the pull service start read next.
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedService pops the earliest queued start request.
        Intent pull = shadowOf(app).getNextStartedService();
        assertEquals(StayService.class.getName(), pull.getComponent().getClassName());
        assertEquals("com.elrerel.clean.a.svc.MainService_action_pull", pull.getAction());
        // Flags 0 and start id 1, as for a first start by the system.
        ServiceController<StayService> controller =
                Robolectric.buildService(StayService.class, pull).create().startCommand(0, 1);
        // The device's battery broadcast reaches the service's receiver after its start.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Delivers the sticky broadcast to the service's receiver so the toggle is built with the
        // readings set above.
        shadowOf(Looper.getMainLooper()).idle();

        StayService service = controller.get();
        assertFalse(shadowOf(service).isForegroundStopped());
        // The service must still be in the foreground, with the toggle as its notification under
        // id 4130.
        assertEquals(4130, shadowOf(service).getLastForegroundNotificationId());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification toggle = shadowOf(nm).getNotification(4130);
        assertNotNull(toggle);
        View views = toggle.contentView.apply(app, new FrameLayout(app));
        // The boost icon is a generated bitmap; reading its pixels needs the NATIVE graphics mode
        // set on the class.
        Bitmap boost = ((BitmapDrawable) toggleIcon(views, R.id.btn_boost).getDrawable()).getBitmap();
        assertEquals(0xFFE53935, boost.getPixel(40, 3)); // the red disc of 80% RAM and more
        // getCreatedFromResId tells which mipmap the cooler drawable was loaded from.
        assertEquals(R.mipmap.ic_cooler_toggle_hot,
                shadowOf(toggleIcon(views, R.id.btn_cooler).getDrawable()).getCreatedFromResId());

        // gotos[i] is the screen expected for buttons[i].
        String[] gotos = {"Clean", "Boost", "Cooler", "Setting"};
        int[] buttons = {R.id.btn_junk_clean, R.id.btn_boost, R.id.btn_cooler, R.id.btn_setting};
        for (int i = 0; i < buttons.length; i++) {
            views.findViewById(buttons[i]).performClick();
            // Popped once per click, so each check sees only the activity its own button started.
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(HMActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(gotos[i], open.getStringExtra("intent_goto"));
            assertEquals("Notification", open.getStringExtra("entry_point"));
        }

        // The phone cools down: the next battery broadcast rebuilds the toggle.
        cpuTemp("40000");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 79).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
        // Re-read from the NotificationManager, because the views inflated earlier belong to the
        // replaced notification.
        views = shadowOf(nm).getNotification(4130).contentView.apply(app, new FrameLayout(app));
        assertEquals(R.mipmap.ic_cooler_toggle,
                shadowOf(toggleIcon(views, R.id.btn_cooler).getDrawable()).getCreatedFromResId());

        // The half-hourly keep-alive alarm pulls the service up again through KeepPullReceiver.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        // The empty loop above drains every queued start, so the pull checked at the end can only
        // come from the alarm.
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if ("com.elrerel.clean.a.action.keepPull".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                // send fires the alarm's PendingIntent as AlarmManager would, reaching
                // KeepPullReceiver.
                alarm.operation.send();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // If the receiver started nothing, getNextStartedService is null and this line throws.
        assertEquals("com.elrerel.clean.a.svc.MainService_action_pull",
                shadowOf(app).getNextStartedService().getAction());
    }
}
