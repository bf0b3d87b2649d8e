/*
 * Stateless class whose instances differ from others only by type.
 */
package com.elrerel.clean.event;

public class BatteryOkayEvent {
    public BatteryOkayEvent() {
    }
}
