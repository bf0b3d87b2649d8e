/*
 * Wraps a Google Mobile Ads interstitial like the AdMob loader, but also implements AdSource, so
 * it reports through three optional listeners. AdxListener hears loaded and closed, LoadCallback
 * hears load success and failure codes, and ShowCallback hears shown, clicked and dismissed. The
 * AdSource entry points load(LoadCallback) and show(ShowCallback) store their callback and then
 * run the plain load() or show(). Because the callback fields are never reset, the callback from
 * the latest such call also hears events started through the plain methods. A displayed ad is
 * cleared, so each display needs a new load().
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

public class AdxInterstitialLoader implements AdSource {

    private Context context;

    private AdxListener listener;
    /**
     * Set by load(LoadCallback) and kept for every later load(), including ones started through
     * the plain load().
     */
    private LoadCallback loadListener;
    /**
     * Set by show(ShowCallback) and kept, so a later plain show() still reports shown, clicked and
     * dismissed to it.
     */
    private ShowCallback eventListener;
    private String placementId;
    private InterstitialAd ad;

    public AdxInterstitialLoader(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;

        ad = null;
    }

    public boolean isLoaded() {
        return (ad != null && ad.isLoaded());
    }

    public void load() {
        // When an ad is already ready, load() returns without any callback, so a
        // load(LoadCallback) caller in that state hears neither onLoaded nor onFailed.
        if (this.isLoaded()) {
            return;
        }

        if (this.placementId != null) {
            this.ad = new InterstitialAd(context);
            this.ad.setAdUnitId(this.placementId);

            this.ad.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Logger.i("AdxInterstitialLoader", "mob: failed to load:" + AdxInterstitialLoader.this.placementId + "  i:" + i);

                    // The numeric error code is passed on as text; for example, code 3 arrives as
                    // "3".
                    if (loadListener != null)   loadListener.onFailed(String.valueOf(i));
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    Logger.i("AdxInterstitialLoader", "mob: loaded");

                    // Both load listeners fire on success, AdxListener first.
                    if (listener != null) listener.onLoaded();
                    if (loadListener != null) loadListener.onLoaded();
                }

                @Override
                public void onAdOpened() {
                    Logger.i("AdxInterstitialLoader", "mob: show");

                    // ShowCallback.onShown comes from this SDK callback; show() itself only
                    // returns whether display was requested.
                    if (eventListener != null) eventListener.onShown();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();

                    Logger.i("AdxInterstitialLoader", "mob: click");

                    try {
                        AppsFlyerEventReporter.reportAdxInterstitialAdClick(AdxInterstitialLoader.this.placementId);
                    }catch (Exception e){Logger.i("AdxInterstitialLoader", "mob: click Exception:" + e.toString());}

                    if (context != null) StatisticManager.reportClickIntAdx(context, placementId);
                    // The click reaches ShowCallback after both reports, even when the AppsFlyer
                    // call throws, because that call is wrapped.
                    if (eventListener != null) eventListener.onClicked();
                }

                @Override
                public void onAdClosed() {
                    AdxInterstitialLoader.this.ad = null;

                    // Close goes to AdxListener before ShowCallback.onDismissed.
                    if (listener != null) listener.onClosed();
                    if (eventListener != null) eventListener.onDismissed();
                    AdxInterstitialLoader.this.ad = null;
                }
            });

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
            // show() returns true once display is requested; the ad is forgotten at once, so
            // isLoaded() is false during display.
            this.ad = null;
            return true;
        }

        return false;
    }

    public void setListener(AdxListener listener) {
        this.listener = listener;
    }

    /**
     * Only sets the listener, like setListener: NativeModel shows through show() afterwards.
     */
    public void show(AdxListener listener) {
        setListener(listener);
    }

    public interface AdxListener {
        void onLoaded();
        void onClosed();
    }

    @Override
    public void load(LoadCallback listener) {
        // Replaces any earlier LoadCallback before the request starts, so this load's result
        // reaches the new callback.
        loadListener = listener;
        load();
    }

    @Override
    public void show(ShowCallback eventListener) {
        this.eventListener = eventListener;
        // The boolean from show() is discarded; when no ad is ready nothing is displayed and the
        // callback gets no event, but it stays stored for later displays.
        show();
    }
}
