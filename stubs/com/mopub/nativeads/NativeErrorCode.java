// Stand-in for the MoPub SDK: why a native request failed (the stand-in never fails).
package com.mopub.nativeads;

public enum NativeErrorCode {
}
