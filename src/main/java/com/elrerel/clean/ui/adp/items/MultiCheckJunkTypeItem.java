/*
 * Wraps a titled list of junk entries as one checkable, expandable group for the library base
 * class, and derives the group's total size and whether every entry is selected from that same
 * list.
 */
package com.elrerel.clean.ui.adp.items;

import com.elrerel.clean.a.mod.jk.type.BaseJunkInfo;
import com.thoughtbot.expandablecheckrecyclerview.models.MultiCheckExpandableGroup;

import java.util.List;

public class MultiCheckJunkTypeItem extends MultiCheckExpandableGroup {

    public boolean checkedAll = false;
    public final List<? extends BaseJunkInfo> junkInfos;

    public MultiCheckJunkTypeItem(String title, List<? extends BaseJunkInfo> listItems) {
        super(title, listItems);
        this.junkInfos = listItems;
    }


    /**
     * Sums getSize() over all entries, so an empty list gives 0.
     */
    public long getTotalSize(){
        long total = 0;
        for (BaseJunkInfo junkInfo : this.junkInfos) {
            total += junkInfo.getSize();
        }
        return total;
    }

    /**
     * An empty list counts as all checked.
     */
    public boolean isAllChecked(){
        for (BaseJunkInfo junkInfo : this.junkInfos) {
            if(!junkInfo.isSelected()){
                return false;
            }

        }
        return true;
    }

}
