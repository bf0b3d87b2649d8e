// Stand-in for the AppLovin SDK: a loaded ad of one zone.
package com.applovin.sdk;

public class AppLovinAd {
    final String zoneId;

    AppLovinAd(String zoneId) {
        this.zoneId = zoneId;
    }

    @Override
    public String toString() {
        return "AppLovin ad, zone " + zoneId;
    }
}
