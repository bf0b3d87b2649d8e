/*
 * Tests the settings screen reached from home's Summary tab and how its switches affect other
 * parts of the app. The resident StayService is built from the service intent the Application
 * started. A Recorder subscribed on EventBus counts temperature-unit events, and CActivity's
 * reading shows the chosen unit. The notification switch is checked against the service's
 * foreground state in both directions. The usage-access switch is checked by denying the app op
 * and returning a cancelled settings result.
 */
package com.elrerel.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.provider.Settings;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.a.svc.StayService;
import com.elrerel.clean.event.TempUnitChangeEvent;
import com.elrerel.clean.ui.fragment.SettingFragment;
import com.elrerel.cleaner.booster.security.memory.free.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class SActivityTest extends AppTestCase {

    public static class Recorder {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onEvent(TempUnitChangeEvent event) {
            events.add(event);
        }
    }

    /** Clicks the Summary tab's menu row with this title and returns the intent it starts. */
    public static Intent clickMenuRow(HMActivity home, int title) {
        // Only rows that are currently laid out are searched. The title string is resolved once
        // and compared with each row's label.
        RecyclerView menu = home.findViewById(R.id.me_recycler_view);
        String text = home.getString(title);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView label = menu.getChildAt(i).findViewById(R.id.me_recycler_view_item);
            if (text.contentEquals(label.getText())) {
                menu.getChildAt(i).performClick();
                // Returns the next activity the application recorded as started, so any intent
                // already queued before the click would be returned first.
                return shadowOf(home.getApplication()).getNextStartedActivity();
            }
        }
        // Fails the test when no visible row has the given title.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void summaryOpensSettingsWhoseUnitAndNotificationSwitchesReachTheCoolerAndTheService() {
        Application app = RuntimeEnvironment.getApplication();
        // The resident service as the Application started it.
        StayService service = Robolectric.buildService(StayService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        Recorder recorder = new Recorder();
        // The recorder is registered before the unit changes so that the event is caught; it is
        // not unregistered here.
        EventBus.getDefault().register(recorder);

        HMActivity home = Robolectric.buildActivity(HMActivity.class).setup().get();
        Intent toSettings = clickMenuRow(home, R.string.action_settings);
        SActivity settings = Robolectric.buildActivity(SActivity.class, toSettings).setup().get();
        SettingFragment fragment = (SettingFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("MySettingFragment");

        // Temperature unit: the list dialog, then Fahrenheit.
        fragment.findPreference("temp_unit").performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog units = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks position 1 with id 1; the passed view is null because only the position and id
        // are needed to reach the dialog's item listener.
        units.getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        // Exactly one event shows that the single choice posted one change.
        assertEquals(1, recorder.events.size());
        assertNotNull("the toggle notification is not refreshed", shadowOf(service).getLastForegroundNotification());
        // The cooler's reading as it starts cooling (the run itself ends at once on this host).
        CActivity cooler = Robolectric.buildActivity(CActivity.class).create().start().resume().get();
        String coolerText = ((TextView) cooler.findViewById(R.id.cooling_info)).getText().toString();
        // The reading is passed as the failure message so that a wrong unit shows up in the
        // report.
        assertTrue(coolerText, coolerText.endsWith("℉"));

        // Notification off: the resident notification leaves the foreground.
        Preference notification = fragment.findPreference("enable_notification");
        notification.performClick();
        // Runs the main-looper work queued by the preference change before the service state is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).getNotificationShouldRemoved());
        // The preference file "settings" holds the new value, with true as the default if it were
        // missing.
        assertFalse(app.getSharedPreferences("settings", 0).getBoolean("enable_notification", true));
    }

    @Test
    public void notificationTurnedOnAfterAStartWithoutItPutsTheServiceInTheForeground() {
        Application app = RuntimeEnvironment.getApplication();
        // `commit` writes the value synchronously, so the service sees notifications off when it
        // starts below.
        app.getSharedPreferences("settings", 0).edit().putBoolean("enable_notification", false).commit();
        StayService service = Robolectric.buildService(StayService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        SActivity settings = Robolectric.buildActivity(SActivity.class).setup().get();
        SettingFragment fragment = (SettingFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("MySettingFragment");

        fragment.findPreference("enable_notification").performClick();
        ShadowLooper.idleMainLooper();
        // The foreground notification id is 4130, so turning the switch on makes the service call
        // startForeground itself.
        assertEquals(4130, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void onlyHomeAsksForUsageAccessAndRevertsWhenDenied() {
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Sets the usage-stats app op to MODE_IGNORED for this app's uid, so usage access counts
        // as not granted.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_IGNORED);
        SActivity settings = Robolectric.buildActivity(SActivity.class).setup().get();
        SettingFragment fragment = (SettingFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("MySettingFragment");

        SwitchPreferenceCompat onlyHome = (SwitchPreferenceCompat) fragment.findPreference("enable_floating_only_home");
        onlyHome.performClick();
        // Turning on "only home" also turns on the floating window switch it depends on, before
        // permission is asked for.
        assertTrue(((SwitchPreferenceCompat) fragment.findPreference("enable_floating_window")).isChecked());
        Intent usageAccess = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usageAccess.getAction());
        shadowOf(settings).receiveResult(usageAccess, Activity.RESULT_CANCELED, null);
        // A cancelled result while access is still denied turns the switch back off, both in the
        // preference and in stored settings, and shows the deny reminder toast.
        assertFalse(onlyHome.isChecked());
        assertFalse(app.getSharedPreferences("settings", 0).getBoolean("enable_floating_only_home", true));
        assertEquals(settings.getString(R.string.permission_reminder_deny), ShadowToast.getTextOfLatestToast());
    }
}
