/*
 * Drives the lock screen from screen events. Screen on opens CLActivity, and screen off preloads
 * the lock-screen native ad. Both require the lock screen permission check, the user setting and
 * isLockScreenAllowed. Every broadcast, handled or not, ends by triggering a remote config
 * refresh.
 */
package com.elrerel.clean.a.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdSize;
import com.elrerel.clean.config.PermissionChecker;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.act.CLActivity;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.remoteconf.ConfContainerHolderSingleton;

public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();


        AppSettings mAppSettings = new AppSettings(context);
        Logger.log("ScreenStateReceiver",
                "onReceive ScreenStateReceiver:" + action + "," + "is screen Lock enabled:" + mAppSettings
                        .isScreenLockEnabled());

        if (action.equals(Intent.ACTION_SCREEN_ON)) {
            // The screen-off branch uses the same three checks, so an ad is preloaded only when
            // CLActivity could be shown at the next screen on.
            if(PermissionChecker.canShowLockScreen(context) && mAppSettings.isScreenLockEnabled()){
                if(PermissionChecker.isLockScreenAllowed()){
                    CLActivity.start(context);
                }
            }
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            if(PermissionChecker.canShowLockScreen(context) && mAppSettings.isScreenLockEnabled()){
                if(PermissionChecker.isLockScreenAllowed()){
                    NativeModel.getInstanceFor(context,NativeModel.LOCK_SCREEN).loadNativeWithSize(context.getApplicationContext(), AdSize.e);
                }
            }
        }
        // Runs for every action, including ones neither branch matches.
        ConfContainerHolderSingleton.triggerRefresh();
    }

}
