/*
 * Drives the junk clean end to end. Each test puts files of known sizes under a private external
 * storage folder and fake packages into the package manager. It then opens the clean screen
 * through Home's intent, waits for the background scan, and checks the group sizes, list rows,
 * button labels and which files survive. startFromHome, waitFor and row run the main looper while
 * the scan and clean threads work, so results posted to it reach the views. setUp has to run
 * before any file is made, because it points external storage at STORAGE and clears CleanModel.
 */
package com.elrerel.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.text.SpannableString;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.a.mod.jk.type.BaseJunkInfo;
import com.elrerel.clean.cleaner.mod.CleanModel;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.FileUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Junk clean from HMActivity's intent_goto=Clean, on files under external storage and the
 * rules of the shipped assets/junks.7z.
 */
public class CJActivityTest extends AppTestCase {

    /** One storage folder for the whole run: the junk types keep the storage root in statics. */
    private static final File STORAGE = new File("target/junk-storage").getAbsoluteFile();

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Fetched in each test, because Robolectric builds a new application for every test.
        app = RuntimeEnvironment.getApplication();
        // Deleting first removes files left by a run that stopped midway, so the scan sees only
        // this test's files.
        FileUtils.deleteFile(STORAGE.getPath());
        STORAGE.mkdirs();
        // From here on, Environment.getExternalStorageDirectory resolves to STORAGE, and so do the
        // file helpers and the scan.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        // CleanModel is a process singleton registered on the EventBus that AppTestCase renews.
        Field instance = CleanModel.class.getDeclaredField("instance");
        // The field is private, so it is opened by reflection and set to null; the model of an
        // earlier test, with its lists and finished scan, is then not the one used here.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        FileUtils.deleteFile(STORAGE.getPath());
    }

    @Test
    public void scansGroupsAndCleansTheSelected() throws Exception {
        // The first package reports no cache. The second reports 2048 bytes of cache, which joins
        // the app cache group with no file on disk.
        install("com.whatsapp", "WhatsApp", 0);
        install("com.example.notes", "Notes", 2048);
        // Made under the parent of this app's external cache folder, in a cache folder named after
        // the first package; it is the 1000 bytes of the app cache group.
        File dataCache = file(new File(app.getExternalCacheDir().getParentFile(), "com.whatsapp/cache/a"), 1000);
        File appCache = file("WhatsApp/.Shared/s.jpg", 3000);
        File leftover = file("tencent/MicroMsg/x.dat", 5000);
        File ad = file(".adcache/f", 700);
        // This archive belongs to the installed first package, while the next one names a package
        // that was never installed. Only this one is cleaned, as the checks at the end show.
        File oldApk = apk("Download/z.apk", 9000, "com.whatsapp");
        File otherApk = apk("Download/new.apk", 4000, "com.other.app");
        File thumb = file("DCIM/.thumbnails/t.jpg", 800);
        File log = file("foo/x.log", 100);
        File tmp = file("foo/bar/y.tmp", 200);

        CJActivity activity = startFromHome();
        final CleanModel model = CleanModel.getInstance();
        // 1000 and 3000 come from files, and 2048 is the second package's reported cache.
        assertEquals(Arrays.asList(1000L, 2048L, 3000L), sizes(model.getAppCacheJunk()));
        assertEquals(Arrays.asList(5000L), sizes(model.getResidualJunk()));
        assertEquals(Arrays.asList(700L), sizes(model.getAdCacheJunk()));
        assertEquals(Arrays.asList(4000L, 9000L), sizes(model.getObsoleteApkJunk()));
        assertEquals(Arrays.asList(100L, 200L, 800L), sizes(model.getTmpLogJunk()));
        // 25848 is the sum of all ten sizes: 1000+2048+3000+5000+700+4000+9000+100+200+800.
        assertEquals(25848, model.getTotalSize());
        // 21048 is 25848 less the 4000-byte archive of the uninstalled package and the 800-byte
        // thumbnail, which start unticked.
        assertEquals(21048, model.getTotalSelectedSize());

        // The result list: a row per group with its size; the ad group opened and its item unticked by a tap on its row.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Sizes are shown in units of 1024 with one decimal: 1000+2048+3000 = 6048 bytes gives
        // 5.9KB, and 5000 bytes gives 4.9KB.
        assertEquals("Cache Junk 5.9KB", rowText(list, 0, R.id.junkTypeName, R.id.totalSize));
        assertEquals("Residual Junk 4.9KB", rowText(list, 1, R.id.junkTypeName, R.id.totalSize));
        assertEquals("Ad Junk 700B", rowText(list, 2, R.id.junkTypeName, R.id.totalSize));
        // The tap opens the ad group, so its single item becomes row 3 below it.
        row(list, 2).performClick();
        assertEquals("Ad cache 700B", rowText(list, 3, R.id.junkName, R.id.junkSize));
        // Unticking the group's only item also clears the group's checkbox.
        row(list, 3).performClick();
        assertFalse(((CompoundButton) row(list, 2).findViewById(R.id.checkbox)).isChecked());
        TextView cleanButton = (TextView) activity.findViewById(R.id.do_junk_clean);
        // 21048 less the unticked 700 leaves 20348 bytes, about 19.9 KB, shown as 20KB.
        assertEquals("Clean 20KB", cleanButton.getText().toString());

        cleanButton.performClick();
        // The user leaves the screen while it cleans: the clean still ends and the result comes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        final AppSettings settings = new AppSettings(app);
        // The clean counts as done once the settings hold a freed total above zero.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return settings.getTotalSpace() > 0;
            }
        }, 15000);
        // 20348 is the deleted files, 1000+3000+5000+9000+100+200 = 18300, plus the second
        // package's 2048 bytes of reported cache.
        assertEquals(20348, settings.getTotalSpace());
        assertEquals("Cleaned 20 KB", ((TextView) activity.findViewById(R.id.saved_mem_size)).getText().toString());
        for (File gone : new File[]{dataCache, appCache, leftover, oldApk, log, tmp}) {
            assertFalse(gone + " kept", gone.exists());
        }
        // The unticked ad file and the two items that started unticked stay on disk.
        for (File kept : new File[]{ad, otherApk, thumb}) {
            assertTrue(kept + " deleted", kept.exists());
        }
    }

    @Test
    public void scanOfEmptyStorageEndsWithNothingFound() throws Exception {
        // Only this app is installed: no rule of the database names it (the app cache query returns
        // null) and no app is left to ask for its cache size.
        CJActivity activity = startFromHome();
        assertEquals(0, CleanModel.getInstance().getTotalSize());
        // With nothing found the button still shows a size, 0B.
        assertEquals("Clean 0B", ((TextView) activity.findViewById(R.id.do_junk_clean)).getText().toString());
    }

    @Test
    public void keepsTheFilesOfAnAppKnownByAStyledLabel() throws Exception {
        // The WeChat rule names com.tencent.mm; this app matches it by its label alone.
        PackageInfo info = packageInfo("com.example.wx", "WeChat");
        // A SpannableString rather than a String, so the label is a CharSequence that has to match
        // by its text.
        info.applicationInfo.nonLocalizedLabel = new SpannableString("WeChat");
        // No cache size is set on these stats, so this package adds nothing to the app cache
        // group.
        shadowOf(app.getPackageManager()).addPackage(info, new PackageStats("com.example.wx"));
        file("tencent/MicroMsg/x.dat", 5000);
        startFromHome();
        // The same 5000-byte file that the first test counts as residual junk is not listed here.
        assertTrue(CleanModel.getInstance().getResidualJunk().isEmpty());
    }

    private CJActivity startFromHome() throws Exception {
        // Home built with intent_goto=Clean starts the clean screen, and the shadow hands back the
        // intent it started.
        HMActivity home = Robolectric.buildActivity(HMActivity.class,
                new Intent(app, HMActivity.class).putExtra("intent_goto", "Clean")).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CJActivity.class.getName(), next.getComponent().getClassName());
        // The clean screen is built from Home's own intent, so it gets the extras a real start
        // would pass.
        CJActivity activity = Robolectric.buildActivity(CJActivity.class, next).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CleanModel.getInstance().isScanFinished();
            }
        }, 10000);
        // Runs what the scan posted last, so the result fragment is attached before the check
        // below.
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("CSRFragment"));
        return activity;
    }

    /** Runs the main looper while the scan or clean threads work, until done or timeoutMs. */
    private static void waitFor(Callable<Boolean> done, long timeoutMs) throws Exception {
        // The deadline uses wall-clock time, because the scan and clean threads run in real time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.call()) {
            // A timeout fails the test through this assertion instead of leaving the loop.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs up to 100 ms of main-looper tasks so posted results reach the views, then
            // sleeps 10 ms to give the worker threads real time.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** The row at the adapter position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // The first idle applies adapter changes from an earlier tap before scrolling. The second
        // lays out the row, since findViewHolderForAdapterPosition returns null for a position
        // with no laid-out holder.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position, int nameId, int sizeId) {
        View row = row(list, position);
        // Name and size joined by one space, as in "Ad Junk 700B".
        return ((TextView) row.findViewById(nameId)).getText() + " " + ((TextView) row.findViewById(sizeId)).getText();
    }

    private void install(String pkg, String label, long cacheSize) {
        PackageInfo info = packageInfo(pkg, label);
        PackageStats stats = new PackageStats(pkg);
        stats.cacheSize = cacheSize;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
    }

    private static PackageInfo packageInfo(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The label is given without resources, and FLAG_INSTALLED marks the package as installed.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        return info;
    }

    private File apk(String path, int size, String pkg) throws Exception {
        File apk = file(path, size);
        // Makes getPackageArchiveInfo for this path report pkg, with pkg also as its label, so the
        // archive can be matched to a package.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), packageInfo(pkg, pkg));
        return apk;
    }

    private static File file(String path, int size) throws Exception {
        // Paths are relative to external storage, which setUp points at STORAGE.
        return file(new File(Environment.getExternalStorageDirectory(), path), size);
    }

    private static File file(File file, int size) throws Exception {
        // Parents are made first, so nested paths such as foo/bar/y.tmp can be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes zeroed bytes, so the file's length is exactly size.
            out.write(new byte[size]);
        }
        return file;
    }

    private static List<Long> sizes(List<? extends BaseJunkInfo> junks) {
        List<Long> sizes = new ArrayList<>();
        for (BaseJunkInfo junk : junks) {
            sizes.add(junk.getSize());
        }
        // Sorting removes the order of discovery, so the result compares equal however the scan
        // threads interleave.
        Collections.sort(sizes);
        return sizes;
    }
}
