/*
 * Data-free class; an instance signals an occurrence only by its type.
 */
package com.elrerel.clean.event;

public class BoostEvent {

    public BoostEvent() {
    }

}
