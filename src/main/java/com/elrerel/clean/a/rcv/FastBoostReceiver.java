/*
 * Runs an auto boost on any broadcast while auto boost is enabled. It first records the run: it
 * clears the trigger flag, stamps the time, bumps the fast-boost count and reports it. It then
 * opens FBActivity directly when direct boost is on. Otherwise it loads running apps and opens
 * BDActivity once loading posts message 12 on the main looper.
 */
package com.elrerel.clean.a.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elrerel.clean.config.AutoBoostUtils;
import com.elrerel.clean.memory.mod.running.RunningAppModel;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.act.BDActivity;
import com.elrerel.clean.ui.act.FBActivity;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.StatisticManager;

public class FastBoostReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		final Context appContext = context.getApplicationContext();
		
		Logger.log("FastBoostReceiver", "onReceive:" + action);
		
		if (AutoBoostUtils.isAutoBoostEnabled(appContext) == false) {
			Logger.log("FastBoostReceiver", "auto boost disable");
			return;
		}
		AppSettings mAppSettings = new AppSettings(appContext);
		// The count is read once, and the incremented value is stored and reported. Example: 4
		// becomes 5 in both places.
		int count = mAppSettings.getCurrentFastBoostCount();
		
		// This bookkeeping happens before any screen starts, so it is recorded even if the
		// running-app load never finishes.
		mAppSettings.setAutoBoostTrigger(false);
		mAppSettings.updateLastAutoBoostTime();
		mAppSettings.setCurrentFastBoostCount(count+1);
		StatisticManager.reportAutoBoostList(appContext, count + 1);
		
		if (AutoBoostUtils.isDirectBoostEnabled(appContext)) {
            final Intent boostIntent = new Intent(appContext, FBActivity.class);
            boostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            boostIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Only the direct path tags its launch with an entry point; BDActivity gets no extra.
            boostIntent.putExtra("entry_point", "DirectAutoBoost");
                // FLAG_ACTIVITY_NEW_TASK is required because a receiver context is not an
                // activity.
                context.startActivity(boostIntent);
        } else {
			final Intent boostIntent = new Intent(appContext, BDActivity.class);
			boostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			boostIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			Handler finishHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Logger.log("FastBoostReceiver", "msg.what = "+msg.what);
					switch (msg.what) {
					// running apps finished loading
					case 12: {
						appContext.startActivity(boostIntent);
						Logger.log("FastBoostReceiver", "MSG_ON_GET_FINISHED");
						break;
					}
					}
				}
			};
			// BDActivity is started only from the handler, so its screen waits until the
			// running-app list is loaded.
			RunningAppModel.INSTANCE.startLoading(finishHandler);
		}
	}

}
