// Replacement for thoughtbot expandablecheckrecyclerview (not served), on the served
// expandablerecyclerview 1.0 AAR: a group whose children are checked independently of each other.
package com.thoughtbot.expandablecheckrecyclerview.models;

import java.util.List;

public class MultiCheckExpandableGroup extends CheckedExpandableGroup {

    public MultiCheckExpandableGroup(String title, List items) {
        super(title, items);
    }

    @Override
    public void onChildClicked(int childIndex, boolean checked) {
        selectedChildren[childIndex] = checked;
    }
}
