/*
 * Checks AMActivity end to end. Packages installed with an install time and a code size show up on
 * three tabs in three orders, checked rows are uninstalled one after another, and a recreated
 * activity keeps a single fragment in its own manager. rows selects a tab, lets the main looper
 * run and reads the visible rows of the current page. assertRows repeats that while the model's
 * worker fills in entries and then sizes.
 */
package com.elrerel.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.ui.fragment.AppInfoFragment;
import com.elrerel.cleaner.booster.security.memory.free.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

public class AMActivityTest extends AppTestCase {
    /**
     * One day in milliseconds; the install times below are 10, 20 and 30 of them.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private Application app;

    /** An installed app with its install time and size; flags may add FLAG_SYSTEM. */
    public static void install(String pkg, String label, long installTime, long size, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.firstInstallTime = installTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_INSTALLED is always set, so the flags argument can only add to it, for example
        // FLAG_SYSTEM.
        info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(pkg);
        stats.codeSize = size;
        // Adding the stats with the package makes codeSize the size the package manager reports
        // for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
    }

    /** The list of the pager's page at a tab position. */
    private static RecyclerView list(AMActivity activity, int tab) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // On a FragmentStatePagerAdapter, instantiateItem returns the fragment already held for
        // that position when there is one. So this reads the attached page rather than building a
        // new one.
        AppInfoFragment page = (AppInfoFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, tab);
        return (RecyclerView) page.getView().findViewById(R.id.recycler_view);
    }

    /** Selects the tab and reads the rows its page shows, as "name size". */
    private static List<String> rows(AMActivity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Reads the pager's current item, not the tab argument, so the rows come from whichever
        // page the tab selection moved to.
        RecyclerView list = list(activity, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.app_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.app_size)).getText());
        }
        return rows;
    }

    /** Waits for the model's worker thread (entries, then sizes) until the tab shows the rows. */
    private static void assertRows(AMActivity activity, int tab, String... expected) throws Exception {
        // Up to 300 tries, 10 ms apart (about three seconds), re-reading the rows each time. The
        // final assertion then shows the last rows read if they never match.
        for (int i = 0; i < 300 && !rows(activity, tab).equals(Arrays.asList(expected)); i++) {
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList(expected), rows(activity, tab));
    }

    @Test
    @Config(qualifiers = "h800dp") // room for the three rows
    public void homeEntryListsAppsByTabAndUninstallsTheCheckedOnesInTurn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        install("com.test.old", "Zeta", 10 * DAY, 5000000, 0);
        install("com.test.mid", "Alpha", 20 * DAY, 300000, 0);
        install("com.test.new", "Mu", 30 * DAY, 70000000, 0);
        String zeta = "Zeta " + Formatter.formatFileSize(app, 5000000);
        String alpha = "Alpha " + Formatter.formatFileSize(app, 300000);
        String mu = "Mu " + Formatter.formatFileSize(app, 70000000);

        ShadowLooper.idleMainLooper();
        HMActivity home = Robolectric.buildActivity(HMActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home.findViewById(R.id.btn5).performClick();
        Intent entry = shadowOf(home).getNextStartedActivity();
        assertEquals(AMActivity.class.getName(), entry.getComponent().getClassName());
        AMActivity activity = Robolectric.buildActivity(AMActivity.class, entry).setup().get();
        // Tab 0 puts the newest install first: Mu at 30 days, Alpha at 20, Zeta at 10.
        assertRows(activity, 0, mu, alpha, zeta);
        // Tab 1 puts the largest first: Mu at 70000000, Zeta at 5000000, Alpha at 300000.
        assertRows(activity, 1, mu, zeta, alpha);
        // Tab 2 sorts by label: Alpha, Mu, Zeta.
        assertRows(activity, 2, alpha, mu, zeta);

        RecyclerView names = list(activity, 2);
        // On the name tab, position 2 is Zeta (com.test.old), checked first, and position 0 is
        // Alpha (com.test.mid).
        names.getChildAt(2).findViewById(R.id.check_mark).performClick();
        names.getChildAt(0).findViewById(R.id.check_mark).performClick();
        View uninstall = activity.findViewById(R.id.uninstall_btn);
        assertTrue(uninstall.isEnabled());
        uninstall.performClick();

        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, asked.intent.getAction());
        // The first request is for com.test.old, the package checked first. It asks for a result,
        // so the activity learns how the uninstall ended.
        assertEquals(Uri.parse("package:com.test.old"), asked.intent.getData());
        assertTrue(asked.intent.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false));

        shadowOf(app.getPackageManager()).removePackage("com.test.old");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.test.old")));
        // The package is removed and its broadcast sent before the result arrives, matching the
        // order in which the system uninstaller finishes.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(2, names.getAdapter().getItemCount()); // dropped on the result, before the broadcast's rebuild
        asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, asked.intent.getAction());
        assertEquals(Uri.parse("package:com.test.mid"), asked.intent.getData());
        // com.test.mid was only asked about, not removed, so once the rebuild settles the name tab
        // shows Alpha and Mu.
        assertRows(activity, 2, alpha, mu);
    }

    @Test
    public void recreatedManagerHoldsItsTabPagesInsideItsOwnFragment() {
        ActivityController<AMActivity> controller = Robolectric.buildActivity(AMActivity.class).setup();
        controller.recreate();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After recreate, the activity's manager holds only its own fragment; tab pages attached
        // there would push the count above 1.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }
}
