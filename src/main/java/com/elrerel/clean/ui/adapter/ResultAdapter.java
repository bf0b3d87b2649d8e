/*
 * Builds the ordered list of cards for a RecyclerView result screen and binds each one. The list
 * is a sequence of integer view-type codes chosen in the constructor from app settings, a
 * permission check, remote config, app-lock state and two native ad loads. For each position, the
 * code picks the holder that CardViewHolderFactory creates and the CardBinder routine that
 * onBindViewHolder calls. Ads can come back directly from loadAd or later through a callback, and
 * each is inserted at a preferred position. The constructor registers the adapter on the default
 * EventBus and starts NetworkSpeedMonitor, so release() must be called later to undo both and
 * destroy the ads.
 */
package com.elrerel.clean.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.elrerel.clean.cleaner.mod.BatteryStatusMonitor;
import com.elrerel.clean.cleaner.mod.BatteryTemperatureData;
import com.elrerel.clean.cleaner.mod.GameCenterModel;
import com.elrerel.clean.cleaner.mod.NetworkSpeedMonitor;
import com.elrerel.clean.config.PermissionChecker;
import com.elrerel.clean.config.TempFormatter;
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

public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private View headerView;
    /**
     * Holds one entry per adapter position, and each value is a view-type code. getItemCount and
     * getItemViewType read this list directly, so any change made after the adapter is attached
     * must be followed by the matching notify call.
     */
    private List<Integer> itemTypes;
    /**
     * Preferred insertion positions for the two ads, clamped to the list end. For example, with
     * the list [-1, 103] the size 2 is greater than 1, so the first ad goes to index 1, right
     * after the header.
     */
    private  int firstAdIndex=1;
    private int secondAdIndex=5;
    /**
     * Both fields are set from the loadAd return value and overwritten by the load callbacks.
     * Binding reads firstAd for codes 4, 8, 16 and 18, and secondAd for codes 1004, 1008, 17 and
     * 19.
     */
    private AdResult firstAd,secondAd;
    /**
     * Keeps reportSaverNative to one call per AdResult when the same ad card is bound again after
     * scrolling or a refresh. The contains check uses equals.
     */
    private List<AdResult> reportedAds = new ArrayList<>();


    public ResultAdapter(Context context, View headerView) {
        this.headerView = headerView;
        itemTypes = new ArrayList<>();
        // header
        itemTypes.add(-1);
        // Each optional card below is added only while its feature is still off, so the screen
        // offers only features that are not yet enabled.
        AppSettings settings = new AppSettings(context);

        if (!settings.isAutoBoostEnabled()) {
            itemTypes.add(103);
        }
        // Code 101 is added once if either condition holds: the permission is granted while screen
        // lock is off, or the remote charge-monitor function is on while the charge-monitor
        // setting is off.
        if ((PermissionChecker.hasPermission(context) && !settings.isScreenLockEnabled())
                || ((ConfContainerHolderSingleton.isChargeMonitorFunctionEnable()
                && !settings.isChargeMonitorEnabled()))) {
            itemTypes.add(101);
        }
        if (FloatingWindowConfigure.enableFloatingWindow()
                && !settings.isFloatingWindowEnabled()) {
            itemTypes.add(104);
        }

        if (settings.checkNotificationCleanConfig() &&
                !settings.isNotificationClean()) {
            itemTypes.add(105);
        }

        // loadAd can return a result at once and can also deliver one later through the callback,
        // so both paths below map and insert the ad.
        NativeModel nativeModel = NativeModel.getInstanceFor(context,NativeModel.saverResultNative1);
        firstAd=nativeModel.loadAd(
                new NativeModel.NativeAdCallback() {
                    @Override
                    public void onNativeAdLoaded(AdResult adResult) {
                        firstAd=adResult;
                        if (firstAd!=null){
                            int index;
                            // This takes the smaller of firstAdIndex and the current size. By the
                            // time the callback runs, later constructor steps may already have
                            // grown the list, so index 1 still lands directly after the header.
                            if (itemTypes.size() > firstAdIndex) {
                                index=firstAdIndex;
                            }else {
                                index=itemTypes.size();
                            }

                            // Maps the ad source to a view-type code. The sources "admob", "adx"
                            // and "admob_banner" all share code 8, which is bound as a banner
                            // ViewGroup. An unknown source returns without inserting or notifying.
                            if (firstAd.source.equals("fb")){
                                itemTypes.add(index, 4);
                            }else if (firstAd.source.equals("admob")){
                                itemTypes.add(index, 8);
                            }else if (firstAd.source.equals("adx")){
                                itemTypes.add(index, 8);
                            }else if (firstAd.source.equals("admob_banner")){
                                itemTypes.add(index, 8);
                            }else if (firstAd.source.equals("appnext")){
                                itemTypes.add(index, 16);
                            }else if (firstAd.source.equals("wemob")){
                                itemTypes.add(index, 18);
                            } else {
                                return;
                            }

                            // The callback can run after the RecyclerView already shows the list,
                            // so the insertion must be announced to keep positions in sync.
                            notifyItemInserted(index);
                        }


                    }
                }
        );
        // This is the synchronous path, taken while the constructor is still running. No
        // RecyclerView can hold this adapter yet, so no notify call is needed. An unknown source
        // inserts nothing here, but firstAd keeps its value.
        if (firstAd!=null){
            int index;
            if (itemTypes.size() > firstAdIndex) {
                index=firstAdIndex;
            }else {
                index=itemTypes.size();
            }

            if (firstAd.source.equals("fb")){
                itemTypes.add(index, 4);
            }else if (firstAd.source.equals("admob")){
                itemTypes.add(index, 8);
            }else if (firstAd.source.equals("adx")){
                itemTypes.add(index, 8);
            }else if (firstAd.source.equals("admob_banner")){
                itemTypes.add(index, 8);
            }else if (firstAd.source.equals("appnext")){
                itemTypes.add(index, 16);
            }else if (firstAd.source.equals("wemob")){
                itemTypes.add(index, 18);
            }

        }


        // The lock card (102) appears only when the lock is off and at least four lock records are
        // already loaded. Otherwise the records are loaded, and no card is added during this
        // construction.
        if (!LockManager.getInstance().isEnabled()) {
            if(LockRecordStore.getInstance(context).getLockInfos().size() >= 4){
                itemTypes.add(102);
            }else{
                LockRecordStore.getInstance(context).load();
            }
        }

        // These three cards, codes 100, 12 and 2, are always present, so the list is never only
        // the header.
        itemTypes.add(100);
        itemTypes.add(12);

        // Registration makes the @Subscribe onEvent methods below receive events. release() must
        // unregister, or the bus keeps a reference to this adapter.
        EventBus.getDefault().register(ResultAdapter.this);
        itemTypes.add(2);

        secondAd=  NativeModel.getInstanceFor(context,NativeModel.resultNative2).loadAd(
                new NativeModel.NativeAdCallback() {
                    @Override
                    public void onNativeAdLoaded(AdResult adResult) {
                        secondAd=adResult;

                        if (secondAd!=null){
                            int index;
                            // Same clamping as the first ad, using position 5. For example, with
                            // no optional cards and no first ad the list is [-1, 100, 12, 2],
                            // which has size 4, so the second ad is appended at index 4 after the
                            // network card.
                            if (itemTypes.size() > secondAdIndex) {
                                index=secondAdIndex;
                            }else {
                                index=itemTypes.size();
                            }

                            if (secondAd.source.equals("fb")){
                                itemTypes.add(index, 1004);
                            }else if (secondAd.source.equals("admob")){
                                itemTypes.add(index, 1008);
                            }else if (secondAd.source.equals("adx")){
                                itemTypes.add(index, 1008);
                            }else if (secondAd.source.equals("admob_banner")){
                                itemTypes.add(index, 1008);
                            }else if (secondAd.source.equals("appnext")){
                                itemTypes.add(index, 17);
                            }else if (secondAd.source.equals("wemob")){
                                itemTypes.add(index, 19);
                            } else {
                                return;
                            }

                            notifyItemInserted(index);
                        }
                    }
                }
        );
        if (secondAd!=null){
            int index;
            if (itemTypes.size() > secondAdIndex) {
                index=secondAdIndex;
            }else {
                index=itemTypes.size();
            }

            if (secondAd.source.equals("fb")){
                itemTypes.add(index, 1004);
            }else if (secondAd.source.equals("admob")){
                itemTypes.add(index, 1008);
            }else if (secondAd.source.equals("adx")){
                itemTypes.add(index, 1008);
            }else if (secondAd.source.equals("admob_banner")){
                itemTypes.add(index, 1008);
            }else if (secondAd.source.equals("appnext")){
                itemTypes.add(index, 17);
            }else if (secondAd.source.equals("wemob")){
                itemTypes.add(index, 19);
            }
        }

        // Started here and stopped in release(), so the two calls must stay paired.
        NetworkSpeedMonitor.getInstance().start();
        // add Game Center card
        if(GameCenterModel.getInstance().getGames().size() > 0){
            itemTypes.add(106);
        } else {
            GameCenterModel.getInstance().loadGames(context);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // headerView is one View instance reused for every header holder. A View can have only one
        // parent, and Android throws if it is added while still attached. It is therefore detached
        // from any earlier parent before being added to the new holder's root.
        if (viewType == -1) {
            RelativeLayoutHolder header =
                    (RelativeLayoutHolder) CardViewHolderFactory.createViewHolder(parent, viewType);
            holder = header;

            if (headerView != null && headerView.getParent() != null) {
                // remove first, then add
                ViewParent p = headerView.getParent();
                ViewGroup parentView = (ViewGroup) p;
                if (parentView != null) {
                    parentView.removeView(headerView);
                }
            }
            header.root.addView(headerView);
        } else {
            holder = CardViewHolderFactory.createViewHolder(parent, viewType);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return itemTypes.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts in each branch rely on CardViewHolderFactory creating the matching holder
        // class for that code. A mismatch fails with a ClassCastException at bind time.
        final int viewType = itemTypes.get(position);

        if (viewType == 9){
            bindTemperatureCard(holder);
        }else if (viewType == 11){
            bindMemoryCard(holder, "saver result");
        }else if (viewType == 12){
            bindStorageCard(holder,"saver result");
        }else if (viewType == 100){
            CardBinder.bindCpuCoolerCard((SimpleCardHolder)holder, "saver result");
        }else if (viewType == 106) {
            CardBinder.bindGameCard((HeaderViewHolder)holder,"batterySaver");
        }else if (viewType == 101) {
            bindChargeMasterCard(holder, "saver result", new CardBinder.ClickCallback() {
                @Override
                public void onCardClick(View v) {
                    // The close callbacks look up the card's current index instead of capturing
                    // the position, because ad inserts and other removals shift positions. The -1
                    // check makes a second close of an already removed card do nothing.
                    int index = itemTypes.indexOf(101);
                    if (index != -1) {
                        itemTypes.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            });
        }else if (viewType == 103) {
            bindAutoBoostCard(holder, new CardBinder.ClickCallback() {
                @Override
                public void onCardClick(View v) {
                    int index = itemTypes.indexOf(103);
                    if (index != -1) {
                        // Of the close handlers, only the auto-boost card reports a close
                        // statistic.
                        StatisticManager.reportCardClose(v.getContext(), "saver result");

                        itemTypes.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            });
        }else if (viewType == 105) {
            CardBinder.bindNotificationCard((SimpleCardHolder)holder, "Saver");
        }else if (viewType == 104) {
            bindFloatingCard(holder, new CardBinder.ClickCallback() {
                @Override
                public void onCardClick(View v) {
                    int index = itemTypes.indexOf(104);
                    if (index != -1) {
                        itemTypes.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            });
        }else if (viewType == 2){
            CardBinder.bindNetworkCard((NetworkCardHolder)holder);
        } else if (viewType == 102) {
           bindAppLockCard(holder);
        }else  if (viewType == 4) {
            // A fb ad card is bound only when its ad field is still set. Otherwise the holder
            // keeps whatever it showed before.
            if (null!=firstAd){
                bindNativeAd((FacebookAdCardHolder) holder,firstAd);
            }
        }else  if (viewType == 1004) {
            if (null!=secondAd){
                bindNativeAd((FacebookAdCardHolder) holder,secondAd);
            }
        }else if (viewType== 8){
            BannerCardHolder bannerCardHolder=(BannerCardHolder)holder;
            // A banner ad is bound only when adObject is a ViewGroup. The same view is reused on
            // every bind, so it is removed from any earlier container and the target container is
            // cleared before the view is added.
            if (null!=firstAd &&(firstAd.adObject instanceof ViewGroup)){
                ViewGroup adView=(ViewGroup)firstAd.adObject;

                if (adView!=null){
                    ViewParent p = adView.getParent();
                    if (p!=null){
                        ViewGroup parentView = (ViewGroup) p;
                        if (parentView != null) {
                            parentView.removeView(adView);
                        }
                    }

                }
                bannerCardHolder.bannerContainer.removeAllViews();
                bannerCardHolder.bannerContainer.addView(adView);
            }

        }else if(viewType== 1008){
            BannerCardHolder bannerCardHolder=(BannerCardHolder)holder;
            if (null!=secondAd &&(secondAd.adObject instanceof ViewGroup)){
                ViewGroup adView=(ViewGroup)secondAd.adObject;
                if (adView!=null){
                    ViewParent p = adView.getParent();
                    if (p!=null){
                        ViewGroup parentView = (ViewGroup) p;
                        if (parentView != null) {
                            parentView.removeView(adView);
                        }
                    }
                }
                bannerCardHolder.bannerContainer.removeAllViews();
                bannerCardHolder.bannerContainer.addView(adView);
            }
        }else if(viewType == 16){
            Logger.log("SRAdapter","onBindViewHolder()...");
            // The Appnext and Wemob binders receive the whole AdResult for the matching ad slot,
            // first for codes 16 and 18 and second for codes 17 and 19.
            CardBinder.bindAppnextNativeCard(firstAd,holder);

        }else if(viewType == 17){
            CardBinder.bindAppnextNativeCard(secondAd,holder);

        }
        else if(viewType == 18){
            CardBinder.bindWemobNativeCard(firstAd,holder);

        }else if(viewType == 19){
            CardBinder.bindWemobNativeCard(secondAd,holder);

        }

    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    /**
     * Fills a Facebook ad card only when adObject is a NativeAd that reports itself loaded.
     * Otherwise the holder is left as it was.
     */
    private void bindNativeAd(final FacebookAdCardHolder holder, AdResult adResult) {
        NativeAd nativeAd=null;
        if ( adResult.adObject instanceof NativeAd ){
            nativeAd=(NativeAd) adResult.adObject;
        }

        if (nativeAd!= null && nativeAd.isAdLoaded() ) {
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), holder.icon);
            holder.mediaCover.setNativeAd(nativeAd);

            // Old AdChoices views are removed before the new one is inserted at index 0, so
            // rebinding a recycled holder does not stack several of them.
            holder.removeAdChoices();
            AdChoicesView adChoicesView = new AdChoicesView(holder.itemView.getContext(), nativeAd, true);
            holder.adChoicesContainer.addView(adChoicesView, 0);

            holder.title.setText(nativeAd.getAdTitle());
            holder.subtitle.setText(nativeAd.getAdSubtitle());
            holder.detail.setText(nativeAd.getAdBody());
            holder.actionButton.setText(nativeAd.getAdCallToAction());

            Logger.log("SRAdapter","nativeHolder.ctr :"+adResult.ctr);
            // The same high-CTR flag goes to both the statistics report and holder.bindAd, so both
            // use one threshold from AdUtils.
            boolean isHighCTR = AdUtils.isHighCtr(adResult.ctr);

            if (!reportedAds.contains(adResult)) {
                reportedAds.add(adResult);
                StatisticManager.reportSaverNative(isHighCTR);
            }
            holder.bindAd(nativeAd, isHighCTR);
        }
    }

    /**
     * The card click opens CActivity with an entry-point extra and finishes the hosting Activity
     * when the view's context is one.
     */
    private void bindTemperatureCard(RecyclerView.ViewHolder holder) {
        final Context context = holder.itemView.getContext();
        ProgressCardHolder h = (ProgressCardHolder)holder;
        h.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context ctx = v.getContext();
                Intent intent = new Intent(ctx, CActivity.class);
                intent.putExtra("entry_point", "Result Card");
                ctx.startActivity(intent);
                if (ctx instanceof Activity) {
                    ((Activity) ctx).finish();
                }
            }
        });
        // Integer division drops the remainder, so a reading of 357 sets the progress to 35.
        h.progressBar.setProgress(BatteryStatusMonitor.getInstance().getTemperature() / 10);
        h.title.setText(context.getResources().getString(R.string.card_title_temperature));

        // The state text reads BatteryTemperatureData, while the progress bar above reads
        // BatteryStatusMonitor. The two values come from separate sources.
        h.cardState.setText(TempFormatter.format(context, BatteryTemperatureData.getInstance().getTemperature(), false));
        h.cardIcon.setImageResource(R.mipmap.ic_card_temperature);
        h.cardAction.setText(R.string.card_action_temp);

        Resources res = context.getResources();
        h.progressBar.setProgressDrawable(res.getDrawable(R.drawable.temperature_custom_progressbar));
    }

    /**
     * This and the wrappers below only cast the holder and delegate to CardBinder, fixing the
     * entry-point string where the call has none.
     */
    private void bindMemoryCard(RecyclerView.ViewHolder holder, String ePoint) {
        CardBinder.bindMemoryCard((ProgressCardHolder)holder, ePoint);
    }

    private void bindStorageCard(RecyclerView.ViewHolder holder, String ePoint) {
        CardBinder.bindStorageCard((ProgressCardHolder)holder, ePoint);
    }

    private void bindChargeMasterCard(RecyclerView.ViewHolder holder, String ePoint, CardBinder.ClickCallback callback) {
        CardBinder.bindChargeMasterCard((SimpleCardHolder)holder, ePoint, callback);
    }

    private void bindFloatingCard(RecyclerView.ViewHolder holder, CardBinder.ClickCallback callback) {
        CardBinder.bindFloatingCard((SimpleCardHolder)holder, "BatterySaver", callback);
    }

    private void bindAutoBoostCard(RecyclerView.ViewHolder holder, CardBinder.ClickCallback callback) {
        CardBinder.bindAutoBoostCard((SimpleCardHolder) holder, callback);
    }

    private void bindAppLockCard(RecyclerView.ViewHolder holder) {
        CardBinder.bindAppLockCard((AppIconsCardHolder)holder);
    }

    /**
     * Undoes the constructor's side effects by unregistering from EventBus, stopping the speed
     * monitor and destroying both ads. Call it once the adapter is no longer shown.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        NetworkSpeedMonitor.getInstance().stop();

        // Clearing the field drops this adapter's reference to the header view.
        headerView = null;

        if (firstAd !=null){
            firstAd.destroy();
        }

        if (secondAd!=null){
            secondAd.destroy();
        }


    }

    /**
     * Refreshes only the first card with code 9. The payload is non-null, but onBindViewHolder
     * here has no payload handling, and the default three-argument form forwards to it, so the
     * card is fully rebound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DoubleValue e) {
        Logger.log("SRAdapter","OnGetCpuTemperature :"+e.value);
        // refresh the temperature card
        for (int i = 0; i < itemTypes.size(); i++) {
            if (itemTypes.get(i) == 9) {
                notifyItemChanged(i, new Object());
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringPair speed) {
        Logger.log("SRAdapter","NetworkSpeed :"+speed.first);
        for (int i = 0; i < itemTypes.size(); i++) {
            if (itemTypes.get(i) == 2) {
                notifyItemChanged(i, speed);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GameCenterModel.GamesLoadedEvent event){
        Logger.log("SRAdapter","onEvent gameLoaded");
        if (!itemTypes.contains(106) && GameCenterModel.getInstance().getGames().size() > 0) {
            itemTypes.add(106);
        }
        notifyDataSetChanged();
    }
}
