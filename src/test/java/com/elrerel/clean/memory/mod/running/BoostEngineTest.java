/*
 * Checks BoostEngine.AppScanner.scan through the messages it sends to a Handler. RunningAppsHost
 * supplies the running services and the memory for each pid. The first test checks which packages
 * are reported and how their processes are merged. The second checks that two scans, overlapping a
 * load started with another handler, both finish. Messages with what 1 carry a RunningAppInfo, and
 * a run is bracketed by a 0 first and a 2 last.
 */
package com.elrerel.clean.memory.mod.running;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elrerel.clean.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@Config(shadows = RunningAppsHost.class)
public class BoostEngineTest extends AppTestCase {

    @Test
    public void scanListsEachUserAppOnceWithItsMemoryAndLeavesOutTheRest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RunningAppsHost.run(app, "com.example.chat", "Chat", 2002, 10102, 50000);
        RunningAppsHost.run(app, "com.example.maps", "Maps", 2001, 10101, 100000);
        RunningAppsHost.run(app, "com.example.maps:sync", "Maps", 2003, 10101, 20000);
        RunningAppsHost.run(app, app.getPackageName(), "Own", 2004, 10104, 30000);
        RunningAppsHost.run(app, "com.example.system", "System", 2005, 1000, 30000);
        RunningAppsHost.run(app, "com.google.android.gms", "Services", 2006, 10106, 30000);
        RunningAppsHost.run(app, "com.example.inputmethod", "Keyboard", 2007, 10107, 30000);
        RunningAppsHost.run(app, "com.example.launcher", "Launcher", 2008, 10108, 30000);
        RunningAppsHost.run(app, "com.example.idle", "Idle", 2009, 10109, 0);
        // Registers the launcher package as the activity answering MAIN with HOME and DEFAULT, so
        // it resolves as the home app.
        ComponentName home = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);

        final List<Object> messages = new ArrayList<>();
        BoostEngine.AppScanner.scan(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Keeps the RunningAppInfo for what 1 and the bare code for every other message,
                // so the list reads 0, the apps, then 2.
                messages.add(msg.what == 1 ? msg.obj : msg.what);
            }
        });
        await(() -> messages.contains(2));

        // Nine processes yield two apps. maps and maps:sync share a package and uid and fold into
        // one entry, and the other six packages send no message. Maps also arrives before Chat,
        // although Chat was run first.
        assertEquals(4, messages.size());
        assertEquals(0, messages.get(0));
        RunningAppInfo maps = (RunningAppInfo) messages.get(1);
        RunningAppInfo chat = (RunningAppInfo) messages.get(2);
        assertEquals("Maps", maps.appName);
        // 100000 from pid 2001 plus 20000 from pid 2003 gives 120000, and both pids are kept.
        assertEquals(120000, maps.memSize);
        assertArrayEquals(new int[] {2001, 2003}, maps.pidArray);
        assertEquals("Chat", chat.appName);
        assertEquals(2, messages.get(3));
    }

    @Test
    public void aScanAfterAnotherCallerCancelledTheLoadAnswersEveryWaitingCaller() throws Exception {
        RunningAppsHost.run(RuntimeEnvironment.getApplication(), "com.example.maps", "Maps", 2001, 10101, 150000);
        final List<String> finished = new ArrayList<>();
        BoostEngine.AppScanner.scan(new Finished(finished, "boost screen"));
        // FastBoostReceiver loads with its own handler, which cancels the load above.
        RunningAppModel.INSTANCE.startLoading(new Handler(Looper.getMainLooper()));
        // This scan starts after the load was taken over, and the wait below needs a finish
        // message for each of the two scan handlers.
        BoostEngine.AppScanner.scan(new Finished(finished, "one tap boost"));
        await(() -> finished.size() >= 2);

        assertTrue(finished.contains("boost screen"));
        assertTrue(finished.contains("one tap boost"));
    }

    private static final class Finished extends Handler {
        private final List<String> finished;
        private final String name;

        Finished(List<String> finished, String name) {
            super(Looper.getMainLooper());
            this.finished = finished;
            this.name = name;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only the finish code counts; what 0 and the per-app messages are ignored.
            if (msg.what == 2) {
                finished.add(name);
            }
        }
    }
}
