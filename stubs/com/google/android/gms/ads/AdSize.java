// Stand-in for the Google Mobile Ads (AdMob) SDK: ad sizes in dp. The app names the constants by
// their obfuscated names: c = BANNER (320x50), e = LARGE_BANNER (320x100).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize c = new AdSize(320, 50);
    public static final AdSize e = new AdSize(320, 100);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
