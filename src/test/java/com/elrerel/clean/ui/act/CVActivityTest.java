package com.elrerel.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.a.svc.StayService;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.cleaner.booster.security.memory.free.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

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

    @Test
    public void firstLaunchOffersTheGuideWhoseOpenButtonEnablesAndGoesHome() {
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
    }
}
