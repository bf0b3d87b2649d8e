/*
 * Data-free class whose only content is its type.
 */
package com.elrerel.clean.event;

public class TickleEvent {
    public TickleEvent() {
    }
}
