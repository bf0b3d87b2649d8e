/*
 * Builds and drives the card list shown on a clean-result screen, with itemTypes as the single
 * source of truth: each entry is a view type, and its index is the adapter position. The
 * constructor picks feature cards from AppSettings and other checks, then places up to two native
 * ads at fixed slots, either at once or later from a load callback with notifyItemInserted.
 * onCreateViewHolder and onBindViewHolder map each type to a holder and a CardBinder call, and
 * click callbacks drop a card from itemTypes. EventBus events refresh the network card and add the
 * game card, and release() must be called to undo the registration, monitor start and ads the
 * constructor set up.
 */
package com.elrerel.clean.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.elrerel.clean.config.PermissionChecker;
import com.elrerel.clean.cleaner.mod.GameCenterModel;
import com.elrerel.clean.cleaner.mod.NetworkSpeedMonitor;
import com.elrerel.clean.event.StringPair;
import com.elrerel.clean.prefs.AppSettings;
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
import com.elrerel.lock.app.core.LockManager;
import com.elrerel.lock.core.db.store.LockRecordStore;
import com.elrerel.utils.AdUtils;
import com.elrerel.utils.ads.AdResult;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.remoteconf.config.FloatingWindowConfigure;
import com.elrerel.utils.stats.StatisticManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CleanResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Externally built header content; it is moved into the type -1 holder each time that holder
     * is created.
     */
    private View headerView;
    // view type of each card, in display order
    private List<Integer> itemTypes;

    /**
     * Set from the synchronous getNativeAd return and overwritten by the load callback; the bind
     * code reads it for types 4, 8, 16 and 18.
     */
    private AdResult firstAd;
    /**
     * Target index for the first ad, right after the header, clamped to the list size when
     * inserting.
     */
    private int firstAdPosition = 1;
    private AdResult secondAd;
    /**
     * AdResults already reported to StatisticManager, so a rebind of the same ad does not report
     * it again; lookup uses contains, so it follows AdResult.equals.
     */
    private List<AdResult> reportedAds = new ArrayList<>();
    /**
     * Target index for the second ad; because it is a fixed index, where it lands depends on how
     * many cards come before it at insertion time.
     */
    private int secondAdPosition = 5;

    public CleanResultAdapter(Context context, View headerCard) {
        headerView = headerCard;
        itemTypes = new ArrayList<>();
        // header card
        itemTypes.add(-1);
        AppSettings appSettings = new AppSettings(context);
        // Type 101 is the charge card; it needs the permission check to pass and the screen-lock
        // setting to be off.
        if (PermissionChecker.hasPermission(context) && !appSettings.isScreenLockEnabled()) {
            itemTypes.add(101);
        }
        if (!appSettings.isAutoBoostEnabled()) {
            itemTypes.add(103);
        }

        if (FloatingWindowConfigure.enableFloatingWindow() && !appSettings.isFloatingWindowEnabled()) {
            itemTypes.add(104);
        }

        if (appSettings.checkNotificationCleanConfig() && !appSettings.isNotificationClean()) {
            itemTypes.add(105);
        }

        // first ad slot: 4 = Facebook, 8 = AdMob view, 16 = Appnext, 18 = Wemob
        NativeModel adModel1 = NativeModel.getInstanceFor(context, NativeModel.cleanResultNative1);
        // The return value is handled synchronously below; the callback handles a result delivered
        // through it and, unlike the synchronous path, notifies the RecyclerView of the insertion.
        firstAd = adModel1.getNativeAd(new NativeModel.NativeAdCallback() {
            @Override
            public void onNativeAdLoaded(AdResult result) {
                firstAd = result;
                if (firstAd != null) {
                    // Clamp so add(index, ...) never goes past the end: with only the header
                    // present (size 1), 1 > 1 is false, so index is 1 and the ad is appended; with
                    // size 4 the ad goes in at index 1.
                    int index = itemTypes.size() > firstAdPosition ? firstAdPosition : itemTypes.size();
                    if (firstAd.platform.equals("fb")) {
                        itemTypes.add(index, 4);
                    } else if (firstAd.platform.equals("admob")) {
                        itemTypes.add(index, 8);
                    } else if (firstAd.platform.equals("adx")) {
                        itemTypes.add(index, 8);
                    } else if (firstAd.platform.equals("admob_banner")) {
                        itemTypes.add(index, 8);
                    } else if (firstAd.platform.equals("appnext")) {
                        itemTypes.add(index, 16);
                    } else if (firstAd.platform.equals("wemob")) {
                        itemTypes.add(index, 18);
                    } else {
                        // An unrecognised platform inserts nothing, so the notify call below is
                        // skipped to keep itemTypes and the RecyclerView in step.
                        return;
                    }
                    notifyItemInserted(index);
                }
            }
        });
        // Same platform-to-type mapping as the callback, but no notify call, since the adapter is
        // still being constructed.
        if (firstAd != null) {
            int index = itemTypes.size() > firstAdPosition ? firstAdPosition : itemTypes.size();
            if (firstAd.platform.equals("fb")) {
                itemTypes.add(index, 4);
            } else if (firstAd.platform.equals("admob")) {
                itemTypes.add(index, 8);
            } else if (firstAd.platform.equals("adx")) {
                itemTypes.add(index, 8);
            } else if (firstAd.platform.equals("admob_banner")) {
                itemTypes.add(index, 8);
            } else if (firstAd.platform.equals("appnext")) {
                itemTypes.add(index, 16);
            } else if (firstAd.platform.equals("wemob")) {
                itemTypes.add(index, 18);
            }
        }
        if (!LockManager.getInstance().isEnabled()) {
            // The app-lock card needs at least four lock records; with fewer, the stored records
            // are cleared instead of showing the card.
            if (LockRecordStore.getInstance(context).getLockInfos().size() >= 4) {
                itemTypes.add(102);
            } else {
                LockRecordStore.getInstance(context).clear();
            }
        }

        itemTypes.add(11);
        itemTypes.add(100);
        // Registration must happen before the network monitor starts so speed events reach
        // onEvent(StringPair); release() undoes both.
        EventBus.getDefault().register(this);
        itemTypes.add(2);
        // Started after the type 2 network card is in the list, so the first speed event finds a
        // card to refresh.
        NetworkSpeedMonitor.getInstance().start();

        // second ad slot: 1004 = Facebook, 1008 = AdMob view, 17 = Appnext, 19 = Wemob
        NativeModel adModel2 = NativeModel.getInstanceFor(context, NativeModel.resultNative2);
        secondAd = adModel2.getNativeAd(new NativeModel.NativeAdCallback() {
            @Override
            public void onNativeAdLoaded(AdResult result) {
                secondAd = result;
                if (secondAd != null) {
                    // Example: with itemTypes [-1, 4, 101, 103, 11, 100, 2] (size 7), index is 5
                    // and the ad goes in before the 100 card; with size 3 it is appended at index
                    // 3.
                    int index = itemTypes.size() > secondAdPosition ? secondAdPosition : itemTypes.size();
                    if (secondAd.platform.equals("fb")) {
                        itemTypes.add(index, 1004);
                    } else if (secondAd.platform.equals("admob")) {
                        itemTypes.add(index, 1008);
                    } else if (secondAd.platform.equals("adx")) {
                        itemTypes.add(index, 1008);
                    } else if (secondAd.platform.equals("admob_banner")) {
                        itemTypes.add(index, 1008);
                    } else if (secondAd.platform.equals("appnext")) {
                        itemTypes.add(index, 17);
                    } else if (secondAd.platform.equals("wemob")) {
                        itemTypes.add(index, 19);
                    } else {
                        return;
                    }
                    notifyItemInserted(index);
                }
            }
        });
        // Mirrors the first-ad synchronous insert, using the second-slot type codes.
        if (secondAd != null) {
            int index = itemTypes.size() > secondAdPosition ? secondAdPosition : itemTypes.size();
            if (secondAd.platform.equals("fb")) {
                itemTypes.add(index, 1004);
            } else if (secondAd.platform.equals("admob")) {
                itemTypes.add(index, 1008);
            } else if (secondAd.platform.equals("adx")) {
                itemTypes.add(index, 1008);
            } else if (secondAd.platform.equals("admob_banner")) {
                itemTypes.add(index, 1008);
            } else if (secondAd.platform.equals("appnext")) {
                itemTypes.add(index, 17);
            } else if (secondAd.platform.equals("wemob")) {
                itemTypes.add(index, 19);
            }
        }

        // When games are not loaded yet, loadGames is triggered and the GamesLoadedEvent handler
        // adds the 106 card later.
        if (GameCenterModel.getInstance().getGames().size() > 0) {
            itemTypes.add(106);
        } else {
            GameCenterModel.getInstance().loadGames(context);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == -1) {
            RelativeLayoutHolder holder = (RelativeLayoutHolder) CardViewHolderFactory.createViewHolder(parent, viewType);
            viewHolder = holder;
            // A View can have only one parent, so the header is detached from any previous holder
            // before being added to this new one; otherwise addView would throw.
            if (headerView != null && headerView.getParent() != null) {
                ViewGroup parentView = (ViewGroup) headerView.getParent();
                if (parentView != null) {
                    parentView.removeView(headerView);
                }
            }
            holder.root.addView(headerView);
        } else {
            // Every other type, including ad types, is created purely by the factory from the view
            // type.
            viewHolder = CardViewHolderFactory.createViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return itemTypes.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Routes the two-argument bind through the payload version with null payloads, so binding
        // logic lives in one place.
        onBindViewHolder(holder, position, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Payloads are not inspected, so a payload update such as a network-speed change rebinds
        // the whole card.
        int type = itemTypes.get(position);
        if (type == 100) {
            CardBinder.bindCpuCoolerCard((SimpleCardHolder) holder, "clean result");
        } else if (type == 101) {
            CardBinder.bindChargeMasterCard((SimpleCardHolder) holder, "clean result", new CardBinder.ClickCallback() {
                @Override
                public void onCardClick(View v) {
                    // The card is looked up by type at click time rather than using the bound
                    // position, because inserts and removals may have shifted it since binding.
                    int index = itemTypes.indexOf(101);
                    if (index != -1) {
                        itemTypes.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            });
        } else if (type == 102) {
            CardBinder.bindAppLockCard((AppIconsCardHolder) holder);
        } else if (type == 103) {
            CardBinder.bindAutoBoostCard((SimpleCardHolder) holder, new CardBinder.ClickCallback() {
                @Override
                public void onCardClick(View v) {
                    // Only the auto-boost card reports a statistic on click before removing
                    // itself.
                    StatisticManager.reportEnableAutoBoost(v.getContext(), "clean result");
                    int index = itemTypes.indexOf(103);
                    if (index != -1) {
                        itemTypes.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            });
        } else if (type == 105) {
            bindNotificationCard(holder);
        } else if (type == 104) {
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
        } else if (type == 11) {
            CardBinder.bindMemoryCard((ProgressCardHolder) holder, "clean result");
        } else if (type == 2) {
            CardBinder.bindNetworkCard((NetworkCardHolder) holder);
        } else if (type == 4) {
            // Type 4 is only inserted for a non-null ad, but the check guards a rebind after
            // firstAd is replaced by a later callback.
            if (firstAd != null) {
                bindNativeAd((FacebookAdCardHolder) holder, firstAd);
            }
        } else if (type == 1004) {
            if (secondAd != null) {
                bindNativeAd((FacebookAdCardHolder) holder, secondAd);
            }
        } else if (type == 8) {
            BannerCardHolder bannerHolder = (BannerCardHolder) holder;
            // The instanceof check also fails for a null adObject; a non-ViewGroup result leaves
            // the banner container as it was.
            if (firstAd != null && firstAd.adObject instanceof ViewGroup) {
                ViewGroup admobView = (ViewGroup) firstAd.adObject;

                // The AdMob view may still sit in a recycled holder's container, so it is detached
                // first; removeAllViews then clears whatever this container held.
                if (admobView != null && admobView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) admobView.getParent();
                    if (parent != null) {
                        parent.removeView(admobView);
                    }
                }
                bannerHolder.bannerContainer.removeAllViews();
                bannerHolder.bannerContainer.addView(admobView);
            }
        } else if (type == 1008) {
            BannerCardHolder bannerHolder = (BannerCardHolder) holder;
            if (secondAd != null && secondAd.adObject instanceof ViewGroup) {
                ViewGroup admobView = (ViewGroup) secondAd.adObject;

                if (admobView != null && admobView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) admobView.getParent();
                    if (parent != null) {
                        parent.removeView(admobView);
                    }
                }
                bannerHolder.bannerContainer.removeAllViews();
                bannerHolder.bannerContainer.addView(admobView);
            }
        } else if (type == 106) {
            CardBinder.bindGameCard((HeaderViewHolder) holder, "clean");
        } else if (type == 16) {
            Logger.log("CRAdapter", "onBindViewHolder()...");
            // The Appnext and Wemob binders receive the AdResult without a null check here.
            CardBinder.bindAppnextNativeCard(firstAd, holder);
        } else if (type == 17) {
            CardBinder.bindAppnextNativeCard(secondAd, holder);
        } else if (type == 18) {
            CardBinder.bindWemobNativeCard(firstAd, holder);
        } else if (type == 19) {
            CardBinder.bindWemobNativeCard(secondAd, holder);
        }
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    /**
     * Must be called by the owner when the screen goes away; nothing in this class calls it. After
     * it, the ads are destroyed and further binds would use destroyed ads.
     */
    public void release() {
        headerView = null;
        EventBus.getDefault().unregister(this);
        NetworkSpeedMonitor.getInstance().stop();
        if (firstAd != null) {
            firstAd.destroy();
        }
        if (secondAd != null) {
            secondAd.destroy();
        }
    }

    /**
     * Binds only when adObject is a Facebook NativeAd that reports itself loaded; otherwise the
     * holder is left untouched.
     */
    private void bindNativeAd(FacebookAdCardHolder nativeHolder, AdResult adResult) {
        NativeAd nativeAd = null;
        if (adResult.adObject instanceof NativeAd) {
            nativeAd = (NativeAd) adResult.adObject;
        }

        if (nativeAd != null && nativeAd.isAdLoaded()) {
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeHolder.icon);
            nativeHolder.mediaCover.setNativeAd(nativeAd);
            // Clears any AdChoices view from an earlier bind before inserting a new one at index 0
            // of the container.
            nativeHolder.removeAdChoices();
            AdChoicesView ad_choices = new AdChoicesView(nativeHolder.itemView.getContext(), nativeAd, true);
            nativeHolder.adChoicesContainer.addView(ad_choices, 0);
            nativeHolder.title.setText(nativeAd.getAdTitle());
            nativeHolder.subtitle.setText(nativeAd.getAdSubtitle());
            nativeHolder.detail.setText(nativeAd.getAdBody());
            nativeHolder.actionButton.setText(nativeAd.getAdCallToAction());
            Logger.log("CRAdapter", "nativeHolder.ctr :" + adResult.ctr);
            // The CTR threshold result is both reported once per ad and passed to bindAd, so both
            // use the same decision.
            boolean ok = AdUtils.isCtrAboveThreshold(adResult.ctr);
            if (!reportedAds.contains(adResult)) {
                reportedAds.add(adResult);
                StatisticManager.reportCleanNative(ok);
            }
            nativeHolder.bindAd(nativeAd, ok);
        }
    }

    private void bindNotificationCard(RecyclerView.ViewHolder holder) {
        CardBinder.bindNotificationCard(((SimpleCardHolder) holder), "Clean");
    }

    private void bindFloatingCard(RecyclerView.ViewHolder holder, CardBinder.ClickCallback callback) {
        CardBinder.bindFloatingCard(((SimpleCardHolder) holder), "Clean", callback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringPair networkSpeed) {
        Logger.log("CRAdapter", "NetworkSpeed :" + networkSpeed.first);
        for (int i = 0; i < itemTypes.size(); i++) {
            if (itemTypes.get(i) == 2) {
                notifyItemChanged(i, networkSpeed);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GameCenterModel.GamesLoadedEvent gameLoaded) {
        Logger.log("CRAdapter", "onEvent gameLoaded");
        // Appends the game card at the end only if it is not already present and games exist; the
        // full refresh runs in either case.
        if (!itemTypes.contains(106) && GameCenterModel.getInstance().getGames().size() > 0) {
            itemTypes.add(106);
        }
        notifyDataSetChanged();
    }
}
