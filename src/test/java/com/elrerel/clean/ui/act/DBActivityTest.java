/*
 * Checks memory boost on the running apps supplied by the RunningAppsHost shadow.
 * RunningAppsHost.run adds an app whose last argument is its memory in kilobytes, and the boost
 * screen lists those apps. The user unticks some, and the boost kills the rest through
 * ActivityManager and records the memory freed. The shadow ActivityManager's background package
 * shows which package was killed last.
 */
package com.elrerel.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.memory.mod.running.RunningAppsHost;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.cleaner.booster.security.memory.free.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Installs RunningAppsHost as a shadow for this class, so the apps added by RunningAppsHost.run
 * are the ones the screen lists.
 */
@Config(shadows = RunningAppsHost.class)
public class DBActivityTest extends AppTestCase {

    @Test
    public void boostFromTheNotificationListsAppsKillsTheSelectedAndShowsTheFreedMemory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RunningAppsHost.run(app, "com.example.chat", "Chat", 2002, 10102, 50000);
        RunningAppsHost.run(app, "com.example.maps", "Maps", 2001, 10101, 150000);

        // The same intent the notification sends, which Home routes to the boost screen.
        Intent notification = new Intent(app, HMActivity.class).putExtra("intent_goto", "Boost");
        HMActivity home = Robolectric.buildActivity(HMActivity.class, notification).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DBActivity.class.getName(), next.getComponent().getClassName());
        DBActivity boost = Robolectric.buildActivity(DBActivity.class, next).setup().get();

        RecyclerView list = boost.findViewById(R.id.recycler_view);
        // The list fills after a background load, so the test waits until both rows are there.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(2, list.getAdapter().getItemCount());
        // Maps, with 150000 KB, is listed above Chat, with 50000 KB.
        assertEquals("Maps", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Chat", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

        // Unticks Chat, so only Maps is killed.
        list.getChildAt(1).findViewById(R.id.check_mark).performClick();
        boost.findViewById(R.id.btn_boost).performClick();
        // Ten seconds of looper time carry the boost through to its result.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("com.example.maps", shadowOf(am).getBackgroundPackage());
        AppSettings settings = new AppSettings(app);
        assertTrue(settings.getLastBoostTime() > 0);
        // 150000 KB × 1024 = 153600000 bytes. In units of 1048576 that is 146.48, shown below as
        // 146 MB.
        assertEquals(150000L * 1024, settings.getTotalSpace());
        assertEquals(app.getString(R.string.boost_free_label) + "146 MB",
                ((TextView) boost.findViewById(R.id.memory_available)).getText().toString());
    }

    @Test
    public void boostWithEveryAppUntickedRunsToTheResultAndKillsNone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RunningAppsHost.run(app, "com.example.maps", "Maps", 2001, 10101, 150000);
        // Opened directly rather than through Home, and with a single running app.
        DBActivity boost = Robolectric.buildActivity(DBActivity.class,
                new Intent(app, DBActivity.class)).setup().get();
        RecyclerView list = boost.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // Unticks the only app, so the boost has nothing to kill.
        list.getChildAt(0).findViewById(R.id.check_mark).performClick();
        boost.findViewById(R.id.btn_boost).performClick();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // No kill was requested, so the shadow holds no background package.
        assertNull(shadowOf(am).getBackgroundPackage());
        assertEquals(app.getString(R.string.boost_free_label) + "0 B",
                ((TextView) boost.findViewById(R.id.memory_available)).getText().toString());
    }
}
