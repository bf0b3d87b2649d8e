/*
 * A RecyclerView adapter that shows a list of promoted games, with one native ad row placed above
 * them when an ad is available. The viewTypes list drives the item count and the view type of each
 * row: one entry of 12 per game, plus an 11 inserted at index 0 when an ad from a recognised
 * source arrives, either straight away or later through the load callback. Game rows find their
 * game by subtracting the number of leading ad rows from the adapter position. Ad rows bind
 * currentAd according to its source string. Clicks either open an installed game or send the user
 * to the store page.
 */
package com.elrerel.clean.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.elrerel.clean.cleaner.mod.GameCenterModel;
import com.elrerel.clean.config.PackageUtils;
import com.elrerel.clean.config.RegionEligibility;
import com.elrerel.clean.ui.view.widgets.AdBannerView;
import com.elrerel.clean.ui.view.widgets.AspectRatioImageView;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.ads.AdResult;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.StatisticManager;

import java.util.ArrayList;
import java.util.List;

public class GamesAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference as passed in; rows are indexed into it after removing the ad-row offset.
     */
    private List<GameCenterModel.GameInfo> games;
    /**
     * Latest ad handed back by NativeModel; stays null until one is available, and its source
     * string decides how a banner row is filled.
     */
    private AdResult currentAd;
    /**
     * One entry per row: 12 marks a game row and 11 an ad row, so size minus games.size() is the
     * number of leading ad rows.
     */
    private List<Integer> viewTypes;

    public GamesAdapter(List<GameCenterModel.GameInfo> games, final Context context) {
        this.games = games;
        viewTypes = new ArrayList<>();
        for (GameCenterModel.GameInfo game : games) {
            viewTypes.add(12);
        }

        boolean isUSorGCC = RegionEligibility.isEligible(context);

        // Ads are requested at 320 by 80, with the region check as the last argument, before
        // getNativeAd is asked for one.
        NativeModel.getInstanceFor(context, NativeModel.gameCenterNative).loadNativeAds(context, 320, 80, isUSorGCC);

        // getNativeAd may return an ad right away, call back later, or both; each path adds its
        // own ad row at index 0.
        currentAd = NativeModel.getInstanceFor(context, NativeModel.gameCenterNative).getNativeAd(new NativeModel.NativeAdCallback() {
            @Override
            public void onNativeAdLoaded(AdResult ad) {
                Logger.debug("GAdapter", "on adloaded callback");
                currentAd = ad;
                if (currentAd != null) {
                    if (currentAd.source.equals("fb")) {
                        // Inserting at the front shifts every game row down by one, which the
                        // offset in onBindViewHolder absorbs.
                        viewTypes.add(0, 11);
                        Logger.debug("GAdapter", "add medium");
                    } else if (currentAd.source.equals("admob")) {
                        viewTypes.add(0, 11);
                    } else if (currentAd.source.equals("adx")) {
                        viewTypes.add(0, 11);
                    } else if (currentAd.source.equals("admob_banner")) {
                        viewTypes.add(0, 11);
                    }
                    // A full refresh is used because the inserted row is at index 0 and every
                    // later position has moved.
                    notifyDataSetChanged();
                    Logger.debug("GAdapter", "notifyItemInserted");
                }
            }
        });

        // Covers an ad returned synchronously while the constructor is still running. Sources
        // other than the four listed add no row.
        if (currentAd != null) {
            if (currentAd.source.equals("fb")) {
                Logger.debug("GAdapter", "add in cons");
                viewTypes.add(0, 11);
            } else if (currentAd.source.equals("admob")) {
                viewTypes.add(0, 11);
            } else if (currentAd.source.equals("adx")) {
                viewTypes.add(0, 11);
            } else if (currentAd.source.equals("admob_banner")) {
                viewTypes.add(0, 11);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any type other than 12, in practice 11, gets the ad banner layout.
        if (viewType == 12) {

            View contentView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.i_games, parent, false);
            holder = new GameHolder(contentView);

        } else {
            View contentView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.i_fb_ad_banner, parent, false);
            holder = new BannerHolder(contentView);
        }


        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof GameHolder) {
            final GameHolder gameHolder = ((GameHolder) holder);
            // Example: with 3 games and one ad row, viewTypes has 4 entries, the offset is 1, and
            // position 2 maps to games index 1.
            gameHolder.actionButton.setText(games.get(position - (viewTypes.size() - games.size())).getCta());
            gameHolder.detailView.setText(games.get(position - (viewTypes.size() - games.size())).getDescription());
            gameHolder.titleView.setText(games.get(position - (viewTypes.size() - games.size())).getTitle());
            // Any exception from parsing a URL or starting a Glide load is swallowed, which leaves
            // that image unset.
            try {

                Glide.with(holder.itemView.getContext())
                        .load(Uri.parse(games.get(position - (viewTypes.size() - games.size())).getImageUrl()))
                        .into(gameHolder.coverImage);
                Glide.with(holder.itemView.getContext())
                        .load(Uri.parse(games.get(position - (viewTypes.size() - games.size())).getIconUrl()))
                        .into(gameHolder.iconView);
            } catch (Exception ignored) {
            }
            // The whole row and the call-to-action button both call installGame. The game index is
            // worked out again when the click happens, using the viewTypes size at that moment.
            gameHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    installGame(v, position - (viewTypes.size() - games.size()));
                }
            });
            gameHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    installGame(v, position - (viewTypes.size() - games.size()));
                }
            });

            return;
        }

        if (holder instanceof BannerHolder) {
            // A banner row only exists after currentAd was set to a non-null ad from one of these
            // four sources.
            if (currentAd.source.equals("fb")) {
                Logger.debug("GAdapter", "add in cons");
                bindFacebookAd(((BannerHolder) holder), (NativeAd) currentAd.ad);

            } else if (currentAd.source.equals("admob")) {
                ((BannerHolder) holder).container.removeAllViews();
                // The same ad View can still be attached to a container from an earlier bind, and
                // addView throws for a child that already has a parent, so it is detached first.
                detachFromParent((View) currentAd.ad);
                ((BannerHolder) holder).container.addView((View) currentAd.ad);
            } else if (currentAd.source.equals("adx")) {
                ((BannerHolder) holder).container.removeAllViews();
                detachFromParent((View) currentAd.ad);
                ((BannerHolder) holder).container.addView((View) currentAd.ad);
            } else if (currentAd.source.equals("admob_banner")) {
                ((BannerHolder) holder).container.removeAllViews();
                detachFromParent((View) currentAd.ad);
                ((BannerHolder) holder).container.addView((View) currentAd.ad);
            }
            return;
        }
    }

    /**
     * Does nothing when the view has no parent or its parent is not a ViewGroup.
     */
    private void detachFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions run from 0 to viewTypes.size() minus 1, so this never reads past the list.
        return viewTypes.get(position);
    }

    @Override
    public int getItemCount() {
        return viewTypes.size();
    }

    /**
     * Caches the child views of one game row so that binding does not repeat the findViewById
     * lookups.
     */
    private class GameHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        AspectRatioImageView coverImage;
        TextView titleView;
        TextView detailView;
        TextView actionButton;

        GameHolder(final View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            coverImage = (AspectRatioImageView) itemView.findViewById(R.id.coverImage);
            actionButton = (TextView) itemView.findViewById(R.id.action_btn);
            titleView = (TextView) itemView.findViewById(R.id.title);
            detailView = (TextView) itemView.findViewById(R.id.detail);
        }
    }

    /**
     * Takes a games index, not an adapter position. If the package is installed, it opens the
     * game's launch intent and silently does nothing if there is none. Otherwise it opens the Play
     * Store app when that is installed, or the web store page when it is not. A statistics event
     * is reported for each path.
     */
    private void installGame(View v, int position) {
        String name = games.get(position).getPackageName();
        Logger.debug("GamePkgName", "name = " + name);
        if (PackageUtils.isInstalled(name, v.getContext().getPackageManager())) {
            StatisticManager.reportGameClick(v.getContext(), "Installed_open", name);
            Intent launchIntent = v.getContext()
                    .getPackageManager().getLaunchIntentForPackage(name);
            if (launchIntent != null) {
                v.getContext().startActivity(launchIntent);
            }
        } else {
            // The market URI can still fail to resolve even when the store package is present, so
            // ActivityNotFoundException falls back to the web URL.
            if (PackageUtils.isInstalled("com.android.vending", v.getContext().getPackageManager())) {
                StatisticManager.reportGameClick(v.getContext(), "market_install", name);
                Uri uri = Uri.parse("market://details?id=" + name + "&referrer=utm_source%3DSpaceClean");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // These flags open the store page in a separate task that is not kept in history.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    v.getContext().startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    v.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + name +
                                    "&referrer=utm_source%3DSpaceClean")));
                }
            } else {
                StatisticManager.reportGameClick(v.getContext(), "web_install", name);
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + name +
                                "&referrer=utm_source%3DSpaceClean")));
            }
        }
    }

    /**
     * Builds a new AdBannerView on every bind, so a recycled holder never reuses views from an
     * earlier ad. The subtitle falls back to the social-context text when the ad has no subtitle.
     */
    private void bindFacebookAd(BannerHolder holder, final NativeAd ad) {

        final AdBannerView adView =
                new AdBannerView(holder.itemView.getContext());
        adView.setVisibility(View.VISIBLE);
        adView.setAdTitle(ad.getAdTitle());
        if (ad.getAdSubtitle() != null) {
            adView.setAdSubTitle(ad.getAdSubtitle());
        } else {
            adView.setAdSubTitle(ad.getAdSocialContext());
        }
        NativeAd.downloadAndDisplayImage(ad.getAdIcon(),
                adView.getAdIconView());
        adView.setAdActionText(ad.getAdCallToAction());
        AdChoicesView adChoicesView =
                new AdChoicesView(holder.itemView.getContext(), ad, true);
        // Adding the AdChoices view at index 0 and then bringing it to the front makes it draw
        // above the other banner children.
        adView.addView(adChoicesView, 0);
        adView.bringChildToFront(adChoicesView);

        // Only the action button is registered, so taps elsewhere on the banner are not routed to
        // the ad.
        ad.registerViewForInteraction(adView.getActionButton());

        // Clearing the container first keeps a rebound holder from stacking a second banner next
        // to the old one.
        holder.container.removeAllViews();
        holder.container.addView(adView);

    }

    /**
     * Holds only the container that the ad content is swapped into.
     */
    private class BannerHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;

        BannerHolder(final View adContainer) {
            super(adContainer);
            container = (RelativeLayout) adContainer.findViewById(R.id.ad_container);
        }
    }
}
