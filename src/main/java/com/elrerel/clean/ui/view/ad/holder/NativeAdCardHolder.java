/*
 * Native ad card for the com.appnext.nativeads SDK. It adds a rating text, the NativeAdView
 * wrapper and a MediaView to the shared views, and registers the click targets in bindAd.
 */
package com.elrerel.clean.ui.view.ad.holder;

import android.view.View;
import android.widget.TextView;

import com.appnext.nativeads.MediaView;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdView;
import com.elrerel.cleaner.booster.security.memory.free.R;

import java.util.ArrayList;
import java.util.List;

public class NativeAdCardHolder extends AdCardHolder {
    public TextView rating;
    public NativeAdView adView;
    public MediaView mediaCover;

    public NativeAdCardHolder(View view) {
        super(view);
        adView = (NativeAdView) view.findViewById(R.id.ad_view);
        rating = (TextView) view.findViewById(R.id.rating);
        mediaCover = (MediaView) view.findViewById(R.id.media_cover);
    }

    public void bindAd(NativeAd nativeAd, boolean clickable) {
        // When clickable is set and the ad is non-null, these views become click targets: title,
        // whichever cover and media views the layout has, icon, detail and action button.
        // Otherwise only the action button does.
        if (clickable && itemView != null && nativeAd != null) {
            List<View> invokeViews = new ArrayList<View>();
            invokeViews.add(title);

            if (coverImage != null) {
                invokeViews.add(coverImage);
            }

            if (mediaCover != null) {
                invokeViews.add(mediaCover);
            }

            invokeViews.add(icon);
            invokeViews.add(detail);
            invokeViews.add(actionButton);

            nativeAd.registerClickableViews(invokeViews);
        } else {
            nativeAd.registerClickableViews(actionButton);
        }
    }
}
