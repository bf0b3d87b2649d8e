/*
 * Holds one junk entry's type, its group and child positions in a grouped list, and a mutable
 * checked flag that starts false.
 */
package com.elrerel.clean.ui.adp.items;

import com.elrerel.clean.a.mod.jk.type.JunkType;

public class JunkItem {
    public JunkItem(JunkType junkType, int groupPosition, int childPosition) {
        this.junkType = junkType;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        this.checked = false;
    }

    public final JunkType junkType;
    public final int groupPosition;
    public final int childPosition;
    public boolean checked;



}
