/*
 * RecyclerView adapter over the app entries that an AppManager data source supplies, with itself
 * registered as that source's callback. onResume starts the source and adds a whitelist listener,
 * onPause stops the source, and release refreshes it and removes the listener. Load, size and
 * package callbacks from AppManager rebuild the list or notify single rows. Each row shows name,
 * icon, size or a progress bar, and date, plus a checkbox that mirrors and edits AppWhitelist.
 * sortMode picks the comparator, and mode 4 also fills launch counts from UsageStatsManager.
 */
package com.elrerel.clean.ui.adapter;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrerel.clean.core.mod.tracker.AppManager;
import com.elrerel.clean.core.mod.tracker.AppWhitelist;
import com.elrerel.clean.event.AppListChangedEvent;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.log.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AppWhitelist.Listener, AppManager.Callback {
    private final AppManager model;
    private final AppManager.EntrySource dataSource;
    private final Context context;

    private ArrayList<AppManager.AppEntry> entries;
    /**
     * sortMode starts at -1 so the first setSortMode with any real mode differs and triggers a
     * rebuild.
     */
    private int sortMode = -1, listMode;
    private OnAppClickListener clickListener;
    /**
     * resumed pairs dataSource.start() with stop(); loaded becomes true once
     * onLoadEntriesCompleted fires.
     */
    private boolean resumed, loaded;
    private OnEntriesLoadedListener entriesLoadedListener;

    public AppsAdapter(AppManager appModel, Context context, final int listMode) {
        long s = System.currentTimeMillis();
        model = appModel;
        dataSource = appModel.createDataSource(this);
        this.listMode = listMode;
        this.context = context;
        entries = dataSource.getEntries();
        Logger.log("xxx", "AppsAdapter cons cost:" + (System.currentTimeMillis() - s));
    }

    public void setOnAppClickListener(OnAppClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnEntriesLoadedListener(OnEntriesLoadedListener listener) {
        this.entriesLoadedListener = listener;
    }

    public void setSortMode(int mode) {
        // Repeating the current mode does no work.
        if (mode == sortMode) return;
        sortMode = mode;
        rebuildList(true);
    }

    /**
     * Modes map as 1 date, 2 size, 3 name, 4 launch count, and anything else name. The data source
     * may return null; then the old entries stay unless force is true, in which case entries
     * becomes null and getItemCount reports 0.
     */
    public void rebuildList(boolean force) {
        // An empty list before loading finishes is left alone, so the view is not cleared while
        // entries are still arriving.
        if (!loaded && entries != null && entries.isEmpty()) {
            Logger.log("AppsAdapter", "Don't rebuild the list until all the app entries are loaded");
        } else {
            Logger.log("AppsAdapter", "Rebuilding app list...");
            final ArrayList<AppManager.AppEntry> list;
            final AppManager.SortHelper helper = AppManager.sortHelper;
            list = dataSource.rebuild(helper, sortMode == 1 ? AppManager.dateComparator :
                    sortMode == 2 ? AppManager.sizeComparator :
                            sortMode == 3 ? AppManager.nameComparator :
                                    sortMode == 4 ? AppManager.launchComparator : AppManager.nameComparator);
            if (list != null || force) {
                entries = list;
                this.notifyDataSetChanged();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.i_application, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Payloads are ignored, so the partial updates sent with a package name rebind the whole
        // row.
        onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AppViewHolder) {
            final AppViewHolder appViewHolder = (AppViewHolder) holder;
            final AppManager.AppEntry entry = entries.get(position);
            // The entry's fields are read while holding its lock, so they stay consistent with any
            // code that updates them under the same lock.
            synchronized (entry) {
                appViewHolder.entry = entry;

                if (entry.name != null) {
                    appViewHolder.nameView.setText(entry.name);
                }

                model.loadEntryIcon(entry);
                if (entry.icon != null) {
                    appViewHolder.iconView.setImageDrawable(entry.icon);
                }

                // With no size text yet the row shows a spinner until a later size callback
                // rebinds it.
                if (entry.sizeText != null) {
                    appViewHolder.setSizeText("Invalid Size");
                    appViewHolder.progressBar.setVisibility(View.GONE);
                    appViewHolder.sizeView.setVisibility(View.VISIBLE);
                } else {
                    appViewHolder.progressBar.setVisibility(View.VISIBLE);
                    appViewHolder.sizeView.setVisibility(View.GONE);
                }

                appViewHolder.dateView.setText(entry.date);
                // The old listener is removed before the state is synced; otherwise a recycled
                // holder's listener would add or remove whitelist packages for the wrong entry.
                appViewHolder.checkBox.setOnCheckedChangeListener(null);
                if (AppWhitelist.getInstance(context).containsPackage(entry.appInfo.packageName)) {
                    if (!appViewHolder.checkBox.isChecked()) {
                        appViewHolder.checkBox.setChecked(true);
                    }
                } else {
                    if (appViewHolder.checkBox.isChecked()) {
                        appViewHolder.checkBox.setChecked(false);
                    }
                }
                // The listener captures this row's entry, so toggling edits the whitelist for the
                // app shown.
                appViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Context context = buttonView.getContext();
                        if (context != null && entry.appInfo != null) {
                            if (isChecked) {
                                AppWhitelist.getInstance(context).addPackage(entry.appInfo.packageName);
                            } else {
                                AppWhitelist.getInstance(context).removePackage(entry.appInfo.packageName);
                            }
                        }
                    }
                });

                appViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onAppClick(entry);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return entries != null ? entries.size() : 0;
    }

    @Override
    public void onEntriesChanged(boolean removed) {

    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onRebuildComplete(ArrayList<AppManager.AppEntry> appEntries) {
        Logger.log("TRACE", "onRebuildComplete: " + appEntries.size());
        entries = appEntries;
        this.notifyDataSetChanged();
    }

    @Override
    public void onSortRebuilt() {

    }

    @Override
    public void onPackageSizeChanged(String packageName) {
        Logger.log("AppsAdapter", "onPackageSizeChanged...");
        // Only the first row with a matching package is refreshed, with the package name as
        // payload; for example a match at index 2 triggers notifyItemChanged(2, packageName).
        if (entries == null) return;

        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).appInfo.packageName.equals(packageName)) {
                this.notifyItemChanged(i, packageName);
                break;
            }
        }
    }

    @Override
    public void onAllSizesComputed() {
        Logger.log("AppsAdapter", "onAllSizesComputed");
        // Without force, the current list is kept if the rebuild returns null; launch counts are
        // then filled and, in mode 4, sorted.
        rebuildList(false);
        loadLaunchCounts();
        this.notifyDataSetChanged();
    }

    private void loadLaunchCounts() {
        // Runs only in launch sort mode and on API 21 or later, using yearly stats from one year
        // ago until now.
        if (sortMode == 4 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, -1);
            final UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

            List<UsageStats> statsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, cal.getTimeInMillis(), System.currentTimeMillis());
            // An empty result opens the usage access settings screen; the loop below then has
            // nothing to read, and sorting still runs.
            if (statsList.size() <= 0) {
                context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            }
            // Fetch each app from the system
            final PackageManager pm = context.getPackageManager();

            for (UsageStats us : statsList) {
                ApplicationInfo appInfo = null;
                // Starts true so that a package PackageManager cannot find is skipped below, and
                // its null appInfo is never read.
                boolean isSystemApp = true;
                try {
                    appInfo = pm.getApplicationInfo(us.getPackageName(), PackageManager.GET_META_DATA);

                    final boolean isUpdatedSystemApp = (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
                    // Updated system apps count as user apps; other apps count as system apps only
                    // when FLAG_SYSTEM is set.
                    isSystemApp = isUpdatedSystemApp ? false : (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if (!isSystemApp) {
                    try {
                        // Every entry with a matching package gets the count, since the loop does
                        // not stop at the first match. A reflection failure skips the rest of the
                        // entries for this stats record only.
                        for (AppManager.AppEntry entry : entries) {
                            if (entry.appInfo.packageName.equals(appInfo.packageName)) {
                                // hidden field of UsageStats
                                Field field = us.getClass().getDeclaredField("mLaunchCount");
                                entry.launchCount = field.getInt(us);
                            }
                        }
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            sortEntries();
        }
    }

    private void sortEntries() {
        // Sorts the live entries list in place, so the order holds until the next rebuild replaces
        // the list.
        Collections.sort(entries, AppManager.launchComparator);
        this.notifyDataSetChanged();
    }

    @Override
    public void onLoadEntriesCompleted() {
        Logger.log("AppsAdapter", "onLoadEntriesCompleted");
        // Set before rebuilding so rebuildList no longer skips an empty list.
        loaded = true;
        rebuildList(false);
        if (entriesLoadedListener != null) entriesLoadedListener.onEntriesLoaded();
    }

    public void onResume(int sortMode) {
        long s = System.currentTimeMillis();
        Logger.log("AppsAdapter", "Resume!  mResumed=" + resumed);
        // The first call stores the mode directly, starts the source and forces a rebuild. Later
        // calls go through setSortMode, which rebuilds only when the mode changes.
        if (!resumed) {
            resumed = true;
            this.sortMode = sortMode;
            dataSource.start();
            rebuildList(true);
        } else {
            setSortMode(sortMode);
        }
        Logger.log("xxx", "AppsAdapter resume cost:" + (System.currentTimeMillis() - s));
        // The whitelist listener is added on every call, including repeated resumes.
        AppWhitelist.getInstance(context).addListener(this);
    }

    public void onPause() {
        // Stopping only when resumed keeps each stop() matched with an earlier start().
        if (!resumed) return;
        resumed = false;
        dataSource.stop();
    }

    public void release() {
        dataSource.refresh();
        AppWhitelist.getInstance(context).removeListener(this);
    }

    @Override
    public void onPackageAdded(String pkgName) {
        if (entries == null) return;

        int i = 0;
        for (AppManager.AppEntry entry : entries) {
            // Notifies only the first matching row. The event is posted even when no entry
            // matches.
            if (entry.appInfo.packageName.equals(pkgName)) {
                this.notifyItemChanged(i, pkgName);
                break;
            } else {
                i++;
            }
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new AppListChangedEvent());
    }

    @Override
    public void onPackageRemoved(String pkgName) {
        if (entries == null) return;

        int i = 0;
        for (AppManager.AppEntry entry : entries) {
            // Hitting a null package name, entry or appInfo before a match notifies removal at the
            // current index and returns without posting the event.
            if (pkgName == null || entry == null || entry.appInfo == null) {
                this.notifyItemRemoved(i);
                return;
            }
            // A match only refreshes the row; the entry stays in the list.
            if (entry.appInfo.packageName.equals(pkgName)) {
                this.notifyItemChanged(i, pkgName);
                break;
            } else {
                i++;
            }
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new AppListChangedEvent());
    }

    @Override
    public void onPackageDeleted(String pkgName) {
        if (entries == null) return;

        int i = 0;
        for (AppManager.AppEntry entry : entries) {
            if (pkgName == null || entry == null || entry.appInfo == null) {
                this.notifyItemRemoved(i);
                return;
            }
            // For entries [a, b, c] and "b": i reaches 1, b is removed and row 1 is notified. The
            // break right after remove stops the for-each iterator from advancing over the changed
            // list.
            if (entry.appInfo.packageName.equals(pkgName)) {
                entries.remove(i);
                this.notifyItemRemoved(i);
                break;
            } else {
                i++;
            }
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new AppListChangedEvent());
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView, sizeView, dateView;
        public CheckBox checkBox;
        public ProgressBar progressBar;
        AppManager.AppEntry entry;

        public AppViewHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            this.nameView = (TextView) itemView.findViewById(R.id.app_name);
            this.sizeView = (TextView) itemView.findViewById(R.id.app_size);
            this.dateView = (TextView) itemView.findViewById(R.id.app_date);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.check_mark);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        }

        /**
         * Existing size text takes priority; defaultText is shown only when there is no size text
         * and size is -1, and otherwise the view keeps its previous text.
         */
        public void setSizeText(CharSequence defaultText) {
            if (entry.sizeText != null) {
                SpannableString sb = new SpannableString(entry.sizeText);
                this.sizeView.setText(sb);
                Logger.log("AppsAdapter", "sizeStr = " + sb);
            } else if (entry.size == -1) {
                this.sizeView.setText(defaultText);
            }
        }
    }

    public interface OnAppClickListener {
        void onAppClick(AppManager.AppEntry entry);
    }

    public interface OnEntriesLoadedListener {
        void onEntriesLoaded();
    }
}
