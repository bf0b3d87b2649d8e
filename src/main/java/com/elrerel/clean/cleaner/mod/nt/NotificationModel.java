/*
 * Keeps the process-wide in-memory list of notifications, mirrors each change into
 * NotificationDao, and tells registered listeners about additions, removals and finished loads.
 * addNotification, updateNotification and removeNotification change the list under its own lock,
 * then write to the database and notify listeners on the calling thread. loadNotifications reads
 * the database on AsyncTask's thread pool. Back on the main thread, it replaces or merges the list
 * and then tells loaded listeners. Each listener list is guarded by synchronizing on that list,
 * and the notifications list by synchronizing on itself.
 */
package com.elrerel.clean.cleaner.mod.nt;

import android.content.Context;
import android.os.AsyncTask;

import com.elrerel.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

public class NotificationModel {
    private static NotificationModel instance;
    private Context context;
    private NotificationDao notificationDao;

    /**
     * Sorted newest first by timeComparator in getNotifications, updateNotification and after each
     * load; addNotification only appends.
     */
    private ArrayList<NotificationInfo> notifications = new ArrayList();
    private ArrayList<NotificationAddedListener> addedListeners = new ArrayList();
    private ArrayList<NotificationsLoadedListener> loadedListeners = new ArrayList();
    private ArrayList<NotificationRemovedListener> removedListeners = new ArrayList();

    private NotificationModel(Context context) {
        this.context = context.getApplicationContext();
        notificationDao = new NotificationDao(this.context);
    }

    /**
     * Only the first caller's context is used, to obtain the application context; any later
     * context argument is ignored.
     */
    public static synchronized NotificationModel getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationModel(context);
        }

        return instance;
    }

    /**
     * Hands back the shared list object itself rather than a copy, so callers see later changes
     * made by this model.
     */
    public ArrayList<NotificationInfo> getNotifications() {
        synchronized (notifications) {
            Collections.sort(notifications, timeComparator);
            return notifications;
        }
    }

    public void loadNotifications() {
        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void addNotification(NotificationInfo notificationInfo) {
        Logger.log("TRACE", "SCNotificationModel: addNotification");
        synchronized (notifications) {
            // The in-memory entry goes in before the database write, so a concurrent
            // getNotifications can already see it.
            notifications.add(notificationInfo);
        }

        notificationDao.save(notificationInfo);
        notifyAdded(notificationInfo);
    }

    private void notifyAdded(NotificationInfo notificationInfo) {
        synchronized (addedListeners) {
            for (NotificationAddedListener listener : addedListeners) {
                if (listener != null) {
                    listener.onNotificationAdded(notificationInfo);
                }
            }
        }
    }

    /**
     * Replaces the first stored entry whose id matches. When none matches, the list is left as it
     * is, yet the database update and the listener callback still run. Listeners receive
     * onNotificationAdded for updates too.
     */
    public void updateNotification(NotificationInfo notificationInfo) {
        Logger.log("TRACE", "SCNotificationModel: updateNotification");
        synchronized (notifications) {
            NotificationInfo removeNotification = null;
            Iterator remove = notifications.iterator();
            // The loop stops at the first id match or at the end of the list, leaving
            // removeNotification null in the latter case.
            while (true) {
                if (remove.hasNext()) {
                    NotificationInfo temp = (NotificationInfo) remove.next();
                    if (temp.id != notificationInfo.id) {
                        continue;
                    }
                    removeNotification = temp;
                }
                break;
            }
            if (removeNotification != null) {
                notifications.remove(removeNotification);
                notifications.add(notificationInfo);
            }
            Collections.sort(notifications, timeComparator);
        }
        notificationDao.update(notificationInfo);
        notifyAdded(notificationInfo);
    }


    /**
     * Removes the first in-memory entry with the same id, then deletes the row and notifies
     * removed-listeners. The listeners are called even when no entry or row matched.
     */
    public void removeNotification(NotificationInfo notificationInfo) {
        synchronized (notifications) {
            NotificationInfo removeNotification = null;
            Iterator remove = notifications.iterator();
            while (true) {
                if (remove.hasNext()) {
                    NotificationInfo temp = (NotificationInfo) remove.next();
                    if (temp.id != notificationInfo.id) {
                        continue;
                    }
                    removeNotification = temp;
                }
                break;
            }
            if (removeNotification != null) {
                notifications.remove(removeNotification);
            }
        }
        notificationDao.delete(notificationInfo);
        notifyRemoved(notificationInfo);
    }

    private void notifyRemoved(NotificationInfo notificationInfo) {
        synchronized (removedListeners) {
            for (NotificationRemovedListener listener : removedListeners) {
                if (listener != null) {
                    listener.onNotificationRemoved(notificationInfo);
                }
            }
        }
    }

    public void addAddedListener(NotificationAddedListener listener) {
        synchronized (addedListeners) {
            addedListeners.add(listener);
        }
    }

    public void removeAddedListener(NotificationAddedListener listener) {
        synchronized (addedListeners) {
            if (addedListeners.contains(listener)) {
                addedListeners.remove(listener);
            }
        }
    }

    public void addRemovedListener(NotificationRemovedListener listener) {
        synchronized (removedListeners) {
            removedListeners.add(listener);
        }
    }

    public void removeRemovedListener(NotificationRemovedListener listener) {
        synchronized (removedListeners) {
            if (removedListeners.contains(listener)) {
                removedListeners.remove(listener);
            }
        }
    }

    public void addLoadedListener(NotificationsLoadedListener listener) {
        synchronized (loadedListeners) {
            loadedListeners.add(listener);
        }
    }

    public void removeLoadedListener(NotificationsLoadedListener listener) {
        synchronized (loadedListeners) {
            if (loadedListeners.contains(listener)) {
                loadedListeners.remove(listener);
            }
        }
    }

    /**
     * Queries on a pool thread in doInBackground and applies the result in onPostExecute, which
     * AsyncTask runs on the main thread.
     */
    private class LoadTask extends AsyncTask<Void, Void, LinkedList<NotificationInfo>> {
        @Override
        protected LinkedList<NotificationInfo> doInBackground(Void... params) {
            return loadFromDatabase(params);
        }

        @Override
        protected void onPostExecute(LinkedList<NotificationInfo> notificationInfos) {
            applyLoaded(notificationInfos);
        }

        protected LinkedList<NotificationInfo> loadFromDatabase(Void... params) {
            return notificationDao.queryAll();
        }

        /**
         * With an empty list the loaded rows are simply added; otherwise mergeNotifications runs.
         * For example, if memory holds id 5 with a pendingIntent and the load returns ids 5 and 8,
         * the list ends with both loaded objects, and id 5 keeps that pendingIntent.
         */
        protected void applyLoaded(LinkedList<NotificationInfo> notificationInfos) {
            synchronized (notifications) {
                if (notifications.isEmpty()) {
                    notifications.addAll(notificationInfos);
                } else {
                    mergeNotifications(notificationInfos);
                }

                Collections.sort(notifications, timeComparator);
            }
            for (NotificationInfo mnf : notificationInfos) {
                Logger.log("TRACE", "on post execute notification: " + mnf.title + " content: " + mnf.content + " postTime: " + mnf.postTime);
            }
            synchronized (notifications) {
                for (NotificationInfo mnf : notifications) {
                    Logger.log("TRACE", "on post execute after merge: " + mnf.title + " content: " + mnf.content + " postTime: " + mnf.postTime);
                }
            }
            // Loaded listeners are called only after the list is sorted, so they read the final
            // newest-first order.
            synchronized (loadedListeners) {
                for (NotificationsLoadedListener listener : loadedListeners) {
                    listener.onNotificationsLoaded();
                }
            }
        }
    }

    /**
     * For each in-memory entry, copies its pendingIntent onto the first loaded entry with the same
     * id and package, since the database does not keep intents. The loaded entries then become the
     * whole list, and in-memory entries with no loaded match are not kept.
     */
    private void mergeNotifications(LinkedList<NotificationInfo> mergeNotifications) {
        synchronized (notifications) {
            for (NotificationInfo _new : notifications) {
                for (NotificationInfo _old : mergeNotifications) {
                    if (_new.id == _old.id && _new.packageName.equals(_old.packageName)) {
                        _old.pendingIntent = _new.pendingIntent;
                        break;
                    }
                }
            }
            notifications.clear();
            notifications.addAll(mergeNotifications);
        }
    }

    /**
     * Orders by postTime descending, so postTime 200 sorts before 100. Equal times compare as 0,
     * and Collections.sort, being stable, keeps their existing order.
     */
    private Comparator timeComparator = new Comparator() {
        @Override
        public int compare(Object first, Object second) {
            NotificationInfo n1 = (NotificationInfo) first;
            NotificationInfo n2 = (NotificationInfo) second;
            if (n1.postTime > n2.postTime) {
                return -1;
            } else if (n1.postTime < n2.postTime) {
                return 1;
            }
            return 0;
        }
    };

    public interface NotificationAddedListener {
        void onNotificationAdded(NotificationInfo info);
    }

    public interface NotificationsLoadedListener {
        public void onNotificationsLoaded();
    }

    public interface NotificationRemovedListener {
        public void onNotificationRemoved(NotificationInfo info);
    }
}
