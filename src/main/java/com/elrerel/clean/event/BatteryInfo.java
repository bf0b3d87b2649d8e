package com.elrerel.clean.event;

/**
 * One ACTION_BATTERY_CHANGED snapshot, filled field by field by BatteryInfoReceiver.
 * temperature is in tenths of a degree Celsius, as the broadcast gives it.
 */
public class BatteryInfo {
    public int level, scale, plugged, health, status, temperature, voltage;
    public boolean present;
    public String technology;
    public long timestamp;
}
