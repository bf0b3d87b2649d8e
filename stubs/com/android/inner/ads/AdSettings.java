// Stand-in for an unidentified ad SDK's settings (com.android.inner.ads), called by obfuscated
// names: a() = the instance, c(boolean) = a switch. Only logs.
package com.android.inner.ads;

import android.util.Log;

public class AdSettings {
    private static final AdSettings instance = new AdSettings();

    public static AdSettings a() {
        return instance;
    }

    public void c(boolean enable) {
        Log.d("AdSettings", "c " + enable);
    }
}
