package com.elrerel.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.a.svc.StayService;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.ads.NativeModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class CVActivityTest extends AppTestCase {

    /** Runs a splash until its timer ends and gives the screens it started, in order (the shadow gives the last first). */
    private static List<String> launch(Class<? extends Activity> splash) {
        Activity activity = Robolectric.buildActivity(splash).setup().get();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(0, i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        return started;
    }

    /** The splash ad's model is a process singleton: each test starts from none, as a fresh process does. */
    @Before
    public void noSplashAdModel() {
        NativeModel.releaseInstance("splash_native");
    }

    @Test
    public void firstLaunchOffersTheGuideWhoseOpenButtonEnablesAndGoesHomeWithTheSplashAd() throws Exception {
        // A remote container whose splash ad comes from AdMob alone.
        HMActivityTest.saveContainer("splash_native", new JSONObject().put("plc", "splash_native").put("mode", "con")
                .put("mc", 50).put("pct", 0).put("pids", new JSONArray().put("admob|admob_splash_native|100")));
        // The splash ads reached their cap yesterday, and the app manager's ad has already loaded today.
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("native_config_settings", Context.MODE_PRIVATE).edit().putLong("count_splash_native", 50)
                .putLong("count_splash_native_reset", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1) - 1).commit();
        NativeModel.getInstanceFor(app, NativeModel.appManagerNative).loadNativeWithFlag(app, true);
        NativeModel.releaseInstance("app_manager_native");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("CombinedGuideActivity"), launch(CVActivity.class));
        AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
        assertEquals(1, settings.getAppLaunchCount());

        Activity guide = Robolectric.buildActivity(CombinedGuideActivity.class).setup().get();
        ((CheckBox) guide.findViewById(R.id.checkbox1)).setChecked(true);
        ((CheckBox) guide.findViewById(R.id.checkbox2)).setChecked(true);
        guide.findViewById(R.id.open_btn).performClick();
        assertEquals(HMActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertTrue(settings.isAutoBoostEnabled());
        assertTrue(settings.isScreenLockEnabled());
        assertTrue(settings.isChargeMonitorEnabled());

        // Home shows the ad that the splash loaded in its row 1.
        Activity home = Robolectric.buildActivity(HMActivity.class).setup().get();
        RecyclerView cards = home.findViewById(R.id.homeRecyclerView);
        await(() -> cards.getAdapter() != null);
        assertEquals(8, cards.getAdapter().getItemViewType(1));
        ViewGroup banner = GSActivityTest.rowAt(cards, 1).itemView.findViewById(R.id.banner_container);
        ViewGroup ad = (ViewGroup) banner.getChildAt(0);
        assertEquals("AdMob native express ad, unit admob_splash_native", ((TextView) ad.getChildAt(0)).getText().toString());
    }

    @Test
    public void everyThirdLaunchOffersTheNextGuideElseHomeWithTheSplashAd() {
        ShadowLooper.idleMainLooper();
        List<String> home = Arrays.asList("HMActivity", "CVAActivity");
        List<List<String>> expected = Arrays.asList(
                Arrays.asList("CombinedGuideActivity"), home, home,     // auto boost guide
                Arrays.asList("CombinedGuideActivity"), home, home,     // smart lock guide
                Arrays.asList("NCGActivity"), home, home,               // notification cleaner guide
                home);                                                  // every guide shown
        for (int count = 0; count < expected.size(); count++) {
            assertEquals("launch count " + count, expected.get(count), launch(CVActivity.class));
        }
        AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
        assertEquals(10, settings.getAppLaunchCount());
        assertTrue(settings.isAutoBoostGuided() && settings.isSmartLockGuided() && settings.isNotificationCleanerGuided());

        // The shortcut splash routes the same way and also starts the resident service.
        assertEquals(home, launch(CVSActivity.class));
        assertEquals(StayService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // In the US (no Facebook) the splash ad screen shows the Wemob ad that the splash loaded.
        Activity ad = Robolectric.buildActivity(CVAActivity.class).setup().get();
        assertEquals("Wemob ad wemob_splash_native", ((TextView) ad.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void leavingASplashBeforeItsTimerEndsOpensNothing() {
        for (Class<? extends Activity> splash : Arrays.asList(CVActivity.class, CVSActivity.class)) {
            // Not made visible: drawing the splash runs the main looper past its timer on this host.
            Activity activity = Robolectric.buildActivity(splash).create().start().resume()
                    .pause().stop().destroy().get();
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
            assertNull(splash.getSimpleName(), shadowOf(activity).getNextStartedActivity());
        }
        assertEquals(0, new AppSettings(RuntimeEnvironment.getApplication()).getAppLaunchCount());
    }
}
