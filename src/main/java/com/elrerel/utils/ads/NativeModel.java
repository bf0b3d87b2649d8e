/*
 * Keeps one NativeModel per placement name in a static map and, from that placement's remote
 * config, loads and hands out native ads and interstitials from several ad SDKs. The config's mode
 * picks the loading strategy: seq tries one pid at a time and moves to the next after a failure,
 * con starts every pid at once, and ran loads one randomly chosen pid. A loaded native ad either
 * goes straight to a callback that getNativeAd left behind or waits in a per-SDK field until
 * getNativeAd takes it. A per-placement daily counter in shared preferences, raised by getNativeAd
 * and by interstitial shows, stops further loading once it reaches the config's maxCount.
 */
package com.elrerel.utils.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.elrerel.utils.AdUtils;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.remoteconf.ConfContainerHolderSingleton;
import com.elrerel.utils.stats.StatisticManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances are normally obtained through getInstance or getInstanceFor, so every caller for one
 * placement shares the same cached ads, pending callback, loaders and pid queue. The public
 * constructor skips the map and parses no config; a load then parses it on first use.
 */
public class NativeModel {

    /**
     * Placement name, used to look up the remote config and as the suffix of the preference keys
     * built in the constructor.
     */
    private String placement;

    /**
     * Instances keyed by placement id. An entry lives until releaseInstance removes it, after
     * which the next getInstance for that id builds a new model with a freshly parsed config.
     */
    private static Map<String, NativeModel> instances = new HashMap<>();

    /**
     * Each constant wraps a placement name that both keys the instance map and selects the remote
     * config for that placement; the interstitial placements are served by this same class through
     * loadInterstitial and showInterstitial.
     */
    public final static NativePlacement boostResultNative1 = new NativePlacement("boost_result_native_1");
    public final static NativePlacement cleanResultNative1 = new NativePlacement("clean_result_native_1");
    public final static NativePlacement coolerResultNative1 = new NativePlacement("cooler_result_native_1");
    public final static NativePlacement saverResultNative1 = new NativePlacement("saver_result_native_1");
    public final static NativePlacement resultNative2 = new NativePlacement("result_native_2");
    public final static NativePlacement fastBoostNative = new NativePlacement("fast_boost_native");
    public final static NativePlacement lockScreenNative = new NativePlacement("lock_screen_native_kaff");
    public final static NativePlacement appManagerNative = new NativePlacement("app_manager_native");
    public final static NativePlacement notificationCleanerNative = new NativePlacement("notification_cleaner_native");
    public final static NativePlacement appLockNative = new NativePlacement("app_lock_native");
    public final static NativePlacement gameCenterNative = new NativePlacement("game_center_native");
    public final static NativePlacement chargeMonitorNative = new NativePlacement("charge_monitor_native");
    public final static NativePlacement boostBackInterstitial = new NativePlacement("boost_back_interstitial");
    public final static NativePlacement boostInInterstitial = new NativePlacement("boost_in_interstitial");
    public final static NativePlacement cleanBackInterstitial = new NativePlacement("clean_back_interstitial");
    public final static NativePlacement cleanInInterstitial = new NativePlacement("clean_in_interstitial");
    public final static NativePlacement coolerBackInterstitial = new NativePlacement("cooler_back_interstitial");
    public final static NativePlacement coolerInInterstitial = new NativePlacement("cooler_in_interstitial");
    public final static NativePlacement saverBackInterstitial = new NativePlacement("saver_back_interstitial");
    public final static NativePlacement saverInInterstitial = new NativePlacement("saver_in_interstitial");
    public final static NativePlacement splashInterstitial = new NativePlacement("splash_interstitial");

    public final static NativePlacement outerGhost2 = new NativePlacement("outer_ghost_2");

    // Other names callers use for the placements above.
    public final static NativePlacement LOCK_SCREEN = lockScreenNative;
    /**
     * These are the same objects as their targets, so an alias and its target resolve to one
     * shared instance and share cached ads and counters.
     */
    public final static NativePlacement POSITION_BOOST_NATIVE = boostResultNative1;
    public final static NativePlacement POSITION_RESULT_NATIVE = resultNative2;
    public final static NativePlacement POSITION_BOOST_IN_INTERSTITIAL = boostInInterstitial;
    public final static NativePlacement POSITION_BOOST_BACK_INTERSTITIAL = boostBackInterstitial;
    public final static NativePlacement POSITION_WELCOME_FULL_NATIVE = splashInterstitial;
    public final static NativePlacement adPlacement = appManagerNative;
    public final static NativePlacement firstPlacement = coolerResultNative1;
    public final static NativePlacement secondPlacement = resultNative2;


    /**
     * Parsed remote config holding the mode, the ordered pid list, maxCount, percent and
     * placement. It stays null until initNativeConfig runs, and also when parsing yields nothing;
     * the load, get and show paths check it or re-parse it before use, getNativeType being the one
     * method that reads it without a check.
     */
    private NativeConfig nativeConfig;

    /**
     * Each loader is built on the first pid of its SDK and then reused, so a later pid of the same
     * SDK in the config loads through the loader built with the earlier pid. The ad fields beside
     * the loaders are one-slot caches that getNativeAd empties when it hands an ad out.
     */
    private FbNativeLoader fbNativeLoader;
    private AdmobExpressLoader admobExpressLoader;
    private NativeExpressAdView admobExpressAd;
    private NativeAd fbNativeAd;
    private MopubNativeLoader mopubNativeLoader;
    private com.mopub.nativeads.NativeAd mopubNativeAd;
    private AppnextNativeAdLoader appnextNativeLoader;
    private com.appnext.nativeads.NativeAd appnextNativeAd;
    private BannerAdLoader admobBannerLoader;
    private AdView admobBannerAd;
    /**
     * Set by getNativeAd when nothing is cached. The next successful native load hands its ad here
     * instead of caching it and then clears the field, so each stored callback receives at most
     * one ad.
     */
    private NativeAdCallback pendingCallback;
    private AdResult fallbackAd;
    /**
     * Keys in the native_config_settings preferences: countKey holds the daily count, countKey
     * plus "_reset" the time that count was last zeroed, interKey whether interstitials are
     * enabled for the current load, and nativeKey the index last drawn in ran mode.
     */
    private String countKey;
    private String interKey;
    private String nativeKey;
    /**
     * Application context captured by the load calls. getNativeAd, pickRandomIndex,
     * updateInterstitialEnable and showInterstitial rebuild prefs from it, and before any load it
     * is null.
     */
    private Context appContext;
    /**
     * Reassigned from appContext by most methods before use. getNativeAd and showInterstitial
     * return early when it is still null, which happens only if no load has run on this instance.
     */
    private SharedPreferences prefs;
    /**
     * Work queue for seq mode. It is refilled with the whole pid list only when empty, consumed
     * one pid from the front per attempt, and cleared by any successful load, so the next load
     * call starts again at the first configured pid.
     */
    private List<NativeConfig.NativePid> pendingSdks = new ArrayList<>();

    private AdxInterstitialLoader adxInterLoader;
    private AdmobInterstitialLoader admobInterLoader;
    private FbInterstitialLoader fbInterLoader;
    private AppNextInterstitialLoader appnextInterLoader;
    private MopubInterLoader mopubInterLoader;
    /**
     * The Activity passed to loadInterstitialWithFlag, handed to the MoPub interstitial loader.
     * Because the reference is weak it does not keep the Activity alive, and get() returns null
     * once the Activity has been collected.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Receives interstitial events forwarded by the listeners attached in loadInterstitialAds and
     * showInterstitial; it is read when those listeners fire, not when they are attached.
     */
    private InterstitialCallback interstitialCallback;

    private WemobNativeLoader wemobNativeLoader;
    private com.wemob.ads.NativeAd wemobNativeAd;

    private WemobInterLoader wemobInterLoader;

    /**
     * Time in ms of the last loadNativeWithFlag call. getNativeAd empties some cached slots once
     * more than 30 minutes have passed since it; while it is still 0 every get sees an elapsed
     * time far past that limit.
     */
    private long loadTime = 0;

    /**
     * Keeps the value of the last load call. Retries via loadNativeWithDimensions and the get,
     * type and show methods all read it, so while it is true fb pids are passed over in every one
     * of them.
     */
    private boolean skipFacebook = false;
    /**
     * Passed only to the banner loader for admob_banner pids. The WithSize load variants overwrite
     * it, and later loads keep using the last value set.
     */
    private AdSize adSize = AdSize.c; // banner's size

    private AltaInterstitialLoader altaInterLoader;

    private NativeAdLoader aanNativeLoader;
    private com.google.android.gms.ads.formats.NativeAd aanNativeAd;

    /**
     * Derives the preference keys from the placement; for placement clean_result_native_1 they are
     * count_clean_result_native_1, inter_clean_result_native_1 and native_clean_result_native_1,
     * plus count_clean_result_native_1_reset for the reset time.
     */
    public NativeModel(String placement) {
        this.placement = placement;
        countKey = "count_" + this.placement;
        interKey = "inter_" + this.placement;
        nativeKey = "native_" + this.placement;
    }

    /**
     * Release instance by NativePlacement object
     */
    public static void releaseInstanceFor(Context context, NativePlacement nativePlacement) {

        // The two attribution values read here only go to the log; the release itself depends on
        // nothing but the placement id.
        SharedPreferences sp = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        String afStatus = sp.getString("af_status", "");
        String afMediaSource = sp.getString("af_media_source", "");
        Logger.debug("NativeModel", "status " + afStatus + " mediaSource"
                + afMediaSource);

        String pid = nativePlacement.placementId;
        releaseInstance(pid);
    }

    /**
     * Release instance by pid
     */
    public static void releaseInstance(String pid) {
        Logger.debug("NativeModel", "releaseInstance pid = " + pid);

        // After removal the next getInstance builds a fresh model, so in-memory cached ads,
        // loaders and any pending callback are dropped, while the daily count survives because it
        // is stored in preferences under the placement's key.
        if (instances.containsKey(pid))
            instances.remove(pid);
    }

    /**
     * Get the instance by NativePlacement object
     */
    public static NativeModel getInstanceFor(Context context, NativePlacement nativePlacement) {

        // As in releaseInstanceFor, the attribution values are only logged before the lookup by
        // placement id.
        SharedPreferences sp = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        String afStatus = sp.getString("af_status", "");
        String afMediaSource = sp.getString("af_media_source", "");
        Logger.debug("NativeModel", "status = " + afStatus + " mediaSource = "
                + afMediaSource);

        String pid = nativePlacement.placementId;
        return getInstance(pid);
    }

    /**
     * Get the instance by pid, creating and caching it on first use.
     */
    public static NativeModel getInstance(String pid) {
        // On a miss it builds a model whose placement is the id itself, parses its config at once
        // and stores it, so an alias and its target, or two placements with the same id, share one
        // model.
        NativeModel nativeModel = instances.get(pid);
        if (nativeModel == null) {
            synchronized (NativeModel.class) {
                if (nativeModel == null) {
                    nativeModel = new NativeModel(pid);
                    nativeModel.initNativeConfig();
                    instances.put(pid, nativeModel);
                }
            }
        }
        // A cached model is returned without re-parsing its config; that happens only when a load
        // finds the config null or when seq mode runs out of pids.
        return nativeModel;
    }

    /**
     * Parses the remote native config of this placement.
     */
    public void initNativeConfig() {
        // Reads this placement's config string from the remote config holder and parses it.
        // Re-running it replaces nativeConfig with whatever the holder has now, which is how the
        // seq failure path picks up a changed pid list.
        nativeConfig = NativeConfig.parse(ConfContainerHolderSingleton
                .getNativeConfig(placement));
        Logger.debug("NativeModel", "INIT ----" + nativeConfig);
    }

    /**
     * Loads with Facebook allowed, using the 320 by 300 default dimensions.
     */
    public void loadNative(Context context) {
        loadNativeWithFlag(context, false);
    }

    /**
     * The size is stored before loading and stays in effect for all later loads of this instance.
     */
    public void loadNativeWithSize(Context context, AdSize size) {
        adSize = size;
        loadNative(context);
    }

    /**
     * @param skipFacebook whether don't show facebook
     */
    public void loadNativeWithSizeAndFlag(Context context, boolean skipFacebook, AdSize size) {

        // Same as loadNativeWithSize but also sets whether fb pids are passed over; that flag then
        // sticks for later gets and shows.
        adSize = size;
        loadNativeWithFlag(context, skipFacebook);

    }

    /**
     * @param skipFacebook whether don't show facebook
     */
    public void loadNativeWithFlag(Context context, boolean skipFacebook) {
        // Dropping a callback left by an earlier getNativeAd makes an ad from this load go into
        // the cache fields rather than to that older callback.
        pendingCallback = null;

        // 320 and 300 are the width and height handed only to the admob and adx express loader;
        // the other SDK loaders here take no dimensions.
        loadNativeAds(context, 320, 300, skipFacebook);
        // Stamped after the load has been started, so the 30-minute expiry in getNativeAd counts
        // from this call.
        loadTime = System.currentTimeMillis();
    }

    /**
     * Load a native ad with the given size, keeping the current Facebook flag.
     *
     * @param mainWidth width of the ad container
     * @param maxHeight height of the ad container
     */
    public void loadNativeWithDimensions(Context context, final int mainWidth, int maxHeight) {
        // Used by seq mode to try the next queued pid after a failure. It keeps the skipFacebook
        // value of the call that started the chain and, unlike loadNativeWithFlag, neither clears
        // pendingCallback nor touches loadTime, so a callback already waiting from getNativeAd
        // still gets the ad a retry produces.
        loadNativeAds(context, mainWidth, maxHeight, skipFacebook);
    }

    /**
     * Starts native loads according to nativeConfig.mode and returns at once; results arrive later
     * through the loader listeners, which hand each ad to pendingCallback or store it in that
     * SDK's field. Nothing starts when the config cannot be parsed, when today's count has reached
     * maxCount, or when the mode is none of seq, con and ran.
     */
    public void loadNativeAds(Context context, final int mainWidth, int maxHeight, boolean skipFb) {

        // Keeping the application context rather than the caller's lets retries and later gets use
        // it without holding on to an Activity that was passed in.
        appContext = context.getApplicationContext();
        this.skipFacebook = skipFb;

        prefs = context.getSharedPreferences("native_config_settings",
                Context.MODE_PRIVATE);

        // clean max count if needed
        long lastCountReset = prefs.getLong(countKey + "_reset", 0l);
        // Each placement keeps its own reset stamp beside its count in "native_config_settings",
        // so a placement's count is zeroed once its own stamp is a day old. The window is
        // 24 * 3600 * 1000 = 86,400,000 ms, which still fits in an int before widening.
        if (System.currentTimeMillis() - lastCountReset > 24 * 3600 * 1000) {
            // The count and its stamp are written in one edit so they stay in step. Example:
            // stamped at 08:00 on one day, a load at 09:00 the next day is 25 hours later, over
            // the window, so the count returns to 0 and the stamp moves to 09:00.
            prefs.edit().putLong(countKey, 0).putLong(countKey + "_reset",
                    System.currentTimeMillis()).apply();
        }

        Logger.debug("NativeModel", "loadNative start");

        // A config that was missing when the model was created is parsed again here, so the model
        // starts working once the remote config holder has it.
        if (nativeConfig == null) {
            initNativeConfig();
        }

        Logger.debug("NativeModel", "loadNative mNativeConfig = " + nativeConfig);

        if (nativeConfig != null) {

            long lastCount = prefs.getLong(countKey, 0);
            Logger.debug("NativeModel", "loadNative lastCount = " + lastCount
                    + " mKeyCount " + countKey);
            // The count tested here is raised by getNativeAd and by interstitial shows. With
            // maxCount 3, after three counted events in the current window no native load starts
            // until the daily reset above zeroes the count.
            if (lastCount >= nativeConfig.maxCount) {
                Logger.debug("NativeModel", "loadNative > maxCount");
                return;
            }

            Logger.debug("NativeModel",
                    "loadNative mNativeConfig.mode = " + nativeConfig.mode);

            // seq mode starts one pid per call and relies on each failure listener to start the
            // next one.
            if (nativeConfig.mode.equals("seq")) {
                final int size = nativeConfig.pids.size();
                Logger.debug("NativeModel", "loadNative mNativeConfig.pids.size() = "
                        + size);

                if (size > 0) {

                    // The queue refills only when empty, so a chain of failures walks the pids
                    // once. With pids fb, admob, mopub the first call takes fb; if fb fails the
                    // retry takes admob with mopub left, and so on until a load succeeds or the
                    // queue is empty.
                    if (pendingSdks.size() == 0) {
                        // refill the queue from the configured pids
                        pendingSdks.addAll(nativeConfig.pids);
                    }

                    final NativeConfig.NativePid nativePID = pendingSdks.get(0);
                    // The pid is removed before its load starts, so its failure listener sees only
                    // the pids not yet tried.
                    pendingSdks.remove(nativePID);

                    Logger.debug("NativeModel", "loadNative nativePID.sdk = " + nativePID.sdk);

                    // With skipFacebook set an fb pid matches no branch and falls to the last
                    // else, which goes straight on to the next queued pid.
                    if (nativePID.sdk.equals("fb") && !skipFacebook) {
                        Logger.debug("NativeModel", "loadNative nativePID.pid = " + nativePID.pid);
                        if (fbNativeLoader == null) {
                            fbNativeLoader = new FbNativeLoader(appContext, nativePID.pid);
                        }
                        fbNativeLoader.load();
                        fbNativeLoader.setListener(new FbNativeLoader.FbNativeListener() {

                            @Override
                            public void onLoaded(NativeAd ad) {
                                // Success empties the queue so the next load call starts again
                                // from the first configured pid instead of continuing after this
                                // one.
                                pendingSdks.clear();
                                Logger.debug("NativeModel", "onAdLoaded fb mOnAdLoaded = " + pendingCallback);
                                // A callback left by getNativeAd takes the ad directly and is
                                // cleared, and the ad is then not cached; with no callback the ad
                                // waits in fbNativeAd for the next get.
                                if (pendingCallback != null) {
                                    pendingCallback.onNativeAdLoaded(new AdResult(nativePID.sdk, ad, nativePID.extra));
                                    pendingCallback = null;
                                    return;
                                }
                                fbNativeAd = ad;
                            }

                            @Override
                            public void onFailed() {
                                // With untried pids left, the next one is loaded using the same
                                // dimensions; with the queue empty the chain ends and the config
                                // is re-parsed, so the next explicit load refills the queue from
                                // the current pid list.
                                if (pendingSdks.size() > 0) {
                                    loadNativeWithDimensions(appContext, mainWidth, maxHeight);
                                } else {
                                    initNativeConfig();
                                }
                            }
                        });
                    } else if (nativePID.sdk.equals("aan")) {
                        if (aanNativeLoader == null) {
                            // Unlike the fb loader, the aan loader is built with the context
                            // passed to this call rather than the application context.
                            aanNativeLoader = new NativeAdLoader(context, nativePID.pid);
                        }
                        aanNativeLoader.load();
                        aanNativeLoader.getNativeAd(new NativeAdLoader.NativeAdCallback() {
                            @Override
                            public void onLoaded(com.google.android.gms.ads.formats.NativeAd nativeAd) {
                                // Same hand-off as fb: the queue is cleared, a waiting callback
                                // gets the ad once, otherwise it is kept in aanNativeAd.
                                pendingSdks.clear();
                                if (pendingCallback != null) {
                                    Logger.debug("NativeModel", "onAdLoaded fb mOnAdLoaded = " + pendingCallback);
                                    pendingCallback.onNativeAdLoaded(new AdResult("aan", nativeAd, nativePID.extra));
                                    pendingCallback = null;
                                    return;
                                }
                                aanNativeAd = nativeAd;
                            }

                            @Override
                            public void onFailed() {
                                if (pendingSdks.size() > 0) {
                                    loadNativeWithDimensions(appContext, mainWidth, maxHeight);
                                } else {
                                    initNativeConfig();
                                }
                            }
                        });
                    } else if (nativePID.sdk
                            .equals("admob")
                            || nativePID.sdk
                            .equals("adx")) {
                        // admob and adx pids share one express loader and one cached view, so
                        // whichever of the two comes first in the queue fixes the pid that loader
                        // keeps using.
                        Logger.debug("NativeModel", "loadNative nativePID.pid = " + nativePID.pid);
                        if (admobExpressLoader == null) {
                            admobExpressLoader = new AdmobExpressLoader(
                                    appContext.getApplicationContext(),
                                    nativePID.pid);
                        }
                        // Only express ads receive the requested width and height.
                        admobExpressLoader.load(mainWidth, maxHeight);
                        admobExpressLoader
                                .setListener(new AdmobExpressLoader.AdmobExpressListener() {

                                    @Override
                                    public void onLoaded(
                                            NativeExpressAdView nativeExpressAdView) {

                                        // Clearing the queue here ends the seq chain for this call
                                        // whether the ad goes to a waiting callback or into
                                        // admobExpressAd.
                                        pendingSdks.clear();

                                        Logger.debug("NativeModel", "onAdLoaded am onAdLoaded = " + pendingCallback);

                                        if (pendingCallback != null) {
                                            pendingCallback
                                                    .onNativeAdLoaded(new AdResult(
                                                            nativePID.sdk,
                                                            nativeExpressAdView, nativePID.extra));
                                            pendingCallback = null;
                                            return;
                                        }
                                        admobExpressAd = nativeExpressAdView;
                                    }

                                    @Override
                                    public void onFailed() {
                                        if (pendingSdks.size() > 0) {
                                            loadNativeWithDimensions(appContext, mainWidth, maxHeight);
                                        } else {
                                            initNativeConfig();
                                        }
                                    }
                                });
                    } else if (nativePID.sdk
                            .equals("mopub")) {
                        Logger.debug("NativeModel", "loadNative nativePID.pid = " + nativePID.pid);
                        if (mopubNativeLoader == null) {
                            mopubNativeLoader = new MopubNativeLoader(context, nativePID.pid);
                        }
                        mopubNativeLoader.load();
                        mopubNativeLoader.setListener(new MopubNativeLoader.MopubNativeListener() {

                            @Override
                            public void onLoaded(
                                    com.mopub.nativeads.NativeAd nativeAd) {
                                // A MoPub success ends the chain the same way; its ad is cached in
                                // mopubNativeAd, a slot that the expiry in getNativeAd never
                                // empties.
                                pendingSdks.clear();
                                Logger.debug("NativeModel", "onAdLoaded mopub onAdLoaded = " + pendingCallback);
                                if (pendingCallback != null) {
                                    pendingCallback.onNativeAdLoaded(new AdResult(nativePID.sdk, nativeAd, nativePID.extra));
                                    pendingCallback = null;
                                    return;
                                }

                                mopubNativeAd = nativeAd;
                            }

                            @Override
                            public void onFailed() {
                                Logger.debug("NativeModel", "onAdLoadError mopub");
                                // A MoPub failure advances the queue exactly like the other SDKs.
                                if (pendingSdks.size() > 0) {
                                    loadNativeWithDimensions(appContext,
                                            mainWidth, maxHeight);
                                } else {
                                    initNativeConfig();
                                }
                            }
                        });
                    } else if (nativePID.sdk
                            .equals("appnext")) {
                        Logger.debug("NativeModel", "loadNative nativePID.pid = " + nativePID.pid);
                        if (appnextNativeLoader == null) {
                            appnextNativeLoader = new AppnextNativeAdLoader(
                                    appContext.getApplicationContext(),
                                    nativePID.pid);
                        }
                        // The appnext listener is passed through fetchNativeAd rather than a
                        // setter, but it follows the same success and failure rules as the other
                        // seq branches.
                        appnextNativeLoader.load();
                        appnextNativeLoader.fetchNativeAd(new AppnextNativeAdLoader.AppnextNativeListener() {

                            @Override
                            public void onLoaded(com.appnext.nativeads.NativeAd nativeAd) {
                                pendingSdks.clear();
                                Logger.debug("NativeModel", "onAdLoaded appnext onAdLoaded = " + pendingCallback);

                                if (pendingCallback != null) {
                                    pendingCallback.onNativeAdLoaded(new AdResult(nativePID.sdk, nativeAd, nativePID.extra));
                                    pendingCallback = null;
                                    return;
                                }
                                appnextNativeAd = nativeAd;
                            }

                            @Override
                            public void onFailed() {
                                if (pendingSdks.size() > 0) {
                                    loadNativeWithDimensions(appContext, mainWidth, maxHeight);
                                } else {
                                    initNativeConfig();
                                }
                            }
                        });
                    } else if (nativePID.sdk.equals("wemob")) {
                        // The wemob listener defines only onLoaded, so nothing in this branch
                        // moves on to the next queued pid when a wemob load fails.
                        Logger.debug("NativeModel", "loadNative nativePID.pid = " + nativePID.pid);
                        if (wemobNativeLoader == null) {
                            wemobNativeLoader = new WemobNativeLoader(context, nativePID.pid);
                        }
                        wemobNativeLoader.load();
                        wemobNativeLoader.setListener(new WemobNativeLoader.WemobNativeListener() {
                            @Override
                            public void onLoaded(com.wemob.ads.NativeAd nativeAd) {
                                pendingSdks.clear();
                                Logger.debug("NativeModel", "onAdLoaded wemobNative onAdLoaded = " + pendingCallback);

                                if (pendingCallback != null) {
                                    pendingCallback.onNativeAdLoaded(new AdResult(nativePID.sdk, nativeAd, nativePID.extra));
                                    pendingCallback = null;
                                    return;
                                }
                                wemobNativeAd = nativeAd;
                            }
                        });
                    } else if (pendingSdks.size() > 0) {
                        // An sdk name without a branch here, or fb while Facebook is skipped,
                        // moves straight to the next queued pid; if it was the last pid, nothing
                        // more is loaded on this call.
                        loadNativeWithDimensions(appContext, mainWidth, maxHeight);
                    }
                }
            } else if (nativeConfig.mode.equals("con")) {

                // con mode starts every configured pid at once. The first success while a
                // getNativeAd callback waits goes to that callback; the other successes fill their
                // own SDK fields, and a failure just empties its SDK's field.
                final int size = nativeConfig.pids.size();
                Logger.debug("NativeModel", "loadNative mNativeConfig.pids.size() = "
                        + size);

                for (int i = 0; i < size; i++) {
                    final NativeConfig.NativePid nativePID = nativeConfig.pids.get(i);

                    Logger.debug("NativeModel", "loadNative nativePID.sdk = " + nativePID.sdk);

                    // Each pid reuses its SDK's loader when one exists, so two pids of the same
                    // SDK both go through the loader built with the first of them.
                    if (nativePID.sdk.equals("fb") && !skipFacebook) {
                        Logger.debug("NativeModel", "loadNative nativePID.pid = " + nativePID.pid);
                        if (fbNativeLoader == null) {
                            fbNativeLoader = new FbNativeLoader(appContext, nativePID.pid);
                        }
                        fbNativeLoader.load();
                        fbNativeLoader.setListener(new FbNativeLoader.FbNativeListener() {

                            @Override
                            public void onLoaded(NativeAd ad) {
                                Logger.debug("NativeModel", "onAdLoaded fb mOnAdLoaded = " + pendingCallback);
                                if (pendingCallback != null) {
                                    pendingCallback.onNativeAdLoaded(new AdResult(nativePID.sdk, ad, nativePID.extra));
                                    pendingCallback = null;
                                    return;
                                }
                                fbNativeAd = ad;
                            }

                            @Override
                            public void onFailed() {
                                // In con mode a failure only clears the cached slot; no other pid
                                // is started in its place.
                                fbNativeAd = null;
                            }
                        });
                    } else if (nativePID.sdk.equals("aan")) {
                        if (aanNativeLoader == null) {
                            aanNativeLoader = new NativeAdLoader(context, nativePID.pid);
                        }
                        aanNativeLoader.load();
                        aanNativeLoader.getNativeAd(new NativeAdLoader.NativeAdCallback() {
                            @Override
                            public void onLoaded(com.google.android.gms.ads.formats.NativeAd nativeAd) {
                                if (pendingCallback != null) {
                                    Logger.debug("NativeModel", "onAdLoaded fb mOnAdLoaded = " + pendingCallback);
                                    pendingCallback.onNativeAdLoaded(new AdResult("aan", nativeAd, nativePID.extra));
                                    pendingCallback = null;
                                    return;
                                }
                                aanNativeAd = nativeAd;
                            }

                            @Override
                            public void onFailed() {
                                aanNativeAd = null;
                            }
                        });
                    } else if (nativePID.sdk
                            .equals("admob")
                            || nativePID.sdk
                            .equals("adx")) {
                        Logger.debug("NativeModel", "loadNative nativePID.pid = " + nativePID.pid);
                        if (admobExpressLoader == null) {
                            admobExpressLoader = new AdmobExpressLoader(
                                    appContext.getApplicationContext(),
                                    nativePID.pid);
                        }
                        // The express loader receives the dimensions of this call, so a con load
                        // from loadNativeWithFlag asks for 320 by 300.
                        admobExpressLoader.load(mainWidth, maxHeight);
                        admobExpressLoader
                                .setListener(new AdmobExpressLoader.AdmobExpressListener() {

                                    @Override
                                    public void onLoaded(
                                            NativeExpressAdView nativeExpressAdView) {
                                        Logger.debug("NativeModel", "onAdLoaded am onAdLoaded = " + pendingCallback);
                                        if (pendingCallback != null) {
                                            pendingCallback
                                                    .onNativeAdLoaded(new AdResult(
                                                            nativePID.sdk,
                                                            nativeExpressAdView, nativePID.extra));
                                            pendingCallback = null;
                                            return;
                                        }
                                        admobExpressAd = nativeExpressAdView;
                                    }

                                    @Override
                                    public void onFailed() {
                                        admobExpressAd = null;
                                    }
                                });
                    } else if (nativePID.sdk
                            .equals("mopub")) {
                        Logger.debug("NativeModel", "loadNative nativePID.pid = " + nativePID.pid);
                        if (mopubNativeLoader == null) {
                            mopubNativeLoader = new MopubNativeLoader(context, nativePID.pid);
                        }
                        mopubNativeLoader.load();
                        mopubNativeLoader.setListener(new MopubNativeLoader.MopubNativeListener() {

                            @Override
                            public void onLoaded(
                                    com.mopub.nativeads.NativeAd nativeAd) {
                                pendingSdks.clear();
                                Logger.debug("NativeModel", "onAdLoaded mopub onAdLoaded = " + pendingCallback);
                                if (pendingCallback != null) {
                                    pendingCallback.onNativeAdLoaded(new AdResult(nativePID.sdk, nativeAd, nativePID.extra));
                                    pendingCallback = null;
                                    return;
                                }
                                mopubNativeAd = nativeAd;
                            }

                            @Override
                            public void onFailed() {
                                mopubNativeAd = null;
                            }
                        });
                    } else if (nativePID.sdk.equals("admob_banner")) {
                        Logger.debug("NativeModel", "loadNative nativePID.pid = " + nativePID.pid);
                        if (admobBannerLoader == null) {
                            admobBannerLoader = new BannerAdLoader(context, nativePID.pid);
                        }

                        // The banner size is the stored adSize field, not the width and height of
                        // this call.
                        admobBannerLoader.loadAd(adSize);
                        admobBannerLoader.getBannerView(new BannerAdLoader.BannerAdCallback() {
                            @Override
                            public void onLoaded(AdView view) {
                                Logger.debug("NativeModel", "onAdLoaded am onAdLoaded = " + pendingCallback);
                                if (pendingCallback != null) {
                                    // A banner given to a waiting callback is not cached;
                                    // otherwise it waits in admobBannerAd.
                                    pendingCallback.onNativeAdLoaded(new AdResult(nativePID.sdk, view, nativePID.extra));
                                    pendingCallback = null;
                                } else {
                                    admobBannerAd = view;
                                }
                            }

                            @Override
                            public void onFailed() {
                                admobBannerAd = null;
                            }
                        });

                    } else if (nativePID.sdk
                            .equals("appnext")) {
                        Logger.debug("NativeModel", "loadNative nativePID.pid = " + nativePID.pid);
                        if (appnextNativeLoader == null) {
                            appnextNativeLoader = new AppnextNativeAdLoader(
                                    appContext.getApplicationContext(),
                                    nativePID.pid);
                        }
                        appnextNativeLoader.load();
                        appnextNativeLoader.fetchNativeAd(new AppnextNativeAdLoader.AppnextNativeListener() {

                            @Override
                            public void onLoaded(com.appnext.nativeads.NativeAd nativeAd) {
                                Logger.debug("NativeModel", "onAdLoaded appnext onAdLoaded = " + pendingCallback);

                                if (pendingCallback != null) {
                                    pendingCallback.onNativeAdLoaded(new AdResult(nativePID.sdk, nativeAd, nativePID.extra));
                                    pendingCallback = null;
                                    return;
                                }
                                appnextNativeAd = nativeAd;
                            }

                            @Override
                            public void onFailed() {
                                appnextNativeAd = null;
                            }
                        });
                    } else if (nativePID.sdk.equals("wemob")) {
                        // load wemob native
                        Logger.debug("NativeModel", "loadNative nativePID.pid = " + nativePID.pid);
                        // In con mode the wemob loader is built with the application context, and
                        // as in seq its listener defines only onLoaded.
                        if (wemobNativeLoader == null) {
                            wemobNativeLoader = new WemobNativeLoader(appContext.getApplicationContext(), nativePID.pid);
                        }

                        wemobNativeLoader.load();
                        wemobNativeLoader.setListener(new WemobNativeLoader.WemobNativeListener() {

                            @Override
                            public void onLoaded(com.wemob.ads.NativeAd nativeAd) {

                                Logger.debug("NativeModel", "onAdLoaded wemob onAdLoaded = " + pendingCallback);

                                if (pendingCallback != null) {
                                    pendingCallback.onNativeAdLoaded(new AdResult(nativePID.sdk, nativeAd, nativePID.extra));
                                    pendingCallback = null;
                                    return;
                                }
                                wemobNativeAd = nativeAd;
                            }
                        });
                    }
                }
            } else if (nativeConfig.mode.equals("ran")) {
                // ran mode loads a single pid, chosen by pickRandomIndex with isLoad true, which
                // draws a fresh index and stores it under nativeKey so the following getNativeAd
                // looks in that same pid's slot.
                final int size = nativeConfig.pids.size();

                int selection = pickRandomIndex(size, true);
                // appContext was set at the top of this method, so -1 here means the pid list is
                // empty.
                if (selection == -1) {
                    return;
                }

                Logger.debug("NativeModel", "loadNative mNativeConfig.pids.size() = "
                        + size);

                final NativeConfig.NativePid nativePID = nativeConfig.pids.get(selection);

                Logger.debug("NativeModel", "loadNative nativePID.sdk = " + nativePID.sdk);

                // ran mode has branches only for fb, aan, admob_banner and appnext; a pick of any
                // other sdk, or of fb while Facebook is skipped, loads nothing on this call.
                if (nativePID.sdk.equals("fb") && !skipFacebook) {
                    Logger.debug("NativeModel", "loadNative nativePID.pid = " + nativePID.pid);
                    if (fbNativeLoader == null) {
                        fbNativeLoader = new FbNativeLoader(appContext, nativePID.pid);
                    }
                    fbNativeLoader.load();
                    fbNativeLoader.setListener(new FbNativeLoader.FbNativeListener() {

                        @Override
                        public void onLoaded(NativeAd ad) {
                            Logger.debug("NativeModel", "onAdLoaded fb mOnAdLoaded = " + pendingCallback);
                            if (pendingCallback != null) {
                                pendingCallback.onNativeAdLoaded(new AdResult(nativePID.sdk, ad, nativePID.extra));
                                pendingCallback = null;
                                return;
                            }
                            fbNativeAd = ad;
                        }

                        @Override
                        public void onFailed() {
                            fbNativeAd = null;
                        }
                    });
                } else if (nativePID.sdk.equals("aan")) {
                    if (aanNativeLoader == null) {
                        aanNativeLoader = new NativeAdLoader(context, nativePID.pid);
                    }
                    aanNativeLoader.load();
                    aanNativeLoader.getNativeAd(new NativeAdLoader.NativeAdCallback() {
                        @Override
                        public void onLoaded(com.google.android.gms.ads.formats.NativeAd nativeAd) {
                            if (pendingCallback != null) {
                                Logger.debug("NativeModel", "onAdLoaded fb mOnAdLoaded = " + pendingCallback);
                                pendingCallback.onNativeAdLoaded(new AdResult("aan", nativeAd, nativePID.extra));
                                pendingCallback = null;
                                return;
                            }
                            aanNativeAd = nativeAd;
                        }

                        @Override
                        public void onFailed() {
                            aanNativeAd = null;
                        }
                    });

                } else if (nativePID.sdk.equals("admob_banner")) {
                    Logger.debug("NativeModel", "loadNative nativePID.pid = " + nativePID.pid);
                    if (admobBannerLoader == null) {
                        admobBannerLoader = new BannerAdLoader(context, nativePID.pid);
                    }

                    // As in con mode, the banner loads with the stored adSize.
                    admobBannerLoader.loadAd(adSize);
                    admobBannerLoader.getBannerView(new BannerAdLoader.BannerAdCallback() {
                        @Override
                        public void onLoaded(AdView view) {
                            Logger.debug("NativeModel", "onAdLoaded am onAdLoaded = " + pendingCallback);
                            if (pendingCallback != null) {
                                pendingCallback.onNativeAdLoaded(new AdResult(nativePID.sdk, view, nativePID.extra));
                                pendingCallback = null;
                            } else {
                                admobBannerAd = view;
                            }
                        }

                        @Override
                        public void onFailed() {
                            admobBannerAd = null;
                        }
                    });
                } else if (nativePID.sdk.equals("appnext")) {
                    Logger.debug("NativeModel", "loadNative nativePID.pid = " + nativePID.pid);
                    if (appnextNativeLoader == null) {
                        appnextNativeLoader = new AppnextNativeAdLoader(
                                appContext.getApplicationContext(),
                                nativePID.pid);
                    }
                    appnextNativeLoader.load();
                    appnextNativeLoader.fetchNativeAd(new AppnextNativeAdLoader.AppnextNativeListener() {

                        @Override
                        public void onLoaded(com.appnext.nativeads.NativeAd nativeAd) {
                            Logger.debug("NativeModel", "onAdLoaded appnext onAdLoaded = " + pendingCallback);

                            if (pendingCallback != null) {
                                pendingCallback.onNativeAdLoaded(new AdResult(nativePID.sdk, nativeAd, nativePID.extra));
                                pendingCallback = null;
                                return;
                            }
                            appnextNativeAd = nativeAd;
                        }

                        @Override
                        public void onFailed() {
                            appnextNativeAd = null;
                        }
                    });
                }
            }
        }
    }

    /**
     * Picks the index of the pid to use, reusing the stored one unless a new load asks for a fresh pick.
     *
     * @param isLoad load or get
     */
    private int pickRandomIndex(int size, boolean isLoad) {
        // Returns -1 when appContext is null or size is 0. Otherwise it returns the index stored
        // under nativeKey, drawing and storing a new one when no valid index is stored or when
        // isLoad is true.
        int selection = -1;
        if (appContext != null && size > 0) {
            prefs = appContext.getSharedPreferences(
                    "native_config_settings", Context.MODE_PRIVATE);
            selection = prefs.getInt(nativeKey, -1);
            // Example: with 4 pids and a stored 6 left from a longer config, 6 is out of range, so
            // even a get redraws; a stored 2 is reused by a get and replaced by a load.
            if (selection < 0 || selection >= size || isLoad) {
                selection = AdUtils.randomInt(size);
                prefs.edit().putInt(nativeKey, selection).apply();
            }
            Logger.debug("NativeModel", "check native select = " + selection);
        }
        return selection;
    }

    /**
     * True when the fb, express, banner, appnext, aan or wemob slot holds an ad, whatever the
     * mode. It takes nothing out of the slots and does not apply the 30-minute expiry that
     * getNativeAd applies.
     */
    public boolean hasLoadedNative() {
        return (fbNativeAd != null || admobExpressAd != null
                || admobBannerAd != null || appnextNativeAd != null || aanNativeAd != null || wemobNativeAd != null);
    }

    /**
     * Same as getNativeAd.
     */
    public AdResult loadAd(NativeAdCallback callback) {
        return getNativeAd(callback);
    }

    /**
     * Returns a cached ad for this placement and empties its slot, or, when none fits, stores the
     * callback so the next successful load delivers to it and returns fallbackAd. It returns null
     * when the config is missing or when no load has run on this instance.
     */
    public AdResult getNativeAd(NativeAdCallback callback) {
        NativeConfig.NativePid nativePID;

        if (nativeConfig == null) {
            return null;
        }

        long current = System.currentTimeMillis();
        // loadTime is 0 until loadNativeWithFlag runs, so a get before that sees a duration far
        // past 30 minutes.
        long duration = current - loadTime;
        Logger.debug("NativeModel", "getNative duration = " + duration);

        // if time over 30 minutes, clear Ad object.
        if (duration > 30 * 60 * 1000) {
            fbNativeAd = null;
            appnextNativeAd = null;

            aanNativeAd = null;

            wemobNativeAd = null;
        }

        Logger.debug("NativeModel", "getNative mContext = " + appContext);

        if (appContext != null) {
            prefs = appContext.getSharedPreferences(
                    "native_config_settings", Context.MODE_PRIVATE);
        }

        Logger.debug("NativeModel", "getNative sp = " + prefs);

        // prefs stays null only when no load has ever run on this instance; then nothing is
        // counted and no callback is stored.
        if (prefs != null) {

            // increase count
            long lastCount = prefs.getLong(countKey, 0);
            // Every get that reaches here counts toward maxCount whether or not it returns an ad.
            // Example: with maxCount 5 and four counted gets today, this one stores 5 and the next
            // loadNative stops at its limit check.
            prefs.edit().putLong(countKey, ++lastCount).apply();

            // seq and con share one lookup: pids are scanned in config order and the first one
            // whose SDK slot holds an ad wins, so config order sets priority between several ready
            // ads.
            if (nativeConfig.mode.equals("seq") || nativeConfig.mode.equals("con")) {
                final int size = nativeConfig.pids.size();

                Logger.debug("NativeModel", "getNative mNativeConfig.pids.size() = " + size);

                for (int i = 0; i < size; i++) {
                    nativePID = nativeConfig.pids.get(i);
                    if (nativePID.sdk.equals("fb") && !skipFacebook) {
                        Logger.debug("NativeModel", "getNative fbNativeAd = " + fbNativeAd);
                        if (fbNativeAd != null) {
                            Logger.debug("NativeModel", "getNative nativePID.sdk = " + nativePID.sdk);
                            // The slot is copied and nulled before returning, so each ad is handed
                            // out once; a second get with no new load finds the slot empty.
                            NativeAd cachedAd = fbNativeAd;
                            fbNativeAd = null;

                            return new AdResult(nativePID.sdk, cachedAd, nativePID.extra);
                        }
                    } else if (nativePID.sdk.equals("aan")) {
                        Logger.debug("NativeModel", "getNative mAdmobAdvNativeAd = " + aanNativeAd);
                        if (aanNativeAd != null) {
                            Logger.debug("NativeModel", "getNative nativePID.sdk = " + nativePID.sdk);
                            com.google.android.gms.ads.formats.NativeAd cachedAd = aanNativeAd;
                            aanNativeAd = null;

                            return new AdResult(nativePID.sdk, cachedAd, nativePID.extra);
                        }
                    } else if (nativePID.sdk.equals("admob")) {

                        // admob and adx read the same admobExpressAd, so the sdk name in the
                        // result is that of the first admob or adx pid in the list, whichever of
                        // them actually loaded the view.
                        Logger.debug("NativeModel", "getNative nativeExpressAdView = " + admobExpressAd);
                        if (admobExpressAd != null) {
                            Logger.debug("NativeModel", "getNative nativePID.sdk = " + nativePID.sdk);
                            NativeExpressAdView cachedAd = admobExpressAd;
                            admobExpressAd = null;

                            return new AdResult(nativePID.sdk, cachedAd, nativePID.extra);
                        }
                    } else if (nativePID.sdk.equals("adx")) {

                        Logger.debug("NativeModel", "getNative nativeExpressAdView = " + admobExpressAd);
                        if (admobExpressAd != null) {
                            Logger.debug("NativeModel", "getNative nativePID.sdk = " + nativePID.sdk);

                            NativeExpressAdView cachedAd = admobExpressAd;
                            admobExpressAd = null;

                            return new AdResult(nativePID.sdk, cachedAd, nativePID.extra);
                        }
                    } else if (nativePID.sdk.equals("mopub")) {
                        Logger.debug("NativeModel", "getNative moPubNative = " + mopubNativeAd);
                        if (mopubNativeAd != null) {
                            Logger.debug("NativeModel", "getNative nativePID.sdk = " + nativePID.sdk);
                            com.mopub.nativeads.NativeAd cachedAd = mopubNativeAd;
                            mopubNativeAd = null;

                            return new AdResult(nativePID.sdk, cachedAd, nativePID.extra);
                        }
                    } else if (nativePID.sdk.equals("admob_banner")) {
                        Logger.debug("NativeModel", "getNative admob banner = " + admobBannerAd);
                        if (admobBannerAd != null) {
                            Logger.debug("NativeModel", "getNative nativePID.sdk = " + nativePID.sdk);
                            AdView cachedAd = admobBannerAd;
                            admobBannerAd = null;

                            return new AdResult(nativePID.sdk, cachedAd, nativePID.extra);
                        }
                    } else if (nativePID.sdk.equals("appnext")) {
                        Logger.debug("NativeModel", "getNative appnext native = " + appnextNativeAd);
                        if (appnextNativeAd != null) {
                            Logger.debug("NativeModel", "getNative nativePID.sdk = " + nativePID.sdk);
                            com.appnext.nativeads.NativeAd cachedAd = appnextNativeAd;
                            appnextNativeAd = null;

                            return new AdResult(nativePID.sdk, cachedAd, nativePID.extra);
                        }
                    } else if (nativePID.sdk.equals("wemob")) {
                        Logger.debug("NativeModel", "getNative wemob native = " + wemobNativeAd);
                        if (wemobNativeAd != null) {
                            Logger.debug("NativeModel", "getNative nativePID.sdk = " + nativePID.sdk);
                            com.wemob.ads.NativeAd cachedAd = wemobNativeAd;
                            wemobNativeAd = null;

                            return new AdResult(nativePID.sdk, cachedAd, nativePID.extra);
                        }
                    }
                }
            } else if (nativeConfig.mode.equals("ran") && nativeConfig.pids.size() > 0) {
                final int size = nativeConfig.pids.size();

                Logger.debug("NativeModel", "getNative mNativeConfig.pids.size() = " + size);
                int selection = pickRandomIndex(size, false);

                nativePID = nativeConfig.pids.get(selection);

                // As in the ran load, only fb, aan, admob_banner and appnext have lookups here.
                if (nativePID.sdk.equals("fb") && !skipFacebook) {
                    Logger.debug("NativeModel", "getNative fbNativeAd = " + fbNativeAd);
                    if (fbNativeAd != null) {
                        Logger.debug("NativeModel", "getNative nativePID.sdk = " + nativePID.sdk);
                        NativeAd cachedAd = fbNativeAd;
                        fbNativeAd = null;

                        return new AdResult(nativePID.sdk, cachedAd, nativePID.extra);
                    }
                } else if (nativePID.sdk.equals("aan")) {
                    Logger.debug("NativeModel", "getNative mAdmobAdvNativeAd = " + aanNativeAd);
                    if (aanNativeAd != null) {
                        Logger.debug("NativeModel", "getNative nativePID.sdk = " + nativePID.sdk);
                        com.google.android.gms.ads.formats.NativeAd cachedAd = aanNativeAd;
                        aanNativeAd = null;

                        return new AdResult(nativePID.sdk, cachedAd, nativePID.extra);
                    }
                } else if (nativePID.sdk.equals("admob_banner")) {
                    Logger.debug("NativeModel", "getNative admob banner = " + admobBannerAd);
                    if (admobBannerAd != null) {
                        Logger.debug("NativeModel", "getNative nativePID.sdk = " + nativePID.sdk);
                        AdView cachedAd = admobBannerAd;
                        admobBannerAd = null;

                        return new AdResult(nativePID.sdk, cachedAd, nativePID.extra);
                    }
                } else if (nativePID.sdk.equals("appnext")) {
                    Logger.debug("NativeModel", "getNative appnext native = " + appnextNativeAd);
                    if (appnextNativeAd != null) {
                        Logger.debug("NativeModel", "getNative nativePID.sdk = " + nativePID.sdk);
                        com.appnext.nativeads.NativeAd cachedAd = appnextNativeAd;
                        appnextNativeAd = null;

                        return new AdResult(nativePID.sdk, cachedAd, nativePID.extra);
                    }
                }
            }
            // nothing cached yet: deliver the next loaded ad through the callback
            pendingCallback = callback;
            // The callback stored just above replaces any earlier one, so only the latest caller
            // receives the next loaded ad; until then the caller gets the fallbackAd field.
            return fallbackAd;
        }

        // No callback is stored on this path, so the caller will not hear of later loads.
        return null;
    }

    /**
     * Names the SDK of the first pid, in config order, whose cached slot holds an ad, without
     * taking it. It applies no expiry, has no wemob case, and in ran mode scans the whole list
     * rather than the stored index. It reads nativeConfig without a check, so it needs a parsed
     * config.
     */
    public String getNativeType() {

        if (nativeConfig.mode.equals("seq") || nativeConfig.mode.equals("con") || nativeConfig.mode.equals("ran")) {
            final int size = nativeConfig.pids.size();

            Logger.debug("NativeModel", "getNativeType mNativeConfig.pids.size() = " + size);

            for (int i = 0; i < size; i++) {
                NativeConfig.NativePid nativePID = nativeConfig.pids.get(i);
                if (nativePID.sdk.equals("fb") && !skipFacebook) {
                    Logger.debug("NativeModel", "getNativeType fbNativeAd = " + fbNativeAd);
                    if (fbNativeAd != null) {
                        return "fb";
                    }
                } else if (nativePID.sdk
                        .equals("admob")) {
                    Logger.debug("NativeModel", "getNativeType nativeExpressAdView = " + admobExpressAd);
                    if (admobExpressAd != null) {
                        return "admob";
                    }
                } else if (nativePID.sdk.equals("adx")) {
                    Logger.debug("NativeModel", "getNativeType nativeExpressAdView = " + admobExpressAd);
                    if (admobExpressAd != null) {
                        return "adx";
                    }
                } else if (nativePID.sdk.equals("mopub")) {
                    Logger.debug("NativeModel", "getNativeType moPubNative = " + mopubNativeAd);
                    if (mopubNativeAd != null) {
                        return "mopub";
                    }
                } else if (nativePID.sdk.equals("admob_banner")) {
                    Logger.debug("NativeModel", "getNativeType admob banner = " + admobBannerAd);
                    if (admobBannerAd != null) {
                        return "admob_banner";
                    }
                } else if (nativePID.sdk.equals("appnext")) {
                    Logger.debug("NativeModel", "getNativeType appnext native = " + appnextNativeAd);
                    if (appnextNativeAd != null) {
                        return "appnext";
                    }
                } else if (nativePID.sdk.equals("aan")) {
                    Logger.debug("NativeModel", "getNativeType admob advanced native = " + aanNativeAd);
                    if (aanNativeAd != null) {
                        return "aan";
                    }
                }
            }
        }
        // Returned when no listed SDK has a cached ad, or when the mode is none of seq, con and
        // ran.
        return null;
    }

    /**
     * True if any interstitial loader of this instance reports loaded, or if
     * InterstitialLoader.getInstance() reports an ad ready; that last check goes through the
     * singleton rather than a field of this model, so it does not depend on this placement's own
     * loaders.
     */
    public boolean hasInterstitialReady() {
        return ((fbInterLoader != null && fbInterLoader.isLoaded())
                || (adxInterLoader != null && adxInterLoader.isLoaded())
                || (admobInterLoader != null && admobInterLoader.isLoaded())
                || (appnextInterLoader != null && appnextInterLoader
                .isLoaded())
                || (mopubInterLoader != null && mopubInterLoader.isLoaded()) ||
                (wemobInterLoader != null && wemobInterLoader.isLoaded()) || (altaInterLoader != null && altaInterLoader.isLoaded()) || InterstitialLoader.getInstance().isAdReady());
    }

    /**
     * Same as hasInterstitialReady.
     */
    public boolean isLoaded() {
        // Kept as a second name for callers that ask the model whether it is loaded.
        return hasInterstitialReady();
    }

    /**
     * Same as showInterstitial.
     */
    public void show() {
        // Shows whichever interstitial showInterstitial finds ready first.
        showInterstitial();
    }

    public void loadInterstitial(Context context) {
        loadInterstitialWithFlag(context, false);
    }

    /**
     * Before loading it drops six of the per-instance interstitial loaders, so this load builds
     * fresh ones for the pids in the current config; wemobInterLoader is not among them and keeps
     * the pid it was first built with.
     */
    public void loadInterstitialWithFlag(Context context, boolean skipFb) {

        this.skipFacebook = skipFb;

        // Only an Activity is remembered; an application context leaves any earlier reference in
        // place.
        if (context instanceof Activity) {
            activityRef = new WeakReference<>(((Activity) context));
        }

        appContext = context.getApplicationContext();
        adxInterLoader = null;
        admobInterLoader = null;

        fbInterLoader = null;
        appnextInterLoader = null;
        mopubInterLoader = null;

        altaInterLoader = null;
        // prefs is set here because loadInterstitialAds reads it without a null check.
        prefs = context.getSharedPreferences(
                "native_config_settings", Context.MODE_PRIVATE);

        loadInterstitialAds();
    }

    /**
     * Decides whether this placement loads interstitials now and, if so, starts the loaders for
     * its pids; results are not returned, and showInterstitial later checks which loader is ready.
     */
    private void loadInterstitialAds() {

        Logger.debug("NativeModel", "loadInterstitial start");

        if (nativeConfig == null) {
            initNativeConfig();
        }

        if (nativeConfig != null) {
            // clean max count if needed
            long lastCountReset = prefs.getLong(countKey + "_reset", 0l);
            // Same daily reset on the same key as loadNativeAds, so native gets and interstitial
            // shows draw on one shared count for this placement.
            if (System.currentTimeMillis() - lastCountReset > 24 * 3600 * 1000) {
                prefs.edit().putLong(countKey, 0).putLong(countKey + "_reset",
                        System.currentTimeMillis()).apply();
            }

            // check inter enable after clean
            updateInterstitialEnable();

            // updateInterstitialEnable has just rewritten this flag, so whether this call goes on
            // depends on a fresh AdUtils.chance(percent) roll, not on earlier calls.
            boolean enableInter = prefs.getBoolean(interKey, false);
            Logger.debug("NativeModel", "loadInterstitial enableInter = " + enableInter);
            if (!enableInter) {
                return;
            }

            long lastCount = prefs.getLong(countKey, 0);
            Logger.debug("NativeModel", "loadInterstitial lastCount = " + lastCount
                    + " mKeyCount " + countKey);
            // The same maxCount limit as for native ads applies, against the shared count.
            if (lastCount >= nativeConfig.maxCount) {
                Logger.debug("NativeModel", "loadInterstitial > maxCount");
                return;
            }

            Logger.debug("NativeModel",
                    "loadInterstitial mNativeConfig.mode = " + nativeConfig.mode);

            // A seq config therefore never loads interstitials, and showInterstitial likewise does
            // nothing for seq.
            if (nativeConfig.mode.equals("seq")) {
                // not supported
            } else if (nativeConfig.mode.equals("con")) {
                // con mode starts every pid's loader at once and reports a load statistic per SDK;
                // which ad is shown is decided later by the scan order in showInterstitial.
                final int size = nativeConfig.pids.size();
                Logger.debug("NativeModel", "loadInterstitial mNativeConfig.pids.size() = "
                        + size);

                for (int i = 0; i < size; i++) {
                    final NativeConfig.NativePid nativePID = nativeConfig.pids.get(i);

                    Logger.debug("NativeModel", "loadInterstitial nativePID.sdk = "
                            + nativePID.sdk);
                    Logger.debug("NativeModel", "loadInterstitial nativePID.pid = "
                            + nativePID.pid);

                    if (nativePID.sdk.equals("fb") && !skipFacebook) {
                        if (fbInterLoader == null) {
                            fbInterLoader = new FbInterstitialLoader(appContext,
                                    nativePID.pid);
                        }
                        fbInterLoader.load();
                        StatisticManager.reportLoadBackFb(appContext, nativeConfig.placement);
                    } else if (nativePID.sdk
                            .equals("admob")) {
                        if (admobInterLoader == null) {
                            // application level context
                            admobInterLoader = new AdmobInterstitialLoader(
                                    appContext,
                                    nativePID.pid);
                        }
                        admobInterLoader.load();
                        StatisticManager.reportLoadBackAdmob(appContext, nativeConfig.placement);
                    } else if (nativePID.sdk.equals("adx")) {
                        if (adxInterLoader == null)
                            adxInterLoader = new AdxInterstitialLoader(appContext, nativePID.pid);
                        adxInterLoader.load();
                        StatisticManager.reportLoadBackAdx(appContext, nativeConfig.placement);
                    } else if (nativePID.sdk.equals("appnext") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (appnextInterLoader == null) {
                            appnextInterLoader = new AppNextInterstitialLoader(appContext, nativePID.pid);
                        }
                        appnextInterLoader.load();
                        StatisticManager.reportLoadIntAppnext(appContext, nativeConfig.placement);
                    } else if (nativePID.sdk.equals("mopub")) {
                        if (mopubInterLoader == null) {
                            mopubInterLoader = new MopubInterLoader(appContext, nativePID.pid);
                        }
                        // MoPub is the only loader here given the placement and the remembered
                        // Activity; activityRef.get() may be null if that Activity has been
                        // collected.
                        mopubInterLoader.setPlacement(nativeConfig.placement);

                        if (activityRef != null) {
                            mopubInterLoader.setActivity(activityRef.get());
                        }

                        mopubInterLoader.load();
                        StatisticManager.reportLoadIntMopub(appContext, nativeConfig.placement);
                    } else if (nativePID.sdk.equals("wemob")) {
                        if (wemobInterLoader == null) {
                            wemobInterLoader = new WemobInterLoader(appContext, nativePID.pid);
                        }
                        wemobInterLoader.load();
                        StatisticManager.reportLoadBackWemob(appContext, nativeConfig.placement);
                    } else if (nativePID.sdk.equals("adm")) {
                        // adm loads go through the shared InterstitialLoader; a success is
                        // forwarded to interstitialCallback as loaded and a failure is ignored.
                        InterstitialLoader.getInstance().load(new InterstitialLoader.LoadListener() {
                            @Override
                            public void onLoaded() {
                                if (interstitialCallback != null) {
                                    interstitialCallback.onInterstitialLoaded();
                                }
                            }

                            @Override
                            public void onFailed(String error) {

                            }
                        });
                        StatisticManager.reportAdmLoad(appContext, nativeConfig.placement);
                    } else if (nativePID.sdk.equals("alta")) {
                        if (altaInterLoader == null) {
                            altaInterLoader = new AltaInterstitialLoader(appContext, nativePID.pid);
                        }
                        // alta loads report no statistic, unlike the other SDKs in this loop.
                        altaInterLoader.load();
                    }
                }
            } else if (nativeConfig.mode.equals("ran")) {
                // Unlike native ran mode, this draws an index without storing it, so
                // showInterstitial cannot know which pid was picked and scans them all.
                final int pidCount = nativeConfig.pids.size();

                // pick a random index
                int randomPlacement = AdUtils.randomInt(pidCount);
                Logger.debug("NativeModel", "loadInterstitial... size:" + pidCount + ", randomPlacement:" + randomPlacement);

                // With an empty pid list no index can pass this check, so nothing is loaded.
                if (randomPlacement < 0 || randomPlacement >= pidCount)
                    return;

                final NativeConfig.NativePid nativePID = nativeConfig.pids.get(randomPlacement);

                Logger.debug("NativeModel", "loadInterstitial nativePID.sdk = "
                        + nativePID.sdk);
                Logger.debug("NativeModel", "loadInterstitial nativePID.pid = "
                        + nativePID.pid);

                // ran mode has branches for fb, admob, adx, appnext, mopub, adm and alta; a wemob
                // pick loads nothing on this call.
                if (nativePID.sdk.equals("fb") && !skipFacebook) {
                    if (fbInterLoader == null) {
                        fbInterLoader = new FbInterstitialLoader(appContext, nativePID.pid);
                    }
                    fbInterLoader.load();
                    StatisticManager.reportLoadBackFb(appContext, nativeConfig.placement);
                } else if (nativePID.sdk.equals("admob")) {
                    if (admobInterLoader == null) {
                        // application level context
                        admobInterLoader = new AdmobInterstitialLoader(appContext, nativePID.pid);
                    }
                    admobInterLoader.load();
                    StatisticManager.reportLoadBackAdmob(appContext, nativeConfig.placement);
                } else if (nativePID.sdk.equals("adx")) {
                    if (adxInterLoader == null)
                        adxInterLoader = new AdxInterstitialLoader(appContext, nativePID.pid);
                    adxInterLoader.load();
                    StatisticManager.reportLoadBackAdx(appContext, nativeConfig.placement);
                } else if (nativePID.sdk.equals("appnext") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (appnextInterLoader == null) {
                        appnextInterLoader = new AppNextInterstitialLoader(appContext, nativePID.pid);
                    }
                    appnextInterLoader.load();
                    StatisticManager.reportLoadIntAppnext(appContext, nativeConfig.placement);
                } else if (nativePID.sdk.equals("mopub")) {
                    if (mopubInterLoader == null) {
                        mopubInterLoader = new MopubInterLoader(appContext, nativePID.pid);
                    }
                    mopubInterLoader.setPlacement(nativeConfig.placement);

                    if (activityRef != null) {
                        mopubInterLoader.setActivity(activityRef.get());
                    }

                    mopubInterLoader.load();
                    StatisticManager.reportLoadIntMopub(appContext, nativeConfig.placement);
                } else if (nativePID.sdk.equals("adm")) {
                    InterstitialLoader.getInstance().load(new InterstitialLoader.LoadListener() {
                        @Override
                        public void onLoaded() {
                            if (interstitialCallback != null) {
                                interstitialCallback.onInterstitialLoaded();
                            }
                        }

                        @Override
                        public void onFailed(String error) {

                        }
                    });
                    StatisticManager.reportAdmLoad(appContext, nativeConfig.placement);
                } else if (nativePID.sdk.equals("alta")) {
                    if (altaInterLoader == null) {
                        altaInterLoader = new AltaInterstitialLoader(appContext, nativePID.pid);
                    }
                    altaInterLoader.load();
                }
            }
        }
    }

    /**
     * Overwrites interKey with a new AdUtils.chance(percent) result on each call; the previous
     * value is read only for the log. It reads nativeConfig without a check, and
     * loadInterstitialAds calls it only inside its non-null branch; with appContext null the
     * stored flag is left as it was.
     */
    private void updateInterstitialEnable() {
        if (appContext != null) {
            prefs = appContext.getSharedPreferences(
                    "native_config_settings", Context.MODE_PRIVATE);

            boolean enableInter = prefs.getBoolean(interKey, false);
            Logger.debug("NativeModel", "checkInterEnable enableInter = " + enableInter);

            int percent = nativeConfig.percent;
            Logger.debug("NativeModel", "checkInterEnable percent = " + percent);
            prefs.edit().putBoolean(interKey, AdUtils.chance(percent))
                    .apply();
        }
    }

    /**
     * Shows the first ready interstitial, scanning pids in config order, and stops at the first
     * show that reports success. For fb, admob, appnext and mopub it first attaches a listener
     * that forwards a load as onInterstitialLoaded and a close as onInterstitialFailed. Nothing
     * happens for seq mode or when the config or prefs are missing.
     */
    public void showInterstitial() {
        if (nativeConfig == null) {
            return;
        }
        if (appContext != null) {
            prefs = appContext.getSharedPreferences("native_config_settings", Context.MODE_PRIVATE);
        }
        if (prefs == null) {
            return;
        }

        if (nativeConfig.mode.equals("seq")) {
        } else if (nativeConfig.mode.equals("con") || nativeConfig.mode.equals("ran")) {
            final int size = nativeConfig.pids.size();
            Logger.debug("NativeModel", "getInterstitial mNativeConfig.pids.size() = " + size);

            // In ran mode this still walks the whole list, so any ready loader can be shown, not
            // only the one drawn at load time.
            for (int i = 0; i < size; i++) {
                NativeConfig.NativePid nativePID = nativeConfig.pids.get(i);
                if (nativePID.sdk.equals("fb") && !skipFacebook) {
                    if (fbInterLoader != null) {
                        fbInterLoader.setListener(new FbInterstitialLoader.FbListener() {
                            @Override
                            public void onLoaded() {
                                if (interstitialCallback != null) {
                                    interstitialCallback.onInterstitialLoaded();
                                }
                            }

                            @Override
                            public void onClosed() {
                                if (interstitialCallback != null) {
                                    interstitialCallback.onInterstitialFailed();
                                }
                            }
                        });
                    }
                    if (fbInterLoader != null && fbInterLoader.isLoaded()) {
                        boolean result = fbInterLoader.show();
                        // A successful show raises the daily count that both load paths test
                        // against maxCount; a false result leaves the count unchanged and the scan
                        // moves on to the next pid.
                        long lastCount = prefs.getLong(countKey, 0);
                        if (result) {
                            prefs.edit().putLong(countKey, ++lastCount).apply();
                            // statistic
                            if (appContext != null)
                                StatisticManager.reportShowBackFb(appContext, nativeConfig.placement);
                            return;
                        }
                    }
                } else if (nativePID.sdk.equals("admob")) {
                    if (admobInterLoader != null) {
                        admobInterLoader.setListener(new AdmobInterstitialLoader.AdmobListener() {
                            @Override
                            public void onLoaded() {
                                if (interstitialCallback != null) {
                                    interstitialCallback.onInterstitialLoaded();
                                }
                            }

                            @Override
                            public void onClosed() {
                                if (interstitialCallback != null) {
                                    interstitialCallback.onInterstitialFailed();
                                }
                            }
                        });
                    }
                    // admob follows the same pattern as fb: attach the listener, show if loaded,
                    // count and report only on success.
                    if (admobInterLoader != null && admobInterLoader.isLoaded()) {
                        boolean result = admobInterLoader.show();
                        long lastCount = prefs.getLong(countKey, 0);
                        if (result) {
                            prefs.edit().putLong(countKey, ++lastCount).apply();
                            // statistic
                            if (appContext != null)
                                StatisticManager.reportShowBackAdmob(appContext, nativeConfig.placement);
                            return;
                        }
                    }
                } else if (nativePID.sdk.equals("adx")) {
                    if (adxInterLoader != null) {
                        // adx and alta get their listener through a show overload that is called
                        // whenever the loader exists; whether an ad is counted then depends on
                        // isLoaded and the result of the plain show().
                        adxInterLoader
                                .show(new AdxInterstitialLoader.AdxListener() {
                                    @Override
                                    public void onLoaded() {
                                        Logger.debug("NativeModel", "onInterstitialLoaded...");
                                        if (interstitialCallback != null) {
                                            interstitialCallback
                                                    .onInterstitialLoaded();
                                        }
                                    }

                                    @Override
                                    public void onClosed() {
                                        if (interstitialCallback != null) {
                                            interstitialCallback
                                                    .onInterstitialFailed();
                                        }
                                    }
                                });
                    }
                    if (adxInterLoader != null && adxInterLoader.isLoaded()) {
                        boolean result = adxInterLoader.show();
                        long lastCount = prefs.getLong(countKey, 0);
                        if (result) {
                            prefs.edit().putLong(countKey, ++lastCount).apply();
                            // statistic
                            if (appContext != null)
                                StatisticManager.reportShowBackAdx(appContext, nativeConfig.placement);

                            return;
                        }
                    }
                } else if (nativePID.sdk.equals("appnext") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                    if (appnextInterLoader != null) {
                        appnextInterLoader.setListener(new AppNextInterstitialLoader.AppNextListener() {
                            @Override
                            public void onLoaded() {
                                if (interstitialCallback != null) {
                                    interstitialCallback.onInterstitialLoaded();
                                }
                            }

                            @Override
                            public void onClosed() {
                                if (interstitialCallback != null) {
                                    interstitialCallback.onInterstitialFailed();
                                }
                            }
                        });
                    }
                    // appnext is shown only on the same API levels on which it could have been
                    // loaded.
                    if (appnextInterLoader != null && appnextInterLoader.isLoaded()) {
                        boolean result = appnextInterLoader.show();
                        long lastCount = prefs.getLong(countKey, 0);
                        if (result) {
                            prefs.edit().putLong(countKey, ++lastCount)
                                    .apply();
                            if (appContext != null) {
                                StatisticManager
                                        .reportShowIntAppnext(
                                                appContext, nativeConfig.placement);
                            }
                            return;
                        }
                    }
                } else if (nativePID.sdk.equals("wemob")) {

                    // wemob is shown without a listener, so interstitialCallback hears nothing
                    // about a wemob ad.
                    if (wemobInterLoader != null && wemobInterLoader.isLoaded()) {
                        boolean result = wemobInterLoader.show();
                        long lastCount = prefs.getLong(countKey, 0);
                        if (result) {
                            prefs.edit().putLong(countKey, ++lastCount).apply();
                            if (appContext != null) {
                                StatisticManager.reportShowBackWemob(appContext, nativeConfig.placement);
                            }
                            return;
                        }
                    }

                } else if (nativePID.sdk.equals("mopub")) {

                    if (mopubInterLoader != null) {
                        mopubInterLoader.setListener(new MopubInterLoader.MopubInterListener() {
                            @Override
                            public void onLoaded() {
                                if (interstitialCallback != null) {
                                    interstitialCallback.onInterstitialLoaded();
                                }
                            }

                            @Override
                            public void onShown() {

                            }

                            @Override
                            public void onClosed() {
                                if (interstitialCallback != null) {
                                    interstitialCallback.onInterstitialFailed();
                                }
                            }
                        });
                    }
                    // The MoPub listener ignores onShown; only loaded and closed reach
                    // interstitialCallback.
                    if (mopubInterLoader != null && mopubInterLoader.isLoaded()) {

                        boolean result = mopubInterLoader.show();
                        long lastCount = prefs.getLong(countKey, 0);
                        if (result) {
                            prefs.edit().putLong(countKey, ++lastCount).apply();

                            if (appContext != null) {
                                StatisticManager.reportShowIntMopub(appContext, nativeConfig.placement);
                            }
                            return;
                        }
                    }
                } else if (nativePID.sdk.equals("adm")) {
                    // adm shows through the shared InterstitialLoader; a successful show is
                    // reported but not added to the daily count, and its dismissal reaches
                    // interstitialCallback as onInterstitialFailed.
                    if (InterstitialLoader.getInstance().isAdReady()) {
                        boolean result = InterstitialLoader.getInstance().show(new InterstitialLoader.ShowListener() {
                            @Override
                            public void onShown() {
                            }

                            @Override
                            public void onClicked() {
                            }

                            @Override
                            public void onDismissed() {
                                if (interstitialCallback != null) {
                                    interstitialCallback.onInterstitialFailed();
                                }
                            }
                        });
                        if (result) {
                            if (appContext != null) {
                                StatisticManager.reportShowIntAdm(appContext, nativeConfig.placement);
                            }
                            return;
                        }
                    }
                } else if (nativePID.sdk.equals("alta")) {
                    if (altaInterLoader != null) {
                        altaInterLoader
                                .show(new AltaInterstitialLoader.AltaListener() {
                                    @Override
                                    public void onLoaded() {
                                        Logger.debug("NativeModel", "onInterstitialLoaded...");
                                        if (interstitialCallback != null) {
                                            interstitialCallback
                                                    .onInterstitialLoaded();
                                        }
                                    }

                                    @Override
                                    public void onClosed() {
                                        if (interstitialCallback != null) {
                                            interstitialCallback
                                                    .onInterstitialFailed();
                                        }
                                    }
                                });
                    }
                    if (altaInterLoader != null && altaInterLoader.isLoaded()) {
                        boolean result = altaInterLoader.show();
                        long lastCount = prefs.getLong(countKey, 0);
                        if (result) {
                            // alta's successful show is counted, but no statistic is reported for
                            // it.
                            prefs.edit().putLong(countKey, ++lastCount).apply();
                            return;
                        }
                    }
                }
            }
        }

    }

    /**
     * The callback is stored before showInterstitial runs, and the listeners attached there read
     * interstitialCallback when they fire, so setting a callback also makes an immediate attempt
     * to show an interstitial.
     */
    public void setInterstitialCallback(InterstitialCallback interstitialCallback) {
        this.interstitialCallback = interstitialCallback;
        showInterstitial();
    }

    /**
     * The listeners in this class call onInterstitialLoaded when a loader reports a load, and
     * onInterstitialFailed when an ad is closed or dismissed.
     */
    public static interface InterstitialCallback {
        public void onInterstitialLoaded();
        public void onInterstitialFailed();
    }

    /**
     * Wraps a placement id. The constructor is package-private, so code outside this package can
     * only use the predefined constants, and getInstanceFor uses the wrapped id as the instance
     * key.
     */
    public static class NativePlacement {
        String placementId;

        NativePlacement(String placementId) {
            this.placementId = placementId;
        }
    }

    /**
     * Receives at most one ad per registration, since the load listeners clear pendingCallback
     * right after calling it; the AdResult carries the sdk name, the SDK's own ad object and the
     * pid's extra value.
     */
    public static interface NativeAdCallback {
        public void onNativeAdLoaded(AdResult ad);
    }

}
