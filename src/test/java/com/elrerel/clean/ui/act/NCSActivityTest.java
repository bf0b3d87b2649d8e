package com.elrerel.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.a.svc.NotificationCleanMonitor;
import com.elrerel.clean.a.svc.NotificationCleanService;
import com.elrerel.clean.cleaner.mod.nt.NotificationDbHelper;
import com.elrerel.clean.cleaner.mod.nt.NotificationModel;
import com.elrerel.clean.cleaner.mod.nt.NotificationWhiteListManager;
import com.elrerel.cleaner.booster.security.memory.free.R;

import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

public class NCSActivityTest extends AppTestCase {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // One process here runs many Applications: the model and its database helper start anew.
        ReflectionHelpers.setStaticField(NotificationModel.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationDbHelper.class, "instance", null);
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationCleanMonitor.class).flattenToString());
        install("com.android.mms", "Messaging");
        install("com.example.chat", "Chat");
        install("com.example.mail", "Mail");
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private void post(NotificationCleanMonitor monitor, String pkg, int id) {
        Notification notification = new Notification.Builder(app, "c").setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(pkg + " " + id).build();
        String key = shadowOf(monitor).addActiveNotification(pkg, id, notification);
        for (StatusBarNotification sbn : monitor.getActiveNotifications()) {
            if (sbn.getKey().equals(key)) {
                monitor.onNotificationPosted(sbn);
            }
        }
    }

    @Test
    public void whitelistedAppsAreLeftAloneAndSwitchingOffCancelsTheSummary() {
        // The guide turns the cleaner on and starts the service that stores the launcher apps,
        // with the default whitelist.
        NCGActivity guide = Robolectric.buildActivity(NCGActivity.class).setup().get();
        guide.findViewById(R.id.enable_button).performClick();
        assertEquals(HMActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        Intent start = shadowOf(app).getNextStartedService();
        while (!NotificationCleanService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        ServiceController<NotificationCleanService> service =
                Robolectric.buildService(NotificationCleanService.class, start).create().startCommand(0, 1);
        shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
        NotificationWhiteListManager whiteList = new NotificationWhiteListManager(app);
        assertTrue(whiteList.isWhite("com.android.mms"));

        // The settings screen lists the apps, whitelisted first; ticking Chat whitelists it.
        ActivityController<NCSActivity> settings = Robolectric.buildActivity(NCSActivity.class).setup();
        ShadowLooper.idleMainLooper();
        RecyclerView apps = (RecyclerView) settings.get().findViewById(R.id.recycler_view);
        apps.measure(0, 0);
        apps.layout(0, 0, 1080, 1920);
        assertEquals(3, apps.getAdapter().getItemCount());
        assertEquals("Messaging", ((TextView) apps.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        for (int i = 0; i < apps.getChildCount(); i++) {
            if ("Chat".equals(((TextView) apps.getChildAt(i).findViewById(R.id.app_name)).getText().toString())) {
                apps.getChildAt(i).findViewById(R.id.switch_compat).performClick();
            }
        }

        ServiceController<NotificationCleanMonitor> listener = Robolectric.buildService(NotificationCleanMonitor.class).create();
        NotificationCleanMonitor monitor = listener.get();
        ShadowLooper.idleMainLooper();
        post(monitor, "com.android.mms", 1);
        post(monitor, "com.example.chat", 2);
        assertEquals(2, monitor.getActiveNotifications().length);
        assertEquals(0, NotificationModel.getInstance(app).getNotifications().size());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        post(monitor, "com.example.mail", 3);
        assertEquals(2, monitor.getActiveNotifications().length);
        assertNotNull(shadowOf(nm).getNotification(4140));

        // Off: the summary goes and new notifications stay where they are.
        SwitchCompat toggle = (SwitchCompat) settings.get().findViewById(R.id.notification_toggle);
        toggle.setChecked(false);
        assertNull(shadowOf(nm).getNotification(4140));
        post(monitor, "com.example.mail", 4);
        assertEquals(3, monitor.getActiveNotifications().length);
        assertEquals(1, NotificationModel.getInstance(app).getNotifications().size());

        settings.destroy();
        listener.destroy();
        service.destroy();
    }
}
