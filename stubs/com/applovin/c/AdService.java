// Stand-in for the AppLovin SDK: the ad service (its obfuscated name never appears in the app).
// a(zoneId, listener) = loadNextAdForZoneId; the ad always arrives, on the main looper.
package com.applovin.c;

import android.os.Handler;
import android.os.Looper;

public class AdService {
    AdService() {
    }

    public void a(final String zoneId, final d listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.adReceived(new a_2(zoneId));
            }
        });
    }
}
