// Stand-in for the MoPub InMobi adapter's GDPR settings: only logs.
package com.mopub.mobileads;

import android.util.Log;

public class InMobiGDPR {
    private static final String TAG = "InMobiGDPR";

    public static void grantConsent() {
        Log.d(TAG, "grantConsent");
    }

    public static void revokeConsent() {
        Log.d(TAG, "revokeConsent");
    }

    public static void isGDPRApplicable(boolean applicable) {
        Log.d(TAG, "isGDPRApplicable " + applicable);
    }
}
