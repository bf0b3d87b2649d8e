/*
 * Wraps one Google Mobile Ads interstitial for one ad unit. load() builds a new InterstitialAd,
 * attaches a listener and requests an ad, while isLoaded() and show() check whether it is ready.
 * The ad field is the only shared state: show() clears it, and so does the close callback, so
 * after each display the caller must call load() again before show() can succeed. An optional
 * AdmobListener hears loads and closes, and clicks are reported to AppsFlyer and StatisticManager.
 */
package com.elrerel.utils.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.consent.ConsentSpUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.AppsFlyerEventReporter;
import com.elrerel.utils.stats.StatisticManager;

public class AdmobInterstitialLoader {

    /**
     * Holds the application context taken in the constructor, so the loader never keeps an
     * Activity alive.
     */
    private Context context;

    private AdmobListener listener;
    private String placementId;
    /**
     * Null until load() runs with a non-null placement id, and null again after show() or close; a
     * non-null value may still be loading.
     */
    private InterstitialAd ad;

    public AdmobInterstitialLoader(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;

        ad = null;
    }

    public boolean isLoaded() {
        return (ad != null && ad.isLoaded());
    }

    public void load() {
        // A ready ad is kept, so repeated load() calls do not throw away a filled ad; an ad still
        // loading is replaced by the new instance built below.
        if (this.isLoaded()) {
            return;
        }

        // With a null placement id load() does nothing, and isLoaded() stays false.
        if (this.placementId != null) {
            this.ad = new InterstitialAd(context);
            this.ad.setAdUnitId(this.placementId);

            this.ad.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // Failures are only logged; AdmobListener has no failure callback, so a caller
                    // learns nothing and must call load() again itself.
                    Logger.i("AdmobInterstitialLoader", "mob: failed to load:" + AdmobInterstitialLoader.this.placementId + "  i:" + i);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    Logger.i("AdmobInterstitialLoader", "mob: loaded");

                    // The listener field is read when the callback fires, so an ad that loads
                    // before setListener produces no callback but still makes isLoaded() true.
                    if (listener != null) listener.onLoaded();
                }

                @Override
                public void onAdOpened() {
                    Logger.i("AdmobInterstitialLoader", "mob: show");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();

                    Logger.i("AdmobInterstitialLoader", "mob: click");

                    try {
                        // A reporting exception is caught and logged, so the StatisticManager
                        // report below still runs.
                        AppsFlyerEventReporter.reportAdmobInterstitialAdClick(AdmobInterstitialLoader.this.placementId);
                    }catch (Exception e){Logger.i("AdmobInterstitialLoader", "mob: click Exception:" + e.toString());}

                    if (context != null) StatisticManager.reportClickIntAdmob(context, placementId);
                }

                @Override
                public void onAdClosed() {
                    // Clearing the reference keeps isLoaded() false after close, so the next
                    // load() starts a new request instead of returning early.
                    AdmobInterstitialLoader.this.ad = null;

                    if (listener != null) listener.onClosed();
                }
            });

            // When ConsentSpUtils.a(context) returns true the request carries no extras; otherwise
            // the npa extra is attached through the AdMob adapter.
            if (ConsentSpUtils.a(context)) {
                this.ad.loadAd(new AdRequest.Builder().build());
            } else {
                // Without consent, request non-personalized ads
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                this.ad.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
            }
        }
    }

    public boolean show() {
        if (this.ad != null  &&  this.ad.isLoaded()) {
            this.ad.show();
            // Dropping the reference right after show() makes isLoaded() false while the ad is
            // displayed, so a load() call now prepares the next ad.
            this.ad = null;
            return true;
        }

        return false;
    }

    public void setListener(AdmobListener listener) {
        this.listener = listener;
    }

    public interface AdmobListener {
        void onLoaded();
        void onClosed();
    }
}
