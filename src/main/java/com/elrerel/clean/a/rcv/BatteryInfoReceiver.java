/*
 * Turns battery broadcasts into EventBus events and charging-session timestamps in AppSettings. A
 * battery-changed broadcast is copied field by field into a BatteryInfo and posted. It then
 * records the start of charging when a power source appears and stamps the charge-ok time when the
 * level reaches full. Low and okay broadcasts post their own events, and okay also stamps the
 * charge-ok time. Nothing in this file sets the charging flag back to false.
 */
package com.elrerel.clean.a.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import com.elrerel.clean.event.BatteryInfo;
import com.elrerel.clean.event.BatteryLowEvent;
import com.elrerel.clean.event.BatteryOkayEvent;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;

public class BatteryInfoReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		AppSettings mAppSettings = new AppSettings(context.getApplicationContext());
		if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
			BatteryInfo mBatteryInfo = new BatteryInfo();
			// Missing extras default to 100 for level and scale. For plugged, the default 0 means
			// a broadcast without that extra counts as running on battery.
			final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
            final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            final int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            mBatteryInfo.level = level;
            mBatteryInfo.scale = scale;
            mBatteryInfo.plugged = plugged;

            mBatteryInfo.health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
            mBatteryInfo.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            // Temperature arrives in tenths of a degree Celsius and voltage in millivolts, and
            // both are stored unconverted.
            mBatteryInfo.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            mBatteryInfo.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            mBatteryInfo.present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true);
            mBatteryInfo.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            // Wall-clock time of receipt, not the time the system measured the values.
            mBatteryInfo.timestamp = System.currentTimeMillis();
            Log.d("BatteryInfoReceiver", "level=" + level + ", scale=" + scale + ", plugged=" + plugged + ", health=" + mBatteryInfo.health + ", status=" + mBatteryInfo.status + ", temperature=" + mBatteryInfo.temperature + ", voltage=" + mBatteryInfo.voltage + ", present=" + mBatteryInfo.present + ", technology=" + mBatteryInfo.technology);
            // Posted before the settings are updated, so subscribers get every battery-changed
            // broadcast whatever the charging state.
            EventBus.getDefault().post(mBatteryInfo);
            // Runs for an ACTION_BATTERY_CHANGED that reports a power source while charging is not
            // yet set. Start time and start percent are written only on that transition, so
            // later broadcasts leave them unchanged.
            if (mAppSettings!=null && mAppSettings.isCharging() == false && plugged != 0) {
            	Logger.log("BatteryInfoReceiver", "set charging start");
            	mAppSettings.setCharging(true);
            	mAppSettings.updateChargingStartTime();
            	mAppSettings.setBatteryStartPercent(level);
            }
            // The level is compared raw against 100, not divided by scale. The charging ok time is
            // stamped once a session, when the charge first reaches full.
            if (mAppSettings!=null && plugged != 0 && level == 100
                    && mAppSettings.getChargingOkTime() < mAppSettings.getChargingStartTime()) {
            	Logger.log("BatteryInfoReceiver", "set charging ok");
            	mAppSettings.updateChargingOkTime();
            }
		} else if (action.equals(Intent.ACTION_BATTERY_LOW)) {
			// Low and okay carry no data; they are empty marker events.
			EventBus.getDefault().post(new BatteryLowEvent());
		} else if (action.equals(Intent.ACTION_BATTERY_OKAY)) {
			EventBus.getDefault().post(new BatteryOkayEvent());
			if (mAppSettings != null) {
				// Stamped on every okay broadcast, whatever the plug state. Example: start at T1,
				// then okay at T2 > T1 sets ok to T2. A later full charge in that session is then
				// not restamped, because ok is no longer earlier than start.
				mAppSettings.updateChargingOkTime();
			}
		}

        
	}

}
