/*
 * Reacts to any broadcast it receives by cleaning up battery-draining apps, and only when auto
 * boost is off, the device runs API 23 (M) or lower, and auto saver is enabled. It asks
 * BatteryStatusMonitor to refresh and starts an asynchronous load of running apps. When loading
 * reports message 12 on the main looper, boostSaverApps kills the matching apps, and SDActivity
 * opens only if something was killed. The intent's action is logged but never checked.
 */
package com.elrerel.clean.a.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elrerel.clean.config.AppInfoConverter;
import com.elrerel.clean.config.AutoBoostUtils;
import com.elrerel.clean.cleaner.mod.AppItem;
import com.elrerel.clean.cleaner.mod.AppKillHelper;
import com.elrerel.clean.cleaner.mod.BatteryStatusMonitor;
import com.elrerel.clean.memory.mod.running.RunningAppInfo;
import com.elrerel.clean.memory.mod.running.RunningAppModel;
import com.elrerel.clean.ui.act.SDActivity;
import com.elrerel.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AutoSaverReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		final Context appContext = context.getApplicationContext();
		
		Logger.log("AutoSaverReceiver", "onReceive:" + action);
		
		// Auto boost takes precedence, so the saver flow never runs while it is enabled.
		if (AutoBoostUtils.isAutoBoostEnabled(appContext)) {
			Logger.log("AutoSaverReceiver","auto boost enable do auto boost");
			return;
		}
		
		// Above API 23 this always returns; at or below it, the flow continues only when auto
		// saver is on.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
			if (AppInfoConverter.isAutoSaverEnabled(appContext) == false) {
				return;
			}
		} else {
			return;
		}
		
		final Intent saverIntent = new Intent(appContext, SDActivity.class);
		saverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		saverIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		
		// Bound to the main looper, so handleMessage runs on the main thread after onReceive has
		// returned; message codes other than 12 are ignored.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Logger.log("AutoSaverReceiver", "msg.what = "+msg.what);
				switch (msg.what) {
				// running apps finished loading
				case 12: {
					if (boostSaverApps()) {
						Logger.log("AutoSaverReceiver", "to show battery saver");
						appContext.startActivity(saverIntent);
					}
					break;
				}
				}
			}
		};
		BatteryStatusMonitor.getInstance().refresh();
		RunningAppModel.INSTANCE.startLoading(handler);
	}
	
	/**
	 * Matches cached battery-stat items against running apps by package name, skipping excluded
	 * items. Example: stats A (excluded), B, C and running B, D kill only B and return true. No
	 * match returns false, and no activity is started.
	 */
	private boolean boostSaverApps() {
		List<AppItem> saverList = BatteryStatusMonitor.getInstance().getCachedStats();
		List<AppItem> saverAppInfos = new ArrayList<>();
		List<RunningAppInfo> saverApps = new ArrayList<>();
		// Keyed by package name, so duplicate names keep the last RunningAppInfo.
		HashMap<String, RunningAppInfo> runningAppMap = new HashMap<>();
		saverApps.addAll(RunningAppModel.INSTANCE.getRunningApps());
		if (saverApps!=null && saverApps.size()>0) {
			for (RunningAppInfo info : saverApps) {
				runningAppMap.put(info.packageName, info);
			}
		}
		// The list is reused: it is emptied after filling the map, then refilled with the matches
		// in stats order.
		saverApps.clear();
		for (AppItem appItem : saverList) {
			if (appItem.excluded == false && runningAppMap.containsKey(appItem.getPackageName())) {
				saverApps.add(runningAppMap.get(appItem.getPackageName()));
				saverAppInfos.add(appItem);
			}
		}
		Logger.log("AutoSaverReceiver", "saver apps:"+saverApps);
		if (saverApps != null && saverApps.size() > 0) {
			// Kill is called twice, once with the running-app infos and once with the matching
			// stat items converted by AppInfoConverter.
			AppKillHelper.kill(saverApps);
			AppKillHelper.kill(AppInfoConverter.convert(saverAppInfos));
			return true;
		}
		return false;
	}
}
