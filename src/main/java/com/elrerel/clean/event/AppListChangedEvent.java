/*
 * Empty data-free class; only its type carries meaning to receivers.
 */
package com.elrerel.clean.event;

public class AppListChangedEvent {
    public AppListChangedEvent() {
    }
}
