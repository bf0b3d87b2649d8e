/*
 * Empty marker class; its type alone tells receivers what happened.
 */
package com.elrerel.clean.event;

public class TempUnitChangeEvent {
    public TempUnitChangeEvent() {
    }
}
