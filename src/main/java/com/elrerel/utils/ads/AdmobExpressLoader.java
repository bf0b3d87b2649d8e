/*
 * Runs one express ad request at a time for the ad unit and hands its result out through
 * HeldResultLoader. load() builds a view and attaches a listener. The listener's callbacks store
 * the view in loadedAd or set failed, then call deliver(). deliver() passes the result to the
 * listener set by setListener, whether setListener comes before or after the answer. adView refers
 * only to the request still in flight.
 */
package com.elrerel.utils.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.consent.ConsentSpUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.AppsFlyerEventReporter;

/**
 * Loads AdMob native express views for one ad unit, at the size NativeModel asks for.
 */
public class AdmobExpressLoader extends HeldResultLoader<NativeExpressAdView> {

    private Context context;
    private String adUnitId;

    private NativeExpressAdView adView;

    public AdmobExpressLoader(Context context, String adUnitId) {
        // The application context is kept so the cached loader and its views hold no Activity.
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
    }

    /**
     * The size is used only when a new request starts; while a loaded view waits, the call returns
     * without using it.
     */
    public void load(int widthDp, int heightDp) {
        Logger.d("AdmobExpressLoader", "load " + adUnitId + " " + widthDp + "x" + heightDp);
        // A loaded view that has not been handed out yet is kept.
        if (loadedAd != null || adUnitId == null) {
            return;
        }
        // Clears a failure from an earlier round so it is not delivered for this one.
        failed = false;

        // A request still in flight is dropped, so its late answer reaches nothing.
        if (adView != null) {
            adView.setAdListener(null);
            adView.destroy();
        }

        final NativeExpressAdView view = new NativeExpressAdView(context);
        adView = view;
        view.setAdSize(new AdSize(widthDp, heightDp));
        view.setAdUnitId(adUnitId);
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Logger.d("AdmobExpressLoader", "onAdLoaded " + adUnitId);
                // Cleared before the view is handed out, so the next load() does not destroy a
                // view that is already in use.
                adView = null;
                loadedAd = view;
                deliver();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.d("AdmobExpressLoader", "onAdFailedToLoad " + adUnitId + ": " + errorCode);
                adView = null;
                failed = true;
                deliver();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // Reporting errors are caught so they do not escape into the SDK callback.
                try {
                    AppsFlyerEventReporter.reportAdmobAdClick(adUnitId);
                } catch (Exception e) {
                    Logger.e("AdmobExpressLoader", "onAdClicked report exception:" + e.toString());
                }
            }
        });

        // Without consent the request carries npa=1, which asks AdMob for non-personalised ads.
        if (ConsentSpUtils.a(context)) {
            view.loadAd(new AdRequest.Builder().build());
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            view.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
        }
    }

    public interface AdmobExpressListener extends Listener<NativeExpressAdView> {
    }
}
