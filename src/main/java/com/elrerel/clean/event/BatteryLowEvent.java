/*
 * Marker type with no state; receivers can tell it apart only by class.
 */
package com.elrerel.clean.event;

public class BatteryLowEvent {
    public BatteryLowEvent() {
    }
}
