/*
 * Static helpers that fill a card holder with its icon, colour, title, summary and button text,
 * then attach a click listener that starts a feature screen with an "entry_point" extra, switches
 * a setting on through AppSettings, or opens an app or its store page. Where a binder takes a
 * ClickCallback, the listener runs it after its own work, so the host list can react to the tap.
 * The memory, storage, network and game cards read their figures once, at bind time, and show
 * those values until they are bound again. The two ad binders take an AdResult and a generic
 * ViewHolder, fill only the matching holder type, and return its item view or null.
 */
package com.elrerel.clean.ui.view.ad;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.View;

import com.appnext.nativeads.NativeAd;
import com.bumptech.glide.Glide;
import com.elrerel.clean.config.MemoryFormatter;
import com.elrerel.clean.config.PackageUtils;
import com.elrerel.clean.config.PermissionChecker;
import com.elrerel.clean.cleaner.mod.GameCenterModel;
import com.elrerel.clean.cleaner.mod.JunkDetailModel;
import com.elrerel.clean.cleaner.mod.NetworkSpeedMonitor;
import com.elrerel.clean.cleaner.mod.StorageStats;
import com.elrerel.clean.memory.mod.running.BoostEngine;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.act.CActivity;
import com.elrerel.clean.ui.act.CJActivity;
import com.elrerel.clean.ui.act.DBActivity;
import com.elrerel.clean.ui.act.GSActivity;
import com.elrerel.clean.ui.act.HMActivity;
import com.elrerel.clean.ui.act.NCActivity;
import com.elrerel.clean.ui.act.NCEActivity;
import com.elrerel.clean.ui.adp.viewholder.HeaderViewHolder;
import com.elrerel.clean.ui.view.ad.holder.AppIconsCardHolder;
import com.elrerel.clean.ui.view.ad.holder.NativeAdCardHolder;
import com.elrerel.clean.ui.view.ad.holder.NetworkCardHolder;
import com.elrerel.clean.ui.view.ad.holder.ProgressCardHolder;
import com.elrerel.clean.ui.view.ad.holder.SimpleCardHolder;
import com.elrerel.clean.ui.view.ad.holder.WemobAdCardHolder;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.lock.app.activities.LockDeleteSelfPasswordActivity;
import com.elrerel.lock.app.activities.LockMasterActivity;
import com.elrerel.lock.app.core.LockManager;
import com.elrerel.utils.AdUtils;
import com.elrerel.utils.ads.AdResult;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.remoteconf.ConfContainerHolderSingleton;
import com.elrerel.utils.stats.StatisticManager;

public class CardBinder {
    /**
     * Log tag, used only by the two ad binders below.
     */
    private static String tag = "CardHolderBindHelper";

    /**
     * The click opens CActivity with the given entry point; FLAG_ACTIVITY_SINGLE_TOP reuses an
     * instance already at the top of the task instead of stacking a second one.
     */
    public static void bindCpuCoolerCard(SimpleCardHolder cardHolder, final String entryPoint) {
        cardHolder.bind(R.mipmap.ic_card_cooler, R.color.card_cooler,
                R.string.card_title_cpu_cooler, R.string.card_summary_cpu_cooler, R.string.card_btn_check);
        cardHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                final Intent intent = new Intent(v.getContext(), CActivity.class);
                intent.putExtra("entry_point", entryPoint);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                // The hosting activity is finished so the cooler screen replaces it, except when
                // the host is HMActivity, which stays underneath; a context that is not an
                // Activity is left alone.
                if (context instanceof Activity && !(context instanceof HMActivity)) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    /**
     * The two switches are independent: the screen lock is enabled and reported only when
     * PermissionChecker grants it, and the charge monitor only when the remote config flag is on.
     * The callback runs even when neither was enabled.
     */
    public static void bindChargeMasterCard(SimpleCardHolder cardHolder, final String entryPoint, final ClickCallback callback) {
        cardHolder.bind(R.mipmap.ic_card_battery, R.color.card_charge_master,
                R.string.card_title_charge_mater, R.string.card_summary_charge_mater, R.string.card_btn_enable);
        cardHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings appSettings = new AppSettings(v.getContext());
                if (PermissionChecker.hasPermission(v.getContext())) {
                    StatisticManager.reportEnableSmartLock(v.getContext(), entryPoint);
                    appSettings.setScreenLockEnabled(true);
                }
                if (ConfContainerHolderSingleton.isChargeMonitorFunctionEnable()) {
                    StatisticManager.reportEnableChargeMonitor(v.getContext(), entryPoint);
                    appSettings.setChargeMonitorEnabled(true);
                }
                if (callback != null) {
                    callback.onCardClick(v);
                }
            }
        });
    }

    /**
     * Unlike the charge card there is no condition here: every tap reports the event, enables the
     * floating window and then runs the callback.
     */
    public static void bindFloatingCard(SimpleCardHolder cardHolder, final String entryPoint, final ClickCallback callback) {
        cardHolder.bind(R.mipmap.ic_card_floating, R.color.card_floating,
                R.string.setting_show_floating, R.string.floating_window_description, R.string.card_btn_enable);
        cardHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                StatisticManager.reportFloatingWindowEnable(context, entryPoint);
                AppSettings appSettings = new AppSettings(context);
                appSettings.setFloatingWindowEnabled(true);
                if (callback != null) {
                    callback.onCardClick(v);
                }
            }
        });
    }

    /**
     * Takes no entry point; every tap reports password creation under the fixed label
     * "click_app_lock" before choosing a screen.
     */
    public static void bindAppLockCard(final AppIconsCardHolder appIconsCardHolder) {
        appIconsCardHolder.bind(
                R.mipmap.ic_card_applock, R.color.card_app_lock,
                R.string.card_title_app_lock, R.string.card_summary_app_lock,
                R.string.card_btn_protect);

        appIconsCardHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticManager.reportCreatePassword("click_app_lock");
                Context context = v.getContext();
                // The "is_lock" flag defaults to true when unset; true opens LockMasterActivity,
                // while false opens LockDeleteSelfPasswordActivity with the lock package and
                // origin extras.
                boolean isFirst = LockManager.getInstance().getBoolean("is_lock", true);
                if (!isFirst) {
                    Intent intent = new Intent(context, LockDeleteSelfPasswordActivity.class);
                    intent.putExtra("lock_package_name", "com.elrerel.lock");
                    intent.putExtra("lock_from", "lock_from_lock_main_activity");
                    context.startActivity(intent);
                } else {
                    context.startActivity(new Intent(context, LockMasterActivity.class));
                }
            }
        });
    }

    /**
     * Only turns the auto-boost setting on and runs the callback; nothing is reported to
     * statistics and no screen is opened here.
     */
    public static void bindAutoBoostCard(final SimpleCardHolder cardHolder, final ClickCallback callback) {
        cardHolder.bind(R.mipmap.ic_card_boost, R.color.card_auto_boost,
                R.string.card_title_auto_boost, R.string.card_summary_auto_boost, R.string.card_btn_enable);
        cardHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings settings = new AppSettings(v.getContext());
                settings.setAutoBoostEnabled(true);
                if (callback != null) {
                    callback.onCardClick(v);
                }
            }
        });
    }


    /**
     * Convenience overload for hosts that need no callback; it passes null, which the listener
     * skips.
     */
    public static void bindNotificationCard(SimpleCardHolder cardHolder, final String entryPoint) {
        bindNotificationCard(cardHolder, entryPoint, null);
    }

    /**
     * The callback runs after the cleaner screen is opened.
     */
    public static void bindNotificationCard(SimpleCardHolder cardHolder, final String entryPoint, final ClickCallback callback) {
        cardHolder.bind(R.mipmap.ic_card_notification, R.color.card_notification_cleaner,
                R.string.notification_cleaner, R.string.notification_card_description, R.string.clean_now);

        cardHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                // The listener stops early when there is no context, and below that when its
                // Activity is already destroyed, so no screen is started from a dead host and the
                // callback is not run.
                if (context == null) {
                    return;
                }
                // Activity.isDestroyed() exists only from API 17, so the destroyed check is
                // skipped on older devices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                        return;
                    }
                }
                StatisticManager.reportNotificationCleanerClick(context, entryPoint);
                AppSettings appSettings = new AppSettings(context);
                Intent intent = new Intent();
                // The isNotificationClean setting picks the screen: NCActivity when it is set,
                // NCEActivity otherwise. Both receive the same entry point, and the callback runs
                // after startActivity returns.
                if (appSettings.isNotificationClean()) {
                    intent.setClass(context, NCActivity.class);
                    intent.putExtra("entry_point", entryPoint);
                    context.startActivity(intent);
                } else {
                    intent.setClass(context, NCEActivity.class);
                    intent.putExtra("entry_point", entryPoint);
                    context.startActivity(intent);
                }
                if (callback != null) {
                    callback.onCardClick(v);
                }
            }
        });
    }

    /**
     * Memory figures are read once when the card is bound. The context is taken from the item view
     * and used both for resources and, in the listener, to start DBActivity and possibly finish
     * the host.
     */
    public static void bindMemoryCard(ProgressCardHolder memoryCard, final String entryPoint) {
        ActivityManager.MemoryInfo mi = BoostEngine.AppScanner.getMemoryInfo();
        final Context context = memoryCard.itemView.getContext();
        memoryCard.setHeaderColor(R.color.card_ram);
        memoryCard.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(context, DBActivity.class);
                intent.putExtra("entry_point", entryPoint);
                context.startActivity(intent);
                if (context instanceof Activity && !(context instanceof HMActivity)) {
                    ((Activity) context).finish();
                }
            }
        });

        // The bar's percentage and the state text both come from the same MemoryInfo snapshot, so
        // the two always agree on a given bind.
        memoryCard.progressBar.setProgress(MemoryFormatter.memoryUsagePercent(mi));
        memoryCard.title.setText(memoryCard.itemView.getContext().getResources().getString(R.string.card_title_memory));
        memoryCard.cardState.setText(MemoryFormatter.formatMemoryUsage(context, mi));
        memoryCard.cardIcon.setImageResource(R.mipmap.ic_card_mem);
        memoryCard.cardAction.setText(R.string.card_action_mem);
        memoryCard.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.mem_custom_progressbar));
    }

    public static void bindStorageCard(ProgressCardHolder storageCard, final String entryPoint) {
        // Available and total byte counts are passed unchanged to MemoryFormatter, which turns
        // them into the bar percentage and the usage text below.
        long count = StorageStats.instance.getAvailableBytes();
        long totalCount = StorageStats.instance.getTotalBytes();
        final Context context = storageCard.itemView.getContext();
        storageCard.setHeaderColor(R.color.card_sdcard);
        storageCard.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the outer context, so the click uses the tapped view's own
                // context rather than the one captured at bind time.
                Context context = v.getContext();
                final Intent intent = new Intent(context, CJActivity.class);
                intent.putExtra("entry_point", entryPoint);
                context.startActivity(intent);
                if (context instanceof Activity && !(context instanceof HMActivity)) {
                    ((Activity) context).finish();
                }
            }
        });

        storageCard.progressBar.setProgress(MemoryFormatter.usagePercent(count, totalCount));
        storageCard.title.setText(storageCard.itemView.getContext().getResources().getString(R.string.card_title_storage));
        storageCard.cardState.setText(MemoryFormatter.formatUsage(context, count, totalCount));
        storageCard.cardIcon.setImageResource(R.mipmap.ic_card_storage);
        storageCard.cardAction.setText(R.string.card_action_storage);
        storageCard.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.storage_custom_progressbar));
    }

    /**
     * The speed strings are snapshots taken at bind time; this method sets no timer, so they
     * change only when the card is bound again.
     */
    public static void bindNetworkCard(NetworkCardHolder networkCard) {
        // 获取网络信息
        String upLoadSpeed = NetworkSpeedMonitor.getInstance().getUploadSpeedText();
        String downLoadSpeed = NetworkSpeedMonitor.getInstance().getDownloadSpeedText();
        networkCard.icon.setImageResource(R.mipmap.ic_card_network);
        networkCard.setHeaderColor(R.color.card_net_master);
        networkCard.title.setText(R.string.card_title_network);
        networkCard.actionButton.setText(R.string.card_btn_protect);
        networkCard.networkUp.setText(upLoadSpeed);
        networkCard.networkDown.setText(downLoadSpeed);
        networkCard.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // JunkDetailInfo is used here only as a carrier for openAppOrStore: the first
                // value becomes the store referrer source, the second is the package name, and the
                // third is the display label used in statistics.
                final JunkDetailModel.JunkDetailInfo vpnInfo = new JunkDetailModel.JunkDetailInfo();
                vpnInfo.setFirstValue("SpaceClean");
                vpnInfo.setThirdValue("WE VPN Master");
                vpnInfo.setSecondValue("com.vpnproxy.vpn.free");
                openAppOrStore(v, vpnInfo, "netInfoCard");
            }
        });
    }

    public static void bindGameCard(HeaderViewHolder gameCard, final String entryPoint) {
        gameCard.bind(R.mipmap.ic_card_game, R.color.card_games,
                R.string.card_title_game,
                buildGameCountText(gameCard.itemView.getContext()), R.string.details);

        gameCard.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), GSActivity.class);
                intent.putExtra("entry_point", entryPoint);
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Builds the summary as the game count followed by the summary string, with only the count
     * styled by GameNumStyle. For example, with 3 games the span covers characters 0 to 1 ("3"),
     * and the appended summary starts at index 1.
     */
    private static SpannableStringBuilder buildGameCountText(Context context) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        TextAppearanceSpan textAppearanceSpanSmall = new TextAppearanceSpan(context, R.style.GameNumStyle);

        int start = spannableStringBuilder.length();
        spannableStringBuilder.append(String.valueOf(GameCenterModel.getInstance().getGames().size()));
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended right after the count from inheriting the
        // count's style.
        spannableStringBuilder.setSpan(textAppearanceSpanSmall, start, spannableStringBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.append(context.getString(R.string.card_summary_game));
        return spannableStringBuilder;
    }

    // Opens the app when installed, otherwise its Play Store page (market app first, then the web page).
    private static void openAppOrStore(View v, JunkDetailModel.JunkDetailInfo info, String entry) {
        // The statistics label starts as "<entry>_<third value>" and each branch appends its own
        // suffix: " Installed_open", " market_view" or " web_view".
        String packageName = info.getSecondValue();
        StringBuffer sb = new StringBuffer();
        sb.append(entry).append("_").append(info.getThirdValue());
        // The branches are tried in order: launch the installed app, else the market app if the
        // Play Store package is installed, else the web store page.
        if (PackageUtils.isInstalled(packageName, v.getContext().getPackageManager())) {
            StatisticManager.logRecommendAppClick(v.getContext(), sb.append(" Installed_open").toString(), packageName);

            Intent intent = v.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
            // getLaunchIntentForPackage returns null for a package with no launcher activity; then
            // nothing opens, but the click has already been logged.
            if (intent != null) {
                v.getContext().startActivity(intent);
            }
        } else if (PackageUtils.isInstalled("com.android.vending", v.getContext().getPackageManager())) {
            StatisticManager.logRecommendAppClick(v.getContext(), sb.append(" market_view").toString(), packageName);

            // The referrer is sent as "utm_source%3D<first value>", where %3D is an encoded "=",
            // so it travels as a single referrer parameter.
            Uri uri = Uri.parse("market://details?id=" + packageName + "&referrer=utm_source%3D" + info.getFirstValue());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store page off the back stack, and MULTIPLE_TASK with
            // NEW_DOCUMENT opens it in its own task rather than inside this app's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                v.getContext().startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // If no activity handles the market URI, the same details page is opened over http
                // instead; the log entry stays "market_view".
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://play.google.com/store/apps/details?id="
                                + packageName + "&referrer=utm_source%3D" + info.getFirstValue())));
            }
        } else {
            StatisticManager.logRecommendAppClick(v.getContext(), sb.append(" web_view").toString(), packageName);

            v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://play.google.com/store/apps/details?id=" + packageName
                            + "&referrer=utm_source%3D" + info.getFirstValue())));
        }
    }

    /**
     * Returns null when the holder is not a NativeAdCardHolder. With a matching holder but no
     * usable ad it returns the item view untouched, with no visibility change.
     */
    public static View bindAppnextNativeCard(AdResult adResult, RecyclerView.ViewHolder viewHolder) {
        Logger.debug(tag, "bindAppnextNativeCard()...");
        View v = null;
        if (viewHolder instanceof NativeAdCardHolder) {
            NativeAdCardHolder holder = (NativeAdCardHolder) viewHolder;
            NativeAd ad = null;
            // A null AdResult, or an ad of another SDK type, leaves ad null and skips all filling.
            if (adResult != null && adResult.ad instanceof NativeAd) {
                ad = (NativeAd) adResult.ad;
            }

            if (ad != null) {
                Logger.debug(tag, "bindAd... show native");
                holder.itemView.setVisibility(View.VISIBLE);
                Logger.debug(tag, "bindAd... title:" + ad.getAdTitle());
                ad.downloadAndDisplayImage(holder.icon, ad.getIconURL());
                ad.downloadAndDisplayImage(holder.coverImage, ad.getWideImageURL());
                holder.title.setText(ad.getAdTitle());
                // The media cover and rating views are optional in the layout, hence the null
                // checks; the media view is handed to the ad but then kept disabled and gone.
                if (holder.mediaCover != null) {
                    ad.setMediaView(holder.mediaCover);
                    holder.mediaCover.setEnabled(false);
                    holder.mediaCover.setVisibility(View.GONE);
                }
                if (holder.rating != null) {
                    holder.rating.setText(ad.getStoreRating());
                }
                holder.detail.setText(ad.getAdDescription());
                // The ad config string is parsed by AdUtils and given to the holder together with
                // the ad; the ad is registered with its native view only after that.
                holder.bindAd(ad, AdUtils.parseConfig(adResult.config));
                ad.setNativeAdView(holder.adView);
            }
            v = holder.itemView;
        }
        return v;
    }

    /**
     * Same contract as the binder above: null for a non-WemobAdCardHolder, and the item view
     * untouched when the AdResult carries no ad of this SDK's type.
     */
    public static View bindWemobNativeCard(AdResult adResult, RecyclerView.ViewHolder viewHolder) {
        Logger.debug(tag, "bindWemobNativeCard()...");
        View v = null;
        if (viewHolder instanceof WemobAdCardHolder) {
            WemobAdCardHolder holder = (WemobAdCardHolder) viewHolder;
            com.wemob.ads.NativeAd ad = null;
            if (adResult != null && adResult.ad instanceof com.wemob.ads.NativeAd) {
                ad = (com.wemob.ads.NativeAd) adResult.ad;
            }

            if (ad != null) {
                Logger.debug(tag, "bindAd... show native");
                holder.itemView.setVisibility(View.VISIBLE);
                holder.title.setText(ad.getAdTitle());
                holder.subtitle.setText(ad.getAdSubtitle());
                holder.detail.setText(ad.getAdBody());
                // The action button always shows the fixed install label rather than text taken
                // from the ad.
                holder.actionButton.setText(R.string.call_to_action_install);
                holder.coverImage.setVisibility(View.VISIBLE);
                // Glide loads the cover and then the icon; if the first load throws (for example
                // Uri.parse on a null URL), the icon is never loaded and the card shows without
                // images.
                try {
                    Glide.with(holder.itemView.getContext()).load(Uri.parse(ad.getCoverUrl())).into(holder.coverImage);
                    Glide.with(holder.itemView.getContext()).load(Uri.parse(ad.getIconUrl())).into(holder.icon);
                } catch (Exception e1) {
                    // image loading failures are ignored
                }
                holder.bindAd(ad, AdUtils.parseConfig(adResult.config));
                // An impression is reported on every bind that has an ad, so rebinding the same
                // holder reports it again.
                StatisticManager.reportWemobNativeImpression(holder.itemView.getContext(), "native1");

            }
            v = holder.itemView;
        }
        return v;
    }

    /**
     * Callback the host passes in to learn about a card tap; each binder runs it only after that
     * binder's own work.
     */
    public interface ClickCallback {
        void onCardClick(View v);
    }
}
