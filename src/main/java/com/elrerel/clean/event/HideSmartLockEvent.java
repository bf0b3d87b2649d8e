/*
 * Empty class with no fields; its type is the whole signal.
 */
package com.elrerel.clean.event;

public class HideSmartLockEvent {
    public HideSmartLockEvent() {
    }
}
