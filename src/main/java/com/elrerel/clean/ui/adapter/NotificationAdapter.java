/*
 * Shows notifications copied from NotificationModel as a flat RecyclerView list and lets the user
 * open or dismiss them. NotificationViewHolder.bind resolves the app label and icon through
 * PackageManager and Glide and formats the post time. On click it fires the stored PendingIntent
 * or launches the app, then removes the notification from the model. scheduleRemoval marks an item
 * in pendingRemoval and posts a runnable that calls removeAt three seconds later; removeAt drops
 * the item from both the adapter list and the model. addNotification and removeNotification change
 * only the adapter list, match entries by id, and lock on the notifications list.
 */
package com.elrerel.clean.ui.adapter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.clean.cleaner.mod.nt.NotificationInfo;
import com.elrerel.clean.cleaner.mod.nt.NotificationModel;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.appicon.AppIconDecoder;
import com.elrerel.utils.appicon.DirectModelLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class NotificationAdapter extends RecyclerView.Adapter {

    /**
     * Used for PackageManager lookups, for starting activities from click listeners, and for
     * reaching NotificationModel.
     */
    private Context context;
    /**
     * The adapter's own copy of the model's list; positions in it are adapter positions.
     * addNotification, removeNotification and removeAt lock on this list.
     */
    private ArrayList<NotificationInfo> notifications = new ArrayList<>();
    private Handler handler = new Handler(); // handler for running delayed runnables
    HashMap<NotificationInfo, Runnable> pendingRunnables = new HashMap<>(); // map of items to pending runnables, so we can cancel a removal if need be
    /**
     * Items waiting for delayed removal. isPendingRemoval checks a position against it.
     */
    private ArrayList<NotificationInfo> pendingRemoval;
    private boolean editing;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((NotificationViewHolder) holder, position);

    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView contentView;
        ImageView iconView;
        TextView timeView;

        public NotificationViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.i_junk_notification, parent, false));
            titleView = (TextView) itemView.findViewById(R.id.notification_title);
            contentView = (TextView) itemView.findViewById(R.id.notification_content);
            iconView = (ImageView) itemView.findViewById(R.id.notification_icon);
            timeView = (TextView) itemView.findViewById(R.id.notification_time);
        }

        public void bind(final NotificationInfo notification) {
            // fill view with object data
            if(notification.content != null) {
                contentView.setText(notification.content);
                contentView.setVisibility(View.VISIBLE);
            }else {
                contentView.setVisibility(View.GONE);
            }

            // If the package cannot be found, the icon is cleared and the notification's own title is shown.
            try {
                // getApplicationInfo throws NameNotFoundException for a package that is not
                // installed; the catch below handles it.
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(notification.packageName, 0);
                loadIcon(iconView, applicationInfo);
                // Uses the notification's own title when it is non-empty, and the app label
                // otherwise.
                if(notification.title != null && !notification.title.isEmpty()) {
                    titleView.setText(notification.title);
                }else {
                    titleView.setText(context.getPackageManager().getApplicationLabel(applicationInfo));
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // Cancels any Glide load still pending for this recycled ImageView, so an older
                // request cannot set another app's icon after the icon is cleared.
                Glide.clear(iconView);
                iconView.setImageDrawable(null);
                titleView.setText(notification.title);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no PendingIntent, the app's launch intent is started instead. Any
                    // exception from startActivity is caught and logged. In every case the
                    // notification is then removed from the model.
                    if (notification.pendingIntent == null) {
                        Logger.log("TRACE", "pending intent is null");
                        Intent intent =  context.getPackageManager().getLaunchIntentForPackage(notification.packageName);
                        try {
                            context.startActivity(intent);
                        }catch (Exception e) {
                            Logger.log("TRACE", "pending intent is null start activity failed....");
                            e.printStackTrace();
                        }
                    }else {
                        Logger.log("TRACE", "pending intent is not null: " + notification.pendingIntent.toString());
                        try {
                            // send throws CanceledException when the intent can no longer be used.
                            // In that case the click falls back to launching the app, as in the
                            // null case.
                            notification.pendingIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            Logger.log("TRACE", "pending intent canceled");
                            e.printStackTrace();
                            Intent intent =  context.getPackageManager().getLaunchIntentForPackage(notification.packageName);
                            try {
                                context.startActivity(intent);
                            }catch (Exception i) {
                                i.printStackTrace();
                            }
                        }
                    }
                    // remove notification
                    NotificationModel.getInstance(context).removeNotification(notification);
                }
            });

            SimpleDateFormat simpleDateFormat;
            // calculate time
            Calendar postCalendar = Calendar.getInstance();
            postCalendar.setTimeInMillis(notification.postTime);
            Calendar nowCalendar = Calendar.getInstance();
            // A post from the same calendar day (same year and day of year) shows only a time such
            // as "3:07 PM". Any other day shows a day/month/year date.
            if(postCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)
                    && postCalendar.get(Calendar.DAY_OF_YEAR) == nowCalendar.get(Calendar.DAY_OF_YEAR)) {
                simpleDateFormat = new SimpleDateFormat("h:mm a");
            }else {
                simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            }
            timeView.setText(simpleDateFormat.format(new Date(notification.postTime)));
        }

        /**
         * Returns how many whole units fromTimeMs lies from now by integer-dividing both times by
         * the unit length; past times give negative results. Example: with an hour of 3,600,000
         * ms, fromTimeMs 7,200,000 and now 10,900,000 give 2 - 3 = -1.
         */
        public long differenceInUnits(long fromTimeMs, int unit) {
            long timeUnitMs = millisPerUnit(unit);
            long thisTimeMs = Calendar.getInstance().getTimeInMillis();

            return (fromTimeMs / timeUnitMs) - (thisTimeMs / timeUnitMs);
        }

        /**
         * Measures the unit by adding one of the given Calendar field to the current time and
         * taking the difference. The result therefore depends on the current date, for example a
         * month of 28 to 31 days.
         */
        private final long millisPerUnit(int unit) {
            Calendar temp = Calendar.getInstance();
            long now = temp.getTimeInMillis();
            temp.add(unit, 1);

            return temp.getTimeInMillis() - now;
        }

        public void loadIcon(final ImageView imageView, final ApplicationInfo object){
            // A null view or ApplicationInfo makes the call return silently.
            if(imageView==null||object==null)return;

            // Glide loads the ApplicationInfo through DirectModelLoader and decodes it with
            // AppIconDecoder into a Drawable. The disk cache is turned off, so decoded icons are
            // not written to disk.
            Glide.with(imageView.getContext())
                    .using(new DirectModelLoader(), ApplicationInfo.class)
                    .from(ApplicationInfo.class)
                    .as(Drawable.class)
                    .decoder(new AppIconDecoder(imageView.getContext()))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(object)
                    .into(imageView);
        }
    }


    /**
     * Takes a snapshot of the model's list. Later changes reach the adapter only through reload,
     * addNotification or removeNotification.
     */
    public NotificationAdapter(Context context) {
        this.context = context;
        notifications.clear();
        notifications.addAll(NotificationModel.getInstance(context).getNotifications());
        pendingRemoval = new ArrayList<>();
    }

    public NotificationViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new NotificationViewHolder(parent);
    }

    public void bindItemViewHolder(NotificationViewHolder holder, int position) {
        holder.bind(this.notifications.get(position));

    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Replaces the whole copy with the model's current list and rebinds every row.
     */
    public void reload() {
        notifications.clear();
        notifications.addAll(NotificationModel.getInstance(context).getNotifications());
        notifyDataSetChanged();
    }

    /**
     * Calling this twice for the same item does nothing the second time, so each item gets at most
     * one runnable. When the runnable runs, it looks up the item's current index, because inserts
     * at the top may have shifted it in the meantime.
     */
    public void scheduleRemoval(int position) {
        final NotificationInfo notification = notifications.get(position);

        if (!pendingRemoval.contains(notification)) {
            pendingRemoval.add(notification);
            // this will redraw row in "undo" state
            notifyItemChanged(position);
            // let's create, store and post a runnable to remove the item
            Runnable pendingRemovalRunnable = new Runnable() {
                @Override
                public void run() {
                    removeAt(notifications.indexOf(notification));
                }
            };
            handler.postDelayed(pendingRemovalRunnable, 3000);
            // The runnable is kept in pendingRunnables, keyed by its notification.
            pendingRunnables.put(notification, pendingRemovalRunnable);
        }
    }

    /**
     * Clears the item's pending mark. Then, under the list lock, it removes the item from both the
     * adapter list and the model and notifies the RecyclerView.
     */
    public void removeAt(int position) {
        NotificationInfo item = notifications.get(position);
        if (pendingRemoval.contains(item)) {
            pendingRemoval.remove(item);
        }
        synchronized (notifications) {
            // When the item is no longer in the list, the list, the model and the notifications
            // are all left unchanged.
            if (notifications.contains(item)) {
                notifications.remove(position);
                NotificationModel.getInstance(context).removeNotification(item);
                notifyItemRemoved(position);
            }
        }

    }

    /**
     * The list is flat: one row per notification, with no per-app group headers.
     */
    public boolean isGrouped() {
        return false;
    }

    /**
     * There are no header rows, so this is false for every position and removeGroupedAt behaves
     * exactly like removeAt.
     */
    public boolean isGroupHeader(int position) {
        return false;
    }

    public void removeGroupedAt(int position) {
        removeAt(position);
    }

    public boolean isEditing() {
        return editing;
    }


    public boolean isPendingRemoval(int position) {
        NotificationInfo item = notifications.get(position);
        return pendingRemoval.contains(item);
    }

    /**
     * Any entry with the same id is removed first, and the new one is inserted at position 0, so a
     * reposted notification moves to the top. For example, id 5 at index 3 leads to
     * notifyItemRemoved(3) followed by notifyItemInserted(0).
     */
    public void addNotification(final NotificationInfo notification) {
        Log.e("TRACE", "addNotification..........................");
        synchronized (notifications) {
            NotificationInfo found = null;
            for (NotificationInfo notificationInfo : notifications) {
                if (notificationInfo.id == notification.id) {
                    Log.e("TRACE", "addNotification.......................... already have");
                    found = notificationInfo;
                    break;
                }
            }
            if (found != null) {
                int index = notifications.indexOf(found);
                notifications.remove(found);
                notifyItemRemoved(index);
            }
            Log.e("TRACE", "addNotification.......................... insert new one");
            notifications.add(0, notification);
            notifyItemInserted(0);

        }
    }


    /**
     * Removes the first entry whose id matches, from the adapter list only; the model is not
     * touched here. index counts loop steps, so it equals that entry's position when the loop
     * breaks.
     */
    public void removeNotification(final NotificationInfo notification) {
        synchronized (notifications) {
            boolean found = false;
            int index = 0;
            for (NotificationInfo dangerApp : notifications) {
                if (dangerApp.id == notification.id) {
                    found = true;
                    break;
                }
                index++;
            }
            if (found) {
                notifications.remove(index);
                notifyItemRemoved(index);
            }
        }
    }
}
