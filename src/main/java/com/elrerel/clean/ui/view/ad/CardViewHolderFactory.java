/*
 * Turns an adapter view type into a new card ViewHolder by inflating the matching layout into the
 * parent. Several types share one holder class and layout, and one layout can back different
 * holders. Each holder here pairs with a CardBinder method that fills it later. A type not listed
 * returns null.
 */
package com.elrerel.clean.ui.view.ad;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elrerel.clean.ui.adp.viewholder.HeaderViewHolder;
import com.elrerel.clean.ui.view.ad.holder.AppIconsCardHolder;
import com.elrerel.clean.ui.view.ad.holder.BannerCardHolder;
import com.elrerel.clean.ui.view.ad.holder.DefaultAdCardHolder;
import com.elrerel.clean.ui.view.ad.holder.FacebookAdCardHolder;
import com.elrerel.clean.ui.view.ad.holder.MemoryBoostCardHolder;
import com.elrerel.clean.ui.view.ad.holder.NativeAdCardHolder;
import com.elrerel.clean.ui.view.ad.holder.NetworkCardHolder;
import com.elrerel.clean.ui.view.ad.holder.ProgressCardHolder;
import com.elrerel.clean.ui.view.ad.holder.RelativeLayoutHolder;
import com.elrerel.clean.ui.view.ad.holder.SimpleCardHolder;
import com.elrerel.clean.ui.view.ad.holder.WemobAdCardHolder;
import com.elrerel.cleaner.booster.security.memory.free.R;

public class CardViewHolderFactory {
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // The inflater comes from the parent's context so the parent's theme applies; every
        // inflate passes attachToRoot false because RecyclerView attaches the view itself.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            viewHolder = new MemoryBoostCardHolder(inflater.inflate(R.layout.c_home_main, parent, false));
        } else if (viewType == 2) {
            viewHolder = new NetworkCardHolder(inflater.inflate(R.layout.c_hint_network, parent, false));
        } else if (viewType == -1) {
            viewHolder = new RelativeLayoutHolder(inflater.inflate(R.layout.v_recyle_empty_header, parent, false));
        } else if (viewType == 3) {
            viewHolder = new FacebookAdCardHolder(inflater.inflate(R.layout.c_native_ad_small, parent, false));
        } else if (viewType == 4 || viewType == 1004) {
            // Types 4 and 1004 get the same medium layout, as do 8 and 1008 below.
            viewHolder = new FacebookAdCardHolder(inflater.inflate(R.layout.c_native_ad_medium, parent, false));
        } else if (viewType == 9 || viewType == 11 || viewType == 12) {
            viewHolder = new ProgressCardHolder(inflater.inflate(R.layout.c_hint_progress, parent, false));
        } else if (viewType == 100) {
            // Types 100, 101, 103, 104 and 105 all get a SimpleCardHolder on the same c_hint
            // layout; they differ only in what the binder puts into them.
            viewHolder = new SimpleCardHolder(inflater.inflate(R.layout.c_hint, parent, false));
        } else if (viewType == 101) {
            viewHolder = new SimpleCardHolder(inflater.inflate(R.layout.c_hint, parent, false));
        } else if (viewType == 102) {
            viewHolder = new AppIconsCardHolder(inflater.inflate(R.layout.c_hint_app_lock, parent, false));
        } else if (viewType == 103) {
            viewHolder = new SimpleCardHolder(inflater.inflate(R.layout.c_hint, parent, false));
        } else if (viewType == 105) {
            viewHolder = new SimpleCardHolder(inflater.inflate(R.layout.c_hint, parent, false));
        } else if (viewType == 104) {
            viewHolder = new SimpleCardHolder(inflater.inflate(R.layout.c_hint, parent, false));
        } else if (viewType == 15) {
            viewHolder = new FacebookAdCardHolder(inflater.inflate(R.layout.c_native_ad_big, parent, false));
        } else if (viewType == 106) {
            // Type 106 reuses the app lock layout of type 102 but wraps it in a HeaderViewHolder,
            // which bindGameCard fills.
            viewHolder = new HeaderViewHolder(inflater.inflate(R.layout.c_hint_app_lock, parent, false));
        } else if (viewType == 10) {
            // Types 10, 18 and 19 all inflate c_local_ad_medium, but 10 wraps it in
            // DefaultAdCardHolder and 18 and 19 in WemobAdCardHolder.
            viewHolder = new DefaultAdCardHolder(inflater.inflate(R.layout.c_local_ad_medium, parent, false));
        } else if (viewType == 8 || viewType == 1008) {
            viewHolder = new BannerCardHolder(inflater.inflate(R.layout.c_mob_banner_ad_medium, parent, false));

        } else if (viewType == 16 || viewType == 17) {
            // These holders are the ones bindAppnextNativeCard accepts; any other holder type
            // makes it return null.
            viewHolder = new NativeAdCardHolder(inflater.inflate(R.layout.appnext_ad_medium, parent, false));

        } else if (viewType == 18 || viewType == 19) {
            viewHolder = new WemobAdCardHolder(inflater.inflate(R.layout.c_local_ad_medium, parent, false));
        }
        // Null reaches the caller unchanged for any unmatched type.
        return viewHolder;
    }
}
