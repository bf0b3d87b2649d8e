/*
 * Builds the cards shown after a boost as an ordered list of integer view types. The index in
 * itemTypes is the adapter position, and the value picks both the holder made by
 * CardViewHolderFactory and the branch in onBindViewHolder. The constructor chooses cards from
 * settings, permissions, remote config and singleton state, and places up to two native ads near
 * fixed target slots, either at once or later from a load callback. Clicks and EventBus events
 * then edit itemTypes and notify the affected rows, so rows are found by type rather than by a
 * stored position. The constructor registers with EventBus and starts NetworkSpeedMonitor, which
 * release undoes.
 */
package com.elrerel.clean.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.elrerel.clean.config.PermissionChecker;
import com.elrerel.clean.config.TempFormatter;
import com.elrerel.clean.cleaner.mod.BatteryStatusMonitor;
import com.elrerel.clean.cleaner.mod.BatteryTemperatureData;
import com.elrerel.clean.cleaner.mod.GameCenterModel;
import com.elrerel.clean.cleaner.mod.NetworkSpeedMonitor;
import com.elrerel.clean.event.DoubleValue;
import com.elrerel.clean.event.StringPair;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.act.CActivity;
import com.elrerel.clean.ui.adp.viewholder.HeaderViewHolder;
import com.elrerel.clean.ui.view.ad.CardBinder;
import com.elrerel.clean.ui.view.ad.CardViewHolderFactory;
import com.elrerel.clean.ui.view.ad.holder.AppIconsCardHolder;
import com.elrerel.clean.ui.view.ad.holder.BannerCardHolder;
import com.elrerel.clean.ui.view.ad.holder.FacebookAdCardHolder;
import com.elrerel.clean.ui.view.ad.holder.NetworkCardHolder;
import com.elrerel.clean.ui.view.ad.holder.ProgressCardHolder;
import com.elrerel.clean.ui.view.ad.holder.RelativeLayoutHolder;
import com.elrerel.clean.ui.view.ad.holder.SimpleCardHolder;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.lock.app.core.LockManager;
import com.elrerel.lock.core.db.store.LockRecordStore;
import com.elrerel.utils.AdUtils;
import com.elrerel.utils.ads.AdResult;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.remoteconf.ConfContainerHolderSingleton;
import com.elrerel.utils.remoteconf.config.FloatingWindowConfigure;
import com.elrerel.utils.stats.StatisticManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BoostResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private View headerView;
    /**
     * One entry per row: getItemViewType returns the value at index i and getItemCount returns the
     * size, so any add or remove made after the adapter is attached must be paired with a notify
     * call.
     */
    private List<Integer> itemTypes;
    private boolean visible = true;
    private AdResult firstAd;
    private AdResult secondAd;
    /**
     * Ads already counted by bindNativeAd, so a row that is rebound with the same AdResult while
     * scrolling reports the statistic only once.
     */
    private List<AdResult> reportedAds = new ArrayList<>();

    /**
     * Target indices for the two ads; an insert goes to this index, or to the end when the list is
     * shorter. Index 1 is just below the header at index 0.
     */
    private int firstAdPosition = 1;
    private int secondAdPosition = 5;

    public BoostResultAdapter(final Context context, View headerView) {
        this.headerView = headerView;
        itemTypes = new ArrayList<>();
        // -1 is the header type that onCreateViewHolder treats specially; adding it first keeps
        // the header at position 0.
        itemTypes.add(-1);


        final AppSettings settings = new AppSettings(context);

        if (!settings.isAutoBoostEnabled()) {
            itemTypes.add(103);
        }

        if (settings.checkNotificationCleanConfig() && !settings.isNotificationClean()) {
            itemTypes.add(105);
        }

        if (FloatingWindowConfigure.enableFloatingWindow() && !settings.isFloatingWindowEnabled()) {
            itemTypes.add(104);
        }

        // A single type 101 card covers two cases: PermissionChecker passes while screen lock is
        // off, or charge monitoring is enabled remotely while off in settings.
        if ((PermissionChecker.hasPermission(context) && !settings.isScreenLockEnabled()) || (ConfContainerHolderSingleton.isChargeMonitorFunctionEnable() && !settings.isChargeMonitorEnabled())) {
            itemTypes.add(101);
        }

        // Both outcomes of getNativeAd are handled: an ad delivered to the callback is inserted
        // there and announced with notifyItemInserted, and the value returned by the call goes
        // through the inline block below.
        firstAd = NativeModel.getInstanceFor(context, NativeModel.boostResultNative1)
                .getNativeAd(new NativeModel.NativeAdCallback() {
                    @Override
                    public void onNativeAdLoaded(AdResult ad) {
                        firstAd = ad;
                        if (firstAd != null) {
                            // Worked case: with [-1, 103, 101] the size 3 exceeds 1, so the ad
                            // goes to index 1 between the header and the first card; with only
                            // [-1] the size equals 1 and the ad is appended at index 1 as well.
                            int addPos = itemTypes.size() > firstAdPosition ? firstAdPosition : itemTypes.size();
                            if (firstAd.type.equals("fb")) {
                                itemTypes.add(addPos, 4);
                            }else if(firstAd.type.equals("admob")){
                                itemTypes.add(addPos, 8);
                            }else if(firstAd.type.equals("adx")){
                                itemTypes.add(addPos, 8);
                            }else if(firstAd.type.equals("admob_banner")){
                                itemTypes.add(addPos, 8);
                            }else if(firstAd.type.equals("appnext")){
                                itemTypes.add(addPos, 16);
                            }else if(firstAd.type.equals("wemob")){
                                itemTypes.add(addPos, 18);
                            } else {
                                // An unrecognised ad type adds no row, and returning here also
                                // skips notifyItemInserted, so the announced count matches
                                // itemTypes.
                                return;
                            }
                            notifyItemInserted(addPos);
                        }
                    }
                });

        // Inline placement for an ad returned directly; it runs inside the constructor, before any
        // RecyclerView can observe this adapter, so no notify call is made. An unknown type simply
        // adds nothing.
        if (firstAd != null) {
            int addPos = itemTypes.size() > firstAdPosition ? firstAdPosition : itemTypes.size();
            if (firstAd.type.equals("fb")) {
                itemTypes.add(addPos, 4);
            } else if(firstAd.type.equals("admob")){
                itemTypes.add(addPos, 8);
            }else if(firstAd.type.equals("adx")){
                itemTypes.add(addPos, 8);
            }else if(firstAd.type.equals("admob_banner")){
                itemTypes.add(addPos, 8);
            }else if(firstAd.type.equals("appnext")){
                itemTypes.add(addPos, 16);
            }else if(firstAd.type.equals("wemob")){
                itemTypes.add(addPos, 18);
            }
        }

        // The type 102 card is added only when locking is off and at least four lock records are
        // present; otherwise the store is asked to load and no card is added in this constructor.
        if(!LockManager.getInstance().isEnabled()) {
            if (LockRecordStore.getInstance(context).getLockInfos().size() >= 4) {
                itemTypes.add(102);
            }else {
                LockRecordStore.getInstance(context).load();
            }
        }

        // Rows 100, 12 and 2 are added unconditionally, after the first ad and the optional cards
        // above.
        itemTypes.add(100);
        itemTypes.add(12);

        // Registration activates the @Subscribe methods below; release must unregister, or
        // EventBus keeps a reference to this adapter.
        EventBus.getDefault().register(this);
        itemTypes.add(2);

        secondAd = NativeModel.getInstanceFor(context, NativeModel.resultNative2)
                .getNativeAd(new NativeModel.NativeAdCallback() {
                    @Override
                    public void onNativeAdLoaded(AdResult ad) {
                        secondAd = ad;
                        if (secondAd != null) {
                            // Same clamping as the first ad with target 5: if itemTypes holds 4
                            // rows the ad is appended at index 4, and with 8 rows it lands at
                            // index 5 and shifts later rows down.
                            int addPos = itemTypes.size() > secondAdPosition ? secondAdPosition : itemTypes.size();
                            if (secondAd.type.equals("fb")) {
                                itemTypes.add(addPos, 1004);
                            }else if(secondAd.type.equals("admob")){
                                itemTypes.add(addPos, 1008);
                            }else if(secondAd.type.equals("adx")){
                                itemTypes.add(addPos, 1008);
                            }else if(secondAd.type.equals("admob_banner")){
                                itemTypes.add(addPos, 1008);
                            }else if(secondAd.type.equals("appnext")){
                                itemTypes.add(addPos, 17);
                            }else if(secondAd.type.equals("wemob")){
                                itemTypes.add(addPos, 19);
                            } else {
                                return;
                            }
                            notifyItemInserted(addPos);
                        }
                    }
                });

        // Inline placement for a directly returned second ad, computed on the list as it stands
        // after the first ad and the fixed rows were added.
        if (secondAd != null) {
            int addPos = itemTypes.size() > secondAdPosition ? secondAdPosition : itemTypes.size();
            if (secondAd.type.equals("fb")) {
                itemTypes.add(addPos, 1004);
            }else if(secondAd.type.equals("admob")){
                itemTypes.add(addPos, 1008);
            }else if(secondAd.type.equals("adx")){
                itemTypes.add(addPos, 1008);
            }else if(secondAd.type.equals("admob_banner")){
                itemTypes.add(addPos, 1008);
            }else if(secondAd.type.equals("appnext")){
                itemTypes.add(addPos, 17);
            }else if(secondAd.type.equals("wemob")){
                itemTypes.add(addPos, 19);
            }
        }



        // Started here and stopped in release.
        NetworkSpeedMonitor.getInstance().start();

        // The game card is added now only if games are already loaded; otherwise loading starts
        // and onEvent(GamesLoadedEvent) can add the row later.
        if(GameCenterModel.getInstance().getGames().size() > 0){
            itemTypes.add(106);
        }else {
            GameCenterModel.getInstance().loadGames(context);
        }
    }

    /**
     * Every type goes through CardViewHolderFactory; the header type also moves the single
     * headerView into the new holder's root.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == -1) {
            RelativeLayoutHolder headerViewHolder = (RelativeLayoutHolder) CardViewHolderFactory.createViewHolder(parent, viewType);

            // A View can have only one parent, so the header is detached from any earlier holder
            // first; without this, addView throws IllegalStateException when the header row is
            // created again.
            if (headerView != null && headerView.getParent() != null) {
                ViewGroup root = (ViewGroup) headerView.getParent();
                if (root != null) {
                    root.removeView(headerView);
                }
            }

            headerViewHolder.root.addView(headerView);

            holder = headerViewHolder;
        } else {
            holder = CardViewHolderFactory.createViewHolder(parent, viewType);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return itemTypes.get(position);
    }

    /**
     * Dispatches on the type stored at this position. Each branch casts holder to the class the
     * factory builds for that type, so a type and its holder class must stay matched. Types with
     * no branch are left unbound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = itemTypes.get(position);
        Context context = holder.itemView.getContext();

        if (type == 4) {
            if (firstAd != null) bindNativeAd((FacebookAdCardHolder)holder, firstAd);
        }else if(type == 1004){
            if (secondAd != null) bindNativeAd((FacebookAdCardHolder)holder, secondAd);
        }else if (type == 101) {
            bindChargeMasterCard(holder, "boost result", new CardBinder.ClickCallback() {
                @Override
                public void onCardClick(View view) {
                    // The row's index is looked up by type at click time rather than taken from
                    // position, because ad inserts and other removals may have moved it; -1 means
                    // the row is already gone.
                    int indexOf = itemTypes.indexOf(101);
                    if(indexOf != -1){
                        itemTypes.remove(indexOf);
                        notifyItemRemoved(indexOf);
                    }
                }
            });
        } else if (type == 103) {
            bindAutoBoostCard(holder, new CardBinder.ClickCallback() {
                @Override
                public void onCardClick(View view) {
                    int indexOf = itemTypes.indexOf(103);
                    if(indexOf != -1) {
                        // The statistic is reported only while the row is still present, so a
                        // repeated click after removal reports nothing.
                        StatisticManager.reportEnableAutoBoost(view.getContext(), "boost result");
                        itemTypes.remove(indexOf);
                        notifyItemRemoved(indexOf);
                    }
                }
            });
        } else if (type == 105) {
            bindNotificationCard(holder);
        } else if (type == 104) {
            bindFloatingCard(holder, new CardBinder.ClickCallback() {
                @Override
                public void onCardClick(View view) {
                    int indexOf = itemTypes.indexOf(104);
                    if(indexOf != -1) {
                        itemTypes.remove(indexOf);
                        notifyItemRemoved(indexOf);
                    }
                }
            });
        } else if (type == 8) {
            BannerCardHolder bannerCardHolder = (BannerCardHolder) holder;
            // The banner ad object is itself the view. It is detached from any container that held
            // it before, then the target container is cleared, so it ends up holding only this ad.
            if (firstAd != null && firstAd.ad instanceof ViewGroup) {
                ViewGroup adView = (ViewGroup) firstAd.ad;
                if (adView != null && adView.getParent() != null) {
                    ViewGroup root = (ViewGroup) adView.getParent();
                    if (root != null) {
                        root.removeView(adView);
                    }
                }

                bannerCardHolder.bannerContainer.removeAllViews();
                bannerCardHolder.bannerContainer.addView(adView);
            }
        } else if (type == 1008) {
            // Same move-and-clear as type 8, applied to the second ad.
            BannerCardHolder bannerCardHolder = (BannerCardHolder) holder;
            if (secondAd != null && secondAd.ad instanceof ViewGroup) {
                ViewGroup adView = (ViewGroup) secondAd.ad;
                if (adView != null && adView.getParent() != null) {
                    ViewGroup root = (ViewGroup) adView.getParent();
                    if (root != null) {
                        root.removeView(adView);
                    }
                }

                bannerCardHolder.bannerContainer.removeAllViews();
                bannerCardHolder.bannerContainer.addView(adView);
            }
        } else if (type == 9) {
            bindTemperatureCard(holder);
        } else if (type == 11) {
            bindMemoryCard(holder, "boost result");
        } else if (type == 12) {
            bindStorageCard(holder, "boost result");
        } else if (type == 2) {
            bindNetworkSpeedCard(holder);
        } else if (type == 102) {
            bindAppLockCard(holder);
        } else if (type == 100) {
            CardBinder.bindCpuCoolerCard((SimpleCardHolder)holder, "boost result");
        } else if (type == 106) {
            CardBinder.bindGameCard((HeaderViewHolder)holder, "boost");
        }else if(type == 16){
            Logger.debug("BRAdapter", "onBindViewHolder()...");
            CardBinder.bindAppnextNativeCard(firstAd, holder);

        }else if(type == 17){
            CardBinder.bindAppnextNativeCard(secondAd, holder);

        }else if(type == 18){
            CardBinder.bindWemobNativeCard(firstAd, holder);

        }else if(type == 19){
            CardBinder.bindWemobNativeCard(secondAd, holder);
        }
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    /**
     * Fills a Facebook native ad card; it returns without binding when the AdResult does not hold
     * a NativeAd or the ad has not finished loading.
     */
    private void bindNativeAd(FacebookAdCardHolder nativeHolder, AdResult ad){
        NativeAd nativeAd = null;
        if (ad.ad instanceof NativeAd) {
            nativeAd = (NativeAd) ad.ad;
        }

        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            return;
        }
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeHolder.icon);

        nativeHolder.mediaCover.setNativeAd(nativeAd);
        // The old AdChoices view is removed first, so rebinding the same holder does not stack a
        // second one at index 0.
        nativeHolder.removeAdChoices();
        AdChoicesView adChoicesView = new AdChoicesView(nativeHolder.itemView.getContext(), nativeAd, true);
        nativeHolder.adChoicesContainer.addView(adChoicesView, 0);

        nativeHolder.title.setText(nativeAd.getAdTitle());
        nativeHolder.subtitle.setText(nativeAd.getAdSubtitle());
        nativeHolder.detail.setText(nativeAd.getAdBody());
        nativeHolder.actionButton.setText(nativeAd.getAdCallToAction());

        Logger.debug("BRAdapter", "nativeHolder.ctr :" + ad.ctr);
        boolean highCTR = AdUtils.isHighCtr(ad.ctr);
        // contains relies on AdResult equality, so each ad is reported once, however often its row
        // is rebound.
        if (!reportedAds.contains(ad)) {
            reportedAds.add(ad);
            StatisticManager.reportBoostNative(highCTR);
        }

        nativeHolder.bindAd(nativeAd, highCTR);
    }


    private void bindTemperatureCard(RecyclerView.ViewHolder holder) {
        Context context = holder.itemView.getContext();

        ProgressCardHolder progressCardHolder = (ProgressCardHolder) holder;

        // Tapping the card opens CActivity with entry point "Result Card" and finishes the current
        // screen when the context is an Activity.
        progressCardHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent = new Intent(context, CActivity.class);
                intent.putExtra("entry_point", "Result Card");
                context.startActivity(intent);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });

        int temperature = BatteryStatusMonitor.getInstance().getTemperature();
        // Integer division: a reading of 356 gives progress 35.
        progressCardHolder.progressBar.setProgress(temperature / 10);
        progressCardHolder.title.setText(context.getResources().getString(R.string.card_title_temperature));
        // The state text uses BatteryTemperatureData, while the progress bar above uses
        // BatteryStatusMonitor.
        progressCardHolder.cardState.setText(TempFormatter.format(context, BatteryTemperatureData.getInstance().getTemperature(), false));
        progressCardHolder.cardIcon.setImageResource(R.mipmap.ic_card_temperature);
        progressCardHolder.cardAction.setText(R.string.card_action_temp);
        Drawable drawable = context.getResources().getDrawable(R.drawable.temperature_custom_progressbar);
        progressCardHolder.progressBar.setProgressDrawable(drawable);
    }

    private void bindMemoryCard(RecyclerView.ViewHolder holder, String source) {
        CardBinder.bindMemoryCard((ProgressCardHolder) holder, source);
    }

    private void bindStorageCard(RecyclerView.ViewHolder holder, String source) {
        CardBinder.bindStorageCard((ProgressCardHolder) holder, source);
    }

    private void bindChargeMasterCard(RecyclerView.ViewHolder holder, String source, CardBinder.ClickCallback callback) {
        CardBinder.bindChargeMasterCard((SimpleCardHolder) holder, source, callback);
    }

    private void bindFloatingCard(RecyclerView.ViewHolder holder, CardBinder.ClickCallback callback) {
        CardBinder.bindFloatingCard((SimpleCardHolder) holder, "Boost", callback);
    }

    private void bindAutoBoostCard(RecyclerView.ViewHolder holder, CardBinder.ClickCallback callback) {
        CardBinder.bindAutoBoostCard((SimpleCardHolder) holder, callback);
    }

    private void bindNetworkSpeedCard(RecyclerView.ViewHolder holder) {
        CardBinder.bindNetworkCard((NetworkCardHolder) holder);
    }

    private void bindAppLockCard(RecyclerView.ViewHolder holder) {
        CardBinder.bindAppLockCard((AppIconsCardHolder) holder);
    }

    private void bindNotificationCard(RecyclerView.ViewHolder holder) {
        CardBinder.bindNotificationCard((SimpleCardHolder) holder, "Boost");
    }

    /**
     * Undoes the constructor's EventBus registration and NetworkSpeedMonitor start, drops the
     * header view and destroys whichever ads were received.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        NetworkSpeedMonitor.getInstance().stop();
        headerView = null;
        if(firstAd != null) firstAd.destroy();
        if(secondAd != null) secondAd.destroy();
    }


    /**
     * Refreshes only the first row of type 9, if there is one. Because only the two-argument
     * onBindViewHolder is overridden, the payload is ignored and the row is rebound in full.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DoubleValue value) {
        Logger.debug("BRAdapter", "OnGetCpuTemperature :" + value.value);
        for (int i = 0; i < itemTypes.size(); i++) {
            int type = itemTypes.get(i);
            if (type == 9) {
                notifyItemChanged(i, new Object());
                break;
            }
        }
    }

    /**
     * Same lookup for the type 2 row, with the event itself passed as the payload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringPair value) {
        Logger.debug("BRAdapter", "NetworkSpeed :" + value.first);
        for (int i = 0; i < itemTypes.size(); i++) {
            int type = itemTypes.get(i);
            if (type == 2) {
                notifyItemChanged(i, value);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GameCenterModel.GamesLoadedEvent value) {
        Logger.debug("BRAdapter", "onEvent gameLoaded");
        // The contains check keeps repeated events from adding a second game card.
        // notifyDataSetChanged rebinds every row, even when nothing was added.
        if (!itemTypes.contains(106) && GameCenterModel.getInstance().getGames().size() > 0) {
            itemTypes.add(106);
        }

        notifyDataSetChanged();
    }
}
