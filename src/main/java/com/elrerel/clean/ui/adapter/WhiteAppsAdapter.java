/*
 * Lists the apps in a list of SCNotificationAppInfo entries, each with a checkbox that shows and
 * changes its white state. setApps copies the given list and rebinds every row. bind shows the app
 * label and icon from PackageManager and checks the box from isWhite. A click writes the new state
 * both to the SCNotificationAppInfo and to NotificationWhiteListManager, keyed by package name.
 */
package com.elrerel.clean.ui.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.clean.cleaner.mod.nt.NotificationWhiteListManager;
import com.elrerel.clean.cleaner.mod.nt.SCNotificationAppInfo;
import com.elrerel.cleaner.booster.security.memory.free.R;

import java.util.ArrayList;
import java.util.List;

public class WhiteAppsAdapter extends RecyclerView.Adapter {

    private PackageManager packageManager;
    /**
     * The adapter's own list. setApps replaces its contents, so later changes to the caller's list
     * do not show up here.
     */
    private List<SCNotificationAppInfo> apps = new ArrayList<>();
    private NotificationWhiteListManager whiteListManager;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((WhiteAppViewHolder) holder, position);
    }

    public WhiteAppsAdapter(Context context) {
        packageManager = context.getPackageManager();
        // One whitelist manager is built per adapter and shared by all view holders.
        whiteListManager = new NotificationWhiteListManager(context);
    }

    public void setApps(List<SCNotificationAppInfo> notificationApps) {
        apps.clear();
        apps.addAll(notificationApps);
        notifyDataSetChanged();
    }

    public WhiteAppViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_notification_white_apps, parent, false);
        return new WhiteAppViewHolder(view);
    }

    public void bindItemViewHolder(WhiteAppViewHolder holder, int position) {
        holder.bind(apps.get(position));
    }


    @Override
    public int getItemCount() {
        return apps.size();
    }

    class WhiteAppViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;
        private ImageView iconView;
        private TextView nameView;


        public WhiteAppViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            nameView = (TextView) itemView.findViewById(R.id.app_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.switch_compat);
        }

        public void bind(final SCNotificationAppInfo info) {
            // Only clicks reach this listener. The setChecked call during binding does not fire
            // it, so binding a recycled row does not change any white state.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyWhite(checkBox, info);
                }
            });

            nameView.setText(packageManager.getApplicationLabel(info.getAppInfo()));

            checkBox.setChecked(info.isWhite());

            ApplicationInfo appInfo = info.getAppInfo();
            // The icon is read from PackageManager on each bind; this adapter keeps no icon cache.
            Drawable icon = packageManager.getApplicationIcon(appInfo);
            iconView.setImageDrawable(icon);

        }

        /**
         * Reads the checkbox after the click has toggled it. The same value goes to the in-memory
         * flag and to the manager, so a later rebind shows what the user chose.
         */
        public void applyWhite(CheckBox checkBox, SCNotificationAppInfo appInfo) {

            if (checkBox.isChecked()) {
                appInfo.setIsWhite(true);
                whiteListManager.updateWhiteState(appInfo.getPackageName(), true);
            } else {
                appInfo.setIsWhite(false);
                whiteListManager.updateWhiteState(appInfo.getPackageName(), false);

            }

        }
    }
}
