/*
 * Loads an AdMob banner into a fresh AdView and hands it out once it is ready. loadAd replaces the
 * current view and clears the loaded flag. Its listener acts only while its own view is still the
 * current one, so results from superseded requests are ignored. getBannerView registers a callback
 * and returns the view at once if it has loaded, detached from any earlier parent; otherwise it
 * returns null, and the callback hears the next load result and is then cleared.
 */
package com.elrerel.utils.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.google.ads.consent.ConsentSpUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.AppsFlyerEventReporter;

public class BannerAdLoader {

    public interface BannerAdCallback {
        void onLoaded(AdView adView);
        void onFailed();
    }

    private String adUnitId;
    private Context context;
    private AdView adView;
    private BannerAdCallback callback;
    /**
     * True only after the current view's onAdLoaded; each loadAd resets it.
     */
    private boolean loaded = false;

    public BannerAdLoader(Context context, String adUnitId) {
        // Using the application context means the loader and its views do not hold the caller's
        // context.
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;


    }

    public void loadAd(AdSize adSize) {
        loaded = false;
        Log.d("AdmobBannerAdLoader", "loadAd");
        // With no ad unit nothing is requested, but loaded is already false, so getBannerView
        // returns null.
        if (adUnitId != null) {
            final AdView requestView = new AdView(context);
            adView = requestView;
            adView.setAdSize(adSize);
            adView.setAdUnitId(adUnitId);
            try {
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Logger.d("AdmobBannerAdLoader", "onAdLoaded");
                        // Example: after two loadAd calls, the first view's result arrives with
                        // requestView != adView and is dropped, so it cannot mark the second
                        // request loaded.
                        if (requestView != adView) {
                            return;
                        }
                        loaded = true;
                        if (callback != null) {
                            callback.onLoaded(adView);
                            callback = null;
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Logger.d("AdmobBannerAdLoader", "onAdFailedToLoad:" + errorCode);
                        if (requestView != adView) {
                            return;
                        }
                        if (callback != null) {
                            callback.onFailed();
                            callback = null;
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        Logger.d("AdmobBannerAdLoader", "onAdOpened");
                        try {
                            // Opening the ad is reported to AppsFlyer as a click. A reporting
                            // exception is only logged.
                            AppsFlyerEventReporter.reportAdmobAdClick(adView.getAdUnitId());
                        }catch (Exception e) {
                            Logger.d("AdmobBannerAdLoader", "onAdOpened Exception:" + e.toString());
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Logger.d("AdmobBannerAdLoader", "onAdClosed");
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        Logger.d("AdmobBannerAdLoader", "onAdClicked");
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        Logger.d("AdmobBannerAdLoader", "onAdImpression");
                    }
                });
                // When ConsentSpUtils.a(context) is false, the request carries npa=1, the AdMob
                // extra for non-personalized ads.
                if (ConsentSpUtils.a(context)) {
                    adView.loadAd(new AdRequest.Builder().build());
                } else {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    adView.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
                }
            } catch (Exception e) {
                // A failure while setting up or starting the request is only logged; loaded stays
                // false and the callback is not called.
                Logger.e("AdmobBannerAdLoader", e.toString());
            }
        }
    }

    public AdView getBannerView(BannerAdCallback callback) {
        AdView bannerView = null;
        // The callback is stored even when the view is returned right away, so it also receives
        // the result of the next loadAd.
        this.callback = callback;
        if (adView != null && loaded) {

            // A view can have only one parent, so it is detached here before the caller adds it
            // again.
            if (adView != null && adView.getParent() != null) {
                ViewGroup parent = (ViewGroup) adView.getParent();
                if (parent != null) {
                    parent.removeView(adView);
                }
            }
            bannerView = adView;
        }
        return bannerView;
    }
}
