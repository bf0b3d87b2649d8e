// Replacement for thoughtbot expandablecheckrecyclerview (not served), on the served
// expandablerecyclerview 1.0 AAR: a group that keeps a checked flag per child.
package com.thoughtbot.expandablecheckrecyclerview.models;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public abstract class CheckedExpandableGroup extends ExpandableGroup {

    public boolean[] selectedChildren;

    public CheckedExpandableGroup(String title, List items) {
        super(title, items);
        selectedChildren = new boolean[items.size()];
    }

    public boolean isChildChecked(int childIndex) {
        return selectedChildren[childIndex];
    }

    /** Records that the child row was clicked into the given checked state. */
    public abstract void onChildClicked(int childIndex, boolean checked);
}
