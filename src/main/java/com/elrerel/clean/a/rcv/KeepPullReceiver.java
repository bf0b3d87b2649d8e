/*
 * Logs any action it receives and calls StayService.startPull with the receiving context, without
 * filtering by action.
 */
package com.elrerel.clean.a.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrerel.clean.a.svc.StayService;
import com.elrerel.utils.log.Logger;

public class KeepPullReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("KeepPullReceiver","action:"+intent.getAction());
		StayService.startPull(context);
	}

}
