/*
 * Shows a list of apps, each with a checkbox, and tracks which ones are selected in a boolean
 * array that runs parallel to the list. Every app starts checked. Each row tap flips its checkbox,
 * stores the new state and reports the recounted total to the listener. Callers read the selection
 * back as a sweep angle or as the list of checked apps. The array is sized once in the
 * constructor, so the list must not change size afterwards.
 */
package com.elrerel.clean.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrerel.clean.cleaner.mod.AppItem;
import com.elrerel.clean.ui.adp.viewholder.AppViewHolder;
import com.elrerel.cleaner.booster.security.memory.free.R;

import java.util.ArrayList;
import java.util.List;

public class DrainageAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<AppItem> apps;
    /**
     * checkedStates[i] belongs to apps.get(i). Every loop below indexes both by the same i and
     * relies on their lengths matching.
     */
    private boolean[] checkedStates;
    private SelectionListener listener;

    public DrainageAppAdapter(List<AppItem> apps) {
        this.apps = apps;
        checkedStates = new boolean[apps.size()];
        for (int i = 0; i < apps.size(); i++) {
            checkedStates[i] = true;
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
        // Reports the full array length because the constructor checks every item, so this assumes
        // nothing was untoggled before the listener was set. The listener is called directly here,
        // so null is not accepted, unlike in the click handler.
        listener.onCountChanged(checkedStates.length);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new AppViewHolder(inflater.inflate(R.layout.i_drainage_app, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AppViewHolder h = (AppViewHolder) holder;
        AppItem item = apps.get(position);
        h.icon.setImageDrawable(item.getIcon());
        h.name.setText(item.getName());
        h.checkBox.setChecked(checkedStates[position]);
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                h.checkBox.toggle();
                // The state is read back from the checkbox after the toggle, so the array and the
                // view agree. The index is the position captured when the row was bound.
                checkedStates[position] = h.checkBox.isChecked();
                if (listener != null) {
                    // The count comes from a full scan rather than a running total, so it stays
                    // correct whichever row changed.
                    int count = 0;
                    for (int i = 0; i < checkedStates.length; i++) {
                        if (checkedStates[i]) {
                            count++;
                        }
                    }
                    listener.onCountChanged(count);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public int getSweepAngle() {
        double angle = 0;
        for (int i = 0; i < apps.size(); i++) {
            if (checkedStates[i]) {
                // Converts a percent into degrees of a circle: an app at 25 percent adds 0.01 * 25
                // * 360 = 90 degrees.
                angle += 0.01f * apps.get(i).getPercent() * 360;
            }
        }
        // The total is truncated to int and never drops below 1. With nothing checked, or a total
        // under one degree, the result is 1.
        return Math.max(1, (int) angle);
    }

    public List<AppItem> getCheckedApps() {
        List<AppItem> ret = new ArrayList<>();
        for (int i = 0; i < apps.size(); i++) {
            if (checkedStates[i]) {
                ret.add(apps.get(i));
            }
        }
        return ret;
    }

    public interface SelectionListener {
        void onCountChanged(int checkedCount);
    }
}
