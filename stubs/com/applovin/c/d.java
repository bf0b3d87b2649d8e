// Stand-in for the AppLovin SDK, obfuscated: d = AppLovinAdLoadListener.
package com.applovin.c;

public interface d {
    void adReceived(a_2 ad);

    void failedToReceiveAd(int errorCode);
}
