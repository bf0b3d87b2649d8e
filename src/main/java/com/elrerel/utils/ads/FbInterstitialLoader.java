/*
 * Wraps one Facebook Audience Network interstitial for a placement. load() creates a new
 * InterstitialAd and requests it unless a ready one exists. show() displays the ad and drops the
 * reference, and the dismissal callback clears it too, so every display needs another load().
 * FbListener hears loads and dismissals, and clicks go to AppsFlyer and StatisticManager with the
 * placement id the SDK reports.
 */
package com.elrerel.utils.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.AppsFlyerEventReporter;
import com.elrerel.utils.stats.StatisticManager;

public class FbInterstitialLoader {

    private Context context;

    private FbListener listener;
    private String placementId;

    /**
     * Null before the first load() and after show() or dismissal; while non-null it may still be
     * loading.
     */
    private InterstitialAd ad;

    public FbInterstitialLoader(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;

        this.ad = null;
    }

    public boolean isLoaded() {
        return (this.ad != null && this.ad.isAdLoaded());
    }

    public void load() {
        // A ready ad is kept; an ad still loading is replaced by the new instance below.
        if (isLoaded()) {
            Logger.i("FbInterstitialLoader", "FB: is already loaded --->return");
            return;
        }

        if (placementId != null) {
            ad = new InterstitialAd(context, placementId);
            ad.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Logger.i("FbInterstitialLoader", "FB: onInterstitialDisplayed:" + ad.getPlacementId());
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Logger.i("FbInterstitialLoader", "FB: onInterstitialDismissed:" + ad.getPlacementId());

                    if (listener != null) listener.onClosed();

                    FbInterstitialLoader.this.ad = null;
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Errors are only logged, and FbListener is never told about them.
                    Logger.i("FbInterstitialLoader", "FB: failed to load:" + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Logger.i("FbInterstitialLoader", "FB: onAdLoaded " + ad.getPlacementId());

                    if (listener != null) listener.onLoaded();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Logger.i("FbInterstitialLoader", "FB: onAdClicked " + ad.getPlacementId());

                    try {
                        // The ad here is the callback parameter, which shadows the field, so the
                        // report uses the SDK's placement id rather than the stored one.
                        AppsFlyerEventReporter.reportFbInterstitialAdClick(ad.getPlacementId());
                    }catch (Exception e){Logger.i("FbInterstitialLoader", "FB: onAdClicked " + ad.getPlacementId() + "  Exception:" + e.toString());}

                    if (context != null) StatisticManager.reportClickIntFb(context, ad.getPlacementId());
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Logger.i("FbInterstitialLoader", "FB: onLoggingImpression " + ad.getPlacementId());
                }
            });
            ad.loadAd();
        }
    }

    public boolean show() {
        if (ad != null && ad.isAdLoaded()) {
            ad.show();
            // Dropping the reference right away makes isLoaded() false during display, so a load()
            // call can prepare the next ad.
            ad = null;

            return true;
        }

        return false;
    }

    public void setListener(FbListener listener) {
        this.listener = listener;
    }

    public interface FbListener {
        public void onLoaded();
        public void onClosed();
    }
}
