/*
 * Data-free marker class; its type alone is the whole message.
 */
package com.elrerel.clean.event;

public class AppLockEvent {
    public AppLockEvent() {
    }
}
