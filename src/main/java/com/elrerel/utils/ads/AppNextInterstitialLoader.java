/*
 * Wraps one Appnext interstitial for a placement, with an optional AppNextListener for load and
 * close. load() returns while an ad is ready; otherwise it builds an Interstitial with error,
 * load, close, open and click callbacks and requests an ad. show() displays a ready ad but keeps
 * the reference. The ad is destroyed and cleared only in the close callback, so until then
 * isLoaded() follows the SDK's isAdLoaded().
 */
package com.elrerel.utils.ads;

import android.content.Context;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.AppsFlyerEventReporter;
import com.elrerel.utils.stats.StatisticManager;

/**
 * Each load() without a ready ad creates a new Interstitial with fresh callbacks. The old instance
 * is destroyed first.
 */
public class AppNextInterstitialLoader {

    private Context context;

    /**
     * Receives only onLoaded and onClosed; load errors are logged and never reach it.
     */
    private AppNextListener listener;
    private String placementId;
    private Interstitial ad;

    public AppNextInterstitialLoader(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;

        this.ad = null;
    }

    public boolean isLoaded() {
        return (ad != null && ad.isAdLoaded());
    }

    public void load() {
        if (this.isLoaded()) {
            return;
        }

        // A null placementId makes load() a no-op, so none of the callbacks below are ever
        // registered.
        if (this.placementId != null) {
            if (this.ad != null) {
                this.ad.destroy();
            }
            this.ad = new Interstitial(context, this.placementId);
            this.ad.setBackButtonCanClose(true);

            this.ad.setOnAdErrorCallback(new OnAdError() {
                @Override
                public void adError(java.lang.String error) {
                    Logger.i("AppNext", "appNext adError:" + error);
                    // The switch only chooses a log message; "No Ads", "Connection Error" and any
                    // other value all end without a retry or a listener call.
                    switch (error) {
                        case "No Ads":
                            Logger.i("AppNext", "appNext no ads");
                            break;
                        case "Connection Error":
                            Logger.i("AppNext", "appNext connection error");
                            break;
                        default:
                            Logger.i("AppNext", "appNext other error:" + error);
                    }

                }
            });
            this.ad.setOnAdLoadedCallback(new OnAdLoaded() {
                @Override
                public void adLoaded(java.lang.String value) {
                    Logger.i("AppNext", "appNext adLoaded:" + value);
                    if (listener != null) listener.onLoaded();
                }
            });
            this.ad.setOnAdClosedCallback(new OnAdClosed() {
                @Override
                public void onAdClosed() {
                    Logger.i("AppNext", "appNext onAdClosed");

                    // The listener runs first; after it returns, whatever instance the field holds
                    // at that moment is destroyed and the field is cleared.
                    if (listener != null) listener.onClosed();
                    if (ad != null) {
                        ad.destroy();
                        ad = null;
                    }
                }
            });
            this.ad.setOnAdOpenedCallback(new OnAdOpened() {
                @Override
                public void adOpened() {
                    Logger.i("AppNext", "appNext adOpened");
                }
            });
            this.ad.setOnAdClickedCallback(new OnAdClicked() {
                @Override
                public void adClicked() {
                    Logger.i("AppNext", "appNext adClicked");

                    try {
                        AppsFlyerEventReporter.reportAppnextInterstitialAdClick(AppNextInterstitialLoader.this.placementId);
                    }catch (Exception e){Logger.i("AppNext", "appNext adClicked Exception:" + e.toString());}

                    // This report runs after the AppsFlyer call whether or not that call threw,
                    // because the AppsFlyer call is wrapped.
                    StatisticManager.reportClickIntAppnext(context, String.valueOf(placementId));
                }
            });

            this.ad.loadAd();
        }
    }

    public boolean show() {
        if (ad != null && ad.isAdLoaded()) {
            // The reference stays after showAd(); only onAdClosed destroys the instance and clears
            // the field.
            this.ad.showAd();
            return true;
        }

        return false;
    }
    /**
     * Can be set before or after load(), since every callback reads the field when it fires.
     */
    public void setListener(AppNextListener listener) {
        this.listener = listener;
    }

    public interface AppNextListener {
        public void onLoaded();
        public void onClosed();
    }
}
