/*
 * Immutable pair of strings set at construction; either may be null.
 */
package com.elrerel.clean.event;

public class StringPair {
    public final String first,second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
