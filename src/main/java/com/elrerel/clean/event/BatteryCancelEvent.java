/*
 * Empty class with a no-argument constructor; its type is its meaning.
 */
package com.elrerel.clean.event;

public class BatteryCancelEvent {
    public BatteryCancelEvent() {
    }
}
