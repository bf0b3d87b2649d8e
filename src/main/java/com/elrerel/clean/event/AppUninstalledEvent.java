/*
 * Holds no fields; an instance signals something by its type only.
 */
package com.elrerel.clean.event;

public class AppUninstalledEvent {
    public AppUninstalledEvent() {
    }
}
