// Stand-in for the Appnext SDK: a native ad that always loads, on the main looper, with plain
// texts naming the network and the placement id and no images.
package com.appnext.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.List;

public class NativeAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private NativeAdListener listener;
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setPrivacyPolicyColor(int color) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored and loading always succeeds, unlike the Appnext SDK, where a load can
     * fail.
     */
    public void loadAd(NativeAdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) listener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }

    /**
     * Fixed text built from the placement id, where the Appnext ad gives the loaded ad's own
     * title.
     */
    public String getAdTitle() {
        return "Appnext ad " + placementId;
    }

    public String getAdDescription() {
        return "Test ad from Appnext for placement " + placementId;
    }

    public String getStoreRating() {
        return "5.0";
    }

    /** No images: always null. */
    public String getIconURL() {
        return null;
    }

    /** No images: always null. */
    public String getWideImageURL() {
        return null;
    }

    public void downloadAndDisplayImage(ImageView imageView, String url) {
        // no images to display
    }

    public void setMediaView(MediaView mediaView) {
    }

    public void setNativeAdView(NativeAdView nativeAdView) {
        if (listener != null) listener.adImpression(this);
    }

    public void registerClickableViews(View view) {
        registerClickableViews(Collections.singletonList(view));
    }

    public void registerClickableViews(List<View> views) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClicked(NativeAd.this);
            }
        };
        for (View v : views) {
            v.setOnClickListener(click);
        }
    }
}
