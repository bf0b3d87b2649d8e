// Stand-in for the Alta SDK (com.mobi.sdk): interstitial events.
package com.mobi.sdk;

public interface InterstitialAdListener {
    void onLoaded(AD ad, String message);

    void onError(ADError error, String message);

    void onClick();

    void onShowed();

    void onDismissed();
}
