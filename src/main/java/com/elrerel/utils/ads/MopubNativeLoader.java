/*
 * Runs one MoPub native request at a time for the ad unit and hands its result out through
 * HeldResultLoader. The network listener stores the ad in loadedAd or sets failed, then deliver()
 * passes the result on.
 */
package com.elrerel.utils.ads;

import android.content.Context;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.elrerel.utils.log.Logger;

/**
 * Loads MoPub native ads for one ad unit.
 */
public class MopubNativeLoader extends HeldResultLoader<NativeAd> {

    private Context context;
    private String adUnitId;

    private MoPubNative moPubNative;

    public MopubNativeLoader(Context context, String adUnitId) {
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
    }

    public void load() {
        Logger.d("MopubNativeLoader", "load " + adUnitId);
        // A waiting ad is kept until a listener takes it.
        if (loadedAd != null || adUnitId == null) {
            return;
        }
        // Clears a failure from an earlier round so it is not delivered for this one.
        failed = false;

        // A request still in flight is dropped, so its late answer reaches nothing.
        if (moPubNative != null) {
            moPubNative.destroy();
        }
        moPubNative = new MoPubNative(context, adUnitId, new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                Logger.d("MopubNativeLoader", "onNativeLoad " + adUnitId);
                // Cleared on both answers, so the next load() starts a fresh request without
                // destroying this one.
                moPubNative = null;
                loadedAd = nativeAd;
                deliver();
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                Logger.d("MopubNativeLoader", "onNativeFail " + adUnitId + ": " + errorCode);
                moPubNative = null;
                failed = true;
                deliver();
            }
        });
        moPubNative.makeRequest();
    }

    public interface MopubNativeListener extends Listener<NativeAd> {
    }
}
