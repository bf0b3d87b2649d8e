// Stand-in for the Google Mobile Ads (AdMob) SDK: the AdMob mediation adapter, named only as the
// key of network extras (a Bundle with npa=1 asks for non-personalised ads).
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
