/*
 * Single-method listener that callers implement to be told of an update.
 */
package com.elrerel.clean.cleaner.mod;

public interface Callback {
    void onUpdate();
}
