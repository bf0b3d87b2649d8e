/*
 * Lists running apps with a checkbox each and reports selection totals to a SelectionListener. The
 * apps list is the caller's own object, not a copy, so getApps returns the same list the caller
 * passed in. Each checkbox click writes its state into RunningAppInfo.recommend, then
 * notifySelectionChanged sums memSize over the checked apps. It reports the total app count, the
 * checked count and the checked size in bytes (memSize times 1024). addApp inserts new entries at
 * the place RunningAppInfo's natural ordering gives them.
 */
package com.elrerel.clean.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.clean.config.MemoryFormatter;
import com.elrerel.clean.memory.mod.running.RunningAppInfo;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RunningAppsAdapter extends RecyclerView.Adapter {

    /**
     * Assigned from the constructor argument without copying, so changes made by the caller or by
     * the adapter are visible to both.
     */
    private ArrayList<RunningAppInfo> apps;
    private SelectionListener listener;

    /**
     * Sorts a temporary copy that includes the new app to find where the natural ordering places
     * it, then inserts at that index in the real list. This keeps the order only if apps is
     * already sorted. For example, if the copy puts the app at 2 of 6 entries, it is inserted at
     * 2.
     */
    public void addApp(RunningAppInfo app) {
        // for adding with sorting
        List<RunningAppInfo> temp = new ArrayList<>();
        temp.addAll(apps);
        temp.add(app);
        Collections.sort(temp);
        int index = temp.indexOf(app);
        // An index equal to apps.size() means the app sorts last. It is appended, and the row that
        // was last before is rebound too.
        if (index < apps.size()) {
            apps.add(index, app);
            notifyItemInserted(index);
        } else {
            int lastOneIdx = apps.size();
            apps.add(app);
            notifyItemInserted(apps.size() - 1);
            if (lastOneIdx > 0) {
                notifyItemChanged(lastOneIdx - 1);
            }
        }
        temp.clear();
        notifySelectionChanged();
    }

    public ArrayList<RunningAppInfo> getApps() {
        return apps;
    }

    public RunningAppsAdapter(ArrayList<RunningAppInfo> apps, SelectionListener listener) {
        this.listener = listener;
        this.apps = apps;

        // The listener gets the initial totals as soon as the adapter is built.
        notifySelectionChanged();
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.i_running_app, parent, false);
        return new RunningAppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RunningAppViewHolder viewHolder = (RunningAppViewHolder) holder;
        final RunningAppInfo info = apps.get(position);
        Context context = holder.itemView.getContext();
        viewHolder.titleView.setText(info.appName);
        String runningItemDesc;
        // More than one PID uses the plural format filled with the count, for example 3. One PID
        // or none uses the single-process string.
        if (info.pidArray.length > 1) {
            runningItemDesc = context.getResources().getString(R.string.running_process_info_format, info.pidArray.length);
        } else {
            runningItemDesc = context.getResources().getString(R.string.running_process_info_single);
        }
        viewHolder.subTitleView.setText(runningItemDesc);
        // memSize is multiplied by 1024 before formatting, so it is treated as kilobytes. For
        // example, 2048 becomes 2,097,152 bytes.
        viewHolder.detailView.setText(MemoryFormatter.formatSize(info.memSize * 1024));
        info.loadIcon(viewHolder.iconView);
        // The recommend flag also serves as the selection state, so a recycled holder shows this
        // app's own value.
        viewHolder.checkBox.setChecked(info.recommend);
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("RAAdapter", "onClick viewHolder.checkBox:" + viewHolder.checkBox.isChecked());
                // The checkbox has already toggled by the time onClick runs, so its current state
                // is the new selection.
                info.recommend = viewHolder.checkBox.isChecked();

                notifySelectionChanged();
            }
        });
    }

    private void notifySelectionChanged() {
        if (listener != null) {
            int selectedCount = 0;
            long selectedSize = 0;
            for (RunningAppInfo processInfo : apps) {
                if (processInfo.recommend) {
                    selectedSize += processInfo.memSize;
                    selectedCount++;
                }
            }
            // Example: with 5 apps, of which two checked ones have memSize 1000 and 500, the
            // listener gets (5, 2, 1,536,000).
            listener.onSelectionChanged(apps.size(), selectedCount, (long) (selectedSize * 1024));
        } else {
            // With no listener, the totals are not computed at all.
            Logger.log("RAAdapter", "onCandidatesChanged is null");
        }
    }
    @Override
    public int getItemCount() {
        return apps.size();
    }

    public interface SelectionListener {
        void onSelectionChanged(int processCount, int selectedCount, long selectedSize);
    }

    static class RunningAppViewHolder extends RecyclerView.ViewHolder {

        final ImageView iconView;
        final TextView titleView;
        final TextView subTitleView;
        final TextView detailView;
        final CheckBox checkBox;

        RunningAppViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            titleView = (TextView)itemView.findViewById(R.id.title);
            subTitleView = (TextView)itemView.findViewById(R.id.sub_title);
            detailView = (TextView) itemView.findViewById(R.id.detail);
            checkBox = (CheckBox) itemView.findViewById(R.id.check_mark);
        }
    }
}
