/*
 * Native ad card for the com.wemob.ads SDK, using only the shared AdCardHolder views.
 */
package com.elrerel.clean.ui.view.ad.holder;

import android.view.View;

import com.wemob.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class WemobAdCardHolder extends AdCardHolder {

    public WemobAdCardHolder(View view) {
        super(view);

    }

    public void bindAd(NativeAd nativeAd, boolean clickable) {
        // With clickable set, the card is the registered ad view, with title, cover, icon, detail
        // and action button as click targets. Otherwise only the action button is registered.
        if (clickable && itemView != null) {
            List<View> invokeViews = new ArrayList<View>();
            invokeViews.add(title);
            invokeViews.add(coverImage);
            invokeViews.add(icon);
            invokeViews.add(detail);
            invokeViews.add(actionButton);

            nativeAd.registerViewForInteraction(itemView, invokeViews);
        } else {
            nativeAd.registerViewForInteraction(actionButton);
        }

    }
}
