// Stand-in for the Google Mobile Ads (AdMob) SDK: a native express ad view.
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends BaseAdView {
    public NativeExpressAdView(Context context) {
        super(context, "native express");
    }
}
