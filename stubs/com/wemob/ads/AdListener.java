// Stand-in for the Wemob SDK: ad events, no-op by default.
package com.wemob.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClicked() {
    }
}
