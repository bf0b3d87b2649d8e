/*
 * Wraps a StartApp interstitial behind the AdSource interface. load() requests an ad and reports
 * through LoadCallback, and show() displays it once and reports through ShowCallback. The ad
 * object is replaced on each load() and dropped right after each show, so every show needs a
 * load() before it.
 */
package com.elrerel.utils.ads;

import android.content.Context;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.elrerel.utils.log.Logger;

/**
 * A StartApp interstitial for the shared InterstitialLoader. The pid is passed as the ad tag on
 * show.
 */
public class StartAppInterstitialSource implements AdSource {

    private Context context;
    private String placementId;
    private StartAppAd ad;

    public StartAppInterstitialSource(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }

    @Override
    public void load(final LoadCallback callback) {
        // Any earlier ad, ready or not, is replaced without being shown.
        ad = new StartAppAd(context);
        ad.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad a) {
                Logger.i("StartAppInterstitialSource", "startapp: loaded");
                // The callback may be null; load() then still fetches an ad but reports nothing.
                if (callback != null) callback.onLoaded();
            }

            @Override
            public void onFailedToReceiveAd(Ad a) {
                // The failed Ad may be null; String.valueOf then passes the text "null" to
                // onFailed.
                String error = a != null ? a.getErrorMessage() : null;
                Logger.i("StartAppInterstitialSource", "startapp: failed to load: " + error);
                if (callback != null) callback.onFailed(String.valueOf(error));
            }
        });
    }

    @Override
    public void show(final ShowCallback callback) {
        // With no ready ad the callback never fires, as with the other sources.
        if (ad == null || !ad.isReady()) {
            return;
        }
        ad.showAd(placementId, new AdDisplayListener() {
            @Override
            public void adHidden(Ad a) {
                Logger.i("StartAppInterstitialSource", "startapp: dismissed");
                if (callback != null) callback.onDismissed();
            }

            @Override
            public void adDisplayed(Ad a) {
                Logger.i("StartAppInterstitialSource", "startapp: shown");
                if (callback != null) callback.onShown();
            }

            @Override
            public void adClicked(Ad a) {
                Logger.i("StartAppInterstitialSource", "startapp: click");
                if (callback != null) callback.onClicked();
            }

            @Override
            public void adNotDisplayed(Ad a) {
                // Only logged; no ShowCallback method is called here.
                Logger.i("StartAppInterstitialSource", "startapp: not displayed");
            }
        });
        // Dropped right after showAd, so a second show() before the next load() returns without
        // showing.
        ad = null;
    }
}
