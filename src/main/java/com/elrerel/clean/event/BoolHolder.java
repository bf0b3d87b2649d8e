/*
 * Mutable box around one public boolean, false until a caller sets it.
 */
package com.elrerel.clean.event;

public class BoolHolder {
    public boolean flag;
}
