/*
 * Holds nothing; an instance matters only through its class.
 */
package com.elrerel.clean.event;

public class ScanEvent {

    public ScanEvent() {

    }

}
