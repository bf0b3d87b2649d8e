package com.elrerel.clean.config;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elrerel.clean.a.rcv.KeepPullReceiver;
import com.elrerel.clean.a.svc.StayService;
import com.elrerel.utils.log.Logger;

public class ServiceLauncher {

    /**
     * Makes sure StayService runs (a pull to a running service only reaches onStartCommand) and
     * keeps an inexact half-hourly alarm that pulls it up again through KeepPullReceiver. The
     * alarm's PendingIntent is updated in place, so repeated calls keep one alarm.
     */
    public static void launch(Context context, String caller) {
        Logger.log("ServiceLauncher", "launch from " + caller);
        Context appContext = context.getApplicationContext();
        StayService.startPull(appContext);
        Intent intent = new Intent(appContext, KeepPullReceiver.class);
        intent.setAction("com.elrerel.clean.a.action.keepPull");
        PendingIntent pi = PendingIntent.getBroadcast(appContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis()
                    + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR, pi);
        }
    }

    /**
     * launch, with the calling component's class name as the caller.
     */
    public static void start(Context context) {
        launch(context, context.getClass().getSimpleName());
    }
}
