/*
 * Tests the notification cleaner's enabling flow through real activities and services under
 * Robolectric. Home is opened with an `intent_goto` extra so that it forwards to the prompt
 * activity. The prompt starts NotificationCleanService, which is run by hand on its own looper;
 * the test then reads back the package names the whitelist manager stored. Access is granted by
 * writing the secure listener setting before the settings result comes back, and the list screen
 * is checked for its ad banner. Later service runs check that installs and removals are picked up,
 * so the test's steps must run in the order written.
 */
package com.elrerel.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.a.svc.NotificationCleanMonitor;
import com.elrerel.clean.a.svc.NotificationCleanMonitorTest;
import com.elrerel.clean.a.svc.NotificationCleanService;
import com.elrerel.clean.cleaner.mod.nt.NotificationWhiteListManager;
import com.elrerel.clean.cleaner.mod.nt.SCNotificationAppInfo;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.view.widgets.AdBannerView;
import com.elrerel.cleaner.booster.security.memory.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

public class NCEActivityTest extends AppTestCase {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before the installs so that the two packages below are the only apps this test
        // adds.
        NotificationCleanMonitorTest.freshStore();
        // Both packages are installed with the third argument true, the same form the test later
        // uses for launcher apps.
        install("com.example.chat", null, true);
        install("com.example.mail", null, true);
    }

    private void uninstall(String pkg) {
        // Both the launcher activity and the package are removed, so the app drops out of activity
        // queries as well as the package list.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(pkg, pkg + ".Main"));
        shadowOf(app.getPackageManager()).removePackage(pkg);
    }

    /** Runs the NotificationCleanService start the app made last and returns the stored apps. */
    private List<String> runCleanService(Intent start) {
        // Builds the service from the exact intent the app sent, then delivers one start command
        // with flags 0 and start id 1.
        NotificationCleanService service = Robolectric.buildService(NotificationCleanService.class, start)
                .create().startCommand(0, 1).get();
        // The service queues its work on the looper held in `mServiceLooper`. Idling that looper
        // runs the work before the store is read; without this step the stored list could still
        // hold the previous run's result.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        List<String> stored = new ArrayList<>();
        for (SCNotificationAppInfo info : new NotificationWhiteListManager(app).getAppInfos()) {
            stored.add(info.getPackageName());
        }
        // Sorting removes any dependence on the store's order, so the result can be compared with
        // a fixed string such as "[com.example.chat, com.example.mail]".
        Collections.sort(stored);
        return stored;
    }

    @Test
    public void promptAsksForAccessThenOpensTheListWhileItsServiceFollowsTheLauncherApps() {
        Intent goTo = new Intent(app, HMActivity.class).putExtra("intent_goto", "NotificationCleaner");
        HMActivity home = Robolectric.buildActivity(HMActivity.class, goTo).setup().get();
        // Home does not show the cleaner itself; the extra makes it start the prompt, which is the
        // next activity started.
        Intent toPrompt = shadowOf(home).getNextStartedActivity();
        assertEquals(NCEActivity.class.getName(), toPrompt.getComponent().getClassName());
        ActivityController<NCEActivity> prompt = Robolectric.buildActivity(NCEActivity.class, toPrompt).setup();

        // The prompt starts the service, which stores every launcher app but this one.
        Intent start = shadowOf(app).getNextStartedService();
        // Other services may be started first, so entries are skipped until one names
        // NotificationCleanService.
        while (!NotificationCleanService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertEquals("[com.example.chat, com.example.mail]", runCleanService(start).toString());

        // Without access, enable opens the listener settings; once access is granted there, the
        // cleaner is on and the list opens.
        prompt.get().findViewById(R.id.enable_button).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(prompt.get()).getNextStartedActivityForResult();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.intent.getAction());
        assertFalse(new AppSettings(app).isNotificationClean());
        // Naming NotificationCleanMonitor in `enabled_notification_listeners` is how the test
        // grants listener access while the settings screen is open.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationCleanMonitor.class).flattenToString());
        // The result code is RESULT_CANCELED, yet the cleaner turns on next. The prompt therefore
        // decides from the listener setting, not from the result code.
        shadowOf(prompt.get()).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(new AppSettings(app).isNotificationClean());
        Intent toList = shadowOf(prompt.get()).getNextStartedActivity();
        assertEquals(NCActivity.class.getName(), toList.getComponent().getClassName());
        // `entry_point` tells the list where it was opened from.
        assertEquals("notification_clean_prompt", toList.getStringExtra("entry_point"));

        // Outside the always-banner countries the list builds the native ad into its banner view.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        NCActivity list = Robolectric.buildActivity(NCActivity.class, toList).setup().get();
        // Runs the main-looper work posted during setup, so the banner's child view exists before
        // it is inspected.
        ShadowLooper.idleMainLooper();
        ViewGroup ad = (ViewGroup) list.findViewById(R.id.native_ad_banner);
        assertTrue(ad.getChildAt(0) instanceof AdBannerView);

        // Later runs add newly installed launcher apps and drop removed ones.
        install("com.example.news", null, true);
        // The same start intent is delivered again; each run rebuilds the stored list from the
        // apps installed at that moment.
        assertEquals("[com.example.chat, com.example.mail, com.example.news]", runCleanService(start).toString());
        uninstall("com.example.chat");
        uninstall("com.example.mail");
        assertEquals("[com.example.news]", runCleanService(start).toString());
        // One installed and one removed between two runs: both are followed.
        install("com.example.maps", null, true);
        uninstall("com.example.news");
        assertEquals("[com.example.maps]", runCleanService(start).toString());
    }
}
