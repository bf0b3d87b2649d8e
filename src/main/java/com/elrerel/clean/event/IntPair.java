/*
 * Immutable holder of two ints, both fixed once at construction.
 */
package com.elrerel.clean.event;

public class IntPair {
    public final int first,second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
