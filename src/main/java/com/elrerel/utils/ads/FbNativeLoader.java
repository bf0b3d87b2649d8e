/*
 * Runs one Facebook native request at a time for the placement and hands its result out through
 * HeldResultLoader. load() first asks FbNoFillTracker whether to skip. Otherwise it creates a
 * NativeAd whose callbacks set loadedAd or failed and then call deliver(). A no-fill answer is
 * recorded in the tracker, and later load() calls then fail at once while hasRecentNoFill() is
 * true.
 */
package com.elrerel.utils.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.AppsFlyerEventReporter;
import com.elrerel.utils.stats.StatisticManager;

/**
 * Loads Facebook native ads for one placement.
 */
public class FbNativeLoader extends HeldResultLoader<NativeAd> {

    private Context context;
    private String placementId;
    private FbNoFillTracker noFillTracker;

    private NativeAd nativeAd;

    public FbNativeLoader(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
        // The tracker key includes the placement, so a no-fill for one placement does not hold
        // back another.
        noFillTracker = new FbNoFillTracker(this.context, "fb_native_" + placementId);
    }

    public void load() {
        Logger.i("FbNativeLoader", "-----loadAd " + placementId);
        // A loaded ad that has not been handed out yet is kept.
        if (loadedAd != null || placementId == null) {
            return;
        }
        // Clears a failure left from an earlier round.
        failed = false;

        // Facebook asks not to request again right after a no-fill.
        if (noFillTracker.hasRecentNoFill()) {
            Logger.i("FbNativeLoader", "recent no fill, skip " + placementId);
            // The skip is delivered as a failure, so a listener set now or later gets onFailed
            // instead of waiting.
            failed = true;
            deliver();
            return;
        }

        // A stale request still in flight has its listener removed, so its late answer reaches
        // nothing.
        if (nativeAd != null) {
            nativeAd.setAdListener(null);
            nativeAd.destroy();
        }

        final NativeAd ad = new NativeAd(context, placementId);
        nativeAd = ad;
        ad.setAdListener(new AdListener() {
            @Override
            public void onError(Ad a, AdError adError) {
                Logger.i("FbNativeLoader", "fb native " + placementId + " failed: " + adError.getErrorMessage());
                // Only a no-fill is recorded; other errors fail this round without affecting the
                // next load().
                if (adError.getErrorCode() == AdError.NO_FILL_ERROR_CODE) {
                    noFillTracker.recordNoFill();
                    StatisticManager.reportNoFill(placementId);
                }
                nativeAd = null;
                failed = true;
                deliver();
            }

            @Override
            public void onAdLoaded(Ad a) {
                Logger.i("FbNativeLoader", "fb native " + placementId + " loaded, listener:" + listener);
                // Cleared so the next load() does not destroy the ad just handed out.
                nativeAd = null;
                loadedAd = ad;
                deliver();
            }

            @Override
            public void onAdClicked(Ad a) {
                try {
                    AppsFlyerEventReporter.reportFbAdClick(placementId);
                } catch (Exception e) {
                    Logger.e("FbNativeLoader", "onAdClicked report exception:" + e.toString());
                }
            }

            @Override
            public void onLoggingImpression(Ad a) {
                Logger.i("FbNativeLoader", "fb native impression " + placementId);
            }
        });
        ad.loadAd();
    }

    public interface FbNativeListener extends Listener<NativeAd> {
    }
}
