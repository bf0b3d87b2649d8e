/*
 * Checks that AppManager's entry source drops a package removed while the source was stopped, once
 * the source is started again. setUp installs four packages, one of them with FLAG_SYSTEM. It then
 * starts a source with a Recorder callback and waits for onAllSizesComputed, so each test begins
 * from fully sized entries.
 */
package com.elrerel.clean.core.mod.tracker;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.ui.act.AMActivityTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppManagerTest extends AppTestCase {
    /**
     * One day in milliseconds, 86,400,000; the install times in setUp are 10, 20, 30 and 40 of
     * them.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private Application app;
    private Recorder callback;
    private AppManager.EntrySource source;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AMActivityTest.install("com.test.old", "Zeta", 10 * DAY, 5000000, 0);
        AMActivityTest.install("com.test.mid", "alpha", 20 * DAY, 300000, 0);
        AMActivityTest.install("com.test.new", "Mu", 30 * DAY, 70000000, 0);
        AMActivityTest.install("com.test.sys", "Beta", 40 * DAY, 90000000, ApplicationInfo.FLAG_SYSTEM);
        callback = new Recorder();
        source = AppManager.getInstance(app).createDataSource(callback);
        source.start();
        await(() -> callback.allSizes);
        // Re-checks the flag after the wait, so a wait that ran out fails here rather than in a
        // later assertion.
        assertTrue("sizes never completed", callback.allSizes);
    }

    private static List<String> packages(List<AppManager.AppEntry> entries) {
        List<String> out = new ArrayList<>();
        for (AppManager.AppEntry entry : entries) out.add(entry.appInfo.packageName);
        return out;
    }

    @Test
    public void appUninstalledWhileStoppedIsGoneOnTheNextStart() throws Exception {
        // As with the system uninstaller in front: the screen is paused when the app goes.
        source.rebuild(AppManager.sortHelper, AppManager.nameComparator);
        source.stop();
        shadowOf(app.getPackageManager()).removePackage("com.test.mid");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.test.mid")));
        shadowOf(Looper.getMainLooper()).idle();
        source.start();
        // Two of the four packages are missing from the rebuilt list. Beta, the FLAG_SYSTEM
        // package, is absent, and com.test.mid is gone. The two left sort by label under
        // nameComparator, Mu before Zeta, which gives com.test.new then com.test.old.
        await(() -> callback.rebuilt != null && callback.rebuilt.size() == 2);
        assertEquals(Arrays.asList("com.test.new", "com.test.old"), packages(callback.rebuilt));
    }

    private static class Recorder implements AppManager.Callback {
        /**
         * volatile, so the test thread sees the flag whichever thread delivers onAllSizesComputed.
         */
        volatile boolean allSizes;
        ArrayList<AppManager.AppEntry> rebuilt;

        @Override public void onEntriesChanged(boolean removed) { }
        @Override public void onLoadStarted() { }
        @Override public void onRebuildComplete(ArrayList<AppManager.AppEntry> entries) { rebuilt = entries; }
        @Override public void onSortRebuilt() { }
        @Override public void onPackageSizeChanged(String packageName) { }
        @Override public void onAllSizesComputed() { allSizes = true; }
        @Override public void onLoadEntriesCompleted() { }
    }
}
