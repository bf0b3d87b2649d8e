/*
 * Wraps a com.mobi.sdk interstitial behind AdSource. Readiness is tracked in its own loaded flag
 * rather than asked of the SDK: onLoaded sets it, and an error, show(), click, display or
 * dismissal clears it. Whenever no ad is ready, load() destroys the previous ad object and creates
 * a new one with a new listener. Events go to AltaListener for load and close, LoadCallback for
 * load results and ShowCallback for display, click and dismissal.
 */
package com.elrerel.utils.ads;

import android.content.Context;

import com.mobi.sdk.AD;
import com.mobi.sdk.ADError;
import com.mobi.sdk.InterstitialAd;
import com.mobi.sdk.InterstitialAdListener;
import com.elrerel.utils.log.Logger;

public class AltaInterstitialLoader implements AdSource{

    private Context context;

    private String placementId;
    private InterstitialAd ad;
    /**
     * True only between onLoaded and the next error, show(), click, display or dismissal;
     * isLoaded() also requires a non-null ad.
     */
    private boolean loaded;

    private AltaListener listener;
    private LoadCallback loadListener;
    private ShowCallback eventListener;

    public AltaInterstitialLoader(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;

        this.ad = null;
        loaded = false;
    }

    public void load() {
        if (loaded) return;

        // The previous instance, whether still loading or already shown, is destroyed before the
        // new one replaces it.
        if(ad != null) {
            ad.destroy();
            ad = null;
        }

        ad = new InterstitialAd(context, placementId);
        ad.setInterstitialAdListener(new InterstitialAdListener(){

            @Override public void onLoaded(AD ad, String message) {
                Logger.i("AltaInterstitialLoader", "alta: loaded");

                loaded = true;
                if (listener != null) listener.onLoaded();
                if (loadListener != null) loadListener.onLoaded();
            }

            @Override public void onError(ADError error, String message) {
                Logger.i("AltaInterstitialLoader", "alta: failed to load:" + AltaInterstitialLoader.this.placementId + "  i:" + error.error);

                loaded = false;
                // The SDK's error value is passed to LoadCallback as given.
                if (loadListener != null) loadListener.onFailed(error.error);
            }

            @Override public void onClick() {
                Logger.i("AltaInterstitialLoader", "alta: click");

                // Every display-side event clears the flag, so an ad that has been shown or
                // clicked never counts as ready.
                loaded = false;
                if (eventListener != null) eventListener.onClicked();
            }

            @Override public void onShowed() {
                Logger.i("AltaInterstitialLoader", "alta: shown");

                loaded = false;
                if (eventListener != null) eventListener.onShown();
            }

            @Override public void onDismissed() {
                Logger.i("AltaInterstitialLoader", "alta: dismissed");

                loaded = false;

                if (listener != null) listener.onClosed();
                if (eventListener != null) eventListener.onDismissed();
            }

        });
        // An exception thrown while starting the request is only logged, and LoadCallback is not
        // told in that case.
        try {
            ad.loadAd();
        }catch (Exception e){
            Logger.i("AltaInterstitialLoader", "alta: failed to load: " + e.getMessage());
        }
    }

    public boolean show() {
        // Any non-null ad is handed to ad.show(); the method returns true unless that call throws,
        // in which case the exception is swallowed and false is returned.
        if (ad != null) {
            try {
                ad.show();
                // Clearing the flag right away makes isLoaded() false before onShowed arrives, so
                // a load() call can start the next ad.
                loaded = false;
                return true;
            }catch (Exception ex){}
        }

        return false;
    }

    public boolean isLoaded() {
        return (ad != null && loaded);
    }

    public void setListener(AltaListener listener) {
        this.listener = listener;
    }

    /**
     * Only sets the listener, like setListener: NativeModel shows through show() afterwards.
     */
    public void show(AltaListener listener) {
        setListener(listener);
    }

    @Override
    public void load(LoadCallback listener) {
        // Stored before load() runs, so callbacks from this request reach the new callback.
        this.loadListener = listener;
        load();
    }

    @Override
    public void show(ShowCallback eventListener) {
        this.eventListener = eventListener;
        this.show();
    }

    public interface AltaListener {
        void onLoaded();
        void onClosed();
    }
}
