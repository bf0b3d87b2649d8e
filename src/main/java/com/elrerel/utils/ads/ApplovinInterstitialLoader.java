/*
 * Loads AppLovin interstitials for one zone id behind AdSource. The first load() creates one
 * AppLovinInterstitialAdDialog with click and display listeners, and later loads reuse it. Each
 * load() asks the SDK's ad service for the next ad of the zone, and the load callback stores it in
 * the ad field. show() renders that stored ad in the dialog. Load results go to LoadCallback, and
 * display, click and dismissal go to ShowCallback.
 */
package com.elrerel.utils.ads;

import android.content.Context;

import com.elrerel.utils.log.Logger;

public class ApplovinInterstitialLoader implements AdSource {

    private Context context;

    /**
     * Set only by adReceived, and nothing in this class resets it, so once an ad arrives
     * isLoaded() is true and load() returns at once.
     */
    private com.applovin.sdk.AppLovinAd ad;
    private com.applovin.adview.AppLovinInterstitialAdDialog adView;
    private String placementId;

    private ApplovinListener listener;
    private LoadCallback loadListener;
    private ShowCallback eventListener;

    public ApplovinInterstitialLoader(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;

        this.adView = null;
    }

    public void load() {
        if (this.isLoaded()) return;

        // The dialog and its listeners are built once; later loads only request ads.
        if (adView == null) {
            // The dialog and the ad service both use the SDK instance obtained with the
            // application context.
            adView = com.applovin.adview.AppLovinInterstitialAd.create(com.applovin.sdk.AppLovinSdk.getInstance(context), context);

            adView.setAdClickListener(new com.applovin.sdk.AppLovinAdClickListener() {
                @Override
                public void adClicked(com.applovin.sdk.AppLovinAd ad) {
                    Logger.i("ApplovinInterstitialLoader", "applovin: click");

                    // Clicks go only to ShowCallback; ApplovinListener has no click method.
                    if (eventListener != null) eventListener.onClicked();
                }
            });

            adView.setAdDisplayListener(new com.applovin.sdk.AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(com.applovin.sdk.AppLovinAd ad) {
                    Logger.i("ApplovinInterstitialLoader", "applovin: show");

                    if (eventListener != null) eventListener.onShown();
                }

                @Override
                public void adHidden(com.applovin.sdk.AppLovinAd ad) {
                    // Dismissal reaches ApplovinListener.onClosed first, then
                    // ShowCallback.onDismissed.
                    if (listener != null) listener.onClosed();
                    if (eventListener != null) eventListener.onDismissed();
                }
            });
        }

        try {
            // placementId is used as the zone id; each received ad replaces the stored one.
            com.applovin.sdk.AppLovinSdk.getInstance(context).getAdService().loadNextAdForZoneId(placementId, new com.applovin.sdk.AppLovinAdLoadListener() {
                @Override
                public void adReceived(com.applovin.sdk.AppLovinAd ad) {
                    Logger.i("ApplovinInterstitialLoader", "applovin: loaded");

                    ApplovinInterstitialLoader.this.ad = ad;
                    if (listener != null) listener.onLoaded();
                    if (loadListener != null) loadListener.onLoaded();
                }

                @Override
                public void failedToReceiveAd(int i) {
                    Logger.i("ApplovinInterstitialLoader", "applovin: failed to load:" + ApplovinInterstitialLoader.this.placementId + "  i:" + i);
                    // The integer failure code is passed on as text.
                    if (loadListener != null) loadListener.onFailed(String.valueOf(i));
                }
            });
        }catch (Exception e){
            Logger.i("ApplovinInterstitialLoader", "applovin: failed to load: " + e.getMessage());
            // A failure to start the request is reported with the exception message; a null
            // message becomes the text "null" through String.valueOf.
            if(loadListener != null) loadListener.onFailed(String.valueOf(e.getMessage()));
        }
    }

    public boolean show() {
        if (adView != null && ad != null) {
            try {
                // Returns true once showAndRender is called without throwing; an exception is
                // swallowed and false is returned.
                adView.showAndRender(ad);
                return true;
            }catch (Exception ex){}
        }

        return false;
    }

    public boolean isLoaded() {
        return (adView != null && ad != null);
    }

    @Override
    public void load(LoadCallback listener) {
        this.loadListener = listener;
        load();
    }

    @Override
    public void show(ShowCallback eventListener) {
        this.eventListener = eventListener;
        show();
    }

    public interface ApplovinListener {
        void onLoaded();
        void onClosed();
    }
}
