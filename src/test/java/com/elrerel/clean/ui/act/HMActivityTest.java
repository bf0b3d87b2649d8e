/*
 * Checks Home in four ways: tab switching between the bottom bar and the pager, routing of
 * intent_goto extras to feature screens, a forced update read from a saved remote container, and
 * the network card's speed. home() runs the main looper before and after building Home, so queued
 * and delayed start-up tasks finish before any check. saveContainer is called before Home is
 * built, so Home starts with the saved container in place.
 */
package com.elrerel.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.cleaner.mod.NetworkSpeedMonitor;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.view.ad.holder.NetworkCardHolder;
import com.elrerel.clean.ui.view.widgets.BottomNavigationBar;
import com.elrerel.cleaner.booster.security.memory.free.R;

import java.io.File;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

public class HMActivityTest extends AppTestCase {

    private static ActivityController<HMActivity> home(Intent intent) {
        // Runs tasks that were still queued before the screen is created.
        ShadowLooper.idleMainLooper();
        ActivityController<HMActivity> controller = Robolectric.buildActivity(HMActivity.class, intent).setup();
        // One second of looper time lets Home's delayed start-up tasks run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return controller;
    }

    @Test
    public void bottomBarAndPagerSwitchTabsTogether() {
        HMActivity activity = home(null).get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        BottomNavigationBar bar = (BottomNavigationBar) activity.findViewById(R.id.bottomNavigation);
        // Three pages and three bar items, matched index for index.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, bar.getChildCount());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("update_dialog")); // off in the default container

        // Tapping the second item moves the pager to page 1 and records the tools tab as seen.
        bar.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(new AppSettings(activity).isToolTabFirstImpression());

        // The other direction: moving the pager selects the bar item with the same index.
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, bar.getSelectedItemIndex());
    }

    @Test
    public void intentGotoOpensEachFeatureScreenKeepingTheEntryPoint() {
        String[][] gotos = {
                {"Boost", DBActivity.class.getName()},
                {"Clean", CJActivity.class.getName()},
                {"Cooler", CActivity.class.getName()},
                {"BatterySaver", BMActivity.class.getName()},
                {"Setting", SActivity.class.getName()},
                {"NotificationCleaner", NCEActivity.class.getName()},
        };
        // The first target arrives with the creating intent, and the rest through newIntent on the
        // same Home.
        ActivityController<HMActivity> controller = home(goTo(gotos[0][0]));
        for (int i = 0; i < gotos.length; i++) {
            if (i > 0) {
                controller.newIntent(goTo(gotos[i][0]));
            }
            Intent started = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(gotos[i][0], gotos[i][1], started.getComponent().getClassName());
            // Each screen receives the entry point that Home was given.
            assertEquals("Notification", started.getStringExtra("entry_point"));
        }
        // With notification cleaning already on, the same target opens NCActivity rather than
        // NCEActivity.
        new AppSettings(controller.get()).setNotificationClean(true);
        controller.newIntent(goTo("NotificationCleaner"));
        assertEquals(NCActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        controller.recreate();
        // Recreating Home with its last intent does not start the screen a second time.
        assertNull("again on recreation", shadowOf(controller.get()).getNextStartedActivity());
        controller.newIntent(goTo("PowerBoost"));
        // A name that maps to no screen starts nothing and leaves the user on Home.
        assertNull("Home again for a name of no screen", shadowOf(controller.get()).getNextStartedActivity());
    }

    private static Intent goTo(String target) {
        return new Intent(RuntimeEnvironment.getApplication(), HMActivity.class)
                .putExtra("intent_goto", target).putExtra("entry_point", "Notification");
    }

    /** A container fetched earlier and saved by Tag Manager: the default one with key set to value. */
    public static void saveContainer(String key, Object value) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Scanner with the \A delimiter reads the whole raw resource as one token, which is the
        // default container's JSON.
        JSONObject container = new JSONObject(new Scanner(app.getResources().openRawResource(R.raw.gtm_default_container)).useDelimiter("\\A").next());
        container.put(key, value);
        // The file where the saved container is kept under the app's files folder.
        File saved = new File(app.getFilesDir(), "tagmanager/GTM-DEFAULT.json");
        saved.getParentFile().mkdirs();
        write(saved, container.toString());
    }

    @Test
    public void forcedUpdateFromTheRemoteConfigBlocksHomeUntilUpdating() throws Exception {
        // e set to 1 turns the forced update on, and pkg names the package whose market page the
        // update opens.
        saveContainer("force_update_config", new JSONObject().put("e", 1).put("pkg", "com.example.newer"));
        HMActivity activity = home(null).get();
        DialogFragment update = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("update_dialog");
        assertNotNull(update);
        // Not cancelable, so the dialog cannot be dismissed without pressing a button.
        assertFalse(update.isCancelable());
        ((AlertDialog) update.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Updating opens the market page for pkg and closes Home.
        assertEquals("market://details?id=com.example.newer", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void networkCardShowsReceivedTrafficAsTheDownloadSpeed() throws Exception {
        // All four counters start at zero, so the first sample taken is the baseline.
        ShadowTrafficStats.setTotalRxBytes(0);
        ShadowTrafficStats.setTotalTxBytes(0);
        ShadowTrafficStats.setMobileRxBytes(0);
        ShadowTrafficStats.setMobileTxBytes(0);
        HMActivity home = home(new Intent()).get();
        // 4 << 20 = 4194304 bytes received.
        ShadowTrafficStats.setTotalRxBytes(4 << 20); // 4 MB in the monitor's 2 s tick
        await(() -> "2.00MB/s".equals(NetworkSpeedMonitor.getInstance().getDownloadSpeedText()));
        RecyclerView cards = home.findViewById(R.id.homeRecyclerView);
        NetworkCardHolder card = (NetworkCardHolder) GSActivityTest.rowAt(cards, GSActivityTest.positionOf(cards, 2));
        // The card shows the monitor's download text, and upload stays at 0.00KB/s because the
        // sent counters never change.
        assertEquals("2.00MB/s", card.networkDown.getText().toString());
        assertEquals("0.00KB/s", card.networkUp.getText().toString());
    }
}
