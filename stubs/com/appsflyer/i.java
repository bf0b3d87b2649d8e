// Stand-in for the AppsFlyer SDK, obfuscated: i = AppsFlyerLib, c() = getInstance,
// a(context, event, values) = trackEvent. Only logs.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class i {
    private static final i instance = new i();

    public static i c() {
        return instance;
    }

    public void a(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d("AppsFlyer", eventName + " " + eventValues);
    }
}
