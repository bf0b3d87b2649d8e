/*
 * Shows junk items grouped by type in an expandable, checkable list. The selection lives in each
 * BaseJunkInfo through isSelected and setSelected, and updateChildrenCheckState is emptied so the
 * library's own check state does not override it. A child checkbox updates its item and then
 * rebinds its group header. A group checkbox sets every child and rebinds the visible children.
 * Both post a JunkSelectionEvent so listeners can recount the selection. The expand and collapse
 * listener keeps each group's checkedAll flag equal to whether the group is expanded.
 */
package com.elrerel.clean.ui.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrerel.clean.a.mod.jk.type.BaseJunkInfo;
import com.elrerel.clean.config.MemoryFormatter;
import com.elrerel.clean.event.JunkSelectionEvent;
import com.elrerel.clean.ui.adp.items.MultiCheckJunkTypeItem;
import com.elrerel.clean.ui.adp.viewholder.JunkChildViewHolder;
import com.elrerel.clean.ui.adp.viewholder.JunkGroupViewHolder;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.thoughtbot.expandablecheckrecyclerview.CheckableChildRecyclerViewAdapter;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePalApplication;

public class JunkGroupAdapter extends CheckableChildRecyclerViewAdapter<JunkGroupViewHolder, JunkChildViewHolder> {
    /**
     * Create junk adapter
     * @param groups
     */
    public JunkGroupAdapter(List groups) {
        // Every group must be a MultiCheckJunkTypeItem whose items are BaseJunkInfo, because both
        // binds and the listener cast without checking.
        super(groups);
        // checkedAll is true exactly while the group is expanded; the group click handler relies
        // on this to know whether its children are on screen.
        setOnGroupExpandCollapseListener(new GroupExpandCollapseListener() {
            @Override
            public void onGroupExpanded(ExpandableGroup group) {
                ((MultiCheckJunkTypeItem)group).checkedAll = true;
            }

            @Override
            public void onGroupCollapsed(ExpandableGroup group) {
                ((MultiCheckJunkTypeItem)group).checkedAll = false;
            }
        });
    }
    /**
     * Create view holder for children of one group
     */
    @Override
    public JunkChildViewHolder onCreateCheckChildViewHolder(ViewGroup parent, int viewType) {
        return createJunkHolder(parent, viewType);
    }

    public JunkChildViewHolder createJunkHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_junk, parent, false);
        return new JunkChildViewHolder(itemView);
    }

    @Override
    public void onBindCheckChildViewHolder(JunkChildViewHolder holder, final int flatPosition, CheckedExpandableGroup group, final int childIndex) {
        // The childIndex-th item of the group is the BaseJunkInfo shown in this row.
        final BaseJunkInfo info = (BaseJunkInfo) group.getItems().get(childIndex);

        info.loadIcon(holder.icon);
        holder.name.setText(info.getName());
        holder.size.setText(MemoryFormatter.formatSize(info.getSize()));
        // isSelected() is the selection state shown by the checkbox, and the click handler writes
        // the checked state back through setSelected. A tap on the row clicks the box.
        holder.checkBox.setChecked(info.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.checkBox.performClick();
            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("COCO", "flatPosition:" + flatPosition + ", childIndex:" + childIndex);
                // A CheckBox has already toggled when its click listener runs, so isChecked gives
                // the new state. The notify targets the group header: for a header at flat 3,
                // child 2 sits at flat 6, and 6 − 2 − 1 = 3. The non-null payload asks for a
                // partial rebind.
                info.setSelected(holder.checkBox.isChecked());
                // notify type item update
                notifyItemChanged(flatPosition - childIndex - 1, new Object());
                EventBus.getDefault().post(new JunkSelectionEvent());
            }
        });
    }


    /**
     * Construct holder for group item
     */
    @Override
    public JunkGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return createJunkTypeHolder(parent, viewType);
    }

    public JunkGroupViewHolder createJunkTypeHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_junk_type, parent, false);
        return new JunkGroupViewHolder(itemView);
    }

    @Override
    public void onBindGroupViewHolder(JunkGroupViewHolder holder, final int flatPosition, ExpandableGroup group) {
        final MultiCheckJunkTypeItem typeItem = (MultiCheckJunkTypeItem) group;
        holder.name.setText(typeItem.getTitle());
        holder.count.setText(holder.itemView.getContext().
                getString(R.string.group_children_num, typeItem.getItemCount()));

        holder.totalSize.setText(MemoryFormatter.formatSize(typeItem.getTotalSize()));
        // The group box shows isAllChecked, read again whenever a child notifies the header.
        holder.checkBox.setChecked(typeItem.isAllChecked());
        // The new checked state is copied to every entry of junkInfos, including entries of a
        // collapsed group.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set children to selected
                for (BaseJunkInfo junkInfo: typeItem.junkInfos) {
                    junkInfo.setSelected(holder.checkBox.isChecked());
                }
                // update selected view
                if (typeItem.checkedAll) {
                    // Children occupy the flat rows right after their header, so a header at 3
                    // with 4 children refreshes rows 4 to 7. This is skipped when the group is
                    // collapsed, because those rows do not exist.
                    notifyItemRangeChanged(flatPosition + 1, typeItem.getItemCount(),
                            new Object());
                }
                EventBus.getDefault().post(new JunkSelectionEvent());
            }
        });
    }

    /**
     * Left empty so the library's check bookkeeping cannot overwrite the selection kept in
     * BaseJunkInfo.
     */
    @Override
    public void updateChildrenCheckState(int flatPosition, int itemCount) {
        // intentionally does nothing
    }

}
