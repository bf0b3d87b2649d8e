/*
 * Loads and shows one Wemob interstitial at a time for a single placement id. load() creates an
 * InterstitialAd whose listener only logs load results and reports clicks to StatisticManager and
 * AppsFlyerEventReporter. isLoaded() asks the held ad, and show() shows it and lets it go. A
 * caller must call load() and wait for the SDK to finish before isLoaded() turns true and show()
 * does anything.
 */
package com.elrerel.utils.ads;

import android.content.Context;

import com.wemob.ads.AdListener;
import com.wemob.ads.InterstitialAd;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.AppsFlyerEventReporter;
import com.elrerel.utils.stats.StatisticManager;

/**
 * Wemob interstitials for one placement. It has no listener: NativeModel only asks isLoaded()
 * and show().
 */
public class WemobInterLoader {

    private Context context;
    private String placementId;
    private InterstitialAd ad;

    public WemobInterLoader(Context context, String placementId) {
        // The application context is kept, so a loader that outlives an Activity does not hold
        // that Activity.
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }

    public boolean isLoaded() {
        return ad != null && ad.isLoaded();
    }

    public void load() {
        // A loaded ad is kept rather than replaced, and a null placement makes load() do nothing.
        // An ad that is still loading is not loaded yet, so calling again here replaces it with a
        // new request.
        if (isLoaded() || placementId == null) {
            return;
        }
        ad = new InterstitialAd(context, placementId);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Logger.i("WemobInterLoader", "wemob: loaded " + placementId);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.i("WemobInterLoader", "wemob: failed to load " + placementId + ": " + errorCode);
            }

            @Override
            public void onAdClicked() {
                Logger.i("WemobInterLoader", "wemob: click");
                StatisticManager.reportClickIntWemob(context, placementId);
                // The try keeps an exception from the AppsFlyer report from leaving the SDK's
                // click callback.
                try {
                    AppsFlyerEventReporter.reportWemobInterstitialAdClick(placementId);
                } catch (Exception e) {
                    Logger.e("WemobInterLoader", "onAdClicked report exception:" + e.toString());
                }
            }
        });
        ad.loadAd();
    }

    public boolean show() {
        // Returns false when nothing is ready, so the caller can decide what to show instead.
        if (isLoaded()) {
            ad.show();
            // Dropped once shown, so the next load() starts a new request.
            ad = null;
            return true;
        }
        return false;
    }
}
