/*
 * Tracks charging sessions from power broadcasts. On connect it records the charging start and may
 * preload an ad and open CLActivity. On disconnect, or on user unlock, it posts HideSmartLockEvent
 * and then picks one follow-up in priority order: an auto-boost broadcast, an auto-saver broadcast
 * (API 23 or lower), or the CMActivity charge monitor. A static flag filters repeated connect
 * broadcasts.
 */
package com.elrerel.clean.a.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.ads.AdSize;
import com.elrerel.clean.config.AppInfoConverter;
import com.elrerel.clean.config.AutoBoostUtils;
import com.elrerel.clean.config.PermissionChecker;
import com.elrerel.clean.cleaner.mod.BatteryStatusMonitor;
import com.elrerel.clean.event.HideSmartLockEvent;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.act.CLActivity;
import com.elrerel.clean.ui.act.CMActivity;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;

public class UsbConnectionReceiver extends BroadcastReceiver {

    /**
     * Process-wide flag, set on the first handled connect and cleared by disconnect or user
     * present. It starts false again whenever the process restarts.
     */
    private static boolean powerConnected = false;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        Logger.log("UsbConnectionReceiver", "onReceiver:" + intent.getAction());


        final String action = intent.getAction();
        AppSettings mAppSettings = new AppSettings(context);
        BatteryStatusMonitor monitor = BatteryStatusMonitor.getInstance();

        if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            if (powerConnected) {
                Logger.log("UsbConnectionReceiver", "already connected");
                return;
            }
            powerConnected = true;
            Logger.log("UsbConnectionReceiver", "connected");
            Logger.log("UsbConnectionReceiver", "onReceive is screen Lock enabled:" + mAppSettings
                    .isScreenLockEnabled() + "  charging:" + BatteryStatusMonitor.getInstance().isPlugged());
            // Relies on the monitor's cached plug state rather than the intent. When it reports
            // unplugged, nothing is recorded, but the flag stays set.
            if (monitor != null && monitor.isPlugged()) {
                // Runs only on the not-charging to charging transition, which BatteryInfoReceiver
                // may already have made. Plugging in at 100% stamps the start and ok times
                // together.
                if (mAppSettings.isCharging() == false) {
                    Logger.log("UsbConnectionReceiver", "set charging start");
                    mAppSettings.setCharging(true);
                    mAppSettings.updateChargingStartTime();
                    mAppSettings.setBatteryStartPercent(monitor.getPercent());
                    if (monitor.getPercent() == 100) {
                        Logger.log("UsbConnectionReceiver", "set charging ok");
                        mAppSettings.updateChargingOkTime();
                    }
                }
                if (PermissionChecker.canShowLockScreen(context)) {
                    if (mAppSettings.isScreenLockEnabled()) {
                        // The ad load is requested before CLActivity starts, so the lock screen
                        // can find it loading or ready.
                        NativeModel.getInstanceFor(context,NativeModel.LOCK_SCREEN).loadNativeWithSize(context.getApplicationContext(), AdSize.e);
                        CLActivity.start(context);
                    }
                }
            }
        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED) || action.equals(Intent.ACTION_USER_PRESENT)) {
            // Charge monitor eligibility: every disconnect qualifies, and user present qualifies
            // only while the monitor reports plugged.
            boolean needShowCM = false;
            if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                if (mAppSettings.isCharging()) {
                    Logger.log("UsbConnectionReceiver", "set charging start");
                    mAppSettings.setCharging(false);
                }
                // End time and end percent are written on every disconnect, even when no charging
                // session was recorded.
                mAppSettings.updateChargingEndTime();
                if(monitor != null) {
                    mAppSettings.setBatteryEndPercent(monitor.getPercent());
                }
                needShowCM = true;
            } else if (monitor != null && monitor.isPlugged()) {
                needShowCM = true;
            }

            // Both actions hide the smart lock and clear the flag. A user-present broadcast while
            // plugged therefore lets the next connect broadcast through.
            EventBus.getDefault().post(new HideSmartLockEvent());
            powerConnected = false;
            Logger.log("UsbConnectionReceiver", "disconnected");
            // Auto boost wins over auto saver. The saver broadcast uses the same API 23 and
            // setting gate as AutoSaverReceiver's own check.
            if (AutoBoostUtils.isAutoBoostEnabled(context)) {
                Logger.log("UsbConnectionReceiver", "auto boost enable do auto boost");
                context.sendBroadcast(new Intent("com.elrerel.clean.a.action.autoBoost"));
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && AppInfoConverter.isAutoSaverEnabled(context)) {
                Logger.log("UsbConnectionReceiver", "auto saver enable do auto saver");
                context.sendBroadcast(new Intent("com.elrerel.clean.a.action.autoSaver"));
            } else {
                // The count is incremented only when CMActivity is actually started, e.g. 2
                // becomes 3.
                if (needShowCM == false || PermissionChecker.canShowChargeMonitor(context) == false) {
                    return;
                }
                int count = mAppSettings.getCurrentChargeMonitorCount();
                count++;
                mAppSettings.setCurrentChargeMonitorCount(count);
                final Intent boostIntent = new Intent(context, CMActivity.class);
                boostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                boostIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(boostIntent);
            }

        }
    }

}
