/*
 * Tests that whitelisted apps keep their notifications while other apps' notifications are
 * collected, and that switching the cleaner off stops this. Listener access is granted in setup.
 * The guide activity enables the cleaner and starts NotificationCleanService, whose looper is
 * idled so the whitelist is stored. The settings screen's list then whitelists one more app.
 * Notifications are posted to a live NotificationCleanMonitor, and the test checks active
 * notifications, the NotificationModel and summary notification 4140 before and after the toggle.
 */
package com.elrerel.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.a.svc.NotificationCleanMonitor;
import com.elrerel.clean.a.svc.NotificationCleanMonitorTest;
import com.elrerel.clean.a.svc.NotificationCleanService;
import com.elrerel.clean.cleaner.mod.nt.NotificationModel;
import com.elrerel.clean.cleaner.mod.nt.NotificationWhiteListManager;
import com.elrerel.cleaner.booster.security.memory.free.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

public class NCSActivityTest extends AppTestCase {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        NotificationCleanMonitorTest.freshStore();
        // Access is granted before any screen opens, so the guide can enable the cleaner straight
        // away without a settings round trip.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationCleanMonitor.class).flattenToString());
        // `com.android.mms` is installed so that the default whitelist has an entry to show; the
        // check below expects it to be whitelisted after the first service run.
        install("com.android.mms", "Messaging", true);
        install("com.example.chat", "Chat", true);
        install("com.example.mail", "Mail", true);
    }

    @Test
    public void whitelistedAppsAreLeftAloneAndSwitchingOffCancelsTheSummary() {
        // The guide turns the cleaner on and starts the service that stores the launcher apps,
        // with the default whitelist.
        NCGActivity guide = Robolectric.buildActivity(NCGActivity.class).setup().get();
        guide.findViewById(R.id.enable_button).performClick();
        // Enabling from the guide goes back to home rather than opening the list.
        assertEquals(HMActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        Intent start = shadowOf(app).getNextStartedService();
        // Other services may be started first, so entries are skipped until one names
        // NotificationCleanService.
        while (!NotificationCleanService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        ServiceController<NotificationCleanService> service =
                Robolectric.buildService(NotificationCleanService.class, start).create().startCommand(0, 1);
        // The store is filled on the service's own looper, so it is idled before the whitelist is
        // read.
        shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
        NotificationWhiteListManager whiteList = new NotificationWhiteListManager(app);
        assertTrue(whiteList.isWhite("com.android.mms"));

        // The settings screen lists the apps, whitelisted first; ticking Chat whitelists it.
        ActivityController<NCSActivity> settings = Robolectric.buildActivity(NCSActivity.class).setup();
        ShadowLooper.idleMainLooper();
        RecyclerView apps = (RecyclerView) settings.get().findViewById(R.id.recycler_view);
        // Robolectric creates RecyclerView rows only after measure and layout. The 1080x1920
        // bounds leave room for all three rows, so `getChildAt` reaches each one.
        apps.measure(0, 0);
        apps.layout(0, 0, 1080, 1920);
        assertEquals(3, apps.getAdapter().getItemCount());
        // Row 0 is Messaging because whitelisted apps are listed first.
        assertEquals("Messaging", ((TextView) apps.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        for (int i = 0; i < apps.getChildCount(); i++) {
            // Chat's row is found by its label rather than its position, because the order of the
            // apps that are not whitelisted is not fixed here.
            if ("Chat".equals(((TextView) apps.getChildAt(i).findViewById(R.id.app_name)).getText().toString())) {
                apps.getChildAt(i).findViewById(R.id.switch_compat).performClick();
            }
        }

        ServiceController<NotificationCleanMonitor> listener = Robolectric.buildService(NotificationCleanMonitor.class).create();
        NotificationCleanMonitor monitor = listener.get();
        // Lets the monitor finish whatever it posted to the main looper during create before
        // notifications arrive.
        ShadowLooper.idleMainLooper();
        NotificationCleanMonitorTest.post(monitor, "com.android.mms", 1, "com.android.mms 1", null);
        NotificationCleanMonitorTest.post(monitor, "com.example.chat", 2, "com.example.chat 2", null);
        assertEquals(2, monitor.getActiveNotifications().length);
        // Both posts came from whitelisted apps (Messaging by default, Chat by the click above),
        // so both stay active and nothing is collected.
        assertEquals(0, NotificationModel.getInstance(app).getNotifications().size());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCleanMonitorTest.post(monitor, "com.example.mail", 3, "com.example.mail 3", null);
        // Mail is not whitelisted, so its notification is taken off: the active count stays at 2
        // rather than 3, and summary notification 4140 appears.
        assertEquals(2, monitor.getActiveNotifications().length);
        assertNotNull(shadowOf(nm).getNotification(4140));

        // Off: the summary goes and new notifications stay where they are.
        SwitchCompat toggle = (SwitchCompat) settings.get().findViewById(R.id.notification_toggle);
        toggle.setChecked(false);
        // Switching off cancels summary 4140 right away, with no looper idling in between.
        assertNull(shadowOf(nm).getNotification(4140));
        NotificationCleanMonitorTest.post(monitor, "com.example.mail", 4, "com.example.mail 4", null);
        assertEquals(3, monitor.getActiveNotifications().length);
        // Mail's new notification stays active (3 in all). The model still holds one entry, the
        // same number of notifications that were collected while the switch was on.
        assertEquals(1, NotificationModel.getInstance(app).getNotifications().size());

        // Each controller is destroyed at the end, the settings screen first and the service last.
        settings.destroy();
        listener.destroy();
        service.destroy();
    }
}
