/*
 * Stateless marker class; receivers react to its type, not to contents.
 */
package com.elrerel.clean.event;

public class JunkSelectionEvent {
    public JunkSelectionEvent() {
    }
}
