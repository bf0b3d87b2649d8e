/*
 * Tests the one-tap boost shortcut that home installs and that the settings screen can remove or
 * add back. RunningAppsHost is registered as a shadow and supplies a fake running app. The first
 * test takes the shortcut intent from home's install broadcast and starts OTBActivity with it. It
 * waits until the activity manager shadow records a background package, then advances the main
 * looper and checks the result message. The second test toggles the boost-charge switch around a
 * home launch and checks the order of shortcut broadcasts.
 */
package com.elrerel.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.widget.TextView;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.memory.mod.running.RunningAppsHost;
import com.elrerel.clean.ui.fragment.SettingFragment;
import com.elrerel.cleaner.booster.security.memory.free.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * RunningAppsHost is installed as a shadow so that the boost finds the running app the test
 * registers.
 */
@Config(shadows = RunningAppsHost.class)
public class OTBActivityTest extends AppTestCase {

    /**
     * Collects every broadcast whose action ends in `_SHORTCUT`, checks that each targets
     * OTBActivity, and keeps the text after the last dot. For example,
     * "com.android.launcher.action.INSTALL_SHORTCUT" yields "INSTALL_SHORTCUT".
     */
    private static List<String> shortcutActions(Application app) {
        List<String> actions = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getAction() != null && sent.getAction().endsWith("_SHORTCUT")) {
                Intent target = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                assertEquals(OTBActivity.class.getName(), target.getComponent().getClassName());
                actions.add(sent.getAction().substring(sent.getAction().lastIndexOf('.') + 1));
            }
        }
        return actions;
    }

    @Test
    public void homeInstallsTheShortcutWhichBoosts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers "com.example.maps" with the host so that it is running when the boost starts.
        RunningAppsHost.run(app, "com.example.maps", "Maps", 2001, 10101, 150000);

        Robolectric.buildActivity(HMActivity.class).setup();
        Intent shortcut = null;
        // If home sends more than one install broadcast, the last one found is used.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                shortcut = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            }
        }

        OTBActivity otb = Robolectric.buildActivity(OTBActivity.class, shortcut).setup().get();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The boost runs off the main thread, so the test waits until a background package has
        // been recorded.
        await(() -> shadowOf(am).getBackgroundPackage() != null);
        // Advances the main looper seven seconds so that delayed UI steps reach the final message.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertEquals("com.example.maps", shadowOf(am).getBackgroundPackage());
        assertEquals("146MB" + app.getString(R.string.fast_boost_message),
                ((TextView) otb.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void theSettingRemovesTheShortcutKeepsHomeFromAddingItAndAddsItBack() {
        Application app = RuntimeEnvironment.getApplication();
        SActivity settings = Robolectric.buildActivity(SActivity.class).setup().get();
        SettingFragment fragment = (SettingFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("MySettingFragment");
        SwitchPreferenceCompat boostCharge = (SwitchPreferenceCompat) fragment.findPreference("enable_boost_charge");
        // The switch starts checked, so the first click turns it off.
        assertTrue(boostCharge.isChecked());

        boostCharge.performClick();
        Robolectric.buildActivity(HMActivity.class).setup();
        boostCharge.performClick();
        // Exactly two broadcasts are expected: uninstall from the first click and install from the
        // second. Home, built while the switch was off, sent none.
        assertEquals(Arrays.asList("UNINSTALL_SHORTCUT", "INSTALL_SHORTCUT"), shortcutActions(app));
    }
}
