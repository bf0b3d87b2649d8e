package com.elrerel.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.memory.mod.running.ShadowProcessPss;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.cleaner.booster.security.memory.free.R;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

@Config(shadows = ShadowProcessPss.class)
public class CActivityTest extends AppTestCase {

    @Test
    public void coolerFromHomeCoolsThenShowsNormal() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        File thermal = new File(app.getFilesDir(), "thermal_temp");
        write(thermal, "55000");
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("cpu_temp_path", thermal.getPath()).putString("temp_unit", "℉").commit();
        runningApp(app, "com.test.game", 10077, 4321);

        CActivity hot = openCooler(app);
        assertFalse(fragment(hot).getArguments().getBoolean("best_status"));
        Toolbar toolbar = (Toolbar) hot.findViewById(com.google.android.gms.R.id.toolbar);
        assertEquals(app.getResources().getColor(R.color.temp_red_hot), ((ColorDrawable) toolbar.getBackground()).getColor());
        TextView info = (TextView) hot.findViewById(R.id.cooling_info);
        assertTrue(info.getText().toString(), info.getText().toString().contains("131.0℉"));

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        for (int i = 0; i < 1000 && new AppSettings(app).getLastCoolerTime() == 0; i++) {
            run(20);
        }
        assertEquals("com.test.game", shadowOf(am).getBackgroundPackage());
        assertTrue(new AppSettings(app).getLastCoolerTime() > 0);

        write(thermal, "30000");
        CActivity normal = openCooler(app);
        assertTrue(fragment(normal).getArguments().getBoolean("best_status"));
    }

    private static CActivity openCooler(Application app) throws InterruptedException {
        Intent goTo = new Intent(app, HMActivity.class).putExtra("intent_goto", "Cooler");
        HMActivity home = Robolectric.buildActivity(HMActivity.class, goTo).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CActivity.class.getName(), next.getComponent().getClassName());
        CActivity cooler = Robolectric.buildActivity(CActivity.class, next).setup().get();
        run(100);
        return cooler;
    }

    /**
     * Runs the main looper for ms in frame-sized steps (the Choreographer is paused, so each step
     * gives one frame), letting the app's loader thread work meanwhile.
     */
    private static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(1);
        }
    }

    private static Fragment fragment(CActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("CFragment");
        assertNotNull(fragment);
        return fragment;
    }

    private static void runningApp(Application app, String pkg, int uid, int pid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.process = pkg;
        service.pid = pid;
        service.uid = uid;
        service.service = new ComponentName(pkg, pkg + ".Sync");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(service));
    }

    private static void write(File file, String text) throws Exception {
        try (FileWriter out = new FileWriter(file)) {
            out.write(text + "\n");
        }
    }
}
