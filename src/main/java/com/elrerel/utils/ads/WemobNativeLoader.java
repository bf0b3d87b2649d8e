/*
 * Loads one Wemob native ad at a time for a placement and passes it to the inherited
 * HeldResultLoader through loadedAd and deliver(). nativeAd holds the request in flight and
 * loadedAd the finished ad. load() returns early while loadedAd is set, so a new request starts
 * only once loadedAd is null again. Failures only log and clear the pending request; clicks go to
 * StatisticManager and AppsFlyerEventReporter.
 */
package com.elrerel.utils.ads;

import android.content.Context;

import com.wemob.ads.AdListener;
import com.wemob.ads.NativeAd;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.AppsFlyerEventReporter;
import com.elrerel.utils.stats.StatisticManager;

/**
 * Loads Wemob native ads for one placement.
 */
public class WemobNativeLoader extends HeldResultLoader<NativeAd> {

    private Context context;
    private String placementId;

    private NativeAd nativeAd;

    public WemobNativeLoader(Context context, String placementId) {
        // The application context is kept, so no Activity is held by the ad requests.
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }

    public void load() {
        Logger.d("WemobNativeLoader", "load " + placementId);
        // A null placement makes load() a no-op.
        if (loadedAd != null || placementId == null) {
            return;
        }

        // A request still in flight is dropped, so its late answer reaches nothing.
        if (nativeAd != null) {
            nativeAd.setAdListener(null);
            nativeAd.destroy();
        }

        // The final local lets the listener publish this exact request, even if nativeAd is
        // reassigned later.
        final NativeAd ad = new NativeAd(context, placementId);
        nativeAd = ad;
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Logger.d("WemobNativeLoader", "onAdLoaded " + placementId);
                // The pending slot is cleared before the ad is published, so a load() made from
                // deliver() does not drop a finished request.
                nativeAd = null;
                loadedAd = ad;
                deliver();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.d("WemobNativeLoader", "onAdFailedToLoad " + placementId + ": " + errorCode);
                nativeAd = null;
            }

            @Override
            public void onAdClicked() {
                StatisticManager.reportWemobNativeClick(context, placementId);
                try {
                    AppsFlyerEventReporter.reportWemobNativeAdClick(placementId);
                } catch (Exception e) {
                    Logger.e("WemobNativeLoader", "onAdClicked report exception:" + e.toString());
                }
            }
        });
        ad.loadAd();
    }

    /**
     * Implementers only need the inherited Listener methods; onFailed has a no-op default.
     */
    public interface WemobNativeListener extends Listener<NativeAd> {
        // Failures are only logged: this listener is never told of one.
        default void onFailed() {
        }
    }
}
