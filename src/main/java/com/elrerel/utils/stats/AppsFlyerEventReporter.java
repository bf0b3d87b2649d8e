/*
 * Sends ad-click events to AppsFlyer for several ad networks once an application context has been
 * stored. The reporters are independent and differ only in event name, in the map key that carries
 * the given id, and in a fixed af_revenue amount. The two wemob reporters send no revenue entry.
 */
package com.elrerel.utils.stats;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.elrerel.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Static ad-click reporters. Each builds an event name and a parameter map and passes them to
 * AppsFlyerLib.getInstance().trackEvent with the stored context.
 */
public class AppsFlyerEventReporter {

    /**
     * This is null until setAppContext runs. While it is null, every reporter returns without
     * sending anything.
     */
    private static Context appContext;

    /**
     * Call this before reporting; a null context throws NullPointerException here. Only the
     * application context is kept, since this static field lives as long as the process.
     */
    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void reportFbAdClick(String pid) {
        // Every exception, including any from trackEvent, is swallowed, so a report never fails the
        // caller.
        try {
            if (appContext != null) {
                Logger.debug("AppsFlyerStatsManager", "reportFbAdClick :" + pid);
                Map<String, Object> events = new HashMap<>();
                // The revenue is boxed as a Float: 0.24 for fb_ad_click, with the id under fb_pid.
                events.put("af_revenue", 0.24F);
                events.put("fb_pid", pid);
                AppsFlyerLib.getInstance().trackEvent(appContext, "fb_ad_click", events);
            }
        } catch (Exception e) {

        }
    }

    public static void reportFbInterstitialAdClick(String pid) {
        try {
            if (appContext != null) {
                Logger.debug("AppsFlyerStatsManager", "reportFbInterstitialAdClick :" + pid);
                Map<String, Object> events = new HashMap<>();
                // The amount and fb_pid key are the same as reportFbAdClick; only the event name
                // differs.
                events.put("af_revenue", 0.24F);
                events.put("fb_pid", pid);
                AppsFlyerLib.getInstance().trackEvent(appContext, "fb_interstitial_ad_click", events);
            }
        } catch (Exception e) {

        }
    }


    public static void reportAdmobAdClick(String pid) {
        try {
            if (appContext != null) {
                Logger.debug("AppsFlyerStatsManager", "reportAdmobAdClick :" + pid);
                Map<String, Object> events = new HashMap<>();
                // The amount is 0.15, and the id goes under ad_unit_id rather than the admob_pid
                // key the other admob reporters use.
                events.put("af_revenue", 0.15F);
                events.put("ad_unit_id", pid);
                AppsFlyerLib.getInstance().trackEvent(appContext, "admob_ad_click", events);
            }
        } catch (Exception e) {

        }
    }

    public static void reportAdxInterstitialAdClick(String pid) {
        try {
            if (appContext != null) {
                Logger.debug("AppsFlyerStatsManager", "reportAdxInterstitialAdClick :" + pid);
                Map<String, Object> events = new HashMap<>();
                // The amount is 0.22, with the id under adx_pid.
                events.put("af_revenue", 0.22F);
                events.put("adx_pid", pid);
                AppsFlyerLib.getInstance().trackEvent(appContext, "adx_interstitial_ad_click", events);
            }
        } catch (Exception e) {

        }
    }

    public static void reportAdmobInterstitialAdClick(String pid) {
        try {
            if (appContext != null) {
                Logger.debug("AppsFlyerStatsManager", "reportAdmobInterstitialAdClick :" + pid);
                Map<String, Object> events = new HashMap<>();
                // The amount is 0.22, the same as the adx interstitial, with the id under
                // admob_pid.
                events.put("af_revenue", 0.22F);
                events.put("admob_pid", pid);
                AppsFlyerLib.getInstance().trackEvent(appContext, "admob_interstitial_ad_click", events);
            }
        } catch (Exception e) {

        }
    }

    public static void reportAppnextInterstitialAdClick(String pid) {
        try {
            if (appContext != null) {
                Logger.debug("AppsFlyerStatsManager", "reportAppnextInterstitialAdClick :" + pid);
                Map<String, Object> events = new HashMap<>();
                // Both appnext reporters send 0.06 under the same appnext_pid key, so only the
                // event name tells interstitial from native clicks apart.
                events.put("af_revenue", 0.06F);
                events.put("appnext_pid", pid);
                AppsFlyerLib.getInstance().trackEvent(appContext, "appnext_interstitial_ad_click", events);
            }
        } catch (Exception e) {

        }
    }

    public static void reportAppnextAdClick(String pid) {
        try {
            if (appContext != null) {
                Logger.debug("AppsFlyerStatsManager", "reportAppnextAdClick :" + pid);
                Map<String, Object> events = new HashMap<>();
                // The amount and key are the same as reportAppnextInterstitialAdClick; the event
                // name is appnext_native_ad_click.
                events.put("af_revenue", 0.06F);
                events.put("appnext_pid", pid);
                AppsFlyerLib.getInstance().trackEvent(appContext, "appnext_native_ad_click", events);
            }
        } catch (Exception e) {

        }
    }

    public static void reportAdmAdvNativeClick(String pid) {
        try {
            if (appContext != null) {
                Logger.debug("AppsFlyerStatsManager", "reportAdmAdvNativeClick :" + pid);
                Map<String, Object> events = new HashMap<>();
                // The amount is 0.15, like reportAdmobAdClick, but the id goes under admob_pid.
                events.put("af_revenue", 0.15F);
                events.put("admob_pid", pid);
                AppsFlyerLib.getInstance().trackEvent(appContext, "admob_advanced_native_ad_click", events);
            }
        } catch (Exception e) {

        }
    }

    public static void reportWemobNativeAdClick(String adType) {
        try {
            if (appContext != null) {
                Logger.debug("AppsFlyerStatsManager", "reportWemobNativeAdClick :" + adType);
                Map<String, Object> events = new HashMap<>();
                // No af_revenue entry is sent. The event name is the same string as the parameter
                // key, and the value is adType.
                events.put("wemob_native_pid", adType);
                AppsFlyerLib.getInstance().trackEvent(appContext, "wemob_native_pid", events);
            }
        } catch (Exception e) {

        }
    }

    public static void reportWemobInterstitialAdClick(String adType) {
        try {
            if (appContext != null) {
                Logger.debug("AppsFlyerStatsManager", "reportWemobInterstitialAdClick :" + adType);
                Map<String, Object> events = new HashMap<>();
                // No revenue is sent here either. adType goes under wemob_interstitial_pid.
                events.put("wemob_interstitial_pid", adType);
                AppsFlyerLib.getInstance().trackEvent(appContext, "wemob_interstitial_ad_click", events);
            }
        } catch (Exception e) {

        }
    }

}
