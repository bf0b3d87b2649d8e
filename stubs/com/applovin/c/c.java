// Stand-in for the AppLovin SDK, obfuscated: c = AppLovinAdDisplayListener.
package com.applovin.c;

public interface c {
    void adDisplayed(a_2 ad);

    void adHidden(a_2 ad);
}
