/*
 * Network-specific interstitial source that InterstitialLoader loads with a LoadCallback and later
 * shows with a ShowCallback.
 */
package com.elrerel.utils.ads;

interface AdSource {
    void show(ShowCallback callback);
    void load(LoadCallback callback);
}
