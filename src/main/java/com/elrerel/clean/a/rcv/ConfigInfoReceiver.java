/*
 * Logs each action and passes the context and intent unchanged to the ConfigManager singleton,
 * which handles whatever the broadcast carries.
 */
package com.elrerel.clean.a.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrerel.clean.core.mod.config.ConfigManager;
import com.elrerel.utils.log.Logger;

public class ConfigInfoReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("ConfigInfoReceiver","action:"+intent.getAction());
		ConfigManager.getInstance().handleIntent(context, intent);
	}

}
