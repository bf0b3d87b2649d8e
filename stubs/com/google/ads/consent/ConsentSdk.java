// Stand-in for the consent SDK wrapper (com.google.ads.consent), called by its obfuscated names:
// Builder.a() = build, a(ConsentListener) = check consent, a() = form showing, b() = show form.
// The stand-in reaches no server: a check answers on the main looper "not in the EEA", so no
// consent form is ever loaded.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentSdk {
    private ConsentSdk() {
    }

    public void a(final ConsentListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.c();
            }
        });
    }

    public boolean a() {
        return false; // no form is ever shown
    }

    public void b() {
        // no form to show
    }

    public static class Builder {
        public Builder(Context context, String[] publisherIds, String privacyUrl) {
        }

        public ConsentSdk a() {
            return new ConsentSdk();
        }
    }

    /**
     * a(String description, String code) = error; b(String) = dialog closed; a(String) = consent
     * chosen; a() = form loaded; b() = form opened; c() = not in the EEA; d() = in the EEA.
     */
    public abstract static class ConsentListener {
        public void a(String errorDescription, String errorCode) {
        }

        public void b(String consent) {
        }

        public void a(String consent) {
        }

        public void a() {
        }

        public void b() {
        }

        public void c() {
        }

        public void d() {
        }
    }
}
