// Stand-in for the AppLovin SDK, called by obfuscated names: n = AppLovinSdk, c(Context) =
// getInstance, I() = getAdService.
package com.applovin.c;

import android.content.Context;

public class n {
    private static n instance;
    private final AdService adService = new AdService();

    private n() {
    }

    public static synchronized n c(Context context) {
        if (instance == null) {
            instance = new n();
        }
        return instance;
    }

    public AdService I() {
        return adService;
    }
}
