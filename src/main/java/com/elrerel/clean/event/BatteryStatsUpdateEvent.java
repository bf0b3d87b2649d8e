/*
 * Empty class; any information comes solely from which type is passed.
 */
package com.elrerel.clean.event;

public class BatteryStatsUpdateEvent {
    public BatteryStatsUpdateEvent() {
    }
}
