// Stand-in for the Google Mobile Ads (AdMob) SDK: an ad request. The app calls the builder both
// by its real names and by the obfuscated a() = build(), a(Class, Bundle) = addNetworkExtrasBundle.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    final Bundle extras;

    AdRequest(Bundle extras) {
        this.extras = extras;
    }

    public static class Builder {
        private final Bundle extras = new Bundle();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            extras.putAll(networkExtras);
            return this;
        }

        public Builder a(Class<?> adapterClass, Bundle networkExtras) {
            return addNetworkExtrasBundle(adapterClass, networkExtras);
        }

        public AdRequest build() {
            return new AdRequest(extras);
        }

        public AdRequest a() {
            return build();
        }
    }
}
