/*
 * Tracks which installed apps are whitelisted for notifications, storing one SCNotificationAppInfo
 * row per package through LitePal's DataSupport. The default whitelist comes from a string-array
 * resource and is applied only when saveInstalledApps builds new rows. Later changes go through
 * updateWhiteState and are read back by isWhite and getAppInfos, which returns the stored rows
 * with whitelisted apps first.
 */
package com.elrerel.clean.cleaner.mod.nt;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.elrerel.cleaner.booster.security.memory.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.litepal.crud.DataSupport;

public class NotificationWhiteListManager {
    /**
     * Package names loaded once from R.array.notification_white_list; used only as the starting
     * flag for newly saved apps.
     */
    List<String> whiteList = new ArrayList();
    private Context context;
    private PackageManager packageManager;

    public NotificationWhiteListManager(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
        String[] whiteListPackages = context.getResources().getStringArray(R.array.notification_white_list);
        Collections.addAll(whiteList, whiteListPackages);
    }

    public void updateWhiteState(String packageName, boolean isWhite) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("isWhite", isWhite);
        // Updates every row with that package name, so duplicates all change together; no row is
        // created for an unknown package.
        DataSupport.updateAll(SCNotificationAppInfo.class, contentValues, "packageName = ?", packageName);
    }

    public List<SCNotificationAppInfo> getAppInfos() {
        List<SCNotificationAppInfo> appInfos = DataSupport.findAll(SCNotificationAppInfo.class);
        // comparator is set at field initialization, so after construction only a null result from
        // findAll skips the sort.
        if (appInfos != null && comparator != null) {
            Collections.sort(appInfos, comparator);
        }

        return appInfos;
    }

    /**
     * Builds one row per resolved activity's package and saves them after duplicates are removed.
     * It skips this app itself, the system settings app and the Google search app. The label
     * lookup runs before the skip checks, so a NameNotFoundException for any package ends the call
     * before saveAll, and nothing from that call is stored.
     */
    public synchronized void saveInstalledApps(List<ResolveInfo> resolveInfos) throws PackageManager.NameNotFoundException {
        List<SCNotificationAppInfo> appList = new ArrayList();
        Iterator iter = resolveInfos.iterator();

        // The outer loop body runs once: the inner loop drains the iterator, then saveAll and
        // return follow.
        while (true) {
            while (iter.hasNext()) {
                ResolveInfo resolveInfo = (ResolveInfo) iter.next();
                boolean isWhite = isInWhiteList(resolveInfo.activityInfo.packageName);
                SCNotificationAppInfo scAppInfo = new SCNotificationAppInfo(resolveInfo.activityInfo.packageName, isWhite);
                ApplicationInfo appInfo = packageManager.getApplicationInfo(scAppInfo.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
                String label = packageManager.getApplicationLabel(appInfo).toString();
                if (scAppInfo.getPackageName().equals(context.getPackageName())) {
                    continue;
                }
                if (scAppInfo.getPackageName().equals("com.android.settings")) {
                    continue;
                }
                if (scAppInfo.getPackageName().equals("com.google.android.googlequicksearchbox")) {
                    continue;
                }

                if (isWhite) {
                    scAppInfo.setIsWhite(true);
                } else {
                    scAppInfo.setIsWhite(false);
                }

                scAppInfo.setAppName(label);
                appList.add(scAppInfo);
            }
            // Only the de-duplicated list reaches the database, one entry per package from this
            // call.
            DataSupport.saveAll(removeDuplicates(appList));
            return;
        }
    }

    public synchronized void deleteApps(List<SCNotificationAppInfo> notificationAppInfos) {
        Iterator removeApp = notificationAppInfos.iterator();
        while (removeApp.hasNext()) {
            SCNotificationAppInfo notificationAppInfo = (SCNotificationAppInfo) removeApp.next();
            // Removes all rows with that package name, so a package stored more than once is fully
            // cleared.
            DataSupport.deleteAll(SCNotificationAppInfo.class, "packageName = ?", notificationAppInfo.getPackageName());
        }
    }

    private boolean isInWhiteList(String appPackageName) {
        return whiteList.contains(appPackageName);
    }

    /**
     * Keeps the first entry seen for each package name. The HashMap gives the result no defined
     * order, so [a, b, a'] becomes a and b in either order.
     */
    private List<SCNotificationAppInfo> removeDuplicates(List<SCNotificationAppInfo> appList) {
        HashMap uniqueApps = new HashMap();
        Iterator tempList = appList.iterator();

        while (tempList.hasNext()) {
            SCNotificationAppInfo uniqueApp = (SCNotificationAppInfo) tempList.next();
            if (!uniqueApps.containsKey(uniqueApp.getPackageName())) {
                uniqueApps.put(uniqueApp.getPackageName(), uniqueApp);
            }
        }

        ArrayList result = new ArrayList();
        Set entries = uniqueApps.entrySet();
        Iterator removeApp = entries.iterator();

        while (removeApp.hasNext()) {
            Map.Entry entry = (Map.Entry) removeApp.next();
            result.add((SCNotificationAppInfo) entry.getValue());
        }

        return result;
    }

    /**
     * Returns true when at least one stored row for the package is flagged white; no rows, or only
     * unflagged ones, give false.
     */
    public boolean isWhite(String packageName) {
        List infos = DataSupport.where(new String[]{"packageName = ?", packageName}).find(SCNotificationAppInfo.class);

        boolean isWhite = false;
        SCNotificationAppInfo info;
        for (Iterator mirror = infos.iterator(); mirror.hasNext(); ) {
            info = (SCNotificationAppInfo) mirror.next();
            if (info.isWhite()) {
                isWhite = true;
                break;
            }
        }
        return isWhite;
    }

    /**
     * Sorts whitelisted apps before others. Two non-whitelisted apps compare by name with
     * String.compareTo, which is case-sensitive. A null name, a null argument or two whitelisted
     * apps compare as 0. For example, non-white "Maps" sorts after non-white "Camera", and any
     * white app comes before both.
     */
    private Comparator comparator = new Comparator() {
        @Override
        public int compare(Object first, Object second) {
            int result = 0;
            if (first != null && second != null) {
                SCNotificationAppInfo appInfo1 = (SCNotificationAppInfo) first;
                SCNotificationAppInfo appInfo2 = (SCNotificationAppInfo) second;
                if (appInfo1.isWhite() && !appInfo2.isWhite()) {
                    result = -1;
                } else if (!appInfo1.isWhite() && appInfo2.isWhite()) {
                    result = 1;
                } else if (!appInfo1.isWhite() && !appInfo2.isWhite()) {
                    if (appInfo1.getAppName() != null && appInfo2.getAppName() != null) {
                        result = appInfo1.getAppName().compareTo(appInfo2.getAppName());
                        return result;
                    }

                    return result;
                } else {
                    return result;
                }

                return result;
            }

            return result;
        }
    };

}
