// Replacement for thoughtbot expandablecheckrecyclerview (not served), on the served
// expandablerecyclerview 1.0 AAR: an expandable adapter whose child rows are checkable. A child's
// checked state lives in its CheckedExpandableGroup; after a click the group's child rows are
// refreshed through updateChildrenCheckState.
package com.thoughtbot.expandablecheckrecyclerview;

import android.view.View;
import android.view.ViewGroup;

import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

public abstract class CheckableChildRecyclerViewAdapter<GVH extends GroupViewHolder, CCVH extends CheckableChildViewHolder>
        extends ExpandableRecyclerViewAdapter<GVH, CCVH> implements CheckableChildViewHolder.OnChildCheckChangedListener {

    public CheckableChildRecyclerViewAdapter(List<? extends CheckedExpandableGroup> groups) {
        super(groups);
    }

    @Override
    public CCVH onCreateChildViewHolder(ViewGroup parent, int viewType) {
        CCVH holder = onCreateCheckChildViewHolder(parent, viewType);
        holder.setOnChildCheckedListener(this);
        return holder;
    }

    @Override
    public void onBindChildViewHolder(CCVH holder, int flatPosition, ExpandableGroup group, int childIndex) {
        CheckedExpandableGroup checkedGroup = (CheckedExpandableGroup) group;
        holder.onBindViewHolder(flatPosition, checkedGroup.isChildChecked(childIndex));
        onBindCheckChildViewHolder(holder, flatPosition, checkedGroup, childIndex);
    }

    /**
     * Only updates the group and its rows, while the library's adapter also reports the click to a
     * check-click listener when one is set.
     */
    @Override
    public void onChildCheckChanged(View view, boolean checked, int flatPosition) {
        ExpandableListPosition position = expandableList.getUnflattenedPosition(flatPosition);
        CheckedExpandableGroup group = (CheckedExpandableGroup) expandableList.getExpandableGroup(position);
        group.onChildClicked(position.childPos, checked);
        updateChildrenCheckState(expandableList.getFlattenedFirstChildIndex(position), group.getItemCount());
        position.recycle();
    }

    /** Rebinds the given run of child rows so they show their stored checked states. */
    public void updateChildrenCheckState(int firstChildFlattenedIndex, int numChildren) {
        notifyItemRangeChanged(firstChildFlattenedIndex, numChildren);
    }

    public abstract CCVH onCreateCheckChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindCheckChildViewHolder(CCVH holder, int flatPosition, CheckedExpandableGroup group,
            int childIndex);
}
