// Stand-in for the Google Mobile Ads (AdMob) SDK: an ad request. The stand-in serves the same ad
// whatever the request carries.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
