// Stand-in for the Google Mobile Ads (AdMob) SDK: an ad request. The app calls the builder both
// by its real names and by the obfuscated a() = build(), a(Class, Bundle) = addNetworkExtrasBundle.
// The stand-in serves the same ad whatever the request carries.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public Builder a(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }

        public AdRequest a() {
            return build();
        }
    }
}
