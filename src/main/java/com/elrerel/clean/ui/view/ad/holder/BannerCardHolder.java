/*
 * Card holder that exposes one FrameLayout, found by id, as the container for a banner view.
 */
package com.elrerel.clean.ui.view.ad.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.elrerel.cleaner.booster.security.memory.free.R;

public class BannerCardHolder extends RecyclerView.ViewHolder {
    public final FrameLayout bannerContainer;
    public BannerCardHolder(View itemView) {
        super(itemView);
        bannerContainer = (FrameLayout) itemView.findViewById(R.id.banner_container);
    }
}
