/*
 * Sends app usage events to two analytics back ends: Google Analytics through one static Tracker,
 * and Umeng through MobclickAgent's static calls. initAnalytics creates the tracker and tags it
 * with a network code as custom dimension 1. initUmeng, called after it, adds the channel as
 * dimension 2 and starts the Umeng SDK. Most report methods build a GA event of category, action
 * and optional label, and send it only when the tracker exists. Given a non-null Context or
 * Activity, they then send a Umeng event of the same or a similar name, usually with an
 * entry_point attribute. Some reports reach only one back end, and the short methods at the end
 * are other names that forward to the reports above.
 */
package com.elrerel.utils.stats;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elrerel.utils.log.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so the tracker is process-wide state. The two init methods write it, and
 * every report method that sends to GA reads it; no instance is ever constructed.
 */
public class StatisticManager {
    /**
     * Holds the GoogleAnalytics object only long enough to create the tracker; nothing else in the
     * class reads it after initAnalytics.
     */
    private static GoogleAnalytics analytics;
    /**
     * Null until initAnalytics runs. Every GA send checks it first, so events reported earlier are
     * built and then discarded rather than queued. The Umeng half of the same report still goes
     * out if a context is given.
     */
    private static Tracker tracker;

    /**
     * Creates a tracker for trackingId and stores it in the static field, replacing any tracker
     * from an earlier call. It must run before initUmeng if the channel dimension is to be
     * attached to hits.
     */
    public static void initAnalytics(Context context, String trackingId, String networkCode, String appName) {
        // getInstance returns the process-wide GoogleAnalytics object for this context, so
        // repeated calls share one instance.
        analytics = GoogleAnalytics.getInstance(context);
        tracker = analytics.newTracker(trackingId);
        tracker.a(true);
        tracker.c(true);
        tracker.b(true);

        // &cd1 is the measurement protocol key for custom dimension 1. Because it is set on the
        // tracker rather than on each hit, every later event from this tracker carries the network
        // code.
        tracker.set("&cd1", networkCode);
    }


    /**
     * Tags the GA tracker with the channel and starts the Umeng SDK. Order matters: if
     * initAnalytics has not run, tracker is null and the channel dimension is skipped. Nothing
     * sets it later, though Umeng still starts.
     */
    public static void initUmeng(Context context, String channel, String appName, String key) {
        if (tracker != null) {
            // Custom dimension 2 holds the channel, so GA hits from this point carry both the
            // network code in dimension 1 and the channel.
            tracker.set("&cd2", channel);
        }
        // Failures while logging or starting Umeng are caught and only printed, so analytics setup
        // cannot abort the caller. The onEvent calls made later by the report methods are outside
        // this guard.
        try {
            // Logs the same combined channel text that is handed to Umeng on the next line.
            Logger.log("StatisticManager", "cid:" + channel + "[" + appName + "]");
            // Umeng receives the channel followed by the app name in square brackets; channel gp
            // with app name Cleaner yields gp[Cleaner]. The device type is phone, and the fifth
            // argument, the push secret, is null.
            UMConfigure.init(context, key, channel + "[" + appName + "]", UMConfigure.DEVICE_TYPE_PHONE, null);
            // Sets the normal scenario for MobclickAgent right after init, so the page and event
            // calls below run under it.
            MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Umeng measures page time between onResume and onPause. Call this from an activity's onResume
     * and pair it with onPagePause from the same activity.
     */
    public static void onPageResume(Context context) {
        MobclickAgent.onResume(context);
    }

    /**
     * Counterpart of onPageResume; calling it from the same activity's onPause closes the interval
     * that Umeng started there.
     */
    public static void onPagePause(Context context) {
        MobclickAgent.onPause(context);
    }

    // 加速成功
    public static void reportBoostResult(Activity activity) {
        // The string show_boost_result serves as the GA action under category user_action and as
        // the Umeng event id, which has no attributes. The hit map is built before the tracker
        // check, so when GA is not set up the map is created and then discarded.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("show_boost_result").build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        // A null activity skips only Umeng; the GA hit above has already gone out if the tracker
        // existed.
        if (activity != null) {
            MobclickAgent.onEvent(activity, "show_boost_result");
        }
    }

    // 清理结果
    public static void reportCleanResult(Activity activity) {
        // Follows the reportBoostResult pattern with show_clean_result for both back ends and no
        // label or attributes.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("show_clean_result").build();
        if (tracker != null) {
            tracker.send(hitParam);

        }
        if (activity != null) {
            MobclickAgent.onEvent(activity, "show_clean_result");
        }
    }

    // 降温成功
    public static void reportCoolerResult(Activity activity) {
        // Same two-way report with show_cooler_result; the GA event carries only category and
        // action.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("show_cooler_result").build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (activity != null) {
            MobclickAgent.onEvent(activity, "show_cooler_result");
        }
    }

    // 快速加速成功
    public static void reportFastBoostResult(Activity activity, String entryPoint) {
        // entryPoint is written twice: as the GA label and as the Umeng attribute entry_point. A
        // call with entryPoint home gives GA label home and Umeng show_fast_boost_result with
        // entry_point=home.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("show_fast_boost_result").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (activity != null) {
            // A new map is built on each call and handed to Umeng as the attribute set for this
            // one event.
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(activity, "show_fast_boost_result", map);
        }
    }

    //执行省电成功
    public static void reportSaverResult(Activity activity) {
        // Sends show_saver_result to both back ends with no label or attributes.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("show_saver_result").build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (activity != null) {
            MobclickAgent.onEvent(activity, "show_saver_result");
        }
    }

    // 省电页面进入
    public static void reportEnterSaver(Activity activity, String entryPoint) {
        // Reports enter_saver, with entryPoint as the GA label and as the Umeng entry_point
        // attribute; the value is passed to both unchanged.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("enter_saver").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (activity != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(activity, "enter_saver", map);
        }
    }

    // 省电按钮点击
    public static void reportSaverClick(Activity activity, boolean powerMode) {
        // The boolean is mapped to text before sending: true gives power and false gives normal.
        // GA gets the text as the label, while Umeng gets it under the key type rather than
        // entry_point, so the two dashboards group by different field names.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("click_btn_saver").setLabel(powerMode ? "power" : "normal").build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (activity != null) {
            Map<String, String> map = new HashMap<>();
            // Uses the same ternary as the label, so both back ends always record the same text
            // for a given powerMode.
            map.put("type", powerMode ? "power" : "normal");
            MobclickAgent.onEvent(activity, "click_btn_saver", map);
        }
    }

    // 加速进入
    public static void reportEnterBoost(Activity activity, String entryPoint) {
        // enter_boost is the shared name; entryPoint becomes the GA label and the Umeng
        // entry_point attribute.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("enter_boost").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (activity != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(activity, "enter_boost", map);
        }
    }

    // 加速按钮点击
    public static void reportBoostClick(Activity activity) {
        // A click with nothing but the event name: click_btn_boost in both back ends.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("click_btn_boost").build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (activity != null) {
            MobclickAgent.onEvent(activity, "click_btn_boost");
        }
    }

    // 快速加速进入
    public static void reportEnterFastBoost(Activity activity, String entryPoint) {
        // The back ends use different names here: GA gets action fast_boost while Umeng gets event
        // enter_fast_boost. Matching the two reports means looking under both names.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("fast_boost").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (activity != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(activity, "enter_fast_boost", map);
        }
    }

    // 自动加速进入
    public static void reportEnterAutoBoost(Activity activity, String entryPoint) {
        // As in reportEnterFastBoost, the names differ: GA action auto_boost under user_action,
        // and Umeng event enter_auto_boost. This GA action is separate from the auto_boost
        // category used by reportAutoBoostEvent.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("auto_boost").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (activity != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(activity, "enter_auto_boost", map);
        }
    }

    // 自动加速弹窗广告展示
    public static void reportAutoBoostShowAds(Activity activity, String entryPoint, String path) {
        // Unlike most reports, the GA category is the event name itself and the caller's path
        // becomes the action, so each distinct path value forms its own GA action. For example,
        // path dialog with entryPoint lock gives category auto_boost_show_ads, action dialog and
        // label lock.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("auto_boost_show_ads").setAction(path).setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (activity != null) {
            Map<String, String> map = new HashMap<>();
            // Umeng receives both values as attributes of the single auto_boost_show_ads event
            // instead of splitting them by event name.
            map.put("entry_point", entryPoint);
            map.put("path", path);
            MobclickAgent.onEvent(activity, "auto_boost_show_ads", map);
        }
    }

    // 垃圾清理进入
    public static void reportEnterJunkClean(Activity activity, String entryPoint) {
        // enter_junkClean is used exactly as written, mixed case included, for both the GA action
        // and the Umeng id.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("enter_junkClean").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (activity != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(activity, "enter_junkClean", map);
        }
    }
    //垃圾清理按钮点击
    public static void reportJunkCleanClick(Activity activity) {
        // The two names are spelled differently: GA action click_junk_clean and Umeng event
        // click_junkClean. Neither carries a label or attributes.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("click_junk_clean").build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (activity != null) {
            MobclickAgent.onEvent(activity, "click_junkClean");
        }
    }

    /**
     * Takes a Context rather than an Activity, so it can be called where no activity is at hand; a
     * null context skips only Umeng.
     */
    public static void reportNotificationCleanerClick(Context context, String entryPoint) {
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("click_card_notification_cleaner").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "click_card_notification_cleaner", map);
        }
    }

    //降温进入点击
    public static void reportEnterCooler(Activity activity, String entryPoint) {
        // enter_cooler for both back ends, with entryPoint as label and attribute.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("enter_cooler").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (activity != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(activity, "enter_cooler", map);
        }
    }

    // 转化结果
    public static void reportConversion(String status, String source) {
        // GA only, and the one report that replaces nulls before building. A null status becomes
        // action unknown and a null source becomes the text null, so a call with (null, null)
        // sends category af_conversion, action unknown, label null.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("af_conversion").setAction(status == null ? "unknown" : status).setLabel(source == null ? "null" : source).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
    }

    // 转化失败
    public static void reportConversionError(String error) {
        // GA only, with the error text as the action and no label; unlike reportConversion,
        // nothing is substituted for null.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("af_conversion_error").setAction(error).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
    }

    // 开启手机管家
    public static void reportEnableSmartLock(Context context, String entryPoint) {
        // Context-based report: enable_smart_lock in both back ends, with entryPoint as label and
        // attribute.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("enable_smart_lock").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "enable_smart_lock", map);
        }
    }

    // 关闭手机管家
    public static void reportDisableSmartLock(Context context, String entryPoint) {
        // Mirror of reportEnableSmartLock with disable_smart_lock and the same label and attribute
        // layout, so counts line up per entry point.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action")
                .setAction("disable_smart_lock").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "disable_smart_lock", map);
        }
    }

    // 切换手机管家时间间隔
    public static void reportChangeSmartLock(String interval) {
        // GA only. The interval arrives already as text and is sent as the label without parsing,
        // so whatever format the caller uses is kept.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("change_smart_lock").setLabel(interval).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
    }

    //取消自动加速
    public static void reportCancelEnableAutoBoost(Context context) {
        // Takes no entry point, so cancel_enable_auto_boost goes to both back ends with no label
        // or attributes.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("cancel_enable_auto_boost").build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            MobclickAgent.onEvent(context, "cancel_enable_auto_boost");
        }
    }

    // 开启自动加速
    public static void reportEnableAutoBoost(Context context, String entryPoint) {
        // enable_auto_boost, with the entry point as the GA label and the Umeng attribute.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action")
                .setAction("enable_auto_boost").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "enable_auto_boost", map);
        }
    }

    // 进入开启自动加速弹框页面
    public static void reportEnterEnableAutoBoost(Context context) {
        // Counts entries into the enable flow without any entry point: enter_enable_auto_boost in
        // both back ends.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action")
                .setAction("enter_enable_auto_boost").build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            MobclickAgent.onEvent(context, "enter_enable_auto_boost");
        }
    }

    // 关闭自动加速
    public static void reportDisableAutoBoost(Context context, String entryPoint) {
        // disable_auto_boost, with the same label and attribute layout as reportEnableAutoBoost so
        // the two can be set side by side.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action")
                .setAction("disable_auto_boost").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "disable_auto_boost", map);
        }
    }

    // 改变设置开关
    public static void reportNotificationToggle(String action) {
        // GA only; the caller's action text becomes the label of change_notification_toggle.
        // logNotificationSwitch forwards here.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action")
                .setAction("change_notification_toggle").setLabel(action).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
    }

    // rate us
    public static void reportRateUs(String point) {
        // GA only, with the caller's point text as the label of rate_us.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("rate_us").setLabel(point).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
    }

    /**
     * GA only, under category fb_action with the caller's when text as the label; no Umeng event
     * is sent.
     */
    public static void reportNoFill(String when) {
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("fb_action").setAction("no_fill").setLabel(when).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
    }

    //Fb广告Cooler页面
    public static void reportCoolerNative(boolean showButton) {
        // String.valueOf turns the flag into the label true or false. The seven methods that take
        // showButton share category fb_action, differ only in the action name, and all send to GA
        // only.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("fb_action").setAction("coolerNative").setLabel(String.valueOf(showButton)).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
    }

    //Fb广告Cleaner页面
    public static void reportCleanNative(boolean showButton) {
        // Same as reportCoolerNative, with action cleanNative.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("fb_action").setAction("cleanNative").setLabel(String.valueOf(showButton)).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
    }

    //Fb广告Boost页面
    public static void reportBoostNative(boolean showButton) {
        // Action boostNative, with label true or false.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("fb_action").setAction("boostNative").setLabel(String.valueOf(showButton)).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
    }

    //Fb广告Lock页面
    public static void reportLockNative(boolean showButton) {
        // Action lockNative, with the label taken from showButton.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("fb_action").setAction("lockNative").setLabel(String.valueOf(showButton)).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
    }

    //Fb广告FastBoost页面
    public static void reportFastBoostNative(boolean showButton) {
        // Action fastBoostNative, under the same fb_action category and with the same boolean
        // label.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("fb_action")
                .setAction("fastBoostNative").setLabel(String.valueOf(showButton)).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
    }

    //Fb广告Saver页面
    public static void reportSaverNative(boolean showButton) {
        // Action saverNative, with the boolean label.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("fb_action").setAction("saverNative").setLabel(String.valueOf(showButton)).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
    }

    //Fb广告Home页面
    public static void reportHomeNative(boolean showButton) {
        // Action homeNative, with the boolean label.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("fb_action").setAction("homeNative").setLabel(String.valueOf(showButton)).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
    }

    //自动模式事件报告
    public static void reportAutoBoostEvent(String when) {
        // GA only. The category auto_boost and the action event are fixed, so the caller's when
        // text in the label is the only part that varies.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("auto_boost").setAction("event").setLabel(when).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
    }


    //报告自动模式更新列表次数
    public static void reportAutoBoostList(Context context, int times) {
        // times is turned into text for both back ends. A value of 3 yields GA label 3 under
        // action autoBoostGetList, and Umeng event get_auto_boost_list with auto_boost_times=3.
        // Zero and negative counts pass through unchanged.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("autoBoostGetList").setLabel(String.valueOf(times)).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("auto_boost_times", String.valueOf(times));
            MobclickAgent.onEvent(context, "get_auto_boost_list", map);
        }
    }

    //自动模式显示广告
    public static void reportAutoBoostShow(Context context) {
        // GA action autoBoostShow in camel case and Umeng event auto_boost_show in snake case,
        // with no label or attributes.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("autoBoostShow").build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            MobclickAgent.onEvent(context, "auto_boost_show");
        }
    }

    //自动模式广告点击，用于统计
    public static void reportAutoBoostClick(Context context, String when) {
        // The parameter is named when, but Umeng still files it under entry_point as the other
        // reports do, while GA uses it as the label of autoBoostClick.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("autoBoostClick").setLabel(when).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", when);
            MobclickAgent.onEvent(context, "auto_boost_click", map);
        }
    }

    //自动模式广告关闭，用于统计
    public static void reportAutoBoostClose(Context context) {
        // autoBoostClose in GA and auto_boost_close in Umeng, with no further data.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("autoBoostClose").build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            MobclickAgent.onEvent(context, "auto_boost_close");
        }
    }

    ///省电模式显示广告
    public static void reportSaverDialogShow(Context context) {
        // saverDialogShow in GA and saver_dialog_show in Umeng, with no label.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("saverDialogShow").build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            MobclickAgent.onEvent(context, "saver_dialog_show");
        }
    }

    // 自动省电显示
    public static void reportAutoSaverShow(Context context, String entryPoint) {
        // The GA action AutoSaverShow begins with a capital letter while the Umeng event is
        // auto_saver_show. logSaverAction forwards here.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("AutoSaverShow").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "auto_saver_show", map);
        }
    }

    ///省电模式关闭广告
    public static void reportSaverDialogClose(Context context) {
        // saverDialogClose in GA and saver_dialog_close in Umeng, the closing pair of
        // reportSaverDialogShow.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("saverDialogClose").build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            MobclickAgent.onEvent(context, "saver_dialog_close");
        }
    }

    // 状态栏
    public static void reportNotification(String action, String interval) {
        // GA only. The category is fixed to notification and the caller supplies both action and
        // label, so this one method covers every notification event.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("notification").setAction(action).setLabel(interval).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
    }

    // 设置页面
    public static void reportSetting(String point) {
        // GA only: category user_action and action setting, with the caller's point as the label.
        Map<String, String> hitParam = new HitBuilders.EventBuilder()
                .setCategory("user_action")
                .setAction("setting")
                .setLabel(point)
                .build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
    }

    /**
     * GA only; the caller's action text becomes the label of uninstall.
     */
    public static void reportUninstall(String action) {
        Map<String, String> hitParam = new HitBuilders.EventBuilder()
                .setCategory("user_action")
                .setAction("uninstall")
                .setLabel(action)
                .build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
    }

    /**
     * The three app_lock reports that take postfix first write a debug line to Logcat, then send a
     * GA event with postfix as the label; none of them sends to Umeng.
     */
    public static void reportLockShow(String postfix) {
        Log.d("StatisticManager", "reportLockShow " + postfix);
        Map<String, String> hitParam = new HitBuilders.EventBuilder()
                .setCategory("app_lock")
                .setAction("lock_show")
                .setLabel(postfix)
                .build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
    }

    /**
     * Action unlock_success under app_lock, with label postfix, GA only.
     */
    public static void reportUnlockSuccess(String postfix) {
        Log.d("StatisticManager", "reportUnlockSuccess " + postfix);
        Map<String, String> hitParam = new HitBuilders.EventBuilder()
                .setCategory("app_lock")
                .setAction("unlock_success")
                .setLabel(postfix)
                .build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
    }

    /**
     * Action forget_password under app_lock, GA only; logForgetPassword forwards here.
     */
    public static void reportForgetPassword(String postfix) {
        Log.d("StatisticManager", "reportForgetPassword " + postfix);
        Map<String, String> hitParam = new HitBuilders.EventBuilder()
                .setCategory("app_lock")
                .setAction("forget_password")
                .setLabel(postfix)
                .build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
    }

    /**
     * Sends only category app_lock and action create_password, with no label, and its debug line
     * carries no argument text.
     */
    public static void reportCreatePassword(String password)
    {
        Log.d("StatisticManager", "reportCreatePwd");
        Map<String, String> hitParam = new HitBuilders.EventBuilder()
                .setCategory("app_lock")
                .setAction("create_password")
                .build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
    }

    /**
     * display_notification_entry in both back ends; a null Context skips only Umeng.
     */
    public static void reportNotificationEntryDisplay(Context context) {
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("display_notification_entry").build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            MobclickAgent.onEvent(context, "display_notification_entry");
        }
    }

    /**
     * enter_notification_clean_prompt, with entryPoint as the GA label and the Umeng attribute.
     */
    public static void reportNotificationCleanPromptEnter(Activity activity, String entryPoint) {
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("enter_notification_clean_prompt").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (activity != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(activity, "enter_notification_clean_prompt", map);
        }
    }

    //进入通知栏清理
    public static void reportNotificationCleanEnter(Activity activity, String entryPoint) {
        // enter_notification_clean in both back ends, with the entry point attached to each.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("enter_notification_clean").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (activity != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(activity, "enter_notification_clean", map);
        }
    }

    //开启通知栏清理
    public static void reportNotificationCleanEnable(Activity activity, String entryPoint) {
        // entryPoint reaches GA only: it is the label for action notification_clean_enable, while
        // Umeng gets enable_notification_clean with no attributes. logNotificationCleanEnabled
        // forwards here.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("notification_clean_enable").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (activity != null) {
            MobclickAgent.onEvent(activity, "enable_notification_clean");
        }
    }

    //点击通知栏清理开关
    public static void reportNotificationCleanEnableClick(Context context, String entryPoint) {
        // click_notification_clean_enable for both back ends, with the entry point;
        // logEnablePrompt forwards here.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("click_notification_clean_enable").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "click_notification_clean_enable", map);
        }
    }

    //点击浮动气泡
    public static void reportFloatingWindowClick(Context context, String entryPoint) {
        // click_floating_window, with the entry point as the GA label and the Umeng attribute.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("click_floating_window").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "click_floating_window", map);
        }
    }

    //开启浮动气泡
    public static void reportFloatingWindowEnable(Context context, String entryPoint) {
        // enable_floating_window for both back ends; logFloatingWindowEnabled forwards here.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("enable_floating_window").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "enable_floating_window", map);
        }
    }

    //关闭浮动气泡
    public static void reportFloatingWindowDisable(Context context, String entryPoint) {
        // disable_floating_window, laid out like reportFloatingWindowEnable so the two can be
        // compared.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("disable_floating_window").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "disable_floating_window", map);
        }
    }

    //进入开启通知权限指引页
    public static void reportNotificationGuideEnter(Context context) {
        // enter_enable_notification_guide in both back ends, with no entry point.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("enter_enable_notification_guide").build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            MobclickAgent.onEvent(context, "enter_enable_notification_guide");
        }
    }

    //关闭通知栏清理
    public static void reportNotificationCleanDisable(Activity activity, String entryPoint) {
        // As in reportNotificationCleanEnable, the entry point reaches only GA: action
        // notification_clean_disable with a label, and Umeng disable_notification_clean without
        // attributes.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("notification_clean_disable").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (activity != null) {
            MobclickAgent.onEvent(activity, "disable_notification_clean");
        }
    }

    //忽略通知权限指引
    public static void reportNotificationGuideIgnore(Context context, String entryPoint) {
        // ignore_notification_guide for both back ends, with the entry point attached.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("ignore_notification_guide").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "ignore_notification_guide", map);
        }
    }


    //发出通知栏清理权限请求
    public static void reportNotificationAccessRequest(Activity activity, String entryPoint) {
        // request_notification_access in both back ends, with the entry point; logPromptAction
        // forwards here.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("request_notification_access").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (activity != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(activity, "request_notification_access", map);
        }
    }

    //通知栏清理获得权限
    public static void reportNotificationAccessGranted(Activity activity, String entryPoint) {
        // The GA action notification_clean_gain_permission carries the entry point as its label.
        // The Umeng event grant_notification_access has a different name and no attributes.
        // logPermissionGranted forwards here.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("notification_clean_gain_permission").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (activity != null) {
            MobclickAgent.onEvent(activity, "grant_notification_access");
        }
    }

    //远程配置统计
    public static void reportConfig(String id, String result) {
        // GA only: category config, the caller's id as the action and result as the label, so each
        // id forms its own action. sendEvent forwards here.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("config").setAction(id).setLabel(result).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
    }

    //进入闪屏页
    public static void reportSplashEnter(Activity activity, String entryPoint) {
        // enter_splash for both back ends, with the entry point.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("enter_splash").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (activity != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(activity, "enter_splash", map);
        }
    }

    /**
     * create_app_shortcut with the entry point; it takes a Context, and a null one skips only
     * Umeng.
     */
    public static void reportAppShortcut(Context context, String entryPoint) {
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("create_app_shortcut").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "create_app_shortcut", map);
        }
    }

    //推广归因
    public static void reportResourceAttribute(Context context, String entryPoint) {
        // attribute_resource, with entryPoint as both the GA label and the Umeng attribute.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("attribute_resource").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "attribute_resource", map);
        }
    }

    //隐藏icon
    public static void reportHideAppIcon(Context context, String entryPoint) {
        // hide_app_icon for both back ends, with the entry point.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("hide_app_icon").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "hide_app_icon", map);
        }
    }

    /**
     * 统计更新相关的方法
     */
    //弹出更新框
    public static void reportUpdateDialogShow(Context context) {
        // show_update_dialog in both back ends, with no label or attributes.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("show_update_dialog").build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            MobclickAgent.onEvent(context, "show_update_dialog");
        }
    }

    //点击更新按钮
    public static void reportGotoUpdate(Context context) {
        // goto_update in both back ends with no label; it pairs with show_update_dialog from
        // reportUpdateDialogShow.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("goto_update").build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            MobclickAgent.onEvent(context, "goto_update");
        }
    }

    //进入游戏页面
    public static void reportGameActivityEnter(Context context, String entryPoint) {
        // Logs the entry point through the project's Logger before reporting enter_game_activity
        // to both back ends.
        Logger.log("StatisticManager", "report game activity " + entryPoint);
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("enter_game_activity").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "enter_game_activity", map);
        }
    }

    //进入游戏点击统计
    public static void reportGameClick(Context context, String entryPoint, String gameName) {
        // GA gets only the entry point as its label. The game name reaches Umeng alone, under the
        // key game_pkg next to entry_point.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("game_click").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            map.put("game_pkg", gameName);
            MobclickAgent.onEvent(context, "game_click", map);
        }
    }

    //进入退出页
    public static void reportBackHomeEnter(Context context, String entryPoint) {
        // back_home_enter for both back ends, with the entry point; trackEntryPoint forwards here.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("back_home_enter").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "back_home_enter", map);
        }
    }


    // 退出页广告统计
    public static void reportLoadBackAdx(Context context, String entryPoint) {
        // The ad reports from here through reportClickIntAdmob each log first. Each then sends one
        // action text to GA, under user_action with entryPoint as the label, and the same text to
        // Umeng as the event id with an entry_point attribute.
        Logger.log("StatisticManager", "reportLoadBackAdx " + entryPoint);
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("load_back_adx").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "load_back_adx", map);
        }
    }

    /**
     * Show event sent to both back ends and labelled with the entry point.
     */
    public static void reportShowBackAdx(Context context, String entryPoint) {
        Logger.log("StatisticManager", "reportShowBackAdx " + entryPoint);
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("show_back_adx").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "show_back_adx", map);
        }
    }

    /**
     * Load event for this network, sent to both back ends with the entry point.
     */
    public static void reportLoadBackAdmob(Context context, String entryPoint) {
        Logger.log("StatisticManager", "reportLoadBackAdmob " + entryPoint);
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("load_back_admob").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "load_back_admob", map);
        }
    }
    /**
     * Show event for this network, with the same two-way layout as the load and show reports
     * around it.
     */
    public static void reportShowBackMopub(Context context, String entryPoint) {
        Logger.log("StatisticManager", "reportShowInterstitialMopub" + entryPoint);
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("show_back_mopub").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "show_back_mopub", map);
        }
    }

    /**
     * Show event for this network, sent to both back ends with the entry point.
     */
    public static void reportShowBackAdmob(Context context, String entryPoint) {
        Logger.log("StatisticManager", "reportShowBackAdmob " + entryPoint);
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("show_back_admob").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "show_back_admob", map);
        }
    }
    /**
     * Load event for this network, sent to both back ends; the log text has no space before the
     * entry point.
     */
    public static void reportLoadBackMopub(Context context, String entryPoint) {
        Logger.log("StatisticManager", "reportLoadInterstitialMopub" + entryPoint);
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("load_back_mopub").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "load_back_mopub", map);
        }
    }

    /**
     * Load event for this network, with the entry point as the GA label and the Umeng attribute.
     */
    public static void reportLoadBackFb(Context context, String entryPoint) {
        Logger.log("StatisticManager", "reportLoadBackFb " + entryPoint);
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("load_back_fb").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "load_back_fb", map);
        }
    }

    /**
     * Show event, the counterpart of reportLoadBackFb under the same entry point layout.
     */
    public static void reportShowBackFb(Context context, String entryPoint) {
        Logger.log("StatisticManager", "reportShowBackFb " + entryPoint);
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("show_back_fb").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "show_back_fb", map);
        }
    }

    //返回桌面广告点击
    public static void reportClickIntFb(Context context, String entryPoint) {
        // Interstitial click report. This method and the two after it share one shape and differ
        // only in the network named in the action text.
        Logger.log("StatisticManager", "reportClickIntFb " + entryPoint);
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("click_interstitial_fb").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "click_interstitial_fb", map);
        }
    }

    /**
     * Click report, logged and then sent to both back ends with the entry point.
     */
    public static void reportClickIntAdx(Context context, String entryPoint) {
        Logger.log("StatisticManager", "reportClickIntAdx " + entryPoint);
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("click_interstitial_adx").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "click_interstitial_adx", map);
        }
    }

    /**
     * Same click pattern as reportClickIntAdx, under its own action text.
     */
    public static void reportClickIntAdmob(Context context, String entryPoint) {
        Logger.log("StatisticManager", "reportClickIntAdmob " + entryPoint);
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("click_interstitial_admob").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "click_interstitial_admob", map);
        }
    }

    //本地广告点击
    public static void reportLocalAdsClick(Context context, String entryPoint, String pkg) {
        // GA gets only the entry point as its label. The package name pkg reaches Umeng alone, as
        // local_ads_pkg. logRecommendAppClick forwards here.
        Map<String, String> hitParam = new HitBuilders.EventBuilder()
                .setCategory("user_action")
                .setAction("local_ads_click")
                .setLabel(entryPoint)
                .build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            map.put("local_ads_pkg", pkg);
            MobclickAgent.onEvent(context, "local_ads_click", map);
        }
    }

    //充电监控页面进入
    public static void reportChargeMonitorEnter(Context context) {
        // GA action charge_monitor but Umeng event enter_charge_monitor. No entry point is taken,
        // so neither has a label or attributes.
        Map<String, String> hitParam = new HitBuilders.EventBuilder()
                .setCategory("user_action")
                .setAction("charge_monitor")
                .build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            MobclickAgent.onEvent(context, "enter_charge_monitor");
        }
    }

    //启动充电监控
    public static void reportEnableChargeMonitor(Context context, String entryPoint) {
        // enable_charge_monitor for both back ends, with the entry point.
        Map<String, String> hitParam = new HitBuilders.EventBuilder()
                .setCategory("user_action")
                .setAction("enable_charge_monitor")
                .setLabel(entryPoint)
                .build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "enable_charge_monitor", map);
        }
    }

    //关闭充电监控
    public static void reportDisableChargeMonitor(Context context, String entryPoint) {
        // disable_charge_monitor, with the same layout as reportEnableChargeMonitor.
        Map<String, String> hitParam = new HitBuilders.EventBuilder()
                .setCategory("user_action")
                .setAction("disable_charge_monitor")
                .setLabel(entryPoint)
                .build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "disable_charge_monitor", map);
        }
    }


    ///APPNEXT UM STATISTIC
    public static void reportAdmobNativeClick(Context context, String entryPoint) {
        // From here on, most reports go to Umeng only. No GA hit is built, so the tracker and
        // initAnalytics make no difference to them.
        Logger.log("StatisticManager", "report click AdmAdvNative"+ entryPoint );
        // A null context means nothing is recorded anywhere, since there is no GA half to fall
        // back on.
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "admob_advanced_ads_click", map);
        }

    }
    /**
     * Umeng-only impression report with the entry point attribute; the log line does not include
     * the entry point.
     */
    public static void reportAdmobNativeImpression(Context context, String entryPoint) {
        Logger.log("StatisticManager", "reportAdmobAdvNativeImpression");
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "admob_advanced_ads_impression", map);
        }

    }
    /**
     * Umeng-only native click; the log line leaves out the entry point, while the Umeng attribute
     * still carries it.
     */
    public static void reportAppnextNativeClick(Context context, String entryPoint) {
        Logger.log("StatisticManager", "reportClickAppnextNative");
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "click_native_appnext", map);
        }

    }
    /**
     * Umeng-only impression report, matching reportAppnextNativeClick by entry point.
     */
    public static void reportAppnextNativeImpression(Context context, String entryPoint) {
        Logger.log("StatisticManager", "reportAppnextNativeImpression");
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "impression_native_appnext", map);
        }

    }
    /**
     * Umeng-only interstitial click; unlike the click reports for other networks above, it sends
     * no GA hit.
     */
    public static void reportClickIntAppnext(Context context, String entryPoint) {
        Logger.log("StatisticManager", "reportClickIntAppnext " + entryPoint);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "click_interstitial_appnext", map);
        }
    }

    /**
     * Umeng-only interstitial show, logged with the entry point appended directly to the text.
     */
    public static void reportShowIntMopub(Context context, String entryPoint) {
        Logger.log("StatisticManager", "reportShowIntMopub" + entryPoint);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "show_interstitial_mopub", map);
        }
    }
    /**
     * Umeng-only interstitial click, with the entry point.
     */
    public static void reportClickIntMopub(Context context, String entryPoint) {
        Logger.log("StatisticManager", "reportClickIntMopub " + entryPoint);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "click_interstitial_mopub", map);
        }
    }
    /**
     * Umeng-only interstitial show, with the entry point.
     */
    public static void reportShowIntAppnext(Context context, String entryPoint) {
        Logger.log("StatisticManager", "reportShowIntAppnext " + entryPoint);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "show_interstitial_appnext", map);
        }
    }
    /**
     * Umeng-only show_inner event, kept apart from the interstitial show sent by
     * reportShowIntAppnext.
     */
    public static void reportShowInnerAppnext(Context context, String entryPoint) {
        Logger.log("StatisticManager", "reportShowInner " + entryPoint);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "show_inner_appnext", map);
        }
    }


    /**
     * Umeng-only load event, with the entry point.
     */
    public static void reportLoadIntAppnext(Context context, String entryPoint) {
        Logger.log("StatisticManager", "reportLoadIntAppnext " + entryPoint);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "load_interstitial_appnext",map);
        }
    }
    /**
     * Sends the same Umeng event id and entry_point attribute as reportLoadInterstitialMopub, so
     * loads reported through either method land in one count.
     */
    public static void reportLoadIntMopub(Context context, String entryPoint) {
        Logger.log("StatisticManager", "reportLoadIntMopub " + entryPoint);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context,"load_interstitial_mopub", map);
        }
    }
    /**
     * Umeng only, with no log line; the entryPoint value goes under entry_point of
     * country_code_get.
     */
    public static void reportCountryCode(Context context, String entryPoint) {
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "country_code_get", map);
        }
    }

    /**
     * Umeng only: show_lock_screen with no attributes, separate from the GA-only app_lock category
     * used by reportLockShow.
     */
    public static void reportLockScreenShow(Context context) {
        Logger.log("StatisticManager", "showLockScreen ");
        if (context != null) {
            MobclickAgent.onEvent(context, "show_lock_screen");
        }
    }

    /**
     * Umeng only: outer_ghost_show with no attributes.
     */
    public static void reportOuterGhostShow(Context context) {
        Logger.log("StatisticManager", "reportOuterGhostShow");
        if (context != null) {
            MobclickAgent.onEvent(context, "outer_ghost_show");
        }
    }

    /**
     * Umeng only: outer_ghost_load_request with no attributes.
     */
    public static void reportOuterGhostLoadRequest(Context context) {
        Logger.log("StatisticManager", "reportOuterGhostLoadReuest");
        if (context != null) {
            MobclickAgent.onEvent(context, "outer_ghost_load_request");
        }
    }
    //WEMOB
    public static void reportLoadBackWemob(Context context, String entryPoint) {
        // The method name says back, but the Umeng id it sends begins with load_interstitial, so
        // Umeng lists it among interstitial loads. Umeng only.
        Logger.log("StatisticManager", "reportLoadBackWemob " + entryPoint);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "load_interstitial_wemob",map);
        }
    }
    /**
     * Same Umeng id and attribute as reportLoadIntMopub; the log text has no space before the
     * entry point.
     */
    public static void reportLoadInterstitialMopub(Context context, String entryPoint) {
        Logger.log("StatisticManager", "reportLoadInterstitialMopub" + entryPoint);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context,"load_interstitial_mopub", map);
        }
    }
    /**
     * Umeng only; the id begins with show_interstitial although the method name says back.
     */
    public static void reportShowBackWemob(Context context, String entryPoint) {
        Logger.log("StatisticManager", "reportShowBackWemob " + entryPoint);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "show_interstitial_wemob", map);
        }
    }

    /**
     * Unlike its load and show neighbours, this click also goes to GA under user_action, with the
     * entry point as the label and the same text as the Umeng id.
     */
    public static void reportClickIntWemob(Context context, String entryPoint) {
        Logger.log("StatisticManager", "reportClickIntWemob " + entryPoint);
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("click_interstitial_wemob").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "click_interstitial_wemob", map);
        }
    }

    /**
     * Umeng only, sent under a show_native id; the log line carries no entry point.
     */
    public static void reportWemobNativeImpression(Context context, String entryPoint) {
        Logger.log("StatisticManager", "reportWemobNativeImpression");
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "show_native_wemob", map);
        }
    }

    /**
     * Umeng-only native click, with the entry point.
     */
    public static void reportWemobNativeClick(Context context, String entryPoint) {
        Logger.log("StatisticManager", "reportClickNativeWemob" + entryPoint);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "click_native_wemob", map);
        }
    }

    // Adm
    public static void reportLoadIntAdm(Context context, String entryPoint) {
        // Umeng-only load event for this network, with the entry point.
        Logger.log("StatisticManager", "reportLoadIntAdm " + entryPoint);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "load_interstitial_adm", map);
        }
    }

    /**
     * Umeng-only show event, with the entry point.
     */
    public static void reportShowIntAdm(Context context, String entryPoint) {
        Logger.log("StatisticManager", "reportShowIntAdm " + entryPoint);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "show_interstitial_adm", map);
        }
    }

    /**
     * As in reportClickIntWemob, the click reaches both back ends, while the load and show reports
     * above are Umeng only.
     */
    public static void reportClickIntAdm(Context context, String entryPoint) {
        Logger.log("StatisticManager", "reportClickIntAdm " + entryPoint);
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("click_interstitial_adm").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "click_interstitial_adm", map);
        }
    }

    // Consent
    public static void reportConsentSdkInit(Context context) {
        // The consent reports below are Umeng only, and each logs its own name first. This one
        // sends intilized_consent_sdk with no attributes.
        Logger.log("StatisticManager", "reportIntilizedConsentSdk ");
        if (context != null) {
            MobclickAgent.onEvent(context, "intilized_consent_sdk");
        }
    }

    /**
     * The failure text goes under the attribute key ConsentInfoFailed rather than entry_point, so
     * Umeng groups it separately; the text is passed through unchanged.
     */
    public static void reportConsentInfoFailed(Context context, String e) {
        Logger.log("StatisticManager", "reportUpdateConsentInfoFailed " + e);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("ConsentInfoFailed", e);
            MobclickAgent.onEvent(context, "update_consent_info_failed", map);
        }
    }

    /**
     * consent_agreed, with no attributes.
     */
    public static void reportConsentAgreed(Context context) {
        Logger.log("StatisticManager", "reportConsentAgreed ");
        if (context != null) {
            MobclickAgent.onEvent(context, "consent_agreed");
        }
    }

    /**
     * consent_dis_agreed, the counterpart of consent_agreed.
     */
    public static void reportConsentDisagreed(Context context) {
        Logger.log("StatisticManager", "reportConsentDisAgreed ");
        if (context != null) {
            MobclickAgent.onEvent(context, "consent_dis_agreed");
        }
    }

    /**
     * consent_dialog_closed, with no attributes; reportCloseWithoutChoose sends a separate id for
     * a close without a choice.
     */
    public static void reportDialogClosed(Context context) {
        Logger.log("StatisticManager", "reportDialogClosed ");
        if (context != null) {
            MobclickAgent.onEvent(context, "consent_dialog_closed");
        }
    }

    /**
     * consent_user_choosed, sent as spelled, with no attributes.
     */
    public static void reportConsentChosen(Context context) {
        Logger.log("StatisticManager", "reportConsentChoosed");
        if (context != null) {
            MobclickAgent.onEvent(context, "consent_user_choosed");
        }
    }

    /**
     * consent_dialog_loaded, with no attributes.
     */
    public static void reportDialogLoaded(Context context) {
        Logger.log("StatisticManager", "reportDialogLoaded ");
        if (context != null) {
            MobclickAgent.onEvent(context, "consent_dialog_loaded");
        }
    }

    /**
     * consent_dialog_opened, with no attributes.
     */
    public static void reportDialogOpened(Context context) {
        Logger.log("StatisticManager", "reportDialogOpened ");
        if (context != null) {
            MobclickAgent.onEvent(context, "consent_dialog_opened");
        }
    }

    /**
     * The form error text goes under DialogBuildError, the second consent report with its own
     * attribute key instead of entry_point.
     */
    public static void reportDialogBuildError(Context context, String formError) {
        Logger.log("StatisticManager", "reportDialogBuildError " + formError);
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("DialogBuildError", formError);
            MobclickAgent.onEvent(context, "consent_dialog_build_error", map);
        }
    }

    /**
     * request_not_in_eea, with no attributes; reportLocationInEea sends the opposite case.
     */
    public static void reportLocationNotInEea(Context context) {
        Logger.log("StatisticManager", "reportRequestLocationNotInEea ");
        if (context != null) {
            MobclickAgent.onEvent(context, "request_not_in_eea");
        }
    }

    /**
     * request_in_eea, with no attributes.
     */
    public static void reportLocationInEea(Context context) {
        Logger.log("StatisticManager", "reportRequestLocationInEea ");
        if (context != null) {
            MobclickAgent.onEvent(context, "request_in_eea");
        }
    }

    /**
     * request_dialog_load, with no attributes.
     */
    public static void reportDialogLoadRequest(Context context) {
        Logger.log("StatisticManager", "reportRequestLoadDialog");
        if (context != null) {
            MobclickAgent.onEvent(context, "request_dialog_load");
        }
    }

    /**
     * request_dialog_show, with no attributes.
     */
    public static void reportDialogShowRequest(Context context) {
        Logger.log("StatisticManager", "reportRequestShowDialog");
        if (context != null) {
            MobclickAgent.onEvent(context, "request_dialog_show");
        }
    }

    /**
     * request_close_without_choose, with no attributes.
     */
    public static void reportCloseWithoutChoose(Context context) {
        Logger.log("StatisticManager", "reportRequestCloseWithoutChoose");
        if (context != null) {
            MobclickAgent.onEvent(context, "request_close_without_choose");
        }
    }

    //关闭卡片
    public static void reportCardClose(Context context, String entryPoint) {
        // Back to the two-way pattern: close_card goes to GA with the entry point as its label and
        // to Umeng with entry_point.
        Map<String, String> hitParam = new HitBuilders.EventBuilder().setCategory("user_action").setAction("close_card").setLabel(entryPoint).build();
        if (tracker != null) {
            tracker.send(hitParam);
        }
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("entry_point", entryPoint);
            MobclickAgent.onEvent(context, "close_card", map);
        }
    }

    // Other names the callers use for the reports above.
    public static void logForgetPassword(String postfix) { reportForgetPassword(postfix); }
    /**
     * Forwards to reportConfig, so despite its general name it sends GA category config, with id
     * as the action and result as the label, and nothing to Umeng.
     */
    public static void sendEvent(String id, String result) { reportConfig(id, result); }
    /**
     * Forwards to reportNotificationToggle: GA only, action change_notification_toggle, with the
     * action text as the label.
     */
    public static void logNotificationSwitch(String action) { reportNotificationToggle(action); }
    /**
     * Same event as reportFloatingWindowEnable: enable_floating_window in both back ends.
     */
    public static void logFloatingWindowEnabled(Context context, String entryPoint) { reportFloatingWindowEnable(context, entryPoint); }
    /**
     * Reports local_ads_click; pkg reaches only Umeng, as local_ads_pkg.
     */
    public static void logRecommendAppClick(Context context, String entryPoint, String pkg) { reportLocalAdsClick(context, entryPoint, pkg); }
    /**
     * Forwards to reportNotificationCleanEnable, so the entry point reaches GA but not Umeng.
     */
    public static void logNotificationCleanEnabled(Activity activity, String entryPoint) { reportNotificationCleanEnable(activity, entryPoint); }
    /**
     * Sends click_notification_clean_enable through reportNotificationCleanEnableClick.
     */
    public static void logEnablePrompt(Context context, String entryPoint) { reportNotificationCleanEnableClick(context, entryPoint); }
    /**
     * Sends request_notification_access through reportNotificationAccessRequest.
     */
    public static void logPromptAction(Activity activity, String entryPoint) { reportNotificationAccessRequest(activity, entryPoint); }
    /**
     * Sends GA notification_clean_gain_permission and Umeng grant_notification_access through
     * reportNotificationAccessGranted.
     */
    public static void logPermissionGranted(Activity activity, String entryPoint) { reportNotificationAccessGranted(activity, entryPoint); }
    /**
     * Sends AutoSaverShow to GA and auto_saver_show to Umeng through reportAutoSaverShow.
     */
    public static void logSaverAction(Context context, String entryPoint) { reportAutoSaverShow(context, entryPoint); }
    /**
     * Forwards to reportLoadIntAdm, so it is Umeng only and sends no GA hit.
     */
    public static void reportAdmLoad(Context context, String entryPoint) { reportLoadIntAdm(context, entryPoint); }
    /**
     * Despite its general name, this always reports back_home_enter through reportBackHomeEnter,
     * whatever the entry point.
     */
    public static void trackEntryPoint(Context context, String entryPoint) { reportBackHomeEnter(context, entryPoint); }
}
