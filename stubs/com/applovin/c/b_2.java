// Stand-in for the AppLovin SDK, obfuscated: b_2 = AppLovinAdClickListener.
package com.applovin.c;

public interface b_2 {
    void adClicked(a_2 ad);
}
