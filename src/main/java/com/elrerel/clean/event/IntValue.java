/*
 * Immutable wrapper for a single int set by the constructor.
 */
package com.elrerel.clean.event;

public class IntValue {
    public final int value;

    public IntValue(int value) {
        this.value = value;
    }
}
