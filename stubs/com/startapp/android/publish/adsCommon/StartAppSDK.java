// Stand-in for the StartApp SDK: initialisation and consent, only logged.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {
    private static final String TAG = "StartAppSDK";

    /**
     * Only logs, and initialises no SDK.
     */
    public static void init(Context context, String appId, boolean returnAds) {
        Log.d(TAG, "init " + appId);
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
        Log.d(TAG, "setUserConsent " + consentType + "=" + enabled);
    }
}
