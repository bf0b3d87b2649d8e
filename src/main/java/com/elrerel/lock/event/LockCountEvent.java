/*
 * Holds the number of locked apps, which LockAppAdapter posts after each toggle.
 */
package com.elrerel.lock.event;

public class LockCountEvent {
    public int count;
}
