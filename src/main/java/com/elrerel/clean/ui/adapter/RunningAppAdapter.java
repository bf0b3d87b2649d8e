/*
 * Shows running apps one row per RunningAppInfo, each with its icon, name and formatted memory
 * size in the b_sheet_item layout.
 */
package com.elrerel.clean.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.clean.config.MemoryFormatter;
import com.elrerel.clean.memory.mod.running.RunningAppInfo;
import com.elrerel.cleaner.booster.security.memory.free.R;

import java.util.ArrayList;
import java.util.List;

public class RunningAppAdapter extends RecyclerView.Adapter {

    private List<RunningAppInfo> items = new ArrayList<>();

    /**
     * Keeps the caller's list reference rather than copying it, so later changes by the caller
     * appear after a notify call; a null list makes getItemCount throw.
     */
    public RunningAppAdapter(List<RunningAppInfo> items){
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.b_sheet_item, viewGroup, false);
        return new AppViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AppViewHolder holder = (AppViewHolder) viewHolder;

        items.get(position).loadIcon(holder.iconView);

        holder.nameView.setText(items.get(position).appName);
        // memSize is multiplied by 1024 before formatting, so a memSize of 2048 reaches formatSize
        // as 2097152.
        holder.sizeView.setText(MemoryFormatter.formatSize(items.get(position).memSize * 1024));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three views once per inflated row, so binding does not search the layout again.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        TextView sizeView;
        TextView nameView;
        ImageView iconView;

        public AppViewHolder(View itemView) {
            super(itemView);

            sizeView = (TextView) itemView.findViewById(R.id.app_size);
            nameView = (TextView) itemView.findViewById(R.id.app_name);

            iconView = (ImageView) itemView.findViewById(R.id.bottom_sheet_item_icon);
        }
    }
}
