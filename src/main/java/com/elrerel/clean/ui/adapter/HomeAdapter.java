/*
 * Builds and renders the home screen's card list, where each row is an integer type code stored in
 * itemTypes. The constructor chooses which codes to add from settings, remote config and already
 * loaded data. onBindViewHolder then sends each code to a CardBinder method or to a local bind
 * method. The main dash card (code 0) is first fully bound and animated, and later updated in
 * place through partial binds. Their payloads are a MemoryInfo, a DoubleValue or an IntPair.
 * EventBus events and changeColor start those updates. The constructor registers with EventBus and
 * starts NetworkSpeedMonitor, so release must be called afterwards to undo both and stop the
 * ScanDots widget.
 */
package com.elrerel.clean.ui.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.elrerel.clean.cleaner.mod.CleanProgressColor;
import com.elrerel.clean.cleaner.mod.GameCenterModel;
import com.elrerel.clean.cleaner.mod.NetworkSpeedMonitor;
import com.elrerel.clean.cleaner.mod.BatteryTemperatureData;
import com.elrerel.clean.config.PermissionChecker;
import com.elrerel.clean.config.MemoryFormatter;
import com.elrerel.clean.config.TempFormatter;
import com.elrerel.clean.event.DoubleValue;
import com.elrerel.clean.event.IntPair;
import com.elrerel.clean.event.StringPair;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.act.AMActivity;
import com.elrerel.clean.ui.act.BMActivity;
import com.elrerel.clean.ui.act.CActivity;
import com.elrerel.clean.ui.act.CJActivity;
import com.elrerel.clean.ui.act.DBActivity;
import com.elrerel.clean.ui.adp.viewholder.HeaderViewHolder;
import com.elrerel.clean.ui.view.ad.CardBinder;
import com.elrerel.clean.ui.view.ad.holder.BannerCardHolder;
import com.elrerel.clean.ui.view.ad.holder.FacebookAdCardHolder;
import com.elrerel.clean.ui.view.ad.holder.SimpleCardHolder;
import com.elrerel.clean.ui.view.widgets.ScanDots;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.lock.app.core.LockManager;
import com.elrerel.lock.core.db.store.LockRecordStore;
import com.elrerel.utils.AdUtils;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.ads.AdResult;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.remoteconf.ConfContainerHolderSingleton;
import com.elrerel.utils.remoteconf.config.FloatingWindowConfigure;
import com.elrerel.utils.stats.StatisticManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The Activity that built the adapter; onEvent(DoubleValue) also uses it to read AppSettings.
     */
    private Context context;
    private android.app.ActivityManager.MemoryInfo memoryInfo;
    /**
     * Zero means the threshold has not been resolved yet; onEvent(DoubleValue) fills it lazily and
     * keeps it once it is non-zero.
     */
    private int temperatureThreshold = 0;
    /**
     * Stays false until the dash card has gone through its full-init bind, so a temperature
     * payload cannot reach a card that has not been drawn yet.
     */
    private boolean tempAlertArmed = false;
    /**
     * One type code per row, in display order, so position i is rendered as itemTypes.get(i).
     * Every add or remove here must be paired with the matching notify call, or RecyclerView's
     * idea of the row count drifts from getItemCount.
     */
    private List<Integer> itemTypes;
    /**
     * It also gates refreshMemoryInfo, so memory payloads are ignored until the first count-up
     * animation has started.
     */
    private boolean animationPlayed = false; //Control memory dash animation
    /**
     * Taken from the last dash holder bound, so release can stop it.
     */
    private ScanDots scanDots;
    private AdResult splashNativeAd;
    /**
     * AdResults already reported to statistics; it keeps a rebind of the same ad from reporting it
     * twice.
     */
    private List<AdResult> reportedAds = new ArrayList<>();
    /**
     * Target index for the native ad card, directly below the dash card at index 0.
     */
    private int nativeAdPosition = 1;
    /**
     * Height in pixels forced onto the dash card's item view on every full bind.
     */
    private int cardHeight;
    /**
     * Entry point extra of the launching intent; when it is non-empty, each dash button click
     * reports it before starting its activity.
     */
    private String entryPoint;
    public HomeAdapter(Context context, int cardHeight, android.app.ActivityManager.MemoryInfo memoryInfo) {
        this.context = context;
        // The context must be an Activity, because its intent is read here; any other Context
        // throws ClassCastException.
        Activity activity = (Activity) context;
        Intent intent = activity.getIntent();
        if (intent.hasExtra("entry_point")) {
            entryPoint = intent.getStringExtra("entry_point");
        }
        this.memoryInfo = memoryInfo;

        // Order of adds below is the initial display order: dash first, then the optional feature
        // cards, then 100 and 2, which are always present.
        itemTypes = new ArrayList<>();
        // main dash card
        itemTypes.add(0);

        AppSettings appSettings = new AppSettings(context);

        // Card 101 is shown if the charging lock is offered but not enabled, or if the remote
        // charge monitor switch is on while the monitor setting is off.
        if (( PermissionChecker.hasPermission(context) && !appSettings.isScreenLockEnabled())
                || (ConfContainerHolderSingleton.isChargeMonitorFunctionEnable() && !appSettings.isChargeMonitorEnabled())) {
            itemTypes.add(101);
        }

        if (!appSettings.isNotificationClean()) {
            itemTypes.add(103);
        }

        if (com.elrerel.utils.remoteconf.config.AutoBoostConfigure.getCurrentConfigure().enable && !appSettings.isAutoBoostEnabled()) {
            itemTypes.add(105);
        }

        if (FloatingWindowConfigure.enableFloatingWindow() && !appSettings.isFloatingWindowEnabled()) {
            itemTypes.add(104);
        }

        // AppLock Card
        if (!LockManager.getInstance().isEnabled()) {
            // The app lock card is offered only when at least 4 lock records exist. Otherwise the
            // store is asked to load, and this constructor does not add the card.
            if (LockRecordStore.getInstance(context).getLockInfos().size() >= 4) {
                itemTypes.add(102);
            } else {
                LockRecordStore.getInstance(context).load();
            }
        }

        itemTypes.add(100);

        // Registration makes the three onEvent handlers live; release must unregister it, or the
        // bus keeps this adapter reachable.
        EventBus.getDefault().register(this);
        itemTypes.add(2);

        this.cardHeight = cardHeight;

        // get native ad, and put its card at position 1
        splashNativeAd = NativeModel.getInstance("splash_native").getNativeAd(new NativeModel.NativeAdCallback() {
            @Override
            public void onNativeAdLoaded(AdResult ad) {
                // Path for an ad that arrives after construction. The ad card is inserted and
                // announced with notifyItemInserted. A network other than the four known ones
                // returns without inserting anything.
                splashNativeAd = ad;
                if (splashNativeAd != null) {
                    int itemPosition;
                    // With the usual list of, for example, 5 codes, 5 > 1 picks index 1, and the
                    // card that was at 1 shifts to 2. A list of only 1 code would give index 1 as
                    // well, appending at the end.
                    if (itemTypes.size() > nativeAdPosition) {
                        itemPosition = nativeAdPosition;
                    } else {
                        itemPosition = itemTypes.size();
                    }
                    if (splashNativeAd.network.equals("fb")) {
                        itemTypes.add(itemPosition, 4);

                    } else if (splashNativeAd.network.equals("admob")) {
                        itemTypes.add(itemPosition, 8);
                    } else if (splashNativeAd.network.equals("adx")) {
                        itemTypes.add(itemPosition, 8);
                    } else if (splashNativeAd.network.equals("admob_banner")) {
                        itemTypes.add(itemPosition, 8);
                    } else {
                        return;
                    }

                    notifyItemInserted(itemPosition);

                }
            }
        });
        // Path for an ad returned at once. No notify is needed, because the adapter cannot be
        // attached yet and the row count is first read through getItemCount.
        if (splashNativeAd != null) {
            int itemPosition;
            if (itemTypes.size() > nativeAdPosition) {
                itemPosition = nativeAdPosition;
            } else {
                itemPosition = itemTypes.size();
            }
            if (splashNativeAd.network.equals("fb")) {
                itemTypes.add(itemPosition, 4);

            } else if (splashNativeAd.network.equals("admob")) {
                itemTypes.add(itemPosition, 8);
            } else if (splashNativeAd.network.equals("adx")) {
                itemTypes.add(itemPosition, 8);
            } else if (splashNativeAd.network.equals("admob_banner")) {
                itemTypes.add(itemPosition, 8);
            }
        }

        // Started here and stopped in release.
        NetworkSpeedMonitor.getInstance().start();
        // The game card is added now only if games are already loaded. Otherwise loading starts,
        // and the GamesLoadedEvent handler adds the card later.
        if (GameCenterModel.getInstance().getGames().size() > 0) {
            itemTypes.add(106);
        } else {
            GameCenterModel.getInstance().loadGames(context);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type code used in itemTypes must be known to the factory, because the holder
        // it returns is cast to a specific class in onBindViewHolder.
        return com.elrerel.clean.ui.view.ad.CardViewHolderFactory.createViewHolder(parent, viewType);
    }

    /**
     * Sends the new MemoryInfo as a payload to the dash card at index 0. This assumes the dash is
     * still at index 0. Calls before the first animation are dropped.
     */
    public void refreshMemoryInfo(android.app.ActivityManager.MemoryInfo memoryInfo) {
        if (animationPlayed) {
            notifyItemChanged(0, memoryInfo);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return itemTypes.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Binds only the dash card, with no payload, through the full-init path of bindMainDash.
        // Every other type is bound only in the payload overload below.
        int itemType = itemTypes.get(position);

        if (itemType == 0) {
            Logger.log("HAdapter", " bindMainDashViewHolder 2");
            bindMainDash((com.elrerel.clean.ui.view.ad.holder.MemoryBoostCardHolder) holder, null, null);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {

        // Rows other than the dash card ignore payloads and are rebound in full.
        int itemType = itemTypes.get(position);
        android.app.ActivityManager.MemoryInfo info = null;
        DoubleValue temp = null;

        if (itemType == 0) {
            // Only the first payload is inspected. If RecyclerView merges several updates into one
            // bind, the later ones in the list are not applied.
            if (payloads != null && payloads.size() > 0) {
                if (payloads.get(0) instanceof android.app.ActivityManager.MemoryInfo) {
                    Logger.log("HAdapter", "bind meminfo");
                    info = (android.app.ActivityManager.MemoryInfo) payloads.get(0);
                } else if (payloads.get(0) instanceof DoubleValue) {
                    Logger.log("HAdapter", "bind temp");
                    temp = (DoubleValue) payloads.get(0);
                } else if (payloads.get(0) instanceof IntPair) {
                    Logger.log("HAdapter", "bind color change");
                    bindColorChange(
                            (com.elrerel.clean.ui.view.ad.holder.MemoryBoostCardHolder) holder,
                            (IntPair) payloads.get(0)
                    );
                    // A colour change returns here so that only the gradient is touched. Layout,
                    // text, listeners and the animation are left as they are.
                    return;
                }
            }

            bindMainDash((com.elrerel.clean.ui.view.ad.holder.MemoryBoostCardHolder) holder, info, temp);
        } else if (itemType == 100) {
            com.elrerel.clean.ui.view.ad.CardBinder.bindCpuCoolerCard((SimpleCardHolder) holder, "Home Card");
        } else if (itemType == 101) {
            com.elrerel.clean.ui.view.ad.CardBinder.bindChargeMasterCard(
                    (com.elrerel.clean.ui.view.ad.holder.SimpleCardHolder) holder,
                    "Home Card",
                    new CardBinder.ClickCallback() {
                        @Override
                        public void onCardClick(View v) {
                            // The row is looked up by code instead of using the bound position,
                            // because earlier inserts or removals may have shifted it. The -1
                            // check ignores a second click after the card is gone.
                            int removePosition = itemTypes.indexOf(101);
                            if (removePosition != -1) {
                                itemTypes.remove(removePosition);
                                notifyItemRemoved(removePosition);
                            }
                        }
                    }
            );
        } else if (itemType == 102) {
            com.elrerel.clean.ui.view.ad.CardBinder.bindAppLockCard((com.elrerel.clean.ui.view.ad.holder.AppIconsCardHolder) holder);
        } else if (itemType == 103) {
            com.elrerel.clean.ui.view.ad.CardBinder.bindNotificationCard(
                    (com.elrerel.clean.ui.view.ad.holder.SimpleCardHolder) holder, "Home Card",
                    new CardBinder.ClickCallback() {
                        @Override
                        public void onCardClick(View v) {
                            com.elrerel.utils.stats.StatisticManager.reportNotificationCleanEnableClick(v.getContext(), "Home Card");

                            int removePosition = itemTypes.indexOf(103);
                            if (removePosition != -1) {
                                itemTypes.remove(removePosition);
                                notifyItemRemoved(removePosition);
                            }
                        }
                    }
            );
        } else if (itemType == 105) {
            com.elrerel.clean.ui.view.ad.CardBinder.bindAutoBoostCard((com.elrerel.clean.ui.view.ad.holder.SimpleCardHolder) holder, null);
        } else if (itemType == 104) {
            com.elrerel.clean.ui.view.ad.CardBinder.bindFloatingCard((com.elrerel.clean.ui.view.ad.holder.SimpleCardHolder) holder, "Home Card", new CardBinder.ClickCallback() {
                @Override
                public void onCardClick(View v) {

                    int removePosition = itemTypes.indexOf(104);
                    if (removePosition != -1) {
                        itemTypes.remove(removePosition);
                        notifyItemRemoved(removePosition);
                    }
                }
            });
        } else if (itemType == 2) {
            // Also reached by the StringPair event, whose payload this adapter does not read; the
            // card is simply bound again.
            com.elrerel.clean.ui.view.ad.CardBinder.bindNetworkCard((com.elrerel.clean.ui.view.ad.holder.NetworkCardHolder) holder);
        } else if (itemType == 4) {
            // Nothing is bound if the ad was not kept, and the FacebookAdCardHolder keeps whatever
            // it last showed.
            if (splashNativeAd != null) {
                bindNativeAd((FacebookAdCardHolder) holder, splashNativeAd);
            }
        } else if (itemType == 8) {
            // The ad's one view moves out of any earlier parent into this container alone.
            if (splashNativeAd != null && splashNativeAd.ad instanceof ViewGroup) {
                ViewGroup adView = (ViewGroup) splashNativeAd.ad;
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                ((BannerCardHolder) holder).bannerContainer.removeAllViews();
                ((BannerCardHolder) holder).bannerContainer.addView(adView);
            }
        } else if (itemType == 106) {
            com.elrerel.clean.ui.view.ad.CardBinder.bindGameCard(
                    (HeaderViewHolder) holder,
                    "Home Card"
            );
        }
    }

    @Override
    public int getItemCount() {
        // The count is read straight from itemTypes, so it is correct only while every change to
        // the list is reported with a notify call.
        return itemTypes.size();
    }

    private void bindColorChange(final com.elrerel.clean.ui.view.ad.holder.MemoryBoostCardHolder holder, IntPair colors) {

        Logger.log("HAdapter", "updateMainDashColor ..." + colors.first);

        // Only the gradient changes; IntPair.first is the start colour and second the end colour.
        holder.dashContainer.setGradientColors(colors.first, colors.second);

    }

    private void bindMainDash(final com.elrerel.clean.ui.view.ad.holder.MemoryBoostCardHolder holder,
                              android.app.ActivityManager.MemoryInfo info, DoubleValue temp) {

        // Runs on every non-colour bind, so the dash card keeps the height passed to the
        // constructor even when its holder is recycled.
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        params.height = cardHeight;
        holder.itemView.setLayoutParams(params);

        final Context context = holder.itemView.getContext();

        AppSettings appSettings = new AppSettings(context);
        // 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes. If the cooler ran within that
        // window, the temperature label is hidden; a temperature payload below can still make it
        // visible.
        if (System.currentTimeMillis() - appSettings.getLastCoolerTime() < 30 * 60 * 1000) {
            holder.homeTemp.setVisibility(View.INVISIBLE);
        }
        // A dash holder without a ScanDots view keeps the one captured earlier.
        if (holder.scanDots != null) {
            scanDots = holder.scanDots;
        }

        if (info != null) {
            // memory info update
            int ramPercent = MemoryFormatter.memoryUsagePercent(info);
            // A memory payload updates the percent text and the status line without any animation
            // or colour change.
            holder.ramUsageInfo.setText(
                    context.getString(R.string.home_dash_ram_percent_fmt, ramPercent));

            // The same ramPercent check drives the text and the icon, so the two always agree.
            boolean isBadPerformance = CleanProgressColor.getInstance().checkNeedAnimate(ramPercent);
            holder.deviceStatus.setText(context.getString(isBadPerformance
                    ? R.string.device_status_bad : R.string.device_status_good));
            holder.deviceStatus.setCompoundDrawablesWithIntrinsicBounds(isBadPerformance
                    ? R.mipmap.ic_bad : R.mipmap.ic_good, 0, 0, 0);
        } else if (temp != null) {
            // temperature update
            Logger.log("HAdapter", "temp:" + BatteryTemperatureData.getInstance().getTemperature());
            // The text comes from BatteryTemperatureData, not from the DoubleValue payload, which
            // only selects this branch.
            holder.homeTemp.setVisibility(View.VISIBLE);
            holder.homeTemp.setText(
                    TempFormatter.format(context,
                        BatteryTemperatureData.getInstance().getTemperature(),
                        false));
        } else {
            // normal init
            int ramPercent = MemoryFormatter.memoryUsagePercent(memoryInfo);

            // The full-init path uses the MemoryInfo given to the constructor, not a newer one, so
            // rebinds show the starting level.
            boolean isBadPerformance = CleanProgressColor.getInstance().checkNeedAnimate(ramPercent);
            holder.deviceStatus.setText(context.getString(isBadPerformance
                    ? R.string.device_status_bad : R.string.device_status_good));
            holder.deviceStatus.setCompoundDrawablesWithIntrinsicBounds(isBadPerformance
                    ? R.mipmap.ic_bad : R.mipmap.ic_good, 0, 0, 0);
            holder.ramUsageInfo.setText(
                    context.getString(R.string.home_dash_ram_percent_fmt, ramPercent));

            // The gradient is reset from CleanProgressColor on each full bind, which overwrites
            // any earlier changeColor payload.
            int colorStart = CleanProgressColor.getInstance().getStartColor();
            int colorEnd = CleanProgressColor.getInstance().getEndColor();

            holder.dashContainer.setGradientColors(colorStart, colorEnd);
            // From here on, temperature events may update the dash.
            tempAlertArmed = true;
            // when memory info not animated, trigger animation
            if (!animationPlayed) {
                // text animation, from 0 to current level, 2 seconds
                ValueAnimator anim = ValueAnimator.ofInt(0, ramPercent);
                // Over the 2000 ms, a ramPercent of 72, for example, makes the text count 0, 1, …
                // 72, eased by the accelerate-decelerate curve.
                anim.setDuration(2000);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        // Keeps the displayed number at 100 or below.
                        if (animatedValue <= 100) {
                            holder.ramPercentNum.setText(String.valueOf(animatedValue));
                        }
                    }
                });
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The status line, the boost button and the percent block are animated in
                        // only after the count-up ends.
                        holder.deviceStatus.setVisibility(View.VISIBLE);

                        YoYo.with(Techniques.ZoomIn).duration(600).playOn(holder.boostBtnInfo);
                        YoYo.with(Techniques.ZoomOut).duration(600).playOn(holder.ramPercentInfo);
                        YoYo.with(Techniques.StandUp).duration(1000).playOn(holder.deviceStatus);

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                anim.start();
                // Set as soon as the animation starts, so a rebind during the 2 seconds does not
                // start a second count-up.
                animationPlayed = true;
                //update prev ram percent to check device status
                CleanProgressColor.getInstance().updateColorByProgress(ramPercent);
            }
        }

        // Listeners are set again on every full or memory or temperature bind. Each dash button
        // reports entryPoint if there is one, then opens its screen with the entry point extra
        // "HomeEntry".
        holder.btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(entryPoint)){
                    StatisticManager.trackEntryPoint(v.getContext(), entryPoint);
                }
                Intent intent = new Intent(v.getContext(), CJActivity.class);
                intent.putExtra("entry_point", "HomeEntry");
                v.getContext().startActivity(intent);

            }
        });
        holder.btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(entryPoint)){
                    StatisticManager.trackEntryPoint(v.getContext(), entryPoint);
                }
                Intent intent = new Intent(v.getContext(), DBActivity.class);
                intent.putExtra("entry_point", "HomeEntry");
                v.getContext().startActivity(intent);

            }
        });

        holder.btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(entryPoint)){
                    StatisticManager.trackEntryPoint(v.getContext(), entryPoint);
                }
                Intent intent = new Intent(v.getContext(), CActivity.class);
                intent.putExtra("entry_point", "HomeEntry");
                // FLAG_ACTIVITY_SINGLE_TOP reuses the target activity if it is already on top of
                // the task instead of stacking a second copy; btn1 and btn2 do not set it.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                v.getContext().startActivity(intent);
            }
        });

        holder.btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(entryPoint)){
                    StatisticManager.trackEntryPoint(v.getContext(), entryPoint);
                }
                Intent intent = new Intent(v.getContext(), BMActivity.class);
                intent.putExtra("entry_point", "HomeEntry");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                v.getContext().startActivity(intent);
            }
        });

        holder.btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(entryPoint)){
                    StatisticManager.trackEntryPoint(v.getContext(), entryPoint);
                }
                Intent intent = new Intent(v.getContext(), AMActivity.class);
                intent.putExtra("entry_point", "HomeEntry");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                v.getContext().startActivity(intent);
            }
        });

        // Tapping the dash itself opens the same screen as btn2, but tagged "NewBigDash" so the
        // two entries can be told apart.
        holder.dashContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(entryPoint)){
                    StatisticManager.trackEntryPoint(v.getContext(), entryPoint);
                }
                Intent intent = new Intent(v.getContext(), DBActivity.class);
                intent.putExtra("entry_point", "NewBigDash");
                v.getContext().startActivity(intent);
            }
        });


    }

    public void refresh() {
        // Rebinds every row without payloads, so the dash takes the full-init path; the count-up
        // does not replay because animationPlayed is already true.
        notifyDataSetChanged();
    }

    public void release() {
        Logger.log("HAdapter", "onDestroy");

        // Undoes the registration made in the constructor; a second call, or a call with no
        // registration, depends on EventBus's behaviour for an unregistered subscriber.
        EventBus.getDefault().unregister(this);

        NetworkSpeedMonitor.getInstance().stop();

        if (scanDots != null) {
            scanDots.stop();
            scanDots = null;
        }

    }

    /**
     * Forwards the StringPair to the first network card (code 2) as a payload; nothing happens if
     * that card has been removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringPair stringPair) {
        for (int i = 0; i < itemTypes.size(); i++) {
            if (itemTypes.get(i) == 2) {
                notifyItemChanged(i, stringPair);
                break;
            }
        }
    }

    private void bindNativeAd(FacebookAdCardHolder nativeHolder, AdResult ad) {
        NativeAd nativeAd = null;
        if (ad.ad instanceof NativeAd) {
            nativeAd = (NativeAd) ad.ad;
        }
        // Only a loaded Facebook NativeAd is shown. Any other object in ad.ad leaves the holder
        // untouched.
        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            return;
        }
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeHolder.icon);
        nativeHolder.mediaCover.setNativeAd(nativeAd);
        // removeAdChoices is called before each new AdChoicesView is added at index 0, because the
        // same holder may be bound again.
        nativeHolder.removeAdChoices();
        AdChoicesView adChoicesView = new AdChoicesView(nativeHolder.itemView.getContext(), nativeAd, true);
        nativeHolder.adChoicesContainer.addView(adChoicesView, 0);

        nativeHolder.title.setText(nativeAd.getAdTitle());
        nativeHolder.subtitle.setText(nativeAd.getAdSubtitle());
        nativeHolder.detail.setText(nativeAd.getAdBody());
        nativeHolder.actionButton.setText(nativeAd.getAdCallToAction());
        Logger.log("HAdapter", "nativeHolder.ctr :" + ad.ctr);
        boolean isCtrHigh = AdUtils.isCtrHigh(ad.ctr);
        // contains uses AdResult equality, so each ad reports its CTR bucket once per adapter,
        // however often it is rebound.
        if (!reportedAds.contains(ad)) {
            reportedAds.add(ad);
            StatisticManager.reportHomeNative(isCtrHigh);
        }
        nativeHolder.bindAd(nativeAd, isCtrHigh);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DoubleValue value) {
        Logger.log("HAdapter", "OnGetCpuTemperature : " + value.value);

        // The threshold comes from the Tag Manager container key "cpu_cooler_condition". If the
        // holder or container is missing, or the value is 0, it falls back to 50 just below.
        if (temperatureThreshold == 0) {
            ContainerHolder containerHolder = ConfContainerHolderSingleton.getContainerHolder();
            if (containerHolder != null) {
                Container container = containerHolder.getContainer();
                if (container != null) {
                    temperatureThreshold = (int) container.getLong("cpu_cooler_condition");
                }
            }
        }
        // Because the value is now non-zero, the container is never read again for this adapter.
        if (temperatureThreshold == 0) {
            temperatureThreshold = 50;
        }
        Logger.log("HAdapter", "temperatureAlert : " + temperatureThreshold );

        for (int i = 0, size = itemTypes.size(); i < size; i++) {
            if (itemTypes.get(i) == 0) {
                AppSettings appSettings = new AppSettings(context);
                // If the last cooler run was more than 30 minutes ago, a reading of 55 against the
                // default 50, with tempAlertArmed set, sends the payload; a reading of 50 does
                // not. The loop stops at the first dash row either way.
                if (System.currentTimeMillis() - appSettings.getLastCoolerTime() > 30 * 60 * 1000) { // 30min
                    // show the temperature when it exceeds the alert threshold
                    if (value.value > temperatureThreshold && tempAlertArmed) {
                        // The payload selects the temperature branch of bindMainDash.
                        notifyItemChanged(i, value);
                    }
                }
                break;
            }
        }


    }

    public void changeColor(final IntPair colors) {
        Logger.log("HAdapter", "onChangeColor" + colors.first);
        // new Handler() binds to the looper of the calling thread, so changeColor must be called
        // from a thread that has one. The posted work runs after the caller's current work, not
        // inside it.
        Handler handler = new Handler();

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < itemTypes.size(); i++) {
                    if (itemTypes.get(i) == 0) {
                        // The IntPair payload leads to bindColorChange and its early return in
                        // onBindViewHolder.
                        notifyItemChanged(i, colors);
                        break;
                    }
                }
            }
        });

    }

    /**
     * Card 106 is appended once, at the end, when there are games, and all rows are rebound. The
     * constructor adds 106 only when games were already loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GameCenterModel.GamesLoadedEvent event) {
        Logger.log("HAdapter", "onEvent gameLoaded");
        if (!itemTypes.contains(106) && GameCenterModel.getInstance().getGames().size() > 0) {
            itemTypes.add(106);
        }
        // Rebinds all rows even when no card was added, so any loaded game data is redrawn.
        notifyDataSetChanged();
    }
}
