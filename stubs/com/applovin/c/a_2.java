// Stand-in for the AppLovin SDK, obfuscated: a_2 = AppLovinAd, a loaded ad of one zone.
package com.applovin.c;

public class a_2 {
    final String zoneId;

    a_2(String zoneId) {
        this.zoneId = zoneId;
    }

    @Override
    public String toString() {
        return "AppLovin ad, zone " + zoneId;
    }
}
