// Stand-in for the AppLovin SDK, obfuscated: f = AppLovinInterstitialAd, a(sdk, context) = create.
package com.applovin.adview;

import android.content.Context;

import com.applovin.c.n;

public class f {
    public static g a(n sdk, Context context) {
        return new g();
    }
}
