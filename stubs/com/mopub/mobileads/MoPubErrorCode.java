// Stand-in for the MoPub SDK: why an interstitial failed (the stand-in never fails).
package com.mopub.mobileads;

public enum MoPubErrorCode {
}
