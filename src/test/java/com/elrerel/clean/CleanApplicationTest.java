/*
 * Checks start-up with the real CleanApplication. After the main looper runs, a ConfigLoadedEvent
 * has been posted and the remote config reads notification_clean_percent as 100. The
 * result_native_2 placement then loads a Facebook native ad whose placement id is "fb_" plus the
 * placement name.
 */
package com.elrerel.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elrerel.utils.ads.AdResult;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.event.ConfigLoadedEvent;
import com.elrerel.utils.remoteconf.ConfContainerHolderSingleton;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class CleanApplicationTest extends AppTestCase {

    private int configLoaded;

    @Subscribe
    public void onEvent(ConfigLoadedEvent event) {
        configLoaded++;
    }

    @Test
    public void applicationLoadsTheConfigAndAdsLoadFromIt() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CleanApplication);
        EventBus.getDefault().register(this);
        // Registration comes first, so the events the looper runs here reach configLoaded.
        ShadowLooper.idleMainLooper();

        assertTrue(configLoaded > 0);
        assertEquals(100, ConfContainerHolderSingleton.getNotificationEnablePercent());

        NativeModel.releaseInstance("result_native_2");
        NativeModel model = NativeModel.getInstance("result_native_2");
        model.loadNativeWithFlag(RuntimeEnvironment.getApplication(), false);
        // One second of looper time lets the native load's callbacks run before the ad is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AdResult ad = model.getNativeAd(null);
        assertNotNull(ad);
        assertEquals("fb", ad.network);
        // The cast works only because network "fb" means ad holds a Facebook NativeAd.
        assertEquals("fb_result_native_2", ((com.facebook.ads.NativeAd) ad.ad).getPlacementId());
    }
}
