/*
 * Carries no data; creating and passing one signals only its type.
 */
package com.elrerel.clean.event;

public class BatterySaverEvent {
    public BatterySaverEvent() {
    }
}
