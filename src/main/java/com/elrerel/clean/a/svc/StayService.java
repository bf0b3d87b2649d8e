/*
 * Keeps a long-running service that ties the app's ongoing toggle notification and its floating
 * window to the device state. onCreate registers broadcast receivers and an EventBus subscription,
 * sets up shared singletons and starts a main-thread polling loop. Battery, temperature and config
 * events reach the onEvent handlers, which rebuild the foreground notification. Start intents with
 * particular action strings post one-off alert notifications for boost, cooler, junk clean and
 * restart, each under its own id. refreshLauncherState re-posts itself every checkIntervalMs to
 * show or hide the floating window, until onDestroy removes the pending message.
 */
package com.elrerel.clean.a.svc;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.elrerel.clean.config.FloatingWindowUtil;
import com.elrerel.clean.config.MemoryFormatter;
import com.elrerel.clean.config.ServiceLauncher;
import com.elrerel.clean.config.TempFormatter;
import com.elrerel.clean.cleaner.mod.BatteryTemperatureData;
import com.elrerel.clean.core.mod.config.ConfigManager;
import com.elrerel.clean.core.mod.config.JunkCleanConfig;
import com.elrerel.clean.memory.mod.running.BoostEngine;
import com.elrerel.clean.a.rcv.AutoSaverReceiver;
import com.elrerel.clean.a.rcv.BatteryInfoReceiver;
import com.elrerel.clean.a.rcv.FastBoostReceiver;
import com.elrerel.clean.a.rcv.ScreenStateReceiver;
import com.elrerel.clean.event.BatteryCancelEvent;
import com.elrerel.clean.event.BatteryInfo;
import com.elrerel.clean.event.BatteryLowEvent;
import com.elrerel.clean.event.BatteryOkayEvent;
import com.elrerel.clean.event.DoubleValue;
import com.elrerel.clean.event.TempUnitChangeEvent;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.act.HMActivity;
import com.elrerel.clean.ui.view.widgets.BoostIconView;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.event.ConfigLoadedEvent;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.remoteconf.ConfContainerHolderSingleton;
import com.elrerel.utils.stats.StatisticManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StayService extends Service {

    private static final String TAG = StayService.class.getSimpleName();
	/**
	 * Delay between floating-window checks: refreshLauncherState reschedules message 1 with this
	 * value, so at 500 ms the window state is re-evaluated about twice a second.
	 */
	private static long checkIntervalMs = 500;

    private BatteryInfoReceiver batteryReceiver;
    private ScreenStateReceiver screenStateReceiver;
    private FastBoostReceiver fastBoostReceiver;
    private AutoSaverReceiver autoSaverReceiver;
    /**
     * Separate from screenStateReceiver even though it listens for the same screen actions; it
     * only reports the event and reloads appSettings.
     */
    private BroadcastReceiver screenReceiver;
    private NotificationManager notificationManager;
    /**
     * The last toggle notification built; the BatteryCancelEvent handler reuses it to go
     * foreground again without rebuilding the views.
     */
    private Notification foregroundNotification;
    private NotificationCompat.Builder toggleBuilder;
    private RemoteViews toggleViews;
    private AppSettings appSettings;
    /**
     * Cooler threshold in degrees, where 0 means not loaded yet; loadCoolerThreshold fills it from
     * remote config or falls back to 50.
     */
    private int coolerTempThreshold = 0;

	/**
	 * Static so other components can flip it through setLauncherForeground without a reference to
	 * the service; refreshLauncherState reads it on every tick.
	 */
	private static boolean launcherForeground = false;

    /**
     * Bound to the main looper, so the floating-window work in refreshLauncherState runs on the UI
     * thread. Message 1 is the only what value handled, and it drives the polling loop.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    refreshLauncherState();
                    break;
            }
        }
    };

	public static void setLauncherForeground(boolean foreground) {
		StayService.launcherForeground = foreground;
	}

    /**
     * Starts the service with the pull action. onStartCommand has no branch for that action, so
     * the call's effect is to create the service if it is not running. Exceptions thrown by
     * startService, such as the background-start restriction on newer Android versions, are
     * swallowed.
     */
    public static void startPull(Context context){
        Intent i = new Intent(context, StayService.class);
        i.setAction("com.elrerel.clean.a.svc.MainService_action_pull");
        try {
            context.startService(i);
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only ever started with
        // startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(TAG, "onCreate");
        // This registration must be matched by the unregister in onDestroy, or EventBus keeps
        // delivering events to a destroyed instance.
        EventBus.getDefault().register(this);

        appSettings = new AppSettings(getApplicationContext());
        // The charging flag is reset on each creation, before the battery receiver is registered,
        // so a stale value from an earlier run is not carried over.
        appSettings.setCharging(false);
        //battery
        batteryReceiver = new BatteryInfoReceiver();
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction(Intent.ACTION_BATTERY_LOW);
        batteryFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state at once as well as later changes.
        registerReceiver(batteryReceiver, batteryFilter);
        //screen
        screenStateReceiver = new ScreenStateReceiver();
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenStateReceiver, screenFilter);
        //boost
        fastBoostReceiver = new FastBoostReceiver();
        // Only broadcasts sent with exactly this custom action string reach FastBoostReceiver; the
        // same holds for the auto-saver filter below.
        IntentFilter boostFilter = new IntentFilter("com.elrerel.clean.a.action.autoBoost");
        registerReceiver(fastBoostReceiver, boostFilter);
        //autoSave
        autoSaverReceiver = new AutoSaverReceiver();
        IntentFilter autoSaverFilter = new IntentFilter("com.elrerel.clean.a.action.autoSaver");
        registerReceiver(autoSaverReceiver, autoSaverFilter);

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                StatisticManager.reportNotification("Screen Event", intent.getAction());
                // Replaces the shared settings object on every screen change, so later reads in
                // the polling loop see values that other screens may have changed.
                appSettings = new AppSettings(getApplicationContext());
            }
        };
        registerReceiver(screenReceiver, filter);
        // The temperature helper is initialised only when it is not already showing, and it is
        // then hidden, so the service starts with it hidden either way.
        if(!BatteryTemperatureData.getInstance().isShowing()) {
            BatteryTemperatureData.getInstance().init(this);
        }
        BatteryTemperatureData.getInstance().hide();
        // Started here and stopped in onDestroy; buildBoostText and renderBoostIcon read memory
        // info from it while the service is alive.
        BoostEngine.AppScanner.start();

        // Must be assigned before refreshLauncherState runs, because getTopActivity uses it on
        // pre-Lollipop devices.
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        coolerManager = FloatingWindowUtil.getInstance();
        // The polling loop begins only when the floating-window helper exists; after the first
        // call, refreshLauncherState keeps rescheduling itself.
        if(coolerManager != null) {
            coolerManager.init(this);
            refreshLauncherState();
        }
        ConfigManager.getInstance().init(this);
        ServiceLauncher.launch(this, TAG);
    }

	/**
	 * Makes a one-time decision on the floating window. If it is already enabled, the decision is
	 * only marked done. Otherwise it is enabled and reported when the helper's condition holds. If
	 * neither applies, the flag stays false and the check repeats on the next tick or
	 * ConfigLoadedEvent.
	 */
	private void initFloatingTag() {
		if (appSettings != null && !appSettings.isFloatingSettingInit()) {
			Logger.log(TAG, "checkFloatingTagInit");
			if (appSettings.isFloatingWindowEnabled()) {
				appSettings.setFloatingSettingInit(true);
			} else if (coolerManager !=null && coolerManager.isConditionMet()) {
				appSettings.setFloatingSettingInit(true);
				appSettings.setFloatingWindowEnabled(true);
                StatisticManager.reportFloatingWindowEnable(this, "tagmanager");
			}
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "onDestroy");
        EventBus.getDefault().unregister(this);
        // Each receiver registered in onCreate is unregistered here; unregistering one that was
        // never registered would throw.
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(screenStateReceiver);
        unregisterReceiver(fastBoostReceiver);
        unregisterReceiver(autoSaverReceiver);
        unregisterReceiver(screenReceiver);
        BatteryTemperatureData.getInstance().isConditionMet();
        BoostEngine.AppScanner.stop();
        // Drops the pending tick, which ends the polling loop; without it the handler would keep
        // calling refreshLauncherState after destruction.
        handler.removeMessages(1);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The intent is null when the system restarts the service after killing it, because the
        // default return value of super.onStartCommand is START_STICKY.
        String action = intent != null ? intent.getAction() : null;
        Logger.log(TAG, "onStartCommand action:"+action);
        if (action != null) {
            // Checked on its own rather than in the chain below, so a connection change rebuilds
            // the toggle notification; the connected extra is only logged.
            if (action.equals("StayService:action_connection_changed")) {
                boolean connected = intent.getBooleanExtra("extra_connected", false);
                Log.d(TAG, "onStartCommand connected:" + connected);
                updateToggleNotification();
            }

            // These branches form an else-if chain, so one start intent posts at most one alert
            // notification.
            if (action.equals("action_phone_boost_notify")) {
                Logger.log(TAG, "onStartCommand ACTION_PHONE_BOOST_NOTIFY");
                updateBoostNotification();
            } else if (action.equals("action_cpu_cooler_notify")) {
                Logger.log(TAG, "onStartCommand ACTION_CPU_COOLER_NOTIFY");
                // The value returned by show() is the temperature put into the cooler alert text.
                float temperature = BatteryTemperatureData.getInstance().show();
                updateCoolerNotification(temperature);
            } else if (action.equals("action_junk_clean_notify")){
                Logger.log(TAG, "onStartCommand ACTION_JUNK_CLEAN_NOTIFY");
                long days = JunkCleanConfig.durationDays;
                updateJunkNotification(days);
            } else if (action.equals("action_auto_restart_notify")) {
                Logger.log(TAG, "onStartCommand ACTION_AUTO_RESTART_NOTIFY");
                int restartNum = intent.getIntExtra("restart_num", 0);
                // A missing extra defaults to 0, and a count of 0 posts nothing.
                if (restartNum != 0) {
                    updateRestartNotification(restartNum);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds the RAM alert. Each alert type uses its own PendingIntent request code and
     * notification id (0, 1, 2 and 4 here). That keeps alerts from replacing one another and
     * limits FLAG_UPDATE_CURRENT to refreshing extras of the same type.
     */
    private void updateBoostNotification(){
        if(notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        Logger.log(TAG, "updateBoostNotification ...");
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.n_boost);
        views.setTextViewText(R.id.message, buildBoostText());
        Intent intent = new Intent(StayService.this, HMActivity.class);
        intent.putExtra("intent_goto", "Boost");
        intent.putExtra("entry_point", "Conf_Notification_Boost");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // On newer versions a when of Long.MAX_VALUE sorts the notification as newest; the small
        // icon also switches to a separate asset from Lollipop on.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.mipmap.notification_boost_small_icon : R.mipmap.ic_notification_boost)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContent(views)
                .setWhen(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH ? Long.MAX_VALUE : System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX) ;
                // VISIBILITY_SECRET hides the alert on a secure lock screen.
                builder.setVisibility(Notification.VISIBILITY_SECRET);

        // notify with the same id replaces an earlier boost alert instead of stacking a second
        // one.
        notificationManager.notify(0, builder.build());
    }

    private void updateCoolerNotification(float temperature){
        if(notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        Logger.log(TAG, "updateCoolerNotification ...");
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.n_cooling);
        views.setTextViewText(R.id.message, buildCoolerText(temperature));
        Intent intent = new Intent(StayService.this, HMActivity.class);
        intent.putExtra("intent_goto", "Cooler");
        intent.putExtra("entry_point", "Conf_Notification_Cooler");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 1 pairs with notification id 1, keeping the cooler tap target apart from
        // the boost one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.mipmap.notification_cooler_small_icon : R.mipmap.ic_notification_cooler)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContent(views)
                .setWhen(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH ? Long.MAX_VALUE : System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX);
        builder.setVisibility(Notification.VISIBILITY_SECRET);

        notificationManager.notify(1, builder.build());
    }

    private void updateRestartNotification(int num) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        Logger.log(TAG, "updateAutoRestartNotification ...");
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.n_restart);
        views.setTextViewText(R.id.message, buildRestartText(num));
        Intent intent = new Intent(StayService.this, HMActivity.class);
        intent.putExtra("intent_goto", "PowerBoost");
        intent.putExtra("entry_point", "Conf_Notification_Restart");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 2, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.mipmap.statusbar_auto_restart : R.mipmap.ic_notification_auto_restart)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContent(views)
                .setWhen(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH ? Long.MAX_VALUE : System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX);
        builder.setVisibility(Notification.VISIBILITY_SECRET);
        // The vibration pattern is set only on Lollipop and later, and only for the restart alert.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVibrate(new long[10]);
        }

        notificationManager.notify(2, builder.build());
    }

    private void updateJunkNotification(long days){
        if(notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        Logger.log(TAG, "updateJunkNotification ...");
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.n_junk_clean);
        // The day count is wrapped in spaces and given a unit, so days = 7 yields " 7days "
        // between the two resource strings.
        views.setTextViewText(R.id.message, buildJunkText(R.string.junk_clean_notify_msg_before,
                " "+days+"days ", R.string.junk_clean_notify_msg_after));
        Intent intent = new Intent(StayService.this, HMActivity.class);
        intent.putExtra("intent_goto", "Clean");
        intent.putExtra("entry_point", "Conf_Notification_Junk");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.mipmap.notification_junk_small_icon : R.mipmap.ic_notification_junk_clean)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContent(views)
                .setWhen(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH ? Long.MAX_VALUE : System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX);
        builder.setVisibility(Notification.VISIBILITY_SECRET);

        notificationManager.notify(4, builder.build());
    }

    /**
     * Builds two styled runs: the formatted temperature in the critical style, followed by the
     * cool-down hint in the normal style. crucialStart is always 0 because the builder starts
     * empty.
     */
    private SpannableStringBuilder buildCoolerText(float temp) {
        TextAppearanceSpan normalStyle = new TextAppearanceSpan(this, R.style.NotificationNormalInfo);
        TextAppearanceSpan crucialStyle = new TextAppearanceSpan(this, R.style.NotificationCriticalInfo);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        int crucialStart = sb.length();

        // The unit comes from a fresh AppSettings read, so a unit change shows up on the next
        // alert. Any unit other than "℃" sends the value through TempFormatter.toFahrenheit and
        // the Fahrenheit format string.
        String degree = new AppSettings(this).getTempUnit().equals("℃") ? getString(R.string.notification_cpu_overheat_fmt, temp) :
                getString(R.string.notification_cpu_overheat_f_fmt, TempFormatter.toFahrenheit(temp));
        sb.append(degree);
        // SPAN_INCLUSIVE_EXCLUSIVE stops the critical style before the hint appended next, so the
        // two styles do not overlap.
        sb.setSpan(crucialStyle, crucialStart, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        int normalStart = sb.length();
        String coolDownHint = getResources().getString(R.string.notification_cool_down_hint);
        sb.append(coolDownHint);
        sb.setSpan(normalStyle, normalStart, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Joins the text before, the day text coloured red and the text after; the span flag of 0 is
     * the plain default.
     */
    private SpannableStringBuilder buildJunkText(int message, String day, int afterDay) {
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(getString(message));
        SpannableString spanMessage = new SpannableString(day);
        spanMessage.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_red)), 0, day.length(), 0);
        style.append(spanMessage);
        style.append(getString(afterDay));
        return style;
    }

    /**
     * Puts the raw count first, then the middle resource string in the primary text colour, then
     * the ending; num = 3 gives "3" + mid + end.
     */
    private SpannableStringBuilder buildRestartText(int num) {
        SpannableStringBuilder style = new SpannableStringBuilder();
        String string = String.valueOf(num);
        style.append(string);
        SpannableString spanMessage = new SpannableString(getString(R.string.auto_restart_mid));
        // The middle string is fetched a second time only to get the span length, which matches
        // the text appended.
        spanMessage.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primaryTextColor)), 0, getString(R.string.auto_restart_mid).length(), 0);
        style.append(spanMessage);
        style.append(getString(R.string.auto_restart_end));
        return style;
    }

    /**
     * Same two-run layout as the cooler text. The critical run holds the RAM usage percent that
     * MemoryFormatter computes from the scanner's memory info.
     */
    private SpannableStringBuilder buildBoostText() {
        TextAppearanceSpan normalStyle = new TextAppearanceSpan(this, R.style.NotificationNormalInfo);
        TextAppearanceSpan crucialStyle = new TextAppearanceSpan(this, R.style.NotificationCriticalInfo);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        int crucialStart = sb.length();

        ActivityManager.MemoryInfo memoryInfo = BoostEngine.AppScanner.getMemoryInfo();
        String degree = getResources().getString(R.string.notification_ram_percent, MemoryFormatter.memoryUsagePercent(memoryInfo));
        sb.append(degree);
        sb.setSpan(crucialStyle, crucialStart, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        int normalStart = sb.length();
        String coolDownHint = getResources().getString(R.string.notification_boost_hint);
        sb.append(coolDownHint);
        sb.setSpan(normalStyle, normalStart, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb;
    }

    private BoostIconView boostIconView;
    private ActivityManager.MemoryInfo memoryInfo;
    /**
     * Renders the toggle's boost button as a bitmap. An 80x80 BoostIconView with radius 40 is
     * created once and reused. Each call sets the current RAM percent, which is 0 when memory info
     * is null, and snapshots the drawing cache.
     */
    private Bitmap renderBoostIcon() {
        if(boostIconView == null) {
            boostIconView = new BoostIconView(this);

            boostIconView.measure(80, 80);
            boostIconView.layout(0, 0, 80, 80);
            boostIconView.setRadius(40);
        }
        memoryInfo = BoostEngine.AppScanner.getMemoryInfo();
        int memoryPercent = 0;
        if(memoryInfo != null){
            memoryPercent = MemoryFormatter.memoryUsagePercent(memoryInfo);
        }
        Bitmap cacheBitmap = null;
        Bitmap bitmap = null;
        if (boostIconView != null) {
            boostIconView.setDrawingCacheEnabled(true);
            boostIconView.setPercent(memoryPercent);
            cacheBitmap = boostIconView.getDrawingCache();
            // The cache bitmap is copied because the original is recycled below; only the copy is
            // safe to hand to RemoteViews.
            bitmap = cacheBitmap.copy(cacheBitmap.getConfig(), false);
            boostIconView.setDrawingCacheEnabled(false);
        }
        // Recycling the cache frees its pixels now instead of waiting for the view, which is kept
        // for the service's lifetime.
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            cacheBitmap.recycle();
        }
        return bitmap;
    }

    /**
     * Rebuilds the ongoing toggle notification only when the setting is on. Four buttons open
     * HMActivity at Clean, Boost, Cooler and Setting with request codes 5–8, the body opens it
     * with code 9, and the service is then made foreground under id 4130.
     */
    private void updateToggleNotification(){
        if (appSettings.isNotificationEnabled()) {

            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            }
            toggleViews = new RemoteViews(getPackageName(), R.layout.n_toggle);
            Intent junkCleanIntent = new Intent(StayService.this, HMActivity.class);
            junkCleanIntent.putExtra("intent_goto", "Clean");
            junkCleanIntent.putExtra("entry_point", "Notification");
            junkCleanIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Distinct request codes are what keep these PendingIntents separate; with one shared
            // code, FLAG_UPDATE_CURRENT would overwrite the target of each earlier button.
            PendingIntent junkPendingIntent = PendingIntent.getActivity(this, 5, junkCleanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            toggleViews.setOnClickPendingIntent(R.id.btn_junk_clean, junkPendingIntent);

            Intent boostIntent = new Intent(StayService.this, HMActivity.class);
            boostIntent.putExtra("intent_goto", "Boost");
            boostIntent.putExtra("entry_point", "Notification");
            boostIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent boostPendingIntent = PendingIntent.getActivity(this, 6, boostIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Bitmap bitmap = renderBoostIcon();
            // If rendering produced nothing, the button keeps the image from the layout.
            if (bitmap != null) {
                toggleViews.setImageViewBitmap(R.id.btn_boost, bitmap);
            }
            toggleViews.setOnClickPendingIntent(R.id.btn_boost, boostPendingIntent);

            Intent coolerIntent = new Intent(StayService.this, HMActivity.class);
            coolerIntent.putExtra("intent_goto", "Cooler");
            coolerIntent.putExtra("entry_point", "Notification");
            coolerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent coolerPendingIntent = PendingIntent.getActivity(this, 7, coolerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            toggleViews.setOnClickPendingIntent(R.id.btn_cooler, coolerPendingIntent);

            Intent settingsIntent = new Intent(StayService.this, HMActivity.class);
            settingsIntent.putExtra("intent_goto", "Setting");
            settingsIntent.putExtra("entry_point", "Notification");
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent settingsPendingIntent = PendingIntent.getActivity(this, 8, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            toggleViews.setOnClickPendingIntent(R.id.btn_setting, settingsPendingIntent);

            toggleBuilder = new NotificationCompat.Builder(this);
            Intent appIntent = new Intent(StayService.this, HMActivity.class);
            appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent appPendingIntent = PendingIntent.getActivity(this, 9, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            toggleBuilder.setContentIntent(appPendingIntent);
            toggleBuilder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.mipmap.notification_icon : R.mipmap.ic_launcher);
            toggleBuilder.setAutoCancel(false);
            toggleBuilder.setContent(toggleViews);
            // Ongoing plus no auto-cancel keeps the toggle from being swiped away or closed on
            // tap.
            toggleBuilder.setOngoing(true);
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                toggleBuilder.setWhen(Long.MAX_VALUE);
            } else {
                toggleBuilder.setWhen(System.currentTimeMillis());
            }
            toggleBuilder.setPriority(Notification.PRIORITY_MAX);
            toggleBuilder.setVisibility(Notification.VISIBILITY_SECRET);
            foregroundNotification = toggleBuilder.build();

            // update coolerIcon
            float temperature = BatteryTemperatureData.getInstance().show();
            loadCoolerThreshold();
            // The hot icon appears only when more than 30 minutes (1,800,000 ms) have passed since
            // the last cooling and the temperature is above the threshold. With threshold 50 and
            // 52 degrees, a cooling 40 minutes ago gives hot and one 20 minutes ago gives the
            // normal icon.
            int coolerImage = (System.currentTimeMillis() - appSettings.getLastCoolerTime() > 30 * 60 * 1000) && temperature > coolerTempThreshold ? R.mipmap.ic_cooler_toggle_hot : R.mipmap.ic_cooler_toggle;
            toggleViews.setImageViewResource(R.id.btn_cooler, coolerImage);
            if (appSettings.isNotificationEnabled()) {
                // Id 4130 is shared with the BatteryCancelEvent handler, so both refer to the same
                // foreground notification.
                startForeground(4130, foregroundNotification);
            }
        }
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryInfo info){
        updateToggleNotification();
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryLowEvent event) {
        Log.d(TAG, "onEvent batteryLow");
        updateToggleNotification();
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryOkayEvent event) {
        Log.d(TAG, "onEvent batteryOkay");

        updateToggleNotification();
    }

    @org.greenrobot.eventbus.Subscribe (threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEvent(TempUnitChangeEvent event) {

        Log.d(TAG, "onEvent TempUnitChangeEvent");

        updateToggleNotification();
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryCancelEvent event) {
        Log.d(TAG, "onEvent batteryCancel");
        appSettings = new AppSettings(getApplicationContext());
        if (appSettings.isNotificationEnabled()) {
            if (foregroundNotification == null) {
                updateToggleNotification();
            } else {
                startForeground(4130, foregroundNotification);
            }
        }else {
            stopForeground(true);
        }
    }

    /**
     * Reads the remote config value "cpu_cooler_condition" once and caches it. Because 0 marks the
     * unloaded state, a missing container, a missing key or a configured 0 all end up as 50, and a
     * nonzero value is never reloaded.
     */
    private void loadCoolerThreshold() {
        if(coolerTempThreshold == 0) {
            ContainerHolder container = ConfContainerHolderSingleton.getContainerHolder();
            Container conf = container != null ? container.getContainer() : null;
            if(conf != null){
                coolerTempThreshold = (int) conf.getLong("cpu_cooler_condition");
            }
        }
        if(coolerTempThreshold == 0) {
            coolerTempThreshold = 50;
        }
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEvent(DoubleValue event) {
        updateToggleNotification();
        AppSettings settings = new AppSettings(this);
        long lastClean = settings.getLastCoolerTime();
        long lastShow = settings.getLastNotificationActiveTime();
        loadCoolerThreshold();
        if(coolerManager != null && coolerManager.isShowing()) {
            if ((System.currentTimeMillis() - settings.getLastCoolerTime() > 30 * 60 * 1000) && event.value > coolerTempThreshold) {
                coolerManager.setCoolerMode(true);
            } else if (System.currentTimeMillis() - settings.getLastCoolerTime() < 30 * 60 * 1000) {
                coolerManager.setCoolerMode(false);
            }
        }
	}


    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEvent(ConfigLoadedEvent event) {
        Logger.log(TAG, "TagManagerInit" + event);
        initFloatingTag();
    }

	/**
	 * Runs on every tick. It shows the window when hidden, launcherForeground is false, and either
	 * home-only mode is off or the top activity's name contains "launcher". It hides the window
	 * when launcherForeground turns true, or in home-only mode when a known top activity is not a
	 * launcher. An empty top activity never hides a shown window and never shows one in home-only
	 * mode.
	 */
	private void refreshLauncherState() {
        initFloatingTag();
		String topActivity = getTopActivity(this, activityManager);

        if(coolerManager != null && !coolerManager.isShowing() && !launcherForeground
                && ((appSettings.isFloatingOnlyHomeEnabled() && !TextUtils.isEmpty(topActivity) && topActivity.contains("launcher")) || !appSettings.isFloatingOnlyHomeEnabled())) {
            coolerManager.show();
        } else if(coolerManager != null && coolerManager.isShowing() && launcherForeground) {
            coolerManager.hide();
        } else if(coolerManager != null && coolerManager.isShowing() && appSettings.isFloatingOnlyHomeEnabled() && !TextUtils.isEmpty(topActivity) && !topActivity.contains("launcher")){
            coolerManager.hide();
        }

        // Removing any queued tick before posting the next keeps exactly one pending message, even
        // when this is called again from onCreate.
        if(handler != null) {
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            handler.sendEmptyMessageDelayed(1, checkIntervalMs);
        }
    }

	private FloatingWindowUtil coolerManager;
	private ActivityManager activityManager;

    /**
     * Returns the class name of the foreground activity, or "" when none is found. Before Lollipop
     * it takes the top of getRunningTasks(1). From Lollipop it scans usage events of the last 10
     * seconds, and the last MOVE_TO_FOREGROUND wins; with no foreground switch in that window the
     * result is "".
     */
    public String getTopActivity(Context context, ActivityManager activityManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
            if (runningTasks != null && !runningTasks.isEmpty()){
                Logger.log(TAG, "class:" + (runningTasks.get(0)).topActivity.getClassName());
                return (runningTasks.get(0)).topActivity.getClassName();
            }
        } else {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long endTime = System.currentTimeMillis();
            long beginTime = endTime - 10000;
            // A single Event object is refilled by getNextEvent on each loop pass rather than
            // allocating one per event.
            UsageEvents.Event event = new UsageEvents.Event();
            UsageEvents usageEvents = usageStatsManager.queryEvents(beginTime, endTime);
            String class_name = "";
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    class_name = event.getClassName();
                }
            }
            if (!TextUtils.isEmpty(class_name)) {
                return class_name;
            }
        }
        return "";
    }

    /**
     * Generic starter used to send any action handled in onStartCommand, such as the alert
     * actions; start failures are swallowed as in startPull.
     */
    public static void startWithAction(Context c, String action) {
        Intent i = new Intent(c, StayService.class);
        i.setAction(action);
        try {
            c.startService(i);
        }catch (Exception e) {

        }
    }
}
