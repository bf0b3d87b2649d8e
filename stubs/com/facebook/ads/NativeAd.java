// Stand-in for the Facebook Audience Network SDK: a native ad that always loads, on the main
// looper, with plain texts naming the network and the placement id and no images.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.List;

public class NativeAd extends AdBase {
    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public String getAdTitle() {
        return "Facebook ad " + getPlacementId();
    }

    public String getAdSubtitle() {
        return "Facebook Audience Network, placement " + getPlacementId();
    }

    public String getAdBody() {
        return "Test ad from Facebook Audience Network for placement " + getPlacementId();
    }

    public String getAdCallToAction() {
        return "Facebook " + getPlacementId();
    }

    public String getAdSocialContext() {
        return "Facebook Audience Network";
    }

    /** No images: always null. */
    public Image getAdIcon() {
        return null;
    }

    /** No images: always null. */
    public Image getAdCoverImage() {
        return null;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        // no images to display
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClicked(NativeAd.this);
            }
        };
        for (View v : clickableViews) {
            v.setOnClickListener(click);
        }
        if (listener != null) listener.onLoggingImpression(this);
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }

    /** The stand-in ads carry none. */
    public static class Image {
        public String getUrl() {
            return null;
        }
    }
}
