/*
 * Lists apps in a RecyclerView with a checkbox showing whether each one is locked, and lets the
 * user toggle it. Toggling writes the new state to the CommLockInfo item and to LockDatabase. It
 * then recounts the locked items and posts that count as a LockCountEvent on the default EventBus.
 */
package com.elrerel.lock.app.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.lock.event.LockCountEvent;
import com.elrerel.lock.databases.LockDatabase;
import com.elrerel.lock.databases.bean.CommLockInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LockAppAdapter extends RecyclerView.Adapter {

    private PackageManager packageManager;
    private Context context;
    private LockDatabase lockDatabase;

    private List<CommLockInfo> items = new ArrayList<>();

    public LockAppAdapter(Context context) {
        super();
        this.context = context;
        packageManager = context.getPackageManager();
        lockDatabase = new LockDatabase(context);
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not seen until setItems is called again. The whole list is then rebound.
     */
    public void setItems(List<CommLockInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public LockAppAdapter.LockAppViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lock_main_list_item, parent, false);
        return new LockAppViewHolder(view);
    }

    public void bindItem(final LockAppViewHolder holder, final int position) {
        final CommLockInfo info = items.get(position);
        bindAppInfo(holder.nameView, holder.switchView, holder.iconView, info);
        // The listener captures this row's info, so a recycled holder gets a fresh listener for
        // its new item on each bind.
        holder.switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLock(holder.switchView, info, position);
            }
        });
    }

    private void bindAppInfo(TextView nameView, CheckBox switchView, ImageView iconView, CommLockInfo info) {
        nameView.setText(packageManager.getApplicationLabel(info.getAppInfo()));
        // The box is checked when the app is locked, that is, when isSetUnLock is false.
        switchView.setChecked(!info.isSetUnLock());
        ApplicationInfo applicationInfo = info.getAppInfo();
        iconView.setImageDrawable(packageManager.getApplicationIcon(applicationInfo));
    }

    public void toggleLock(CheckBox switchView, CommLockInfo info, int position) {
        // CheckBox flips its checked state before the click listener runs, so isChecked here is
        // the state the user just chose: checked means lock, and unchecked means unlock.
        if (switchView.isChecked()) {
            info.setSetUnLock(false);
            lockDatabase.updateUnlockState(info.getPackageName(), false);
            lockDatabase.lockApp(info.getPackageName());
        } else {
            info.setSetUnLock(true);
            lockDatabase.updateUnlockState(info.getPackageName(), true);
            lockDatabase.unlockApp(info.getPackageName());
        }
        // Counts the items not marked unlocked across the whole list, not just the visible rows;
        // for example, 5 items with 2 unlocked post a count of 3.
        int j=0;
        for (int i=0; i<items.size(); i++){
            if (!items.get(i).isSetUnLock()){
                j++;
            }
        }

        LockCountEvent event = new LockCountEvent();
        event.count = j;
        EventBus.getDefault().post(event);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((LockAppViewHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class LockAppViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView nameView;
        private CheckBox switchView;

        public LockAppViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.app_icon);
            nameView = (TextView) view.findViewById(R.id.app_name);
            switchView = (CheckBox) view.findViewById(R.id.switch_compat);
        }
    }
}
