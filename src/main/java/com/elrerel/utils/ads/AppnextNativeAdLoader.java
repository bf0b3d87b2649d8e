/*
 * Preloads one Appnext native ad and hands it to exactly one consumer. fetchNativeAd returns the
 * ad if it is ready and gives it up, or else records an AppnextNativeListener to wait. When a
 * later request completes, onAdLoaded passes the ad to that waiting listener and clears both
 * fields. load() keeps a ready ad, and otherwise destroys an unready one before starting a new
 * request. Clicks are reported to StatisticManager and AppsFlyer, and impressions to
 * StatisticManager.
 */
package com.elrerel.utils.ads;

import android.content.Context;
import android.graphics.Color;

import com.appnext.core.AppnextError;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdListener;
import com.appnext.nativeads.NativeAdRequest;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.AppsFlyerEventReporter;
import com.elrerel.utils.stats.StatisticManager;

public class AppnextNativeAdLoader {

    private Context context;
    /**
     * The pending consumer recorded by fetchNativeAd; it is cleared after it receives an ad, and
     * also at the start of every new request.
     */
    private AppnextNativeListener listener;

    private String placementId;
    /**
     * Owned by the loader until fetchNativeAd or onAdLoaded hands it out, then set to null, so the
     * loader never destroys or re-serves an ad a consumer holds.
     */
    private NativeAd nativeAd;

    public AppnextNativeAdLoader(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }

    public boolean isLoaded() {
        return (nativeAd != null && nativeAd.isLoaded());
    }

    public void load() {
        Logger.i("AppnextNativeAdLoader", "-----loadAd");

        // A ready ad that has not been fetched yet is kept rather than replaced.
        if (this.isLoaded()) {
            return;
        }
        if (placementId != null) {
            // Only an ad that failed or is still loading gets here; its listener is detached
            // before it is destroyed.
            if (nativeAd != null) {
                Logger.i("AppnextNativeAdLoader", "-----RESET");
                nativeAd.setAdListener(null);
                nativeAd.destroy();

                nativeAd = null;
            }

            nativeAd = new NativeAd(context, placementId);
            nativeAd.setPrivacyPolicyColor(Color.TRANSPARENT);

            nativeAd.setAdListener(
                    new NativeAdListener() {
                        @Override
                        public void onAdLoaded(NativeAd ad) {
                            super.onAdLoaded(ad);

                            Logger.i("AppnextNativeAdLoader", "appnext nativeAd:" + placementId + " loaded !!!!!!!!!!!!!!! onAdLoaded:" + String.valueOf(AppnextNativeAdLoader.this.listener));

                            // A pending request takes the ad directly
                            if (AppnextNativeAdLoader.this.listener != null) {
                                // The ad handed over is the field, which is the instance this
                                // listener was attached to.
                                AppnextNativeAdLoader.this.listener.onLoaded(nativeAd);
                                // Forgetting the ad makes isLoaded() false, so the next load()
                                // starts a new request without destroying the consumer's ad.
                                nativeAd = null;
                                listener = null;
                            }
                        }

                        @Override
                        public void onAdClicked(NativeAd ad) {
                            super.onAdClicked(ad);
                            try {
                                StatisticManager.reportAppnextNativeClick(context, placementId);
                                AppsFlyerEventReporter.reportAppnextAdClick(placementId);
                            }catch (Exception e){
                                Logger.e("AppnextNativeAdLoader", "onAdClick report exceptions:" + e.toString());
                            }
                        }

                        @Override
                        public void onError(NativeAd ad, AppnextError error) {
                            super.onError(ad, error);

                            Logger.i("AppnextNativeAdLoader", "appnext nativeAd onError:" + placementId + " failed to load: " + error.getErrorMessage());

                            // On failure the listener stays recorded until the next load() clears
                            // it.
                            if (AppnextNativeAdLoader.this.listener != null) AppnextNativeAdLoader.this.listener.onFailed();
                        }

                        @Override
                        public void adImpression(NativeAd ad){
                            super.adImpression(ad);
                            Logger.i("AppnextNativeAdLoader", "adImpression! " + ad);
                            StatisticManager.reportAppnextNativeImpression(context, placementId);
                        }
                    }
            );

            // Any consumer recorded before this load() is dropped, so only a fetchNativeAd call
            // made after load() and before the ad arrives is told about this request.
            if (listener != null)
                listener = null;

            nativeAd.loadAd(
                    new NativeAdRequest().setPostback("")
                            .setCategories("")
                            .setCachingPolicy(NativeAdRequest.CachingPolicy.ALL)
                            .setCreativeType(NativeAdRequest.CreativeType.ALL)
                            .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                            .setVideoQuality(NativeAdRequest.VideoQuality.DEFAULT)
            );
        }
    }

    /**
     * Returns the loaded ad, or null after remembering the listener to be told once an ad arrives.
     */
    public NativeAd fetchNativeAd(AppnextNativeListener listener) {
        NativeAd result = null;

        Logger.i("AppnextNativeAdLoader", "getNativeAd nativeAd:" + this.nativeAd);
        // For example, if the ad is loaded it is returned and the field cleared, leaving the
        // listener untouched; if it is still loading, null is returned and the listener waits for
        // onAdLoaded.
        if (this.nativeAd != null && this.nativeAd.isLoaded()) {
            result = nativeAd;
            nativeAd = null;
        } else {
            // A second call before an ad arrives replaces the first listener, and only the latest
            // one is told.
            this.listener = listener;
        }

        return result;
    }

    public interface AppnextNativeListener {
        void onLoaded(NativeAd ad);
        void onFailed();
    }
}
