/*
 * Loads one AdMob native ad, in either the app-install or the content format, for a single ad unit
 * and hands it out once. A loaded ad either waits in nativeAd until getNativeAd takes it, or goes
 * straight to a callback that getNativeAd registered during the request and is not kept. load
 * starts nothing while an unclaimed ad is held. Clicks and impressions are reported to
 * StatisticManager and AppsFlyer.
 */
package com.elrerel.utils.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.AppsFlyerEventReporter;
import com.elrerel.utils.stats.StatisticManager;

public class NativeAdLoader {

    public interface NativeAdCallback {
        void onLoaded(NativeAd nativeAd);

        void onFailed();
    }

    private String adUnitId;
    private Context context;
    private NativeAd nativeAd;
    private NativeAdCallback callback;

    /**
     * True while a loaded ad is waiting to be taken by getNativeAd.
     */
    public boolean isLoaded() {
        return nativeAd != null;
    }

    public NativeAdLoader(Context context, String adUnitId) {
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
    }

    public void load() {
        // No new request starts while an ad is waiting, or when there is no ad unit.
        if (isLoaded() || adUnitId == null) {
            return;
        }

        if (nativeAd != null) {
            Logger.d("AdmAdvancedNativeLoader", "-----RESET");
            nativeAd = null;
        }

        // Both formats use the same store-or-deliver logic, whichever one the server returns.
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        Logger.d("AdmAdvancedNativeLoader", "onAppInstallAdLoaded adunit:" + adUnitId);
                        // The ad is kept only when nobody is waiting. A waiting callback takes it
                        // and is then cleared, so it fires once.
                        nativeAd = ad;
                        if (callback != null) {
                            callback.onLoaded(ad);
                            nativeAd = null;
                            callback = null;
                        }
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        Logger.d("AdmAdvancedNativeLoader", "onContentAdLoaded adunit:" + adUnitId);
                        nativeAd = ad;
                        if (callback != null) {
                            callback.onLoaded(ad);
                            nativeAd = null;
                            callback = null;
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        Logger.e("AdmAdvancedNativeLoader", "onAdLeftApplication");
                    }

                    @Override
                    public void onAdClicked() {
                        Logger.e("AdmAdvancedNativeLoader", "onAdClick");
                        super.onAdClicked();
                        // A reporting exception is logged and does not reach the ad SDK.
                        try {
                            StatisticManager.reportAdmobNativeClick(context, adUnitId);
                            AppsFlyerEventReporter.reportAdmAdvNativeClick(adUnitId);
                        }catch (Exception e) {
                            Logger.e("AdmAdvancedNativeLoader", "onAdClick report exceptions:"+e.toString());
                        }

                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Logger.e("AdmAdvancedNativeLoader", "onAdOpened");
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        Logger.d("AdmAdvancedNativeLoader", "adImpression!");
                        // Each impression is reported to StatisticManager for this ad unit.
                        StatisticManager.reportAdmobNativeImpression(context, adUnitId);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Logger.d("AdmAdvancedNativeLoader", "Failed to load native ad:" + errorCode);
                        // The callback is notified but stays registered until the next load clears
                        // it.
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .setVideoOptions(new VideoOptions.Builder()
                                .build())
                        .build()).build();

        // Any callback set before this load is dropped, so only one registered through getNativeAd
        // during this request hears its result.
        if (callback != null) {
            callback = null;
        }

        // A plain request: unlike the banner loader, no consent check or npa extra is applied.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Returns the waiting ad and forgets it, so a second call gets null. With no ad waiting it
     * returns null and registers the callback for the result of the request in flight.
     */
    public NativeAd getNativeAd(NativeAdCallback callback) {
        Logger.d("AdmAdvancedNativeLoader", "getNativeAd nativeAd:" + nativeAd);
        NativeAd ad = null;
        if (nativeAd != null) {
            ad = nativeAd;
            nativeAd = null;
        } else {
            this.callback = callback;
        }

        return ad;
    }
}
