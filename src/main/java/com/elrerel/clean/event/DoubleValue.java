/*
 * Immutable wrapper for one double, fixed when the object is constructed.
 */
package com.elrerel.clean.event;

public class DoubleValue {

    public final double value;

    public DoubleValue(double value) {
        this.value = value;
    }
}
