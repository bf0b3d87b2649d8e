// Stand-in for the MoPub SDK: why an interstitial failed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
