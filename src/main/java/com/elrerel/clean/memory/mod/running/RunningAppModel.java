/*
 * Collects the apps running in other processes on a background thread and publishes them as
 * RunningAppInfo entries. init must come first and stores the application Context, ActivityManager
 * and PackageManager. startLoading then clears runningApps, cancels any earlier LoadThread and
 * starts a new one. The thread reads running services above Build.VERSION_CODES.M and
 * AndroidProcesses otherwise, groups the processes by uid, and drops system, own, whitelisted and
 * unresolvable packages. It sums each group's PSS and, unless cancelled, swaps the results into
 * runningApps and sends MSG_ON_GET_FINISHED to the Handler; selectedApps separately carries the
 * user's choice between screens.
 */
package com.elrerel.clean.memory.mod.running;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.elrerel.process.AndroidProcesses;
import com.elrerel.process.models.AndroidAppProcess;
import com.elrerel.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RunningAppModel {

    /**
     * Single shared instance; the constructor is private, so every caller sees the same
     * runningApps and selectedApps.
     */
    public static final RunningAppModel INSTANCE = new RunningAppModel();

    /**
     * What the given Handler receives once runningApps holds a finished load; the message carries
     * no data, so receivers read getRunningApps.
     */
    static final int MSG_ON_GET_FINISHED = 12;

    /**
     * Filled by LoadThread in one step just before MSG_ON_GET_FINISHED is sent. Its contents are
     * complete only once that message has been sent.
     */
    private List<com.elrerel.clean.memory.mod.running.RunningAppInfo> runningApps;// running apps

    private Context appContext;

    /**
     * Used only by the branch for M and older; the newer branch fetches its own ActivityManager
     * from appContext.
     */
    private ActivityManager activityManager;

    /**
     * The thread of the latest startLoading call; an earlier one is cancelled, not stopped, so it
     * may still finish its scan, and its result is then discarded.
     */
    private LoadThread loadThread;

    private PackageManager packageManager;

    /**
     * The apps the user chose on the boost scan screen, handed over to the boost result screen.
     */
    private List<com.elrerel.clean.memory.mod.running.RunningAppInfo> selectedApps = new ArrayList<com.elrerel.clean.memory.mod.running.RunningAppInfo>();


    /**
     * Wrapped in synchronizedList because the load thread writes it while other threads may read
     * it.
     */
    private RunningAppModel() {
        runningApps = Collections.synchronizedList(new ArrayList<com.elrerel.clean.memory.mod.running.RunningAppInfo>());
    }

    /**
     * Must run before startLoading, which otherwise throws IllegalStateException. Keeping the
     * application Context means this long-lived singleton holds no Activity.
     */
    public void init(Context ctx) {
        if (ctx == null) {
            throw new IllegalArgumentException("Context be null!");
        }

        appContext = ctx.getApplicationContext();
        activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = ctx.getPackageManager();
    }

    /**
     * Call again to reload: the list is emptied at once, so readers see no entries until the new
     * message arrives. The handler is checked only after clearing, so a null handler still empties
     * the list before the exception.
     */
    public void startLoading(Handler notifyHandler) {
        if (runningApps.size() != 0) {
            runningApps.clear();
        }

        if (notifyHandler == null) {
            throw new IllegalArgumentException("Handler be null!");
        }

        if (appContext == null) {
            throw new IllegalStateException(
                    "Model must be initialized before using! @see init(Context ctx)");
        }

        // Cancelling nulls the old thread's handler under that thread's lock, so once this returns
        // the old thread can no longer publish over the new load's result.
        if (loadThread != null) {
            loadThread.cancel();
            loadThread = null;
        }

        loadThread = new LoadThread(notifyHandler);
        loadThread.start();
    }

    /**
     * Returns null for any failure, including a package that is not installed; the load loop skips
     * such packages.
     */
    private ApplicationInfo queryAppInfo(String packageName) {
        PackageManager pm = packageManager;
        try {
            return pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (Throwable e) {

        }
        return null;
    }

    /**
     * Returns the live synchronized list, not a copy, and its contents change on every load;
     * iterating it needs a lock on the list itself.
     */
    public List<com.elrerel.clean.memory.mod.running.RunningAppInfo> getRunningApps() {
        return runningApps;
    }

    /**
     * Keeps a copy, so a later load does not change the selection.
     */
    public void setSelectedApps(List<com.elrerel.clean.memory.mod.running.RunningAppInfo> apps) {
        selectedApps = new ArrayList<com.elrerel.clean.memory.mod.running.RunningAppInfo>(apps);
    }

    /**
     * Returns the stored list itself, so a caller's changes show up for every later reader.
     */
    public List<com.elrerel.clean.memory.mod.running.RunningAppInfo> getSelectedApps() {
        return selectedApps;
    }

    private final class LoadThread extends Thread {

        /**
         * Null after cancel; read and cleared only inside blocks synchronized on this thread
         * object.
         */
        private Handler handler;

        public LoadThread(Handler handler) {
            this.handler = handler;
        }

        public void cancel() {
            synchronized (this) {
                handler = null;
            }
        }

        @Override
        public void run() {
            Logger.debug("AutoBoostModel", "GetRunningAppsThread run");
            // found collects entries privately, so runningApps is touched only once, at publish
            // time.
            final List<com.elrerel.clean.memory.mod.running.RunningAppInfo> found = new ArrayList<com.elrerel.clean.memory.mod.running.RunningAppInfo>();
            android.os.Process
                    .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // Above M the process list comes from running services, each service standing for the
            // process it runs in.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                List<ServiceProcess> ownProcessModels = new ArrayList<ServiceProcess>();
                ActivityManager am=(ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(Integer.MAX_VALUE);
                List<String> pkgs=new ArrayList<String>();
                // pkgs holds process names, so only the first service seen in each process
                // supplies its pid, uid and package. Two services in one process give one
                // ServiceProcess.
                for(ActivityManager.RunningServiceInfo rsi:runningServiceInfos){
                    if(!pkgs.contains(rsi.process)){
                        pkgs.add(rsi.process);
                        ownProcessModels.add(new ServiceProcess(rsi.pid,
                                rsi.uid,rsi.service.getPackageName()));
                    }
                }
                // DEFAULT is a shared filter; storing the current launcher package on it before
                // filtering lets isWhitelisted use that package. If no home activity resolves,
                // whatever was set earlier stays.
                ProcessFilter filter = ProcessFilters.DEFAULT;
                {
                    // 缓存Launcher包名
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    ResolveInfo ri = packageManager.resolveActivity(i,
                            PackageManager.MATCH_DEFAULT_ONLY);
                    if (ri != null && ri.activityInfo != null)
                        filter.setLauncherPackage(ri.activityInfo.packageName);
                }

                // Groups by uid, so apps sharing a uid become one entry with several pids;
                // SparseArray iterates its keys in ascending order. Putting the list back matters
                // only for a new group.
                SparseArray<List<ServiceProcess>> processGroupMap = new SparseArray<List<ServiceProcess>>();
                for(int i=0;i<ownProcessModels.size();i++){
                    ServiceProcess process = ownProcessModels.get(i);
                    List<ServiceProcess> groupList = processGroupMap.get(process.uid);
                    if (groupList == null)
                        groupList = new ArrayList<ServiceProcess>();
                    groupList.add(process);
                    processGroupMap.put(process.uid, groupList);
                }

                for (int i = 0; i < processGroupMap.size(); i++) {
                    final int uid = processGroupMap.keyAt(i);
                    final List<ServiceProcess> processList = processGroupMap.get(uid);
                    Logger.debug("AutoBoostModel", "app process group uid:" + uid + ", contain "
                            + processList.size() + " processes");
                    // The group's first process names the whole entry; in this branch that is the
                    // first service seen for this uid.
                    ServiceProcess mainProcess = processList.get(0);

                    String packageName = mainProcess.getPackageName();
                    {
                        // Skips uids below FIRST_APPLICATION_UID, a fixed set of core packages and
                        // this app's own package, so none of them is offered for cleaning.
                        if (mainProcess.uid < android.os.Process.FIRST_APPLICATION_UID
                                || "system".equals(packageName)
                                || "com.android.phone".equals(packageName)
                                || "com.android.settings".equals(packageName)
                                || "android.process.acore".equals(packageName)
                                || "android.process.media".equals(packageName)
                                || appContext.getPackageName().equals(packageName))
                            continue; // 过滤掉系统用户进程

                        if (packageName.startsWith("com.google.android."))
                            continue; // 过滤GMS服务进程

                        if (filter.isWhitelisted(packageName))
                            continue; // 过滤特定进程

                    }

                    String appName = packageName;
                    // Without ApplicationInfo there is neither a label nor an icon, so such groups
                    // never reach the list. The label falls back to the package name if loadLabel
                    // yields null.
                    ApplicationInfo appInfo = queryAppInfo(packageName);
                    if (appInfo == null) {
                        Logger.error("AutoBoostModel", "packageName :" + packageName
                                + ", failed to get app info");
                        continue;
                    } else {
                        CharSequence name = appInfo.loadLabel(packageManager);
                        if (name != null)
                            appName = name.toString();
                    }
                    final int pidArray[] = new int[processList.size()];
                    for (int p = 0; p < processList.size(); p++) {
                        ServiceProcess sub = processList.get(p);
                        Logger.debug("AutoBoostModel", "sub process pkg:" + sub.getPackageName()
                                + ", pid:" + sub.pid);
                        pidArray[p] = sub.pid;
                    }
                    // One MemoryInfo comes back per pid, in pidArray order.
                    final Debug.MemoryInfo[] memInfo = am.getProcessMemoryInfo(pidArray);

                    // Sums total PSS in kB across the group: pids with 12000 and 3000 kB give
                    // memTotal 15000, which getSize reports as 15,360,000 bytes.
                    int memTotal = 0;
                    for (int m = 0; m < memInfo.length; m++) {
                        memTotal += memInfo[m].getTotalPss();
                    }
                    // Groups that report no memory at all are left out instead of being listed at
                    // 0 kB.
                    if(memTotal==0){
                        continue;
                    }
                    // The icon stays null here; RunningAppInfo.loadIcon decodes it from appInfo
                    // when the entry is shown.
                    com.elrerel.clean.memory.mod.running.RunningAppInfo appProcess = new RunningAppInfo(pidArray, uid, packageName,
                            appName, memTotal, null, appInfo);
                    found.add(appProcess);
                }
                // Takes the same lock as cancel: if this thread was cancelled, found is dropped
                // and no message is sent. Otherwise the list is replaced before the message goes
                // out, so a receiver reads the complete result.
                synchronized (this) {
                    if (handler != null) {
                        runningApps.clear();
                        runningApps.addAll(found);
                        handler.sendEmptyMessage(MSG_ON_GET_FINISHED);
                        Log.d("AutoBoostModel", "MSG_ON_GET_FINISHED");
                    }
                }
            } else {
                long beginTime = System.currentTimeMillis();

                List<AndroidAppProcess> ownProcessModels = AndroidProcesses
                        .getRunningAppProcesses();
                long endTime = System.currentTimeMillis();
                Logger.debug("AutoBoostModel", "getRunningAppProcesses cost:"
                        + (endTime - beginTime) + "ms");
                // If the process list is null, nothing is published and the Handler gets no
                // message for this load.
                if (ownProcessModels != null) {

                    ProcessFilter filter = ProcessFilters.DEFAULT;
                    {
                        // 缓存Launcher包名
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_HOME);
                        ResolveInfo ri = packageManager.resolveActivity(i,
                                PackageManager.MATCH_DEFAULT_ONLY);
                        if (ri != null && ri.activityInfo != null)
                            filter.setLauncherPackage(ri.activityInfo.packageName);
                    }

                    SparseArray<List<AndroidAppProcess>> processGroupMap = new SparseArray<List<AndroidAppProcess>>();
                    for (int i = 0; i < ownProcessModels.size(); i++) {
                        AndroidAppProcess process = ownProcessModels.get(i);
                        List<AndroidAppProcess> groupList = processGroupMap
                                .get(process.uid);
                        if (groupList == null)
                            groupList = new ArrayList<AndroidAppProcess>();
                        groupList.add(process);
                        processGroupMap.put(process.uid, groupList);
                    }

                    for (int i = 0; i < processGroupMap.size(); i++) {
                        final int uid = processGroupMap.keyAt(i);
                        final List<AndroidAppProcess> processList = processGroupMap
                                .get(uid);
                        Logger.debug("AutoBoostModel", "app process group uid:" + uid
                                + ", contain " + processList.size()
                                + " processes");
                        // As in the newer branch, the first process of the uid group names the
                        // entry.
                        AndroidAppProcess mainProcess = processList.get(0);

                        String packageName = mainProcess.getPackageName();
                        {
                            if (mainProcess.uid < android.os.Process.FIRST_APPLICATION_UID
                                    || "system".equals(packageName)
                                    || "com.android.phone".equals(packageName)
                                    || "com.android.settings".equals(packageName)
                                    || "android.process.acore".equals(packageName)
                                    || "android.process.media".equals(packageName)
                                    || appContext.getPackageName().equals(packageName))
                                continue; // 过滤掉系统用户进程

                            if (packageName.startsWith("com.google.android."))
                                continue; // 过滤GMS服务进程

                            if (filter.isWhitelisted(packageName))
                                continue; // 过滤特定进程

                        }

                        String appName = packageName;
                        ApplicationInfo appInfo = queryAppInfo(packageName);
                        if (appInfo == null) {
                            Logger.error("AutoBoostModel", "packageName :" + packageName
                                    + ", failed to get app info");
                            continue;
                        } else {
                            CharSequence name = appInfo.loadLabel(packageManager);
                            if (name != null)
                                appName = name.toString();
                        }
                        final int pidArray[] = new int[processList.size()];
                        for (int p = 0; p < processList.size(); p++) {
                            AndroidAppProcess sub = processList.get(p);
                            Logger.debug("AutoBoostModel", "sub process pkg:" + sub.getPackageName()
                                    + ", pid:" + sub.pid);
                            pidArray[p] = sub.pid;
                        }
                        // Uses the ActivityManager from init. The summation and the entry fields
                        // match the branch above.
                        final Debug.MemoryInfo[] memInfo = activityManager
                                .getProcessMemoryInfo(pidArray);
                        int memTotal = 0;
                        for (int m = 0; m < memInfo.length; m++) {
                            memTotal += memInfo[m].getTotalPss();
                        }

                        // Unlike the newer branch, groups with zero total PSS are still added
                        // here, with memSize 0.
                        final com.elrerel.clean.memory.mod.running.RunningAppInfo appProcess = new RunningAppInfo(pidArray,
                                uid, packageName, appName, memTotal, null,
                                appInfo);
                        found.add(appProcess);
                    }
                    // Publishes under the cancel lock exactly as the newer branch does.
                    synchronized (this) {
                        if (handler != null) {
                            runningApps.clear();
                            runningApps.addAll(found);
                            handler.sendEmptyMessage(MSG_ON_GET_FINISHED);
                            Log.d("AutoBoostModel", "MSG_ON_GET_FINISHED");
                        }
                    }

                }
            }
        }
    }
}
