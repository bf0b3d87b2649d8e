/*
 * Checks CActivity, reached through HMActivity's intent_goto extra, at two CPU temperatures. At
 * the hot reading the cooler is not in its best state, the toolbar takes temp_red_hot and the info
 * text shows the temperature in Fahrenheit. Running frames until AppSettings holds a cooler time
 * then shows that com.test.game was killed. At the cool reading, a new entry starts with
 * best_status set.
 */
package com.elrerel.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.memory.mod.running.RunningAppsHost;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.cleaner.booster.security.memory.free.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

@Config(shadows = RunningAppsHost.class)
public class CActivityTest extends AppTestCase {

    @Test
    public void coolerFromHomeCoolsThenShowsNormal() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        cpuTemp("55000");
        // With ℉ stored as the unit, the expected 131.0℉ is 55 × 9 / 5 + 32, so the reading 55000
        // is taken as 55 °C.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("temp_unit", "℉").commit();
        // The game runs as pid 4321 with 4321 kB of PSS; this is the process the cooler is
        // expected to kill.
        RunningAppsHost.run(app, "com.test.game", "Game", 4321, 10077, 4321);

        CActivity hot = openCooler(app);
        assertFalse(fragment(hot).getArguments().getBoolean("best_status"));
        Toolbar toolbar = (Toolbar) hot.findViewById(R.id.toolbar);
        assertEquals(app.getResources().getColor(R.color.temp_red_hot), ((ColorDrawable) toolbar.getBackground()).getColor());
        TextView info = (TextView) hot.findViewById(R.id.cooling_info);
        assertTrue(info.getText().toString(), info.getText().toString().contains("131.0℉"));

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Steps frames until a cooler time is stored, at most 1000 times; the assertions after it
        // then check the kill and the time.
        for (int i = 0; i < 1000 && new AppSettings(app).getLastCoolerTime() == 0; i++) {
            frames(20);
        }
        assertEquals("com.test.game", shadowOf(am).getBackgroundPackage());
        assertTrue(new AppSettings(app).getLastCoolerTime() > 0);

        cpuTemp("30000");
        CActivity normal = openCooler(app);
        // The same entry at the 30000 reading sets best_status, the opposite of the hot run.
        assertTrue(fragment(normal).getArguments().getBoolean("best_status"));
    }

    private static CActivity openCooler(Application app) throws InterruptedException {
        Intent goTo = new Intent(app, HMActivity.class).putExtra("intent_goto", "Cooler");
        HMActivity home = Robolectric.buildActivity(HMActivity.class, goTo).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CActivity.class.getName(), next.getComponent().getClassName());
        CActivity cooler = Robolectric.buildActivity(CActivity.class, next).setup().get();
        frames(100);
        return cooler;
    }

    private static Fragment fragment(CActivity activity) {
        // The cooler's fragment is found by the tag CFragment, and assertNotNull turns a missing
        // one into a clear failure.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("CFragment");
        assertNotNull(fragment);
        return fragment;
    }
}
