package com.elrerel.utils.ads;

import android.content.Context;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.elrerel.utils.log.Logger;

/**
 * Loads MoPub native ads for one ad unit. The listener is set after load(), so a result that
 * arrives first waits for it; each result goes out once.
 */
public class MopubNativeLoader {

    private Context context;
    private String adUnitId;

    private MoPubNative moPubNative;
    private NativeAd loadedAd;
    private boolean failed;
    private MopubNativeListener listener;

    public MopubNativeLoader(Context context, String adUnitId) {
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
    }

    public void load() {
        Logger.d("MopubNativeLoader", "load " + adUnitId);
        if (loadedAd != null || adUnitId == null) {
            return;
        }
        failed = false;

        // A request still in flight is dropped, so its late answer reaches nothing.
        if (moPubNative != null) {
            moPubNative.destroy();
        }
        moPubNative = new MoPubNative(context, adUnitId, new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                Logger.d("MopubNativeLoader", "onNativeLoad " + adUnitId);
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

    public void setListener(MopubNativeListener listener) {
        this.listener = listener;
        deliver();
    }

    // Hands a waiting result to the listener, once.
    private void deliver() {
        MopubNativeListener l = listener;
        if (l == null) {
            return;
        }
        if (loadedAd != null) {
            NativeAd ad = loadedAd;
            loadedAd = null;
            listener = null;
            l.onLoaded(ad);
        } else if (failed) {
            failed = false;
            listener = null;
            l.onFailed();
        }
    }

    public interface MopubNativeListener {
        void onLoaded(NativeAd ad);

        void onFailed();
    }
}
