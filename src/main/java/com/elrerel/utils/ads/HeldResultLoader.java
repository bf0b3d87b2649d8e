package com.elrerel.utils.ads;

/**
 * Base of the native loaders whose listener NativeModel sets after load(): a result that arrives
 * first waits for the listener, and each result goes out once, clearing the listener.
 */
abstract class HeldResultLoader<T> {

    public interface Listener<A> {
        void onLoaded(A ad);

        void onFailed();
    }

    T loadedAd;
    boolean failed;
    Listener<T> listener;

    public void setListener(Listener<T> listener) {
        this.listener = listener;
        deliver();
    }

    // Hands a waiting result to the listener, once.
    void deliver() {
        Listener<T> l = listener;
        if (l == null) {
            return;
        }
        if (loadedAd != null) {
            T ad = loadedAd;
            loadedAd = null;
            listener = null;
            l.onLoaded(ad);
        } else if (failed) {
            failed = false;
            listener = null;
            l.onFailed();
        }
    }
}
