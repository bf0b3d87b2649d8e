/*
 * Shows a fixed list of five junk-scan categories. Each row has a spinner that turns into a green
 * done mark once onScanFinished reports its category. Each JunkItem holds its JunkType and a
 * checked completion flag; groupPosition holds the title string resource and childPosition the
 * icon drawable resource. onScanFinished sets checked on the matching item and asks the
 * RecyclerView to rebind that row.
 */
package com.elrerel.clean.ui.adapter;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrerel.clean.a.mod.jk.type.JunkType;
import com.elrerel.clean.ui.adp.items.JunkItem;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ScanItemsAdapter extends RecyclerView.Adapter {

    private List<JunkItem> items;

    static class ScanItemViewHolder extends RecyclerView.ViewHolder {

        final ImageView iconView;
        final TextView titleView;
        final ProgressBar progressBar;
        final ImageView doneView;

        ScanItemViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.icon);
            titleView = (TextView)itemView.findViewById(R.id.title);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            doneView = (ImageView) itemView.findViewById(R.id.yes);
            // The green tint is applied once when the holder is created, so every bind of this
            // holder shows the same tinted done mark.
            doneView.setColorFilter(itemView.getContext().getResources().getColor(R.color.color_green), PorterDuff.Mode.SRC_ATOP);
        }

    }

    /**
     * The order here sets the row positions. Each JunkType appears once, so onScanFinished matches
     * at most one row.
     */
    public ScanItemsAdapter() {
        items = new ArrayList<>();
        items.add(new JunkItem(JunkType.APP_CACHE, R.string.system_cache, R.mipmap.cache_garbage));
        items.add(new JunkItem(JunkType.APP_RESIDUAL, R.string.redisual_junk_files, R.mipmap.ic_junk_residual));
        items.add(new JunkItem(JunkType.AD_CACHE, R.string.ad_junk, R.mipmap.ic_junk_ad));
        items.add(new JunkItem(JunkType.OBSOLETE_APK, R.string.apk_clean, R.mipmap.not_installation));
        items.add(new JunkItem(JunkType.RAM_JUNK, R.string.process_clean, R.mipmap.ic_junk_mem));


    }

    /**
     * A linear search finds the first item with the given type. The non-null payload passed to
     * notifyItemChanged lets the default item animator rebind the same holder in place rather than
     * cross-fading to a new one.
     */
    public void onScanFinished(JunkType junkType) {
        int index = 0;
        for (; index < items.size(); index++) {
            JunkItem item = items.get(index);
            if (item.junkType == junkType) {
                item.checked = true;
                break;
            }
        }
        Logger.log("SJAdapter", "onScanFinished index:" + index +", type:" + junkType.name());
        notifyItemChanged(index, new Object());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.v_scanning_clean_item, parent, false);
        return new ScanItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ScanItemViewHolder viewHolder = (ScanItemViewHolder) holder;
        final JunkItem item = items.get(position);
        // childPosition is used as a drawable resource and groupPosition as a string resource.
        viewHolder.iconView.setImageResource(item.childPosition);
        viewHolder.titleView.setText(item.groupPosition);
        // Both branches set both views, so a recycled holder never keeps the previous row's
        // spinner or done state.
        if (item.checked) {
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
            viewHolder.doneView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.doneView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
