package com.elrerel.clean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the app's Robolectric tests. Android starts the Application once per process, but
 * Robolectric starts it for every test while static singletons stay: a fresh default EventBus after
 * each test lets the next Application's monitors register again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @After
    public void freshEventBus() throws Exception {
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Installs pkg labelled label, with an icon; a launcher app also gets the activity pkg.Main. */
    protected static void install(String pkg, String label, boolean launcher) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        pm.setApplicationIcon(pkg, new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        if (launcher) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    /** AsyncTasks run at once, on the thread that executes them. */
    protected static void syncAsyncTasks() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /** Runs the main looper while the app's worker threads work, until done holds (about 5 s at most). */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Runs the main looper for ms in frame-sized steps (with the Choreographer paused, each step
     * gives one frame), letting the app's worker threads work meanwhile.
     */
    protected static void frames(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(1);
        }
    }

    /** The device's CPU thermal file reads milliDegrees; settings name it as the app remembers a found one. */
    protected static void cpuTemp(String milliDegrees) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "thermal_zone0_temp");
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("cpu_temp_path", file.getPath()).commit();
        write(file, milliDegrees);
    }

    /** Writes text and a line end to file, as a device file reads. */
    protected static void write(File file, String text) throws IOException {
        try (FileWriter out = new FileWriter(file)) {
            out.write(text + "\n");
        }
    }
}
