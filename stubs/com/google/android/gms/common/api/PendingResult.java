// Stand-in for Google Play services (com.google.android.gms.common.api): a result still to come.
// a(callback) is the obfuscated name of setResultCallback.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    public abstract void a(ResultCallback<? super R> callback);
}
